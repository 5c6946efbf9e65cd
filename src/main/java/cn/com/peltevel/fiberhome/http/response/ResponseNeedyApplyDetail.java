/*
 * Application detail holding a check type, a cause text and configs, each config being a typed
 * name and value pair for one form item.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class ResponseNeedyApplyDetail extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public int checkType; // 类型
		public String cause;
		public List<ApplyInfo> configs;
	}

	public static class ApplyInfo {
		public int type; // 类型 0文本 1单选框 2图片 3多行文本框
		public String name;
		public String value;

	}
}
