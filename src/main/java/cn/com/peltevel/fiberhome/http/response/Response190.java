/*
 * Contact screen reply holding two lists, family and friend, of Serializable Contact entries.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 联系人界面（tab1-家信，tab2-微信）
 */
public class Response190 extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public ArrayList<Contact> family;
		public ArrayList<Contact> friend;
	}

	public static class Contact implements Serializable {
		public long id; // ID，当type=家信联系人时可进行查询个人信息
		public String txpic;
		public String name;
		public String mobile;
		public String email;
		public String desp; // 地址描述
		public String firstchar;
		public int relationtype; // 1.家信好友，2.互动好友，5.两者都有
		public String relation; // 关系
		public String dept; // 归属

		/**
		 * Sets every field except email, which stays null. The rt argument goes into relationtype.
		 */
		public Contact(String firstchar, long id, String desp, String name, int rt, String relation, String txpic,
				String dept, String mobile) {
			this.firstchar = firstchar;
			this.id = id;
			this.desp = desp;
			this.name = name;
			relationtype = rt;
			this.relation = relation;
			this.txpic = txpic;
			this.dept = dept;
			this.mobile = mobile;

		}
	}

	/**
	 * These two constants equal the relationtype codes for 家信 and 互动 friends. A contact that is
	 * both has relationtype 5, which matches neither constant.
	 */
	public static final int TYPE_FAMILY = 1;
	public static final int TYPE_FRIEND = 2;

}
