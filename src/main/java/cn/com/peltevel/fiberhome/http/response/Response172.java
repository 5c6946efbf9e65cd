/*
 * Branch list reply where each PartyBranchInfo pairs a branch id with its name, both held as
 * strings.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

/**
 * 支部列表
 */
public class Response172 extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public List<PartyBranchInfo> obj;
	}

	public static class PartyBranchInfo {

		public String branchid;
		/** 名称 */
		public String name;

	}
}
