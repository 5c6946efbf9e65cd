/*
 * Holder whose ResultMap carries a list of Box entries and a list of Contact entries.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response122  extends BaseResponse
{

	public ResultMap resultMap;

	public static class ResultMap
	{
		public List<Box> caseList;
		public List<Contact> objList;
	}


	public static class Contact implements Serializable
	{
		/**
		 * Int constants named for friend and family, of the same int type as relationtype.
		 */
		public static final int TYPE_FRIEND = 2;
		public static final int TYPE_FAMILY = 1;
		public long	id;
		public String	name;
		public String	txpic;
		public String	relation;
		public String	dept;
		public int	relationtype;
		public String	mobile;
		public String   firstchar;

		@Override
		public boolean equals(Object o) {
			// Delegates to Object.equals, so two Contacts are equal only when they are the same
			// instance, even when their ids match.
			return super.equals(o);
		}
	}

	public static class Box implements Serializable
	{
		public long	id;
		public String	name;
		public String	mac;
		public String	version;
		public String	userid;
		public String	nick;
		public String	createdate;

		@Override
		public boolean equals(Object o) {
			// Uses the same identity comparison as Contact.
			return super.equals(o);
		}
	}

}
