/*
 * Holds the reply for a party structure query and wraps its entries as tree-list nodes. resultMap
 * gives a root entry plus a flat list, and each node links to its parent through parentId.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.opensource.view.treelist.TreeNodeId;
import cn.com.peltevel.opensource.view.treelist.TreeNodeIsExpand;
import cn.com.peltevel.opensource.view.treelist.TreeNodeLabel;
import cn.com.peltevel.opensource.view.treelist.TreeNodePid;

import java.util.List;

public class PartyStrucInfoResponse extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap {
        public PartyStrucBean root;
        public List<PartyStrucBean> obj;
    }

    public static class PartyStrucTreeNode {
        /**
         * Class-wide counter incremented before each use, so the first node gets 201; the receiver
         * tree keeps its own counter.
         */
        public static int index = 200;
        @TreeNodeId
        public int _id;
        @TreeNodePid
        public int parentId;
        @TreeNodeLabel
        public PartyStrucBean obj;
        @TreeNodeIsExpand
        public boolean isExpand;

        /**
         * Builds the bean from raw fields and delegates to convertInstance, so it draws ids from
         * the same counter.
         */
        private static PartyStrucTreeNode newInstance(int pid, String id, String name, boolean haschild) {
            PartyStrucBean deptBean = new PartyStrucBean(id, name, haschild);
            return convertInstance(pid, deptBean);
        }

        public static PartyStrucTreeNode convertInstance(int pid, PartyStrucBean obj) {
            PartyStrucTreeNode deptNode = new PartyStrucTreeNode();
            deptNode._id = ++index;
            deptNode.parentId = pid;
            deptNode.obj = obj;
            return deptNode;
        }
    }

    public static class PartyStrucBean {
        public String id;
        public String name;
        public boolean haschild;
        /**
         * The constructor does not set it, so it stays false unless assigned elsewhere.
         */
        public boolean leader;


        public PartyStrucBean(String id, String name, boolean haschild) {
            this.id = id;
            this.name = name;
            this.haschild = haschild;
        }
    }
}
