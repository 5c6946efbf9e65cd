/*
 * Lists receipts for a user and task; index defaults to 0 and isSend to false if unset.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 回单列表
 */
public class RequestReceiptList extends Request {
    public String msgId = "RECEIPT_LIST";
    public String userId;
    public boolean isSend;
    public int index;
    public String taskId;
}
