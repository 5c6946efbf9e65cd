/*
 * Requests the shop goods list for a user and an organization id.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestShop extends Request {
    public String msgId = "GET_SHOP_GOODS_LIST";

    public String userId;
    public String orgid;
}
