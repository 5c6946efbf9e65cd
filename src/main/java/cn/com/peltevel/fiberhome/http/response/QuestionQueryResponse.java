/*
 * Reply to a question search, listing questions by id and title; the answer and follower counts
 * are kept as strings.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class QuestionQueryResponse extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap {
        public List<QuestionQueryData> list;
    }

    public static class QuestionQueryData implements Serializable {
        public String answernum;
        public String follownum;
        public String id;
        public String title;
    }
}
