/*
 * Requests the detail of one topic by its String topicId.
 */
package cn.com.peltevel.fiberhome.http.request;

public class TOPIC_DETAIL extends Request {
    public String msgId = "TOPIC_DETAIL";

    public String topicId;
}
