/*
 * Reply to adding a favorite emoji, returning only the new entry's id.
 */
package cn.com.peltevel.fiberhome.http.response;

public class ResponseFavoriteEmojiAdd extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public String id;
	}
}
