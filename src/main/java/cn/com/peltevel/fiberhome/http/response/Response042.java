/*
 * Data holder: Response042 adds a ResultMap1 to the inherited code and message, and ResultMap1
 * holds a count, a date string and two lists of ObjList entries. ObjList entries compare by id
 * alone.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response042 extends BaseResponse {

	public ResultMap1 resultMap;

	public String toString() {
		// Appends the inherited code and message after the closing bracket, so code 0 and message
		// "ok" end the text as "]0x:ok".
		return "Response042 [resultMap=" + resultMap + "]" + code + "x:" + message;
	}

	public static class ResultMap1 implements Serializable {
		private static final long	serialVersionUID	= 1L;
		public int					count;
		public String				currentDate;
		public List<ObjList>		objList;
		public List<ObjList>		userRankInfos;

		@Override
		public String toString() {
			// Prints count, currentDate and objList only, leaving userRankInfos out.
			return "ResultMap42 [count=" + count + ", currentDate=" + currentDate + ", objList=" + objList + "]";
		}
	}

	public static class ObjList implements Serializable {
		public String	id;
		public String	name;
		public String	txpic;
		public String	mobile;
		public String	createdate;
		public int rank;
		public String score;
		public String userid;

		@Override
		public String toString() {
			return "ObjList [id=" + id + ", name=" + name + ", txpic=" + txpic + ", mobile=" + mobile + ", createdate="
					+ createdate + "]";
		}

		@Override
		public boolean equals(Object obj) {
			// Two entries are equal when their ids match, whatever their names, ranks or scores
			// hold.
			if (null != obj && obj instanceof ObjList) {
				ObjList ui = (ObjList) obj;
				if (id.equals(ui.id)) {
					return true;
				}
			}
			return false;
		}

	}
}
