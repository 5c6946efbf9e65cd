/*
 * Cancels the order given by id. The msgId differs from the class name.
 */
package cn.com.peltevel.fiberhome.http.request;

public class PayFailRequest extends Request
{
    public String msgId   = "CANCLE_ORDER";
    public String id;
}
