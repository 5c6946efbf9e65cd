/*
 * Response listing knowledge topics as a tree: each TopicBean may hold child topics in its own
 * topicList, and TopicTreeNode wraps a topic with annotated id, parent id, label, expanded and
 * checked fields for the tree list classes.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.TreeNodeIsChecked;
import cn.com.peltevel.opensource.view.treelist.TreeNodeId;
import cn.com.peltevel.opensource.view.treelist.TreeNodeIsExpand;
import cn.com.peltevel.opensource.view.treelist.TreeNodeLabel;
import cn.com.peltevel.opensource.view.treelist.TreeNodePid;

import java.util.List;

public class GetAllKnowledgeTopicResponse extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap {
	public List<TopicBean> topicList;
    }

    public static class TopicBean {
	/**
	 * Sets only the name; id, remark, children and icon stay null and the counts stay 0.
	 */
	public TopicBean(String name) {
	    this.name = name;
	}

	public String id;
	public String name;
	public String remark;
	public int followNum;
	public List<TopicBean> topicList;
	public String icon;
	public boolean isHasChileTopic;

	/**
	 * Prints id, name, remark and followNum only; children, icon and the child flag are left out.
	 */
	@Override
	public String toString() {
	    return "Topic{" + "id=" + id + ", name='" + name + '\'' + ", remark='" + remark + '\'' + ", followNum="
		    + followNum + '}';
	}
    }

    public static class TopicTreeNode {
	@TreeNodeId
	public int _id;
	@TreeNodePid
	public int parentId;
	@TreeNodeLabel
	public TopicBean obj;
	@TreeNodeIsExpand
	public boolean isExpand;
	@TreeNodeIsChecked
	public boolean checked;

	/**
	 * Shared counter for node ids; it starts at 400 and nothing here resets it, so ids keep
	 * growing across conversions for the life of the process.
	 */
	public static int index = 400;

	/**
	 * Pre-increments the shared counter, so the first node gets id 401 and the next 402, and links
	 * the node to the given parent id; isExpand and checked start false.
	 */
	public static TopicTreeNode convertInstance(int pid, TopicBean topicBean) {
	    TopicTreeNode deptNode = new TopicTreeNode();
	    deptNode._id = ++index;
	    deptNode.parentId = pid;
	    deptNode.obj = topicBean;
	    return deptNode;
	}

	@Override
	public String toString() {
	    return "DeptNode [_id=" + _id + ", parentId=" + parentId + ", obj=" + obj + ", isExpand=" + isExpand + "]";
	}

    }
}
