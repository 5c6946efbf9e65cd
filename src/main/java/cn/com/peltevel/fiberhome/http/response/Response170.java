/*
 * Party member record reply where resultMap.obj is one PartyInfo. It holds the verification state,
 * a payment flag, join and create dates, and the organisation, party and branch names with their
 * ids.
 */
package cn.com.peltevel.fiberhome.http.response;

/**
 * 红色档案(党员服务)
 */
public class Response170 extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public PartyInfo obj;
	}

	public static class PartyInfo {

		public int state; // 党员身份验证状态: 0 未设置; 2 未认证 3
		// 已认证不可修改 4 已认证可修改

		public String id;
		public String userid;
		public String name; // 用户姓名
		public String userno; // 用户编号

		public boolean ispay; // 0：未缴纳，1：已缴纳
		public String createdate;
		public String joindate;
		// 组织名称
		public String orgname;
		public String partyname;
		// 支部
		public String branchname;
		public String partyid;
		public String branchid;
		// 职务
		public String position;

	}
}
