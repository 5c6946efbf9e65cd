/*
 * Only its msgId is set; there is no date or user field.
 */
package cn.com.peltevel.fiberhome.http.request;

public class MySignRequest extends Request {
    public String msgId = "GET_SIGN_MONTH";
}
