/*
 * Favorite emoji list where each Entity holds ids, a type of 0 or 1, the emoji url, and its height
 * and width as ints.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class ResponseFavoriteEmojiList extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public List<Entity> favorites;
	}

	public static class Entity {
		public String id;
		public int type; // 0表情图 1表情
		public String userid;
		public String targetid;
		public String createdate;
		public String emojiurl;
		public int height;
		public int width;
	}
}
