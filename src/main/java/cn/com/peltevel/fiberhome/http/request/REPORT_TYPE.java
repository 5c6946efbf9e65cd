/*
 * Request whose only content is the preset REPORT_TYPE message id.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * msgId -> REQ
 *
 */

public class REPORT_TYPE extends Request {
    public String msgId = "REPORT_TYPE";
}
