package cn.com.peltevel.fiberhome.http.request;

/**
 * 赞 或  取消赞
 */
public class RequestAddKnowledgeAgree extends Request {
    public String msgId = "ADD_KNOWLEDGE_AGREE";
    public String userId; //登录用户id
    public String topicId; //问题或答案ID
    public String targetId;  //问题或答案ID
    public int bbsType;//0公众 1企业 用于跟其他版块公用

    /**
     * An unset type stays 0, which the note above reads as like.
     */
    public int type;//0代表赞 1表示取消赞 用于取状态

}
