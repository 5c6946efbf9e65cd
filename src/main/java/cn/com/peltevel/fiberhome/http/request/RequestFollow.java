package cn.com.peltevel.fiberhome.http.request;

public class RequestFollow extends Request {
    public String msgId = "ADD_KNOWLEDGE_FOLLOW";
    public String userId;
    public String followId;
    public int bbsType;//0公众 1企业 用于跟其他版块公用
    /**
     * An unset type stays 0, which the note reads as question.
     */
    public int type; // 0问题 2 文章

}
