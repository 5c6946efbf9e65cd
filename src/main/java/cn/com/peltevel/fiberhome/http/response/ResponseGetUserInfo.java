package cn.com.peltevel.fiberhome.http.response;

public class ResponseGetUserInfo extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public UserInfo userInfo;

	}

	public static class UserInfo {
		public String name; // 员工姓名
		/**
		 * sex is a boolean: false means female and true means male.
		 */
		public boolean sex; // 0代表女性；1代表男性
		public String birthday; // 出生年月日
		public String department; // 隶属部门
		public String posname; // 职务信息
		public String edu; // 学历
		public String nativeplace; // 籍贯
		public String idcard; // 身份证号
		public String address; // 家庭地址
		public String nation; // 民族
		/**
		 * familycount is a string; parse it before any arithmetic.
		 */
		public String familycount; // 家庭成员数量（老人及孩子数量）
		public String politics; // 政治面貌
	}

}
