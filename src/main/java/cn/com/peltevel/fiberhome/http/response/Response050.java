/*
 * Standalone holder with its own code and message, whose ResultMap2 wraps a list of ChannelItem
 * models. Its toString nests ResultMap2's, so printing the response prints every item.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.model.ChannelItem;

import java.util.List;

public class Response050 {

	public int code;

	public String message;

	public ResultMap2 resultMap;

	@Override
	public String toString() {
		return "Response050 [code=" + code + ", message=" + message + ", resultMap=" + resultMap + "]";
	}




	public static class ResultMap2 {
		public List<ChannelItem> newsList;

		@Override
		public String toString() {
			return "ResultMap2 [ChannelItem=" + newsList + "]";
		}

	}

}
