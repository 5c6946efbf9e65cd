/*
 * Reply listing hot search keywords, with a count kept as a string.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class Response012  extends BaseResponse {

    public ResultMap1 resultMap;

    @Override
    public String toString() {
        return "Response009 [resultMap=" + resultMap + "]"+code+"x:"+message;
    }

    public static class ResultMap1 {
		@Override
		public String toString() {
			return "InfoDetailData [count=" + count + ", keywordList=" + keywordList + "]";
		}
		public String count;
		public List<HotWord> keywordList;
	}

	/**
	 * One keyword; toString prints only its name.
	 */
	public static class HotWord {
		@Override
		public String toString() {
			return "Word [name=" + name + "]";
		}
		public String name;
	}

}
