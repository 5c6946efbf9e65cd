/*
 * Address book reply that splits contacts three ways: unregistered ones kept only as strings,
 * registered ones as RegisteredNode, and interaction friends as RegisteredFriendNode.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

/**
 * 代表通讯录列表
 */
public class Response139 extends BaseResponse {

	public ResultMap resultMap;

	public static class RegisteredNode {
		public String id;
		public String name;
		public String mobile;
		public String dept;
		public String txpic;
	}

	/**
	 * Adds only the type field, so a friend carries every RegisteredNode field plus type.
	 */
	public static class RegisteredFriendNode extends RegisteredNode {
		public int type;// 2代表互动好友 ;其他数字暂未知
	}

	public static class ResultMap {
		/*
		 * 没有注册365用户的联系人
		 */
		public List<String> noRegisterList;
		/*
		 * 注册365用户的联系人
		 */
		public List<RegisteredNode> registerList;
		/*
		 * 互动好友（注册365用户）的联系人
		 */
		public List<RegisteredFriendNode> friendList;
	}
}
