/*
 * Reply model for the question lookup by answer id: resultMap holds the owning question, the
 * ordered answer ids used for paging, the 1-based index of the requested answer and the page
 * count.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.answer;

import cn.com.peltevel.fiberhome.http.response.BaseResponse;

import java.util.List;

public class QuestionByAnswerIdResponse extends BaseResponse {
    public QuestionResult resultMap;

    public static class QuestionResult {
        public Question question;
        public List<String> ids;
        public int index;
        public int count;
    }

    public static class Question {
        public String questionid;
        public String topicid;
        public String topicname;
        public String title;
        public int rewardpoint;
    }
}
