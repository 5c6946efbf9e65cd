/*
 * Paged knowledge query. type is a boxed Integer, so it can stay null, while the int fields
 * default to 0.
 */
package cn.com.peltevel.fiberhome.http.request;

public class GET_KNOWLEDGE_NEW extends Request {
    public String msgId = "GET_KNOWLEDGE_NEW";
    public String topicId;
    public Integer type; // 0 首页，1答题馆
    public int index, pagesize;
    public int bbsType; // 答题规则
    public int menuId;
}
