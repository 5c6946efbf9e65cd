/*
 * Company template lists grouped three ways, each one a list of Response123.Company, so all three
 * groups share a single item type.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

/**
 * 代表公司模板列表
 */
public class Response136 extends BaseResponse {
	public ResultMap resultMap;
	
	public static class ResultMap{
		public List<Response123.Company> myCompanyList;
		public List<Response123.Company> familyCompanyList;
		public List<Response123.Company> phoneCompanyList;
	}
	
}
