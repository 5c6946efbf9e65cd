package cn.com.peltevel.fiberhome.http.request;

public class RequestCancelFollow extends Request{
    public String msgId = "DEL_KNOWLEDGE_FOLLOW";
    public String id;
    /**
     * An unset type stays 0, which the note reads as question.
     */
    public int type; //要删除收藏的类型 0代表问题 1代表问题的一个回答 2代表文章
    public String userId;
    public String followId;//问题或答案或文章id
    public int bbsType;//0公众 1企业 用于跟其他版块公用

}
