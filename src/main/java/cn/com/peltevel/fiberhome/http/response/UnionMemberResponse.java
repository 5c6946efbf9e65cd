/*
 * Contact directory reply, plus the nodes that feed it into a tree list. The static factories turn
 * server ObjList entries into DeptNode objects, each wrapping a DeptBean copy of the entry's
 * fields. The treelist annotations tell the tree view which field is the node id, the parent id,
 * the label and the expanded state. Node ids come from one static counter shared by every
 * DeptNode, so they keep rising across all trees built in the process.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.opensource.view.treelist.TreeNodeId;
import cn.com.peltevel.opensource.view.treelist.TreeNodeIsExpand;
import cn.com.peltevel.opensource.view.treelist.TreeNodeLabel;
import cn.com.peltevel.opensource.view.treelist.TreeNodePid;

import java.io.Serializable;
import java.util.List;

//通联录
public class UnionMemberResponse extends BaseResponse {
    public ResultMap resultMap;

    public class ResultMap {
        public String id;
        public String name;
        public String email;
        public String total;
        public boolean isdepleader;
        public String parent;
        public String txpic;
        public String postname;
        public List<ObjList> objList;
    }

    /**
     * The constructor takes the parent id as parentId and stores it in the parent field.
     */
    public static class ObjList implements Serializable {
        public String total;//总数
        public String id;//ID
        public String name;//名字
        public boolean haschild;
        public boolean isdepleader;
        public String parent;
        public String txpic;
        public String email;
        public String postname;//岗位名称
        public ObjList(String total, String id, String name, boolean haschild, boolean isdepleader, String parentId, String txpic, String email, String postname) {
            this.total = total;
            this.id = id;
            this.name = name;
            this.haschild = haschild;
            this.isdepleader = isdepleader;
            this.parent = parentId;
            this.txpic = txpic;
            this.email = email;
            this.postname = postname;
        }
    }


    //树形列表节点
    public static class DeptNode {
        @TreeNodeId
        public int _id;
        @TreeNodePid
        public int parentId;
        @TreeNodeLabel
        public DeptBean obj;
        @TreeNodeIsExpand
        public boolean isExpand;

        /**
         * Shared by every factory call and never reset here. The first node gets 101, the next
         * 102, and so on, even across separate trees.
         */
        public static int index = 100;//节点ID起始值

        /**
         * Private factory behind convertInstance(int, ObjList) and rootInstance. It copies the raw
         * fields into a new DeptBean and takes the next id from index.
         */
        private static DeptNode newInstance(int pid, String mId, String mName, String totalCount, boolean haschild, boolean
                isdepleader, String parentId,
                                            String txpic, String email, String postname) {
            DeptBean deptBean = new DeptBean(totalCount, mId, mName, haschild, isdepleader, parentId, txpic, email, postname);
            DeptNode deptNode = new DeptNode();
            // Pre-increment: with index at 100, this node gets 101 and index becomes 101.
            deptNode._id = ++index;
            deptNode.parentId = pid;
            deptNode.obj = deptBean;
            return deptNode;
        }

        /**
         * Wraps the given DeptBean without copying it, so the node and the caller share the same
         * bean.
         */
        public static DeptNode convertInstance(int pid, DeptBean deptBean) {
            DeptNode deptNode = new DeptNode();
            deptNode._id = ++index;
            deptNode.parentId = pid;
            deptNode.obj = deptBean;
            return deptNode;
        }

        /**
         * Decrypts the name and writes the plain text back into obj before copying it. The passed
         * ObjList therefore keeps the decrypted name after the call.
         */
        public static DeptNode convertInstance(int pid, ObjList obj) {
            obj.name = AESOperator.getInstance().decrypt(obj.name);
            DeptNode deptNode = newInstance(pid, obj.id, obj.name,
                    obj.total, obj.haschild, obj.isdepleader, obj.parent, obj.txpic, obj.email, obj.postname);
            return deptNode;
        }

        /**
         * Root node with parent id 0. Unlike the ObjList overload of convertInstance, it copies
         * the name as given, with no decryption.
         */
        public static DeptNode rootInstance(ObjList obj) {
            DeptNode deptNode = newInstance(0, obj.id, obj.name,
                    obj.total, obj.haschild, obj.isdepleader, obj.parent, obj.txpic, obj.email, obj.postname);
            return deptNode;
        }

        @Override
        public String toString() {
            return "DeptNode [_id=" + _id + ", parentId=" + parentId + ", obj=" + obj + ", isExpand=" + isExpand + "]";
        }

        /**
         * Flat copy of one directory entry, used as the tree node label; isdepleader is stored as
         * isLeader.
         */
        public static class DeptBean {
            public DeptBean(String totalCount, String mId, String mName, boolean haschild, boolean isdepleader,
                            String parentId, String txpic, String email, String postname) {
                this.totalCount = totalCount;
                this.mId = mId;
                this.mName = mName;
                this.haschild = haschild;
                this.isLeader = isdepleader;
                this.parentId = parentId;
                this.txpic = txpic;
                this.email = email;
                this.postname = postname;
            }

            public String totalCount; //对象数
            public String mId;
            public String mName; //名称
            public boolean haschild;
            public boolean isLeader;
            public String parentId;
            public String txpic;
            public String email;
            public String postname;//岗位名称

            @Override
            public String toString() {
                // Includes only the count, id and name; the other fields are left out of the text.
                return "DeptBean [totalCount=" + totalCount + ", mId=" + mId + ", mName=" + mName + "]";
            }
        }
    }
}
