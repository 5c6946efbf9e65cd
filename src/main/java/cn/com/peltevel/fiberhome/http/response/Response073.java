/*
 * Holder whose ResultMap wraps a list of UserInfo entries. The constructors each fill only part of
 * a UserInfo, and equals matches users by id or, failing that, by email.
 */
package cn.com.peltevel.fiberhome.http.response;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 *
 * id desc 用户的id name desc 用户的姓名
 *
 */
public class Response073 extends BaseResponse
{

	public ResultMap resultMap;

	public class ResultMap
	{

		public List<UserInfo> objList;
	}

	public static class UserInfo implements Serializable
	{
		public String  id;
		public String  name;
		public String	email;
		public String txpic;
		public String        department;

		public String        postname;

		/**
		 * Starts false in every instance, and no constructor sets it.
		 */
		public boolean select = false;

		public UserInfo(final String id, final String name)
		{
			this.id = id;
			this.name = name;
		}

		public UserInfo(final String id, final String name, String email)
		{
			this.id = id;
			this.name = name;
			this.email = email;
		}

		public UserInfo(final String id, final String name, final String txpic, int i)
		{
			this.id = id;
			this.name = name;
			this.txpic = txpic;
		}
		public UserInfo(final String id, final String name, final String email, final String department)
		{
			this.id = id;
			this.name = name;
			this.email = email;
			this.department = department;
		}
		@Override
		public boolean equals(Object obj) {
			if ((null != obj) && (obj instanceof UserInfo)) {
				UserInfo ui = (UserInfo) obj;
				if ((!TextUtils.isEmpty(ui.id)) && ui.id.equals(id) && !"null".equals(ui.id)) {
					return true;
				}
			}
			if ((null != obj) && (obj instanceof UserInfo)) {
				UserInfo ui = (UserInfo) obj;
				if ((!TextUtils.isEmpty(ui.email)) && ui.email.equals(email)) {
					return true;
				}
			}
			return false;
		}
	}
}
