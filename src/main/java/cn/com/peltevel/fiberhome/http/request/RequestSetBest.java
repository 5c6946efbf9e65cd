/*
 * Targets one answer by answerId; the caller supplies msgId, since none is preset.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestSetBest extends Request {
    public String msgId;
    public int answerId;
    public int bbsType;//0 问题 1是分享详细
}
