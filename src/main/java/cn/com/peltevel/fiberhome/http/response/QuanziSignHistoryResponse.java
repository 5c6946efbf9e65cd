/*
 * Reply for a circle's sign-in history, split into members who signed in and members who did not,
 * in two lists of the same entry type.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class QuanziSignHistoryResponse extends BaseResponse {

    public QuanziSign resultMap;
	
	public class QuanziSign {
        public List<Sign> signList;
        public List<Sign> unSignList;
	}
	
	public static class Sign implements Serializable {
		public int userid;  // 	签到学员id
		public String name; //	学生姓名
		public String txpic; //	头像地址
		public String createdate; //签到时间
        /**
         * Starts as an empty string rather than null.
         */
        public String isEmpty="";
	}
}
