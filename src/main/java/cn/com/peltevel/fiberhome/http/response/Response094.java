/*
 * Standalone holder with its own code and message. Its ResultMap ties a UserInfo to a group id,
 * description, relation, date, and friend and family flags.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;

public class Response094
{
	public int					code;
	public String				message;
	public ResultMap resultMap;

	public class ResultMap implements Serializable {
		public UserInfo user;
		public String	groupId;
		public String	desp;
		public String	relation;
		public String	createdate;
		public boolean  isFriend;
		public boolean  isFamily;
	}
}
