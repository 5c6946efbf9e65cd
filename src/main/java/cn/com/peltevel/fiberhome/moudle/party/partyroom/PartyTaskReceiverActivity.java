/*
 * Lets the user pick task receivers from a party organization tree that loads level by level, or
 * from a flat list filtered by post, and returns the picks to the caller. initData loads the root
 * level, and tapping an unloaded node that has children fetches that node's children and merges
 * them into mAllNodeList, which is handed back to TaskReceiverTreeAdapter. The selection is merged
 * from three sources: the adapter's checked beans, mExistingMembers (passed in or auto-checked)
 * and mSearchedMembers (picked on the search screen). getAllSelectedMembers joins them, and every
 * path that changes the selection calls updateRightMenu, so the confirm button is enabled only
 * when that merged count is non-zero.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_PARTY_INFO_TX;
import cn.com.peltevel.fiberhome.http.request.RequestParty;
import cn.com.peltevel.fiberhome.http.response.PartyRecandStrucResponse;
import cn.com.peltevel.fiberhome.http.response.PartyRecandStrucResponse.PartyReceiverBean;
import cn.com.peltevel.fiberhome.http.response.PartyRecandStrucResponse.PartyReceiverTreeNode;
import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.PartyMemberSearchActivity;
import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.TaskReceiverTreeAdapter;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.view.treelist.Node;
import cn.com.peltevel.opensource.view.treelist.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择任务分解／任务接口人界面
 */
public class PartyTaskReceiverActivity extends BaseActivity {
    /**
     * Intent key for the organization id; initView finishes the screen at once when this extra is
     * empty.
     */
    private static final String EXTRA_PARTY_ID = "partyid";

    public static final String EXTRA_PARTY_COMMITTEE = "partyCommittee";
    /**
     * Used both for the preselected list passed in and for the list returned to the caller with
     * RESULT_OK.
     */
    public static final String EXTRA_SELECTED_RECEIVERS = "selectReceivers";
    private Button rightMenu;
    private ListView mListView;
    private View mSearchView;
    private TextView tx_select_name;
    private ImageView img_select_arrow;
    private View view_select;
    private TextView tx_select_all, tx_select_pos;
    private PopupWindow selectPopMenu;

    private String mPartyId;
    /**
     * Flat node list behind the tree; it is cleared and rebuilt on each response and then passed
     * to the adapter's resetData.
     */
    private List<PartyReceiverTreeNode> mAllNodeList = new ArrayList<>();
    private TaskReceiverTreeAdapter mReceiverAdapter;
    /**
     * Beans still to be applied as checked; entries are removed once their tree node has been
     * checked, so getAllSelectedMembers does not count them twice.
     */
    private ArrayList<PartyReceiverBean> mExistingMembers = new ArrayList<>(); // 已选中的成员
    /**
     * Beans picked on the search screen; an entry is removed when its tree node is unchecked.
     */
    private ArrayList<PartyReceiverBean> mSearchedMembers = new ArrayList<>(); // 已通过搜索选中的成员
    /**
     * Tells updateMenu which popup item to highlight: true for the whole tree, false for the
     * by-post list.
     */
    private boolean isSelectorAll = true;
    /**
     * Task category from the intent, -1 when absent; it is sent with each tree request and drives
     * the auto-check rules in canCheckAll and canCheckPost.
     */
    private int taskType = -1;
    private String rootPartyId = null;
    /**
     * Filled on each root load with the root response's entries whose ischild is 0.
     */
    public ArrayList<PartyReceiverBean> mPartyCommitteeList = new ArrayList<>();
    /**
     * Stays true unless a preselected list arrives in the intent; the auto-check rules apply only
     * while it is true.
     */
    private boolean isCreate = true;

    /**
     * 从当前Activity跳转到选择任务接收人页面
     * @param context   调用的Activity
     * @param partyId   当前组织
     * @param type     任务类型
     * @param selectedList 已经选中的接收人
     */
    public static void startActivityForResult(Activity context, int requestCode, String partyId, int type, ArrayList<PartyReceiverBean> selectedList) {
        Intent intent = new Intent(context, PartyTaskReceiverActivity.class);
        Bundle bundle = new Bundle();
        // The list travels as a Serializable, and initData reads it back with
        // getSerializableExtra; its presence puts the screen into edit mode (isCreate false).
        bundle.putSerializable(EXTRA_SELECTED_RECEIVERS, selectedList);
        intent.putExtras(bundle);
        intent.putExtra(EXTRA_PARTY_ID, partyId);
        intent.putExtra("type", type); // 此type指Task的分类
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 从当前Activity跳转到选择任务接收人页面
     * @param context   调用的Activity
     * @param partyId   当前组织
     * @param type     任务类型
     */
    public static void startActivityForResult(Activity context, int requestCode, String partyId, int type) {
        // No preselected list is passed, so isCreate stays true and the auto-check rules can
        // apply.
        Intent intent = new Intent(context, PartyTaskReceiverActivity.class);
        intent.putExtra(EXTRA_PARTY_ID, partyId);
        intent.putExtra("type", type); // 此type指Task的分类
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_task_receiver;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        mPartyId = getIntent().getStringExtra(EXTRA_PARTY_ID);
        if (TextUtils.isEmpty(mPartyId)) {
            finish();
            return;
        }

        taskType = getIntent().getIntExtra("type", -1);
        // Confirm shows a toast when the merged selection is empty; otherwise it returns the
        // selection with RESULT_OK and closes.
        rightMenu = titleView.createTextMenu(this, R.string.confirm2, 10, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<PartyReceiverBean> selectedList = getAllSelectedMembers();
                if (selectedList.size() == 0) {
                    ToastUtil.showShort("请选择任务接收人！");
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(EXTRA_SELECTED_RECEIVERS, selectedList);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        titleView.addRightMenu(rightMenu);
        // Starts disabled and grey, because nothing has been selected before the first load.
        updateRightMenu(0);

        mSearchView = getViewById(R.id.search_layout);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen with an empty list; its single pick comes back in
                // onActivityResult under REQUEST_CODE_SEARCH_RECEIVER.
                PartyMemberSearchActivity.startActivityForResult(PartyTaskReceiverActivity.this, REQUEST_CODE_SEARCH_RECEIVER, mPartyId, taskType,
                        new ArrayList<PartyReceiverBean>());
            }
        });

        // Must run before view_select gets its click listener, because that listener reads
        // selectPopMenu.
        initPopupMenu();
        view_select = findViewById(R.id.view_select);
        view_select.setVisibility(View.GONE);
        tx_select_name = (TextView) findViewById(R.id.tx_struc_select);
        img_select_arrow = (ImageView) findViewById(R.id.img_structure);

        view_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centers the popup under the label: with a popup 179 px wide and a label 79 px
                // wide, the offset is (179 - 79) / 2 = 50, so the popup is shifted 50 px left.
                int xoffInPixels = (selectPopMenu.getWidth() - tx_select_name.getWidth()) / 2;
                img_select_arrow.setImageResource(R.drawable.ic_arroe_up);
                selectPopMenu.showAsDropDown(tx_select_name, -xoffInPixels, 0);
                updateMenu();
            }
        });

        mListView = (ListView) findViewById(R.id.party_member_listview);
        try {
            // The adapter wraps mAllNodeList, which is still empty here, and reports check changes
            // to checkListener.
            mReceiverAdapter = new TaskReceiverTreeAdapter(mListView, context, mAllNodeList, 3, checkListener);
            mReceiverAdapter.setRootNodeCanCollapse(true);
            // 点击条目后展开或收缩
            mReceiverAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position, View view) {
                    TaskReceiverTreeAdapter.ViewHolder viewHolder = (TaskReceiverTreeAdapter.ViewHolder) view.getTag();
                    PartyReceiverBean dp = (PartyReceiverBean) node.getObj();

                    // 叶子节点且存在下级时，请求网络获取下级节点数据
                    if (node.isLeaf()) {
                        if (dp.ischild != 0) {
                            node.setExpand(true);
                            requestPartyInfoNew(dp.partyid, node.getId(), false, node.getCheckedState(), viewHolder.imgLoadingIcon);
                        }
                    } else {
                        // For a loaded node, any running animation stored in the icon's tag is
                        // cancelled first, so quick taps don't overlap; the arrow then turns 0 to
                        // 90 degrees when expanded and 90 to 0 when collapsed.
                        ObjectAnimator oa = (ObjectAnimator) viewHolder.expandIcon.getTag();
                        if (oa != null) oa.cancel();

                        if (node.isExpand()) {
                            oa = ObjectAnimator.ofFloat(viewHolder.expandIcon, "rotation", new float[]{0, 90});
                        } else {
                            oa = ObjectAnimator.ofFloat(viewHolder.expandIcon, "rotation", new float[]{90, 0});
                        }
                        oa.setDuration(100);
                        oa.start();
                        viewHolder.expandIcon.setTag(oa);
                    }
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        mListView.setAdapter(mReceiverAdapter);
    }

    /**
     * Shared by the search launch in initView and the switch in onActivityResult.
     */
    private static final int REQUEST_CODE_SEARCH_RECEIVER = 2001;

    private void initPopupMenu() {
        View menus = LayoutInflater.from(context).inflate(R.layout.window_party_receiver_select, null);
        // Any touch on the popup content dismisses it and resets the arrow; returning false lets
        // the item click listeners still get the event.
        menus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectPopMenu.dismiss();
                img_select_arrow.setImageResource(R.drawable.ic_arroe_down);
                return false;
            }
        });

        tx_select_all = (TextView) menus.findViewById(R.id.tx_pop_menu_all);
        // "All": drops both member lists, disables confirm, turns off post filtering and reloads
        // the tree from the root (pid 0).
        tx_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllSelectedMembers();
                tx_select_name.setText(tx_select_all.getText());
                img_select_arrow.setImageResource(R.drawable.ic_arroe_down);
                updateRightMenu(0);
                mReceiverAdapter.setFilterByPosFlag(false);
                requestPartyInfoNew(mPartyId, 0, true, false, null); // 按照全部组织架构进行搜索
                selectPopMenu.dismiss();
                isSelectorAll = true;
            }
        });
        tx_select_pos = (TextView) menus.findViewById(R.id.tx_pop_menu_select);
        // By post: drops both member lists and replaces the tree with the members whose post
        // matches this item's text.
        tx_select_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllSelectedMembers();
                tx_select_name.setText(tx_select_pos.getText());
                img_select_arrow.setImageResource(R.drawable.ic_arroe_down);
                updateRightMenu(0);
                mReceiverAdapter.setFilterByPosFlag(true);
                requestReceiversByPos(mPartyId, tx_select_pos.getText().toString());
                selectPopMenu.dismiss();
                isSelectorAll = false;
            }
        });
        // Fixed 179 x 96 dp size converted to pixels; outside touches dismiss it.
        selectPopMenu = new PopupWindow(menus, BaseUtils.dipToPx(179), BaseUtils.dipToPx(96));
        selectPopMenu.setOutsideTouchable(true);
        selectPopMenu.setAnimationStyle(R.style.WindowStyleShort);
        updateMenu();
    }

    /**
     * 获取当前已选中的所有接收人
     */
    public ArrayList<PartyReceiverBean> getAllSelectedMembers() {
        // Adapter beans come first, then every existing member without a duplicate check, then
        // searched members not already present by equals; for example, adapter [A], existing [B]
        // and searched [A, C] give [A, B, C].
        ArrayList<PartyReceiverBean> selected = mReceiverAdapter.getAllSelectedBeans();
        // 将原来存在的选中的接收人添加进去
        selected.addAll(mExistingMembers);
        // 将通过搜索已选择的接收人加入进去
        for (PartyReceiverBean r : mSearchedMembers) {
            if (!selected.contains(r)) {
                selected.add(r);
            }
        }

        return selected;
    }

    /**
     * 清除列表中全部已选中的成员，此动作应在切换架构类别时调用
     */
    public void clearAllSelectedMembers() {
        // Leaves the adapter's checked states alone; the callers reload the tree right after
        // calling this.
        mExistingMembers.clear();
        mSearchedMembers.clear();
    }

    private void updateMenu() {
        if (isSelectorAll) {
            // The active item is blue (0xff007AFF), the other dark grey.
            tx_select_all.setTextColor(0xff007AFF);
            tx_select_pos.setTextColor(0xff333333);
        } else {
            tx_select_all.setTextColor(0xff333333);
            tx_select_pos.setTextColor(0xff007AFF);
        }
    }

    private void updateRightMenu(int selCount) {
        // Only the enabled state and the color depend on the count; the text is always the same.
        rightMenu.setEnabled(selCount != 0);
        rightMenu.setTextColor(selCount != 0 ? Color.BLACK : Color.LTGRAY);
        StringBuffer text = new StringBuffer("确定");
        rightMenu.setText(text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SEARCH_RECEIVER:
                    // The search screen returns one bean under "choosedRec"; isReceiverSelected is
                    // false for a bean with an empty userid, so such a bean is added even if it is
                    // already in the list.
                    PartyReceiverBean choosed = (PartyReceiverBean) data.getSerializableExtra("choosedRec");
                    if (!isReceiverSelected(choosed, mSearchedMembers)) {
                        mSearchedMembers.add(choosed);
                        mReceiverAdapter.updateRecevierCheckedState(choosed, true);
                    }

                    // Recounts after the search pick so confirm becomes enabled.
                    updateRightMenu(getAllSelectedMembers().size());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void initData() {
        // A preselected list switches off the create-mode auto-checks by setting isCreate false.
        ArrayList<PartyReceiverBean> existingReceivers = (ArrayList<PartyReceiverBean>) getIntent().getSerializableExtra(EXTRA_SELECTED_RECEIVERS);
        if (existingReceivers != null) {
            isCreate = false;
            mExistingMembers.addAll(existingReceivers);
        }
        // pid 0 marks a root load, which resets the tree and adds the root node.
        requestPartyInfoNew(mPartyId, 0, true, false, null);
    }

    /**
     * 主要用于请求党组织架构中某个节点的信息
     * @param partyid   党组织ID
     * @param pid       父节点id
     */
    private void requestPartyInfoNew(String partyid, final int pid, final boolean isQryChild, boolean parentChecked, final View loadingIcon) {
        ViewUtils.setVisible(loadingIcon, true);
        GET_PARTY_INFO_TX req = new GET_PARTY_INFO_TX();
        req.partyId = partyid;
        req.type = taskType;
        // A root load replaces the whole tree; a child load keeps the current nodes and appends
        // the children under pid.
        final boolean isRoot = (pid == 0);
        YQNetWork request = new YQNetWork(this, Servers.server_network_taskTX);
        request.postRequest(req, new YQNetCallBack<PartyRecandStrucResponse>(){
            @Override
            public PartyRecandStrucResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, PartyRecandStrucResponse.class);
            }

            @Override
            public void onError(int code, String error) {
                super.onError(code, error);
                ViewUtils.setVisible(loadingIcon, false);
            }

            @Override
            public void onSuccess(PartyRecandStrucResponse result) {
                super.onSuccess(result);

                ViewUtils.setVisible(loadingIcon, false);
                if (result != null) {
                    PartyRecandStrucResponse resp = result;
                    if (resp.resultMap != null) {
                        // The list is cleared either way; for a child load it is refilled from the
                        // adapter's current nodes before the new children are appended.
                        mAllNodeList.clear();
                        int parentNodeId = pid;
                        // 添加根节点信息
                        if (isRoot && resp.resultMap.root != null) {
                            // The root is marked as having children and its id is copied into
                            // partyid, so it behaves like other nodes; its tree id becomes the
                            // parent of the returned entries.
                            resp.resultMap.root.ischild = 1;
                            PartyReceiverBean rootBean = resp.resultMap.root;
                            rootBean.partyid = rootBean.id;
                            PartyReceiverTreeNode rootNode = PartyReceiverTreeNode.convertInstance(pid, rootBean);
                            rootNode.isExpand = true;
                            parentNodeId = rootNode._id;
                            mAllNodeList.add(rootNode);

                            // In create mode with task type 1 or 3, or 4 at level 2, the root and
                            // every returned entry are preselected.
                            if(canCheckAll(pid)){
                                mExistingMembers.add(rootBean);
                            }

                            if(resp.resultMap.obj != null) {
                                rootPartyId = rootBean.id;
                                for(PartyReceiverBean struc : resp.resultMap.obj) {
                                    if(struc.ischild == 0) {
                                        mPartyCommitteeList.add(struc);
                                    }
                                }
                            }
                        } else {
                            // 保留列表中已有的节点
                            mAllNodeList.addAll(mReceiverAdapter.convertDataToBeanList());
                        }

                        // 添加其它节点信息
                        if(resp.resultMap.obj != null) {
                            // pid is still 0 here for a root load, so canCheckAll gives the same
                            // answer as for the root.
                            if(canCheckAll(pid)){
                                mExistingMembers.addAll(resp.resultMap.obj);
                            }

                            for(PartyReceiverBean struc : resp.resultMap.obj) {
                                PartyReceiverTreeNode node;
                                if(struc.ischild != 0){
                                    node = PartyReceiverTreeNode.convertInstance(parentNodeId, struc);
                                } else {
                                    node = PartyReceiverTreeNode.convertInstance(parentNodeId, struc);
                                }
                                node.isExpand = false;
                                mAllNodeList.add(node);

                                // 仅限在创建任务时，需要选中
                                if(canCheckPost(parentNodeId) && !TextUtils.isEmpty(struc.postname)){
                                    mExistingMembers.add(struc);
                                }
                            }
                        }

                        try {
                            mReceiverAdapter.resetData(mAllNodeList, 5);

                            // A preselected entry with a userid is consumed from mExistingMembers,
                            // since the adapter will now report it; otherwise the search picks
                            // decide its flag.
                            for (PartyReceiverBean tmp : resp.resultMap.obj != null ? resp.resultMap.obj : new ArrayList<PartyReceiverBean>()) {
                                boolean flag = isReceiverSelected(tmp, mExistingMembers);
                                Log.e("flag", tmp.name + "****"  + flag);
                                if (flag) { // 此成员之前被选中了
                                    mExistingMembers.remove(tmp);
                                } else { // 此成员还没有被选中，看您是否曾查询过后而被选中
                                    flag = mSearchedMembers.contains(tmp);
                                }

                                // A checked parent forces its children checked whatever their own
                                // flag says.
                                if (parentChecked) {
                                    // 如果父节点选中，则将节点及其所有子节点全部设为选中
                                    mReceiverAdapter.updateRecevierCheckedStateIterativelyExcept(tmp, parentNodeId, parentChecked);
                                } else if (flag) {
                                    // 如果父节点没有选中，则只根据明确的人员标志设置其checked
                                    mReceiverAdapter.updateTreeNodeCheckedState(tmp, flag);
                                }
                            }

                            // 设置根节点的状态
                            if (isRoot) {
                                // The root is matched without the userid check and checked only if
                                // it was added to mExistingMembers; it is then removed so it isn't
                                // counted twice.
                                PartyReceiverBean rootBean = resp.resultMap.root;
                                boolean selected = mExistingMembers.contains(rootBean);
                                if (selected) {
                                    mReceiverAdapter.updateRootTreeNodeCheckedState(rootBean, selected);
                                    mExistingMembers.remove(rootBean);
                                }
                            }

                            mReceiverAdapter.notifyDataSetChanged();
                            // Recounts after the new check states so the confirm button matches.
                            updateRightMenu(getAllSelectedMembers().size());
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 是否可以一键勾选所有人
     */
    private boolean canCheckAll(int pid){
        // True only for a root load (pid 0) in create mode with task type 1 or 3, or type 4 when
        // NewPartyTaskActivity.level is 2.
        return pid == 0 && isCreate
                && (taskType == 1 || taskType == 3 || (taskType == 4 && NewPartyTaskActivity.level == 2));
    }

    /**
     * 是否可以勾选人员（通过节点的id和当前类型判断）
     */
    private boolean canCheckPost(int pid) {
        // True only below the root (pid > 0) in create mode for task type 2.
        return pid > 0 && isCreate && taskType == 2; // 创建时全勾选
    }

    private boolean isReceiverSelected(PartyReceiverBean receiver, ArrayList<PartyReceiverBean> selectedMembers) {
        boolean selected = false;
        // Beans with an empty userid are never treated as selected, whatever the list holds.
        if (!isReceiverCanChecked(receiver)) {
            return selected;
        }

        selected = selectedMembers.contains(receiver);
        return selected;
    }

    public static boolean isReceiverCanChecked(PartyReceiverBean receiver) {
        return isReceiverCanChecked(receiver.userid);
    }

    /**
     * True exactly when userid is non-null and non-empty.
     */
    public static boolean isReceiverCanChecked(String userid) {
        boolean selected = true;
        if (TextUtils.isEmpty(userid)) {
            selected = false;
        }
        return selected;
    }

    private TaskReceiverTreeAdapter.MemberTreeNodeChecked checkListener = new TaskReceiverTreeAdapter.MemberTreeNodeChecked() {
        @Override
        public void onRequestExpandTreeNode(Node node, boolean isOnlyLeaf, View loadingIcon) {

        }

        @Override
        public void onMemberTreeNodeChecked(PartyReceiverBean node, boolean checked) {
            // Unchecking must also drop a search pick, or getAllSelectedMembers would add it back;
            // checks themselves are read from the adapter.
            if (!checked) {
                mSearchedMembers.remove(node);
            }

            ArrayList<PartyReceiverBean> selectedList = getAllSelectedMembers();
            updateRightMenu(selectedList.size());
        }
    };

    /**
     * 按职务查询党组织中的成员
     */
    private void requestReceiversByPos(String partyid, String pos) {
        // Asks the party server for the members of partyid whose post matches pos.
        RequestParty req = new RequestParty();
        req.msgId = "QRY_MEM_BY_POST";
        req.name = pos;
        req.id = partyid;

        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_party, false);
        yqNetWork.postRequest(req, new YQNetCallBack<PartyRecandStrucResponse>(){
            @Override
            public void onError(int code, String error) {
                super.onError(code, error);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(PartyRecandStrucResponse resp) {
                // Every result becomes a top-level node under pid 0, replacing the tree;
                // mExistingMembers and mSearchedMembers are not applied and the confirm count is
                // not recomputed here.
                if (resp.resultMap.obj != null) {
                    mAllNodeList.clear();
                    for (PartyReceiverBean struc : resp.resultMap.obj) {
                        PartyReceiverTreeNode node = PartyReceiverTreeNode.convertInstance(0, struc);
                        mAllNodeList.add(node);
                    }
                    try {
                        mReceiverAdapter.resetData(mAllNodeList, 5);
                        mReceiverAdapter.notifyDataSetChanged();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public PartyRecandStrucResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, PartyRecandStrucResponse.class);
            }
        });
    }

}
