/*
 * Holds only its fixed msgId and no other field.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 获取现场列表
 */
public class GET_LIVE_LIST_LOCAL extends Request
{
    public String msgId = "GET_LIVE_LIST_LOCAL";
}
