/*
 * Reply for a search: a count kept as a string plus matching entries.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class Response011  extends BaseResponse {

    public ResultMap1 resultMap;

    @Override
    public String toString() {
        return "Response009 [resultMap=" + resultMap + "]"+code+"x:"+message;
    }

    public static class ResultMap1 {
		@Override
		public String toString() {
			return "InfoDetailData [count=" + count + ", newsList=" + newsList + "]";
		}
		public String count;
		public List<SearchInfo> newsList;
	}
	
	/**
	 * Every field is a string, including pviews and id.
	 */
	public static class SearchInfo {
		public String categoryid;
		public String createdate;
		public String title;
		public String digest;
		public String pviews;
		public String id;
		@Override
		public String toString() {
			return "SearchInfo [categoryid=" + categoryid + ", createdate=" + createdate + ", title=" + title + ", digest=" + digest + ", pviews=" + pviews +
					", id=" + id + "]";
		}
	}

}
