/*
 * Sends a text reply to the receipt identified by replyId.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestReturnReceipt extends Request {
    public String msgId = "RETURN_RECEIPT";

    public String replyId; //回单id
    public String content; //回复内容
}
