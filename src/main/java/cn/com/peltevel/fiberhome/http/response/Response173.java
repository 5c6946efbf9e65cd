/*
 * Branch role reply with seven fields, each saying whether one role or one input check applies to
 * the current user. All seven are held as strings, not booleans.
 */
package cn.com.peltevel.fiberhome.http.response;

/**
 * 返回当前用户的支部职务
 */
public class Response173 extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		/* 是否需要判断支委 */
		public String commissioner;
		/* 是否需要判断副书记 */
		public String deputy;
		/* 是否需要输入检查情况 */
		public String inspection;
		/* 是否需要纪检委员 */
		public String publicity;
		/* 是否需要输入保密情况 */
		public String secret; 
		/* 是否需要判断书记 */
		public String secretary;
		/* 是否需要判断青年委员 */
		public String youth;
	}
}
