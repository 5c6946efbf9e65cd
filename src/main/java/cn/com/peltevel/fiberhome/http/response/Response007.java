/*
 * Reply for a banner or feed list: a count plus entries that can be news, video or live items.
 * Live entries carry their stream and chat room details in liveMap. The flags on each entry
 * control atlas display, sharing and commenting.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response007 extends BaseResponse {

    public ResultMap resultMap;
	
	public static class ResultMap implements Serializable {
        /**
         * 0表示条目为普通信息
         * 1表示条目为视频直播
         * 2表示条目为预告
         */
        public List<BannerInfo> objectList;
		public int count;
	}

    public static class BannerInfo {
        public int objectType;//对象类型（1表示新闻，2表示视频，3表示直播）
        public long id;
        public String title;
        public List<String> titleImage; //图片
        public int type;
        public String channel;
        public LiveMap liveMap;
        public boolean isAtlas;			//是否图集
        public boolean isShare;	//是否分享
        public boolean isComment;//是否评论
        @Override
        public boolean equals(Object object){
            boolean bool = false;
            if(this==object){
                return true;
            }
            if(object!=null && object instanceof BannerInfo){
                BannerInfo info = (BannerInfo)object;
                if(this.id==info.id && objectType==info.objectType && type==info.type && isAtlas==info.isAtlas && isShare==info.isShare && isComment==info.isComment && this.titleImage!=null){
                    bool = true;
                }
            }
            return bool;
        }
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing response.
     */
    public class LiveMap{

        public String cid;

        public String chatRoomId;

        public String httpPullUrl;

        public String livepic;

        public String txpic;

        public int id;

        public int type;

        public int userId;

        public String name;

        public String liveName;

        public String status;
    }
}
