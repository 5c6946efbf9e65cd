/*
 * Carries userId, a long categoryId, orgId, objectId and the page index, msgId preset to APP182.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 查询特色分类下的学习信息列表
 */
public class Request182 extends Request {

    public String msgId = "APP182";
    public String userId;
    public long categoryId;
    public String orgId;
    public String objectId;
    public int index; //请求页数

}
