/*
 * Response listing feedback types, each with an id, name, remark and a selection flag that starts
 * false.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class GetFeedbackType extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public List<Activity> activityList;
	}

	public static class Activity {
		public int id;
		public String name;
		public String remark;
        /**
         * 本地保存的选中状态
         */
        public boolean isSelected;
	}
}
