/*
 * Holder whose ResultMap lists Company entries that compare and hash by id alone.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response123  extends BaseResponse{

	public ResultMap resultMap;

	public static class ResultMap
	{
		public List<Company> companyList;
	}

	public static class Company implements Serializable
	{
		public int      id;
		public String      name;
		public String     email;
		public int      usertype;

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o == this) {
			return true;
		}
		if (o instanceof Company) {
			Company l = (Company) o;
			if (l.id != id) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Returns id, so equal companies hash alike, as the equals contract requires.
		return id;
	}
	}

}
