/*
 * Carries questionId, the isDetail flag, pagesize, page index and bbsType, with msgId preset to
 * ASK_DETAIL.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 获取问答详情
 */
public class RequestAskDetail extends Request {
    public String msgId = "ASK_DETAIL";
    public String questionId;
    public boolean isDetail; //是否是问题详细,默认是知识详细
    public int pagesize;
    public int index;
    public int bbsType;//0公众 1企业 用于跟其他版块公用
}
