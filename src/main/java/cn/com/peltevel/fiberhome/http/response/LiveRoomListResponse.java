/*
 * Models a list of live rooms. Unlike most replies here, resultMap is itself the list of rooms,
 * not an object that wraps one. status arrives as a string while type is an int, so compare status
 * with string values.
 */
package cn.com.peltevel.fiberhome.http.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *
 * 直播间列表返回类
 *
 */

public class LiveRoomListResponse extends BaseResponse {
    public List<Result> resultMap;

    public static class Result {
        /**
         * 直播地址
         */
        public String httpPullUrl;
        /**
         * 直播id
         */
        public int id;
        /**
         * Numeric user id, separate from both the room id and the string chatRoomId.
         */
        public int userId;
        /**
         * 直播间名称
         */
        public String liveName;
        /**
         * 聊天室id
         */
        public String chatRoomId;
        /**
         * 1:图文，2:语音，3:视频
         */
        public int type;
        /**
         * 状态，1：直播中, 2：结束
         */
        public String status;
        /**
         * 频道ID
         */
        public String cid;
        /**
         * 直播图片
         */
        @SerializedName("livePic")
        public String livepic;
        /**
         * 发起人姓名
         */
        public String name;
        /**
         * 发起人头像
         */
        public String txpic;
    }
}
