package cn.com.peltevel.fiberhome.http.response;

/**
 * 代表快捷置业的页面展示
 */
public class Response169 extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		/* 固定电话 号码 */
		public String fixedNum;
		/* 免费用户不可使用快捷置业 时 为0 */
		public long freeTime;
	}
}
