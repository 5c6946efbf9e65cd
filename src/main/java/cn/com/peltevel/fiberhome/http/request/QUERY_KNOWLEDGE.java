/*
 * Knowledge query by topicId. createDate goes with queryType 2, and queryType has no default, so
 * it is 0 until set.
 */
package cn.com.peltevel.fiberhome.http.request;

public class QUERY_KNOWLEDGE extends Request {
    public String msgId = "QUERY_KNOWLEDGE";
    /**
     * 1:全部 2:月份
     */
    public int queryType;
    public String topicId;
    /**
     * 2:月份
     */
    public String createDate;//String :如：2016-9
}
