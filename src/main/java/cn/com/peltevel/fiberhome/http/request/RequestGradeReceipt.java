/*
 * Carries content and replyId, with msgId preset to GRADE_RECEIPT.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestGradeReceipt extends Request {
    public String msgId = "GRADE_RECEIPT";
    public String content;
    public String replyId;

}
