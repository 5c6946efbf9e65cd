/*
 * Models a list of locked items. Each Lock keeps every count, id and date as a string, and its
 * type string tells which kind of item it is.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class MyLockListResponse extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap {
        public List<Lock> list;
    }

    public static class Lock implements Serializable {
        public String id;

        public String title;

        public String  content;

        /**
         * Kept as raw text. The Contenturl class below models one image entry with width, height,
         * type and url.
         */
        public String contenturl;

        public String titleimg;

        /**
         * 1:提问 2：回答 3：文章
         */
        public String type;

        public String  follownum;

        public String readnum;

        public String commentnum;

        public String agreenum;

        /**
         * 创建人姓名
         */
        public String createname;
        /*回答数*/
        public String answernum;

        public String createid;

        public String txpic;

        public String createdate;

    }
    /**
     * Holds one image's size, type and url. The sample shows type content with a 640 by 480 size.
     */
    public static class Contenturl {
        /**
         *  "height": 480,
         "type": "content",
         "url": "http://files.example/upload/file/sample.jpg",
         "width": 640
         */
        public int height;
        public String type;
        public String url;
        public int width;

    }
}
