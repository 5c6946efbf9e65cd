/*
 * Asks for the details of one hardship application, keyed by applyId under APPLY_INFO.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 困难补助申请详情
 */
public class RequestNeedyApplyDetail extends Request {
    public String msgId = "APPLY_INFO";
    public int applyId;//申请单id;
}
