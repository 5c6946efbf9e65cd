/*
 * Party structure reply, plus the tree nodes built from it. PartyStrucInfo entries arrive in
 * resultMap.obj, and DeptNode turns each one into a node whose DeptBean carries the id, name,
 * child flag and branch flag. A root must be built first with a rootInstance method, which resets
 * the shared static index. Children then come from convertInstance with the parent's _id as pid,
 * so ids count upward from the root.
 */
package cn.com.peltevel.fiberhome.http.response;

import android.text.TextUtils;

import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.opensource.view.treelist.TreeNodeId;
import cn.com.peltevel.opensource.view.treelist.TreeNodeIsExpand;
import cn.com.peltevel.opensource.view.treelist.TreeNodeLabel;
import cn.com.peltevel.opensource.view.treelist.TreeNodePid;

import java.util.List;

public class Response171 extends BaseResponse {

	public ResultMap resultMap;

	public static class ResultMap {
		public List<PartyStrucInfo> obj;
	
	}

	public static class PartyStrucInfo {

		/** 名称 */
		public String name;
		public String partyid;
		/** 判断支部或党组织 */
		public String branchid;
		public boolean hasbranch;

	}
	
	public static class DeptNode {
		/**
		 * Shared counter for node ids, where each new node takes ++index. After a reset to 100 the
		 * root gets 101 and the following nodes get 102, 103 and so on.
		 */
		public static int index = 100;

		/** 节点id 唯一 */
		@TreeNodeId
		public int _id;
		/** 父id (最顶层节点为0) */
		@TreeNodePid
		public int parentId;
		/** 展示的内容 */
		@TreeNodeLabel
		public DeptBean obj;
		/** 展开/关闭 */
		@TreeNodeIsExpand
		public boolean isExpand;

		@Override
		public String toString() {
			return "DeptNode [_id=" + _id + ", parentId=" + parentId + ", obj=" + obj + ", isExpand=" + isExpand + "]";
		}

		/**
		 * Builds the bean and wraps it in a node. isExpand is never set here, so it stays false.
		 */
		private static DeptNode newInstance(int pid, String mId, String mName, boolean haschild, boolean isBranch) {

			DeptBean deptBean = new DeptBean(mId, mName, haschild, isBranch);

			DeptNode deptNode = new DeptNode();
			deptNode._id = ++index;
			deptNode.parentId = pid;
			deptNode.obj = deptBean;
			return deptNode;
		}

		/**
		 * Decrypts the name with AESOperator and writes it back into obj, so the caller's
		 * PartyStrucInfo holds the plain text afterwards. A non-empty branchid wins over partyid
		 * and marks the node as a branch; TextUtils.isEmpty counts both null and the empty string
		 * as absent.
		 */
		public static DeptNode convertInstance(int pid, PartyStrucInfo obj) {
			
			//返回给用户真正的字符串
			obj.name = AESOperator.getInstance().decrypt(obj.name);
			String tmpId = obj.partyid;
			boolean isBranch = false;
			if (!TextUtils.isEmpty(obj.branchid)) {
				tmpId = obj.branchid;
				isBranch = true;
			}
			
			DeptNode deptNode = DeptNode.newInstance(pid, tmpId, obj.name,obj.hasbranch,isBranch);

			return deptNode;
		}

		/**
		 * Resets index before building, so this root always gets _id 101 and parent 0. The name is
		 * used as given, without decryption.
		 */
		public static DeptNode rootInstance(PartyStrucInfo obj) {
			index = 100;
			String tmpId = obj.partyid;
			boolean isBranch = false;
			if (!TextUtils.isEmpty(obj.branchid)) {
				tmpId = obj.branchid;
				isBranch = true;
			}
			
			DeptNode deptNode = DeptNode.newInstance(0, tmpId, obj.name,obj.hasbranch,isBranch);

			return deptNode;
		}

		/**
		 * Builds a synthetic root with an empty id, the child flag set and no branch flag. Like
		 * the other root method, it resets index, so this root also gets _id 101.
		 */
		public static DeptNode rootInstance(String name) {
			index = 100;
			DeptNode deptNode = DeptNode.newInstance(0, "", name,true,false);

			return deptNode;
		}

		public static class DeptBean {
			public String mId;
			public String mName;
			public boolean haschild;
			public boolean isBranch; //是否为支部
			
			public DeptBean(String mId, String mName,boolean haschild,boolean isBranch) {
				super();
				this.mId = mId;
				this.mName = mName;
				this.haschild = haschild;
				this.isBranch = isBranch;
			}

			@Override
			public String toString() {
				return "DeptBean [haschild=" + haschild + ", mId=" + mId + ", mName=" + mName + "]";
			}

		}
	}

}
