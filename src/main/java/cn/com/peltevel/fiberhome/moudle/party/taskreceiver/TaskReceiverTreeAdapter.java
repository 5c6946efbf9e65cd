/*
 * Shows a checkable tree of party branches and receivers in a ListView and keeps check and enable
 * states consistent across its nodes. getView builds each row through getConvertView, indents it
 * by tree level, and gives checkable rows a click handler that flips the node's checked state. A
 * branch click cascades down to its descendants and up to its ancestors. A receiver click syncs
 * every node for the same member and recomputes their ancestors. The public update methods let the
 * owning screen push changes into the shared mAllNodes list, and getAllSelectedBeans reduces the
 * checked nodes to the topmost selected beans.
 */
package cn.com.peltevel.fiberhome.moudle.party.taskreceiver;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.PartyRecandStrucResponse;
import cn.com.peltevel.fiberhome.http.response.PartyRecandStrucResponse.PartyReceiverBean;
import cn.com.peltevel.fiberhome.http.response.PartyRecandStrucResponse.PartyReceiverTreeNode;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.opensource.view.treelist.Node;
import cn.com.peltevel.opensource.view.treelist.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class TaskReceiverTreeAdapter extends TreeListViewAdapter<PartyReceiverTreeNode> {

	/**
	 * Callback to the owning screen; within this class only onMemberTreeNodeChecked is invoked,
	 * after each user-driven or cascaded receiver change.
	 */
	public interface MemberTreeNodeChecked {
		void onRequestExpandTreeNode(Node node, boolean isExpand, View convertView);

		void onMemberTreeNodeChecked(PartyReceiverBean deptInfo, boolean isChecked);
	}

	/**
	 * When true, a row whose bean has a non-empty partyname shows that name as its subtitle
	 * instead of postname.
	 */
	private boolean isFilterByPos = false;
	protected MemberTreeNodeChecked listener;

	public TaskReceiverTreeAdapter(ListView tree, Context context, List<PartyReceiverTreeNode> datas, int defaultExpandLevel,
			MemberTreeNodeChecked listener) throws IllegalArgumentException, IllegalAccessException {
		super(tree, context, datas, defaultExpandLevel);
		this.listener = listener;

	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled: a new row is inflated and tagged with its holder only once, and later
		// binds reuse that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_task_receiver_tree_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final PartyRecandStrucResponse.PartyReceiverBean deptBean = (PartyRecandStrucResponse.PartyReceiverBean) node.getObj();
		// A nonzero ischild marks a branch node; receivers (ischild 0) get no expand arrow, and
		// the arrow turns 90 degrees when the node is expanded.
		viewHolder.expandIcon.setVisibility(deptBean.ischild != 0 ? View.VISIBLE : View.GONE);
		viewHolder.expandIcon.setRotation(node.isExpand() ? 90f : 0f);
		viewHolder.name.setText(deptBean.name);

		boolean canChecked = true;
		if (deptBean.ischild != 0) {
			viewHolder.imgSelectedIcon.setVisibility(View.VISIBLE);
			viewHolder.name.setEnabled(true);
			convertView.setBackgroundColor(Color.parseColor("#f3f6fb"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			// Receivers that fail isReceiverCanChecked are greyed out and made unclickable; an
			// empty userid also appends an unregistered marker to the name.
			if (TaskReceiverActivity.isReceiverCanChecked(deptBean)) {
				viewHolder.imgSelectedIcon.setVisibility(View.VISIBLE);
				viewHolder.name.setEnabled(true);

			} else {
				canChecked = false;
				if (TextUtils.isEmpty(deptBean.userid)) {
					viewHolder.name.setText(deptBean.name + "(未注册)");
				} else {
					viewHolder.name.setText(deptBean.name);
				}
				viewHolder.imgSelectedIcon.setVisibility(View.INVISIBLE);
				viewHolder.name.setEnabled(false);
			}
		}

		viewHolder.imgLoadingIcon.setVisibility(View.GONE);
		if (isFilterByPos && !TextUtils.isEmpty(deptBean.partyname)) {
			// Both subtitles go through convertLongString, so long names never widen the row.
			viewHolder.title.setText(convertLongString(deptBean.partyname));
		} else {
			viewHolder.title.setText(convertLongString(deptBean.postname));
		}

		// Wiring runs before the enable check so that a recycled row always has its click handler
		// and icon state reset for this node.
		setCheckedStateAndEvent(viewHolder, node, canChecked);
		viewHolder.imgSelectedIcon.setEnabled(node.getEnableState());
		// A root that cannot collapse hides its arrow even when it has children.
		if (node.isRoot() && !getRootNodeCanCollapse()) {
			viewHolder.expandIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Truncates to the first 10 characters plus "...": a 12-character title becomes 10 characters
	 * followed by "...". A null or empty input is returned unchanged.
	 */
	private String convertLongString(String payload) {
		String newStr = payload;
		if (TextUtils.isEmpty(payload)) {
			return newStr;
		}
		if (payload.length() > 10) {

			newStr = payload.substring(0, 10) + "...";
		}
		return newStr;
	}

	protected void setCheckedStateAndEvent(ViewHolder viewHolder, Node node, boolean canChecked) {

		if (!canChecked) {
			// Clearing the listener stops a recycled row from keeping the handler of the node it
			// showed before.
			viewHolder.viewSelected.setOnClickListener(null);
		} else {
			final PartyReceiverBean deptBean = (PartyReceiverBean) node.getObj();
			// The state is captured at bind time; notifyDataSetChanged in the click rebinds the
			// row, so the next click sees the new value.
			final boolean selected = node.getCheckedState();
			viewHolder.imgSelectedIcon.setSelected(selected);
			viewHolder.viewSelected.setTag(viewHolder);
			viewHolder.viewSelected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled nodes ignore clicks, though their icon still shows the checked
					// state.
					if (node.getEnableState()) {
						ViewHolder holder = (ViewHolder) v.getTag();
						boolean newSelected = !selected ? true : false;
						node.setCheckedState(newSelected);
						holder.imgSelectedIcon.setSelected(newSelected);
						if (deptBean.ischild != 0) {
							updateAllChildrenNodesCheckedStateIteratively(node, newSelected);
							updateParentNodeCheckedState(node, newSelected);
						} else {
							updateRecevierCheckedStateWithoutParttime(deptBean, newSelected);
						}
						notifyDataSetChanged();
						listener.onMemberTreeNodeChecked(deptBean, newSelected);

					}
				}
			});

		}

	}

	public void setFilterByPosFlag(boolean flag) {
		this.isFilterByPos = flag;
	}

	/**
	 * For a receiver bean, every receiver node of the same member is set and its ancestors are
	 * recomputed. For a branch bean, only the first matching branch node is set and no ancestors
	 * change.
	 */
	public void updateTreeNodeCheckedState(PartyReceiverBean bean, boolean checked) {
		for (Node node : mAllNodes) {
			PartyReceiverBean tmp = (PartyReceiverBean) node.getObj();
			if (tmp.ischild == 0 || bean.ischild == 0) {
				if (tmp.ischild == 0 && bean.ischild == 0 && isSamePartyMember(tmp, bean)) {
					node.setCheckedState(checked);
					updateParentNodeCheckedState(node, checked);
				}

			} else {
				if (isSamePartyBranch(tmp, bean)) {
					node.setCheckedState(checked);
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Only the first matching branch is cascaded to its descendants; the list is not refreshed
	 * here.
	 */
	public void updateRootTreeNodeCheckedState(PartyReceiverBean bean, boolean checked) {
		for (Node node : mAllNodes) {
			PartyReceiverBean tmp = (PartyReceiverBean) node.getObj();
			if (tmp.ischild != 0 && bean.ischild != 0) {
				if (isSamePartyBranch(tmp, bean)) {
					node.setCheckedState(checked);
					updateAllChildrenNodesCheckedStateIteratively(node, checked);
					break;
				}
			}
		}
	}

	public void updateRecevierCheckedState(PartyReceiverBean bean, boolean checked) {
		for (Node node : mAllNodes) {
			PartyReceiverBean tmp = (PartyReceiverBean) node.getObj();
			if (tmp.ischild == 0) {
				if (isSamePartyMember(tmp, bean)) {
					node.setCheckedState(checked);
					updateParentNodeCheckedState(node, checked);
				}

			}

		}
	}

	public void updateRecevierCheckedStateWithoutParttime(PartyReceiverBean bean, boolean checked) {
		for (Node node : mAllNodes) {
			PartyReceiverBean tmp = (PartyReceiverBean) node.getObj();
			if (tmp.ischild == 0) {
				if (isSamePartyMember(tmp, bean)) {
					node.setCheckedState(checked);
					updateParentNodeCheckedState(node, checked);
				}
			}

		}
	}

	/**
	 * Matches on userid alone, ignoring postname, and sets each match's enable state to the
	 * opposite of isEnable, so passing true disables those receivers.
	 */
	public void updateRecevierEnableState(PartyReceiverBean bean, boolean isEnable) {
		for (Node node : mAllNodes) {
			PartyReceiverBean tmp = (PartyReceiverBean) node.getObj();
			if (tmp.ischild == 0 && TaskReceiverActivity.isReceiverCanChecked(tmp)) {
				if (tmp.userid.equals(bean.userid)) {
					node.setEnableState(!isEnable);
					updateParentNodeEnableState(node, !isEnable);					
				}
			}
		}

	}

	/**
	 * Looks only one level up: an enabled parent becomes disabled unless some enabled child is a
	 * branch or a checkable receiver.
	 */
	protected void updateParentNodeEnableState(Node node, boolean isEnable) {

		Node parent = node.getParent();
		if (parent != null) {
			if (!isEnable) {
				boolean allEnable = false;
				for (Node tmp : parent.getChildren()) {
					if (tmp.getEnableState()) {
						PartyReceiverBean bean = (PartyReceiverBean) tmp.getObj();
						if (bean.ischild != 0 || TaskReceiverActivity.isReceiverCanChecked(bean)) {
							allEnable = true;
							break;
						} else {
							allEnable = false;
						}
					}
				}
				parent.setEnableState(allEnable);
			} else {
				parent.setEnableState(true);
			}
		}
		notifyDataSetChanged();

	}

	/**
	 * 更新与 exceptNode 为同一党员的所有节点的选中状态；
	 * 不在 exceptNode 所属顶层树中的节点，同时更新其父节点状态
	 */
	public void updateRecevierCheckedStateExcept(Node exceptNode, boolean checked) {
		// The ancestor refresh is skipped for exceptNode itself and for copies under the same root
		// tree; only copies in other root trees get their ancestors recomputed here.
		PartyReceiverBean bean = (PartyReceiverBean) exceptNode.getObj();
		for (Node node : mAllNodes) {
			PartyReceiverBean tmp = (PartyReceiverBean) node.getObj();
			if (tmp.ischild == 0 && isSamePartyMember(tmp, bean)) {
				node.setCheckedState(checked);

				if (node.getId() != exceptNode.getId() && getTopParentNode(node).getId() != getTopParentNode(exceptNode).getId()) {
					updateParentNodeCheckedState(node, checked);
				}
			}
		}
	}

	public Node getTopParentNode(Node node) {
		// Returns the node itself when it has no parent.
		Node ret = node;
		while (ret.getParent() != null) {
			ret = ret.getParent();
		}
		return ret;
	}

	/**
	 * Works like updateTreeNodeCheckedState, except that a member node whose direct parent id
	 * equals exceptParentId keeps its ancestors untouched. Also, branch matches do not stop after
	 * the first one.
	 */
	public void updateRecevierCheckedStateIterativelyExcept(PartyReceiverBean exceptBean, int exceptParentId, boolean checked) {
		PartyReceiverBean bean = exceptBean;
		for (Node node : mAllNodes) {
			PartyReceiverBean tmp = (PartyReceiverBean) node.getObj();
			if (tmp.ischild == 0 || exceptBean.ischild == 0) {
				if (tmp.ischild == 0 && exceptBean.ischild == 0 && isSamePartyMember(tmp, bean)) {
					node.setCheckedState(checked);
					Node parent = node.getParent();
					if (parent == null || exceptParentId != parent.getId()) {
						updateParentNodeCheckedState(node, checked);
					}
				}

			} else {
				if (isSamePartyBranch(tmp, exceptBean)) {
					node.setCheckedState(checked);
				}
			}
		}
		notifyDataSetChanged();

	}

	public boolean isSamePartyMember(PartyReceiverBean node1, PartyReceiverBean node2) {
		// Two beans are the same member when the first is checkable, the userids match, and the
		// postnames are equal or both empty; the same userid with postnames "A" and "" counts as
		// two different members.
		return TaskReceiverActivity.isReceiverCanChecked(node1) && node1.userid.equals(node2.userid)
				&& ((TextUtils.isEmpty(node1.postname) && TextUtils.isEmpty(node2.postname))
						|| (node1.postname != null && node1.postname.equals(node2.postname)));

	}

	public boolean isSamePartyBranch(PartyReceiverBean node1, PartyReceiverBean node2) {
		// Branches match on a non-empty partyid, or when both carry the one fixed branch name
		// tested here.
		return (!TextUtils.isEmpty(node1.partyid) && node1.partyid.equals(node2.partyid))
				|| ("烽火通信党委".equals(node1.name) && node1.name.equals(node2.name));

	}

	/**
	 * Walks every ancestor up to the root. On check, a parent becomes checked only if each
	 * unchecked child is disabled or is a non-checkable receiver: for example, a parent with A
	 * checked and B unchecked but disabled becomes checked. On uncheck, every ancestor is cleared.
	 */
	protected void updateParentNodeCheckedState(Node node, boolean isChecked) {
		Node parent = node.getParent();
		while (parent != null) {
			if (isChecked) {
				boolean allChecked = true;
				for (Node tmp : parent.getChildren()) {

					if (!tmp.getCheckedState()) {
						PartyReceiverBean bean = (PartyReceiverBean) tmp.getObj();
						if (bean.ischild != 0 || TaskReceiverActivity.isReceiverCanChecked(bean)) {
							if (tmp.getEnableState()) {
								allChecked = false;
								break;
							}
						}

					}
				}
				// Each level reads the state just set on the level below, so checking can ripple
				// up as far as the root.
				parent.setCheckedState(allChecked);
			} else {
				parent.setCheckedState(false);
			}
			parent = parent.getParent();
		}
		notifyDataSetChanged();
	}

	// 点击支部时递归，只把收件人添加
	protected void updateAllChildrenNodesCheckedStateIteratively(Node parent, boolean isAllSelect) {
		// Receivers already in the target state are skipped. Other receivers go through
		// updateRecevierCheckedStateExcept, so their copies elsewhere stay in sync, and
		// sub-branches recurse.
		parent.setCheckedState(isAllSelect);
		if (parent.getChildren() != null) {
			for (Node node : parent.getChildren()) {
				boolean oldState = node.getCheckedState();
				PartyReceiverBean bean = (PartyReceiverBean) node.getObj();
				if (oldState == isAllSelect && bean.ischild == 0) {
					continue;
				}
				if (bean.ischild == 0) {
					updateRecevierCheckedStateExcept(node, isAllSelect);
				} else {
					updateAllChildrenNodesCheckedStateIteratively(node, isAllSelect);
				}
			}
			notifyDataSetChanged();

		}
	}

	// 更新直接子节点的选中状态，并通知收件人的变化
	protected void updateAllChildrenNodesCheckedState(Node parent, boolean isAllSelect) {
		// Covers direct children only, and tells the listener about each checkable, enabled
		// receiver whose state flipped.
		parent.setCheckedState(isAllSelect);
		if (parent.getChildren() != null) {

			for (Node node : parent.getChildren()) {
				boolean oldState = node.getCheckedState();
				if (oldState != isAllSelect) {
					updateRecevierCheckedStateExcept(node, isAllSelect);
					PartyReceiverBean bean = (PartyReceiverBean) node.getObj();
					if (bean.ischild == 0) {
						if (TaskReceiverActivity.isReceiverCanChecked(bean) && node.getEnableState()) {

							listener.onMemberTreeNodeChecked(bean, isAllSelect);
						}

					}

				}

			}
			notifyDataSetChanged();

		}
	}

	public ArrayList<PartyReceiverBean> getAllSelectedBeans() {
		ArrayList<PartyReceiverBean> selectedList = new ArrayList<PartyReceiverBean>();

		// A checked node is left out when it or an ancestor listed earlier in mAllNodes is already
		// in the list, so a checked branch stands for its checked descendants.
		for (Node node : mAllNodes) {
			if (node.getCheckedState() && !checkParentSelectedIteratively(selectedList, node)) {
				selectedList.add((PartyReceiverBean) node.getObj());
			}
		}
		return selectedList;

	}

	/**
	 * 判断该节点或其任一祖先节点是否已在选中列表中
	 */
	public static boolean checkParentSelectedIteratively(List<PartyReceiverBean> selected, Node node) {
		Node tmp = node;
		while (tmp != null) {
			// Membership is decided by the bean's equals through List.contains.
			if (selected.contains((PartyReceiverBean) tmp.getObj())) {
				return true;
			}
			tmp = tmp.getParent();
		}
		return false;
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public ImageView expandIcon;
		public ImageView imgLoadingIcon;
		public ImageView imgSelectedIcon;
		public View viewSelected;
		public TextView name;
		public TextView title;

		public ViewHolder(View convertView) {
			expandIcon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
			imgLoadingIcon = (ImageView) convertView.findViewById(R.id.img_loading_icon);
			imgSelectedIcon = (ImageView) convertView.findViewById(R.id.img_selected);
			viewSelected = convertView.findViewById(R.id.view_selected);
			name = (TextView) convertView.findViewById(R.id.tx_member_name);
			title = (TextView) convertView.findViewById(R.id.tx_member_title);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		int resultLevel = node.getLevel();

		// Indents 15dp per tree level, with 12dp of right padding; a level-2 node gets 30dp on the
		// left.
		convertView.setPadding(BaseUtils.dip(15) * resultLevel, 0, BaseUtils.dip(12), 0);
		return convertView;
	}

	@Override
	public List<PartyReceiverTreeNode> convertDataToBeanList() {
		List<PartyReceiverTreeNode> deptNodeList = new ArrayList<PartyRecandStrucResponse.PartyReceiverTreeNode>();
		if (mAllNodes != null) {
			for (Node node : mAllNodes) {
				PartyReceiverTreeNode d = new PartyRecandStrucResponse.PartyReceiverTreeNode();
				d._id = node.getId();
				d.isExpand = node.isExpand();
				d.parentId = node.getpId();
				d.obj = (PartyReceiverBean) node.getObj();
				d.checked = node.getCheckedState();
				deptNodeList.add(d);
			}
		}
		return deptNodeList;
	}

}
