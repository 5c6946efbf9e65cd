/*
 * Reply for a circle sign-in query: members who did and did not sign in, per-group tallies and an
 * overall total. GroupInfo and Sign are separate types, and a list can mix group rows and sign
 * rows through viewType.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class QuanziSignResponse extends BaseResponse {

    public QuanziSign resultMap;
	
	public class QuanziSign {
        public List<Sign> signList;
        public List<Sign> unSignList;
        public List<GroupInfo> groupInfo;
        public int total;
	}

    public static class GroupInfo implements Serializable {
        public String id;
        public String name;
        /**
         * Group counts arrive as strings, unlike the int total above.
         */
        public String signnum;
        public String total;

        /**
         * Sets only name and id; signnum and total stay null.
         */
        public GroupInfo(String name, String groupid) {
            this.name = name;
            this.id = groupid;
        }
    }
	public static class Sign implements Serializable {
		public int userid;  // 	签到学员id
		public String name; //	学生姓名
		public String txpic; //	头像地址
		public String position; //	学生职位
		public String createdate; //签到时间
        public int viewType;  // 0表示条目为分组条目，1表示签到条目
	}
}
