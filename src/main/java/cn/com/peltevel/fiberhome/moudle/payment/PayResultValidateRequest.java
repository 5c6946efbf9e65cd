/*
 * Request body for the ALIPAY_RESULT_CHECK message, sending the Alipay response object, its
 * URL-encoded sign and sign type.
 */
package cn.com.peltevel.fiberhome.moudle.payment;

import cn.com.peltevel.fiberhome.http.request.Request;

import com.google.gson.JsonObject;

public class PayResultValidateRequest extends Request {
    private String msgId = "ALIPAY_RESULT_CHECK";
    public String sign;
    public String signType;
    public JsonObject alipayResult;
}
