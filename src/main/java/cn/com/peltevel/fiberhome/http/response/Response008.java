/*
 * Reply for a news list, giving a count and a list of NewInfo entries.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response008  extends BaseResponse {

    public ResultMap1 resultMap;

    @Override
    public String toString() {
        return "Response009 [resultMap=" + resultMap + "]"+code+"x:"+message;
    }

    /**
     * Serializable, so the result can be passed between screens.
     */
    public static class ResultMap1 implements Serializable {
		@Override
		public String toString() {
			return "InfoDetailData [count=" + count + ", newsList=" + newsList + "]";
		}
		public int count;
		public List<NewInfo> newsList;
	}

}
