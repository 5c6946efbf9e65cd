/*
 * Models a reply that carries one chat message in full, with its ids as longs, an integer content
 * type code, the text body and a file URL.
 */
package cn.com.peltevel.fiberhome.http.response;

public class LongMsgResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
        public Chat chat;
    }

    /**
     * The send time appears twice: as the createdate text and as the createms long timestamp.
     */
    public static class Chat {
        /**
         * 消息对象id
         */
        public long chatid;

        /**
         * 发送时间
         */
        public String createdate;
        /**
         * 群id
         */
        public long groupid;

        /**
         * 发送者昵称
         */
        public String username;

        /**
         * 发送者头像
         */
        public String txpic;

        /**
         * 消息内容类型 0文字 1图片2语音5投票
         */
        public int contenttype;

        /**
         * 消息主体
         */
        public String content;

        /**
         * 发送时间戳
         */
        public long createms;

        /**
         * The sender's numeric id, a long like chatid and groupid.
         */
        public long userid;

        public String fileurl;

        /**
         * An integer job status, kept exactly as it arrives.
         */
        public int jobstatus;
        // 是否是原图

        public boolean isoriginal;
    }
}
