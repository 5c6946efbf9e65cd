/*
 * Carries a long questionId and a list of answerIds, with msgId preset to DEL_ANSWER.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**
 * 删除答案
 */
public class RequestDeleteAnswer extends Request {
    public String msgId = "DEL_ANSWER";
    public long questionId;
    public List<String> answerIds;

}
