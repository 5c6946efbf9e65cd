/*
 * Carries objectId and orgId strings, with msgId preset to APP181.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 根据分类ID,切割公私属性,
 */
public class Request181 extends Request {

    public String msgId = "APP181";
    public String objectId;
    public String orgId;

}
