/*
 * Asks for the answer analysis of several question ids under one objectId. userId must be set by
 * the caller.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

public class GET_ANWSER_PARSE extends Request {
    public String msgId = "GET_ANWSER_PARSE";
    public String userId;
    public List<Integer> questionId;
    public String objectId;
}
