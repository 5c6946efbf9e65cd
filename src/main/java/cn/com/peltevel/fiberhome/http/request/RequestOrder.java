/*
 * Requests the shop order list for the given userId.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestOrder extends Request {
    public String msgId = "GET_SHOP_ORDER_LIST";

    public String userId;
}
