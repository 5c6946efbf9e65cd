/*
 * Reply for a comment list: total count, the server's current date, the comments and an isNick
 * flag.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.moudle.mainpage.comment.Comment;

import java.io.Serializable;
import java.util.List;

public class Response040 extends BaseResponse {

    public ResultMap1 resultMap;

    public static class ResultMap1 implements Serializable {
        /**
         * A fixed serialVersionUID keeps the serialized form the same across builds.
         */
        private static final long serialVersionUID = 1L;
        public int count;        //信息总条数
        public String currentDate;
        public List<Comment> objList;    //信息列表数组
        public boolean isNick;
    }
}
