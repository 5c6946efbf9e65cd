/*
 * Request for chat content, identified by a single numeric id.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 *  任务备注内容请求
 */
public class REQ_GET_CHAT_CONTENT extends Request {
    public long id;
    public String msgId = "GET_CHAT_CONTENT";
}
