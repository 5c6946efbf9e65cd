/*
 * Holds the reply for a party receiver structure query and turns its entries into tree-list nodes.
 * resultMap gives a root entry plus a flat list. convertInstance wraps one entry with a
 * caller-given parent id and a new id from a class-wide counter, so children link to a node by
 * passing its _id as pid. Receiver beans compare by name plus user id for members or party id for
 * organizations.
 */
package cn.com.peltevel.fiberhome.http.response;

import android.text.TextUtils;

import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.TreeNodeIsChecked;
import cn.com.peltevel.opensource.view.treelist.TreeNodeId;
import cn.com.peltevel.opensource.view.treelist.TreeNodeIsExpand;
import cn.com.peltevel.opensource.view.treelist.TreeNodeLabel;
import cn.com.peltevel.opensource.view.treelist.TreeNodePid;

import java.io.Serializable;
import java.util.List;

public class PartyRecandStrucResponse extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap {
        public PartyReceiverBean root;
        public List<PartyReceiverBean> obj;
    }

    public static class PartyReceiverTreeNode {
        /**
         * Shared by every node and incremented before use, so the first node gets 301, the next
         * 302; nothing here resets it.
         */
        public static int index = 300;
        @TreeNodeId
        public int _id;
        @TreeNodePid
        public int parentId;
        @TreeNodeLabel
        public PartyReceiverBean obj;
        @TreeNodeIsExpand
        public boolean isExpand;
        @TreeNodeIsChecked
        public boolean checked;

        /**
         * Booleans keep their false defaults, so a new node starts collapsed and unchecked.
         */
        public static PartyReceiverTreeNode convertInstance(int pid, PartyReceiverBean obj) {
            PartyReceiverTreeNode deptNode = new PartyReceiverTreeNode();
            deptNode._id = ++index;
            deptNode.parentId = pid;
            deptNode.obj = obj;
            return deptNode;
        }

        @Override
        public String toString() {
            return "DeptNode [_id=" + _id + ", parentId=" + parentId + ", obj=" + obj + ", isExpand=" + isExpand + "]";
        }
    }

    public static class PartyReceiverBean implements Serializable {
        public String id;
        public String name;
        public String postname;
        public String partyid;
        public String userid;
        public String partyname;
        public int ischild;// 是否为下一层级（组织）

        /**
         * New beans start selected, whichever constructor built them.
         */
        public boolean isCheck = true;

        /**
         * userid stays null here, so two leaf beans built this way with equal names compare equal.
         */
        public PartyReceiverBean(String id, String name, String postname, String partyid, int isChild) {
            this.id = id;
            this.name = name;
            this.postname = postname;
            this.partyid = partyid;
            ischild = isChild;
        }
        public PartyReceiverBean(PartyMemberInfoResponse.PartyMemberBean memBean) {
            this.id = memBean.id;
            this.name = memBean.name;
            this.postname = memBean.postname;
            this.partyid = memBean.partyid;
            this.userid = memBean.userid;
            // A bean built from a member record is always a leaf (ischild 0).
            ischild = 0;
        }

        /**
         * False for null, for other types or when name is null. With equal names, two leaves
         * (ischild 0) match if both userids are null or equal. Two non-leaves match if partyid is
         * non-empty and equal, or if the shared name is the fixed literal below. A leaf never
         * equals a non-leaf. Example: leaves named A with userids "7" and "7" are equal; with "7"
         * and "8" they are not.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o != null && o instanceof PartyReceiverBean) {
                PartyReceiverBean bean = (PartyReceiverBean) o;
                if (name != null && name.equals(bean.name)) {
                    if (ischild == 0 && bean.ischild == 0
                            && ((userid == null && bean.userid == null) || (userid != null && userid.equals(bean.userid))))
                        result = true;
                    else if (ischild != 0 && bean.ischild != 0
                            && ((!TextUtils.isEmpty(partyid) && partyid.equals(bean.partyid)) ||
                            ("示例公司党委".equals(name) && name.equals(bean.name))) )
                        result = true;
                }
            }
            return result;
        }
    }
}
