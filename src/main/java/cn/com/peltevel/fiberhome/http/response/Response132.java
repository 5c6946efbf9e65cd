/*
 * Reply model for the interaction friend list, where resultMap.objList holds FriendNode entries.
 * FriendNode implements Serializable, so a single node can be written out whole with Java
 * serialization.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * 代表互动的响应参数
 */
public class Response132 extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public List<FriendNode> objList;
	}

	public static class FriendNode implements Serializable {
		public String id;
		public String dept;
		public String firstchar;
		public String mobile;
		public String name;
		public String relation;
		public String txpic;
		public int listtype;// 0 正常显示 其他都是非正常显示
	}
}
