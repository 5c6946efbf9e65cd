/*
 * Requests the attachments of the receipt named by replyId.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestReceiptAttach extends Request {
    public String msgId = "RECEIPT_ATTACH";
    public String replyId;//回单id
}
