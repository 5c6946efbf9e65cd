/*
 * Request body for the ORDER_PAY message, carrying the order's orderId.
 */
package cn.com.peltevel.fiberhome.moudle.payment;

import cn.com.peltevel.fiberhome.http.request.Request;

public class PayOrderRequest extends Request {
    private String msgId = "ORDER_PAY";
    public String orderId;
}
