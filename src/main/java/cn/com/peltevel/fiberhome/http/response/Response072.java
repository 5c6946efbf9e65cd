/*
 * Holds a department tree response and turns its entries into tree nodes. ResultMap repeats the
 * ObjList fields and adds an objList of child entries. DeptNode's static factories wrap each entry
 * in a DeptBean under a node that gets a fresh numeric id and a parent id. All factories draw ids
 * from one static counter, so ids rise across every node built. rootInstance places its node under
 * parent 0, and convertInstance places its node under a parent id the caller supplies.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.opensource.view.treelist.TreeNodeId;
import cn.com.peltevel.opensource.view.treelist.TreeNodeIsExpand;
import cn.com.peltevel.opensource.view.treelist.TreeNodeLabel;
import cn.com.peltevel.opensource.view.treelist.TreeNodePid;

import java.io.Serializable;
import java.util.List;

public class Response072 extends BaseResponse {

	public ResultMap resultMap;

	public class ResultMap {

		public String         total;
		public String         id;
		public String         name;
		public String	email;
		public boolean        isdepleader;
		public String          parent;
		public String         txpic;
		public List<ObjList> objList;
	}

	public static class ObjList implements Serializable
	{
		public String     total;
		public String      id;
		public String     name;
		public String	email;
		public boolean    haschild;
		public boolean    isdepleader;
		public String     parent;
		public String   txpic;

		/**
		 * The isLeader and parentId parameters fill isdepleader and parent.
		 */
		public ObjList(final String total, final String id, final String name, final boolean haschild, final boolean isLeader, final String parentId, String txPic, String email)
		{
			this.total = total;
			this.id = id;
			this.name = name;
			this.haschild = haschild;
			this.isdepleader = isLeader;
			this.parent = parentId;
			this.txpic = txPic;
			this.email = email;
		}

	}

	public static class DeptNode
	{
		/**
		 * Shared by all DeptNode instances and pre-incremented by each factory, so the first node
		 * gets 101 and the next 102. Both lie above the 0 that rootInstance uses as its parent id.
		 */
		public static int index = 100;

		/**
		 * The annotations mark which fields the treelist code reads as node id, parent id, label
		 * and expanded state.
		 */
		@TreeNodeId
		public int _id;
		@TreeNodePid
		public int parentId;
		@TreeNodeLabel
		public DeptBean obj;
		@TreeNodeIsExpand
		public boolean isExpand;




		public static class DeptBean
		{
			public String     totalCount;
			public String      mId;
			public String     mName;
			public boolean    haschild;
			public boolean    isLeader;
			public String     parentId;
			public String   txpic;
			public String   email;
			public DeptBean(final String totalCount, final String mId, final String mName, final boolean haschild, final boolean isLeader, final String parentId, String txPic, String email)
			{
				this.totalCount = totalCount;
				this.mId = mId;
				this.mName = mName;
				this.haschild = haschild;
				this.isLeader = isLeader;
				this.parentId = parentId;
				this.txpic = txPic;
				this.email = email;
			}

			@Override
			public String toString() {
				// Prints count, id and name only.
				return "DeptBean [totalCount=" + totalCount + ", mId=" + mId + ", mName=" + mName + "]";
			}
		}

		/**
		 * Reorders its arguments into DeptBean's constructor order, with totalCount first, and
		 * takes the next id from index.
		 */
		private static DeptNode newInstance(int pid,final String mId, final String mName, final String totalCount, final boolean haschild, final boolean isLeader, final String parentId, String txPic, String email)
		{
			DeptBean deptBean = new DeptBean(totalCount, mId, mName, haschild, isLeader, parentId, txPic, email);
			DeptNode deptNode = new DeptNode();
			deptNode._id = ++index;
			deptNode.parentId = pid;
			deptNode.obj = deptBean;
			return deptNode;
		}

		/**
		 * Reuses the given DeptBean as it is, so only the node and its id are new.
		 */
		public static DeptNode convertInstance(int pid,DeptBean deptBean)
		{
			DeptNode deptNode = new DeptNode();
			deptNode._id = ++index;
			deptNode.parentId = pid;
			deptNode.obj = deptBean;
			return deptNode;
		}

		public static DeptNode convertInstance(int pid,ObjList obj)
		{
			// Decrypts name in place, so the caller's ObjList keeps the decrypted text afterwards.
			// Passing the same object again would call decrypt on text that was already decrypted.
			obj.name = AESOperator.getInstance().decrypt(obj.name);
			DeptNode deptNode = newInstance(pid,obj.id, obj.name, obj.total, obj.haschild, obj.isdepleader, obj.parent, obj.txpic, obj.email);
			return deptNode;
		}

		public static DeptNode rootInstance(ObjList obj)
		{
			// Unlike convertInstance, keeps name as received and fixes the parent id at 0.
			DeptNode deptNode = newInstance(0,obj.id, obj.name, obj.total, obj.haschild, obj.isdepleader, obj.parent, obj.txpic, obj.email);
			return deptNode;
		}

		@Override
		public String toString() {
			return "DeptNode [_id=" + _id + ", parentId=" + parentId + ", obj="
					+ obj + ", isExpand=" + isExpand + "]";
		}

	}




}
