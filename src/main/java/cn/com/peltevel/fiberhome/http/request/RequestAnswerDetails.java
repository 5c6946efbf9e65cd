package cn.com.peltevel.fiberhome.http.request;

/**
 * 获取答案列表
 */
public class RequestAnswerDetails extends Request {
    public String msgId = "ANSWER_DETAIL";
    public String answerId; //答案id
    /**
     * isDetail defaults to false, so question detail is the default.
     */
    public boolean isDetail; //是否是答案详细,默认是问题详细
    public int bbsType;//0公众 1企业 用于跟其他版块公用

}
