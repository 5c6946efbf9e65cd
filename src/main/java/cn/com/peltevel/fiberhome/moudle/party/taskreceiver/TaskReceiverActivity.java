/*
 * Android screen where the user picks task receivers from a party organisation tree and returns
 * them to the caller. initData puts any receivers chosen earlier into mExistingMembers and sends a
 * GET_PARTY_INFO request for the root unit. Each response is turned into nodes in mAllNodeList and
 * handed to TaskReceiverTreeAdapter; returned members that were already chosen are ticked and
 * dropped from the carried-over list. Tapping an unloaded unit sends the same request for that
 * unit, and a popup switches to a flat list fetched by position (QRY_MEM_BY_POST). The confirm
 * menu merges adapter ticks, carried-over members and searched members, then finishes with
 * RESULT_OK.
 */
package cn.com.peltevel.fiberhome.moudle.party.taskreceiver;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import cn.com.peltevel.fiberhome.http.request.RequestParty;
import cn.com.peltevel.fiberhome.http.response.PartyRecandStrucResponse;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.view.treelist.Node;
import cn.com.peltevel.opensource.view.treelist.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择任务接收人界面
 */
public class TaskReceiverActivity extends BaseActivity {
    /**
     * intent携带当前选择的接收人集合数据
     */
    public static final String EXTRA_SELECTED_RECEIVERS = "selectReceivers";
    public static final String EXTRA_PARTY_COMMITTEE = "partyCommittee";
    /**
     * Intent key for the party id; initView closes the screen when it is missing or empty.
     */
    private static final String EXTRA_PARTY_ID = "partyid";
    /**
     * Request code for the search screen; onActivityResult only reacts to this code.
     */
    private static final int REQUEST_CODE_SEARCH_RECEIVER = 2001;
    private Button rightMenu;
    private PopupWindow selectPopMenu;
    private ListView mListView;

    /**
     * Flat node list shared by both request methods; every successful response rebuilds it and
     * passes it to resetData.
     */
    private List<PartyRecandStrucResponse.PartyReceiverTreeNode> mAllNodeList = new ArrayList<>();
    private TaskReceiverTreeAdapter mReceiverAdapter;
    /**
     * 之前选择界面带过来的已选接收人集合(非当前机构树列表里)
     */
    private ArrayList<PartyRecandStrucResponse.PartyReceiverBean> mExistingMembers = new ArrayList<>();
    /**
     * 当前界面搜索的
     */
    private ArrayList<PartyRecandStrucResponse.PartyReceiverBean> mSearchedMembers = new ArrayList<>();
    private TextView tx_select_all;
    private TextView tx_select_pos;
    private TextView tx_select_name;
    private View view_select;
    private ImageView img_select_arrow;
    private View mSearchView;
    /**
     * True while the popup's "all" option is active and false after the position option;
     * updateMenu colours the two options from it.
     */
    private boolean isSelectorAll = true;
    private String mPartyId;
    /**
     * Type extra from the caller, -1 when absent; it is sent as req.type in GET_PARTY_INFO and
     * passed on to the search screen.
     */
    private int taskType = -1;
    /**
     * Id of the root unit, set by a root response that has a non-null obj list; the confirm
     * handler matches selected units against it.
     */
    private String rootPartyId = null;

    /**
     * Overload that carries the receivers chosen earlier as a serializable bundle entry, so
     * initData can restore their ticks.
     */
    public static void startActivityForResult(Activity context, int requestCode, String partyid, int type, ArrayList<PartyRecandStrucResponse.PartyReceiverBean> selectedReceivers) {
        Intent intent = new Intent(context, TaskReceiverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_SELECTED_RECEIVERS, selectedReceivers);
        intent.putExtras(bundle);
        intent.putExtra(EXTRA_PARTY_ID, partyid);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Overload without earlier receivers; initData then finds no list and mExistingMembers stays
     * empty.
     */
    public static void startActivityForResult(Activity context, int requestCode, String partyid, int type) {
        Intent intent = new Intent(context, TaskReceiverActivity.class);
        intent.putExtra(EXTRA_PARTY_ID, partyid);
        intent.putExtra("type", type);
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
        // A party id is required for every request, so without one the screen finishes before any
        // menu or list is built.
        if (TextUtils.isEmpty(mPartyId)) {
            finish();
            return;
        }
        taskType = getIntent().getIntExtra("type", -1);
        rightMenu = titleView.createTextMenu(this, R.string.confirm2, 10, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PartyRecandStrucResponse.PartyReceiverBean> selected = getAllSelectedMembers();
                // With nothing selected the screen stays open and only shows a toast.
                if (selected.size() == 0) {
                    ToastUtil.showShort("请选择任务接收人！");
                } else {
                    ArrayList<PartyRecandStrucResponse.PartyReceiverBean> selectedFinally = new ArrayList<>();
                    for (PartyRecandStrucResponse.PartyReceiverBean bean : selected) {
                        // ischild == 0 marks a member, which is returned as is; anything else is a
                        // unit.
                        if (bean.ischild == 0) {
                            selectedFinally.add(bean);
                        } else {
                            // Only the root unit is expanded, into the committee members kept from
                            // the root response. For example, with root id "A" selected and three
                            // ischild == 0 entries in that response, those three beans are
                            // returned instead of the root entry. Other units are returned
                            // unchanged.
                            if (!MyTextUtils.isEmpty(bean.partyid) && bean.partyid.equals(rootPartyId)) {
                                selectedFinally.addAll(mPartyCommitteeList);
                            } else {
                                selectedFinally.add(bean);
                            }
                        }
                    }

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(EXTRA_SELECTED_RECEIVERS, selectedFinally);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        titleView.addRightMenu(rightMenu);
        // The confirm menu starts disabled and grey until a selection count is known.
        updateRightMenu(0);

        mSearchView = getViewById(R.id.search_layout);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen opens with an empty list; its chosen receiver comes back
                // through onActivityResult.
                PartyMemberSearchActivity.startActivityForResult(TaskReceiverActivity.this, REQUEST_CODE_SEARCH_RECEIVER,mPartyId, taskType,new ArrayList<PartyRecandStrucResponse.PartyReceiverBean>());
            }
        });

        initPopupMenu();
        view_select = findViewById(R.id.view_select);
        tx_select_name = (TextView) findViewById(R.id.tx_struc_select);
        img_select_arrow = (ImageView) findViewById(R.id.img_structure);
        view_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centres the popup under the label. For example, a 500 px popup under a 200 px
                // label gives 150, and the dropdown is shifted 150 px to the left.
                int xoffInPixels = (selectPopMenu.getWidth() - tx_select_name.getWidth()) / 2;
                img_select_arrow.setImageResource(R.drawable.ic_arroe_up);
                selectPopMenu.showAsDropDown(tx_select_name, -xoffInPixels, 0);
                // Recolours the two popup options for the current mode each time the popup opens.
                updateMenu();
            }
        });

        mListView = (ListView) findViewById(R.id.party_member_listview);

        try {
            // The adapter starts on the still-empty mAllNodeList; the tree is filled only when a
            // request returns.
            mReceiverAdapter = new TaskReceiverTreeAdapter(mListView, context, mAllNodeList, 3, checkListener);
            mReceiverAdapter.setRootNodeCanCollapse(true);
            mReceiverAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position, View view) {
                    TaskReceiverTreeAdapter.ViewHolder viewHolder = (TaskReceiverTreeAdapter.ViewHolder) view.getTag();
                    PartyRecandStrucResponse.PartyReceiverBean dp = (PartyRecandStrucResponse.PartyReceiverBean) node.getObj();
                    // A leaf with ischild != 0 is a unit whose children are not loaded yet. Its
                    // children are requested with its node id as pid, and its checked state is
                    // passed so the new children can take it over.
                    if (node.isLeaf()) {
                        if (dp.ischild != 0) {
                            node.setExpand(true);
                            requestPartyInfoNew(dp.partyid, node.getId(), false, node.getCheckedState(), viewHolder.imgLoadingIcon);
                        }
                    } else {
                        // The previous rotation is stored in the icon's tag and cancelled first,
                        // so fast repeated taps do not run two animations on the same icon.
                        ObjectAnimator animator = (ObjectAnimator) viewHolder.expandIcon.getTag();
                        if (animator != null) {
                            animator.cancel();
                        }

                        // The rotation direction follows node.isExpand(): 0 to 90 degrees when it
                        // reports expanded, 90 to 0 otherwise.
                        if (node.isExpand()) {
                            animator = ObjectAnimator.ofFloat(viewHolder.expandIcon, "rotation", 0F, 90F);
                        } else {
                            animator = ObjectAnimator.ofFloat(viewHolder.expandIcon, "rotation", 90F, 0F);
                        }
                        animator.setDuration(100);
                        animator.start();
                        viewHolder.expandIcon.setTag(animator);
                    }
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        mListView.setAdapter(mReceiverAdapter);
    }

    private void initPopupMenu() {
        View menus = LayoutInflater.from(context).inflate(R.layout.window_party_receiver_select, null);
        // Any touch on the popup content dismisses it and resets the arrow. Returning false leaves
        // the touch unconsumed, so the option click listeners still receive it.
        menus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectPopMenu.dismiss();
                img_select_arrow.setImageResource(R.drawable.ic_arroe_down);
                return false;
            }
        });

        tx_select_all = (TextView) menus.findViewById(R.id.tx_pop_menu_all);
        tx_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空筛选时借用的已选择列表
                clearAllSelectedMembers();
                tx_select_name.setText(tx_select_all.getText());
                img_select_arrow.setImageResource(R.drawable.ic_arroe_down);
                updateRightMenu(0);
                // Turns off the position filter and reloads the whole tree from the root party id,
                // the same way initData does.
                mReceiverAdapter.setFilterByPosFlag(false);
                requestPartyInfoNew(mPartyId, 0, true, false, null);
                selectPopMenu.dismiss();
                isSelectorAll = true;
            }
        });

        tx_select_pos = (TextView) menus.findViewById(R.id.tx_pop_menu_select);
        tx_select_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空选择按职位所借用的已选成员列表
                clearAllSelectedMembers();
                tx_select_name.setText(tx_select_pos.getText());
                img_select_arrow.setImageResource(R.drawable.ic_arroe_down);
                updateRightMenu(0);
                // The option's own text is sent as the position name in the QRY_MEM_BY_POST
                // request.
                mReceiverAdapter.setFilterByPosFlag(true);
                requestReceiversByPos(mPartyId, tx_select_pos.getText().toString());
                selectPopMenu.dismiss();
                isSelectorAll = false;
            }
        });

        // The popup has a fixed size of 179 x 96 dp, and a touch outside it closes it.
        selectPopMenu = new PopupWindow(menus, BaseUtils.dipToPx(179), BaseUtils.dipToPx(96));
        selectPopMenu.setOutsideTouchable(true);
        selectPopMenu.setAnimationStyle(R.style.WindowStyleShort);
        // Sets the initial option colours; isSelectorAll starts true, so "all" is highlighted.
        updateMenu();
    }

    /**
     * Appends to the list returned by the adapter: first every carried-over member, then each
     * searched member not already present by equals. For example, adapter {a, b}, carried-over {c}
     * and searched {b, d} give {a, b, c, d}. Carried-over entries are not checked for duplicates.
     */
    public ArrayList<PartyRecandStrucResponse.PartyReceiverBean> getAllSelectedMembers() {
        ArrayList<PartyRecandStrucResponse.PartyReceiverBean> list = mReceiverAdapter.getAllSelectedBeans();
        list.addAll(mExistingMembers);

        for (PartyRecandStrucResponse.PartyReceiverBean tmp : mSearchedMembers) {
            if (!list.contains(tmp)) {
                list.add(tmp);
            }
        }

        return list;
    }

    /**
     * Only the two side lists are emptied; ticks held by the adapter are left as they are.
     */
    public void clearAllSelectedMembers() {
        mExistingMembers.clear();
        mSearchedMembers.clear();
    }

    /**
     * 0xFF007AFF highlights the active option and 0xFF333333 greys the other.
     */
    private void updateMenu() {
        if (isSelectorAll) {
            tx_select_all.setTextColor(0xFF007AFF);
            tx_select_pos.setTextColor(0xFF333333);
        } else {
            tx_select_all.setTextColor(0xFF333333);
            tx_select_pos.setTextColor(0xFF007AFF);
        }
    }

    private void updateRightMenu(int selCount) {
        // The menu is enabled only for a non-zero count, and the label stays "确定" whatever the
        // count.
        rightMenu.setEnabled(selCount != 0);
        rightMenu.setTextColor(selCount != 0 ? 0xFF000000 : 0xFFCCCCCC);
        StringBuffer buffer = new StringBuffer("确定");
        rightMenu.setText(buffer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; the search screen returns its single pick under
        // "choosedRec".
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SEARCH_RECEIVER: {
                    // 更新根据功能搜索选中结果到上级
                    PartyRecandStrucResponse.PartyReceiverBean choosed = (PartyRecandStrucResponse.PartyReceiverBean) data.getSerializableExtra("choosedRec");
                    // isReceiverSelected counts a bean with an empty userid as not selected, so
                    // such a bean is added and ticked again on every return.
                    if (!isReceiverSelected(choosed, mSearchedMembers)) {
                        // 根据人员名称搜索的，如果在结果中已经存在，则不再重复添加
                        mSearchedMembers.add(choosed);
                        mReceiverAdapter.updateRecevierCheckedState(choosed, true);
                    }
                    // The count is taken from the full merge, so searched members that are also
                    // ticked in the tree are counted once.
                    updateRightMenu(getAllSelectedMembers().size());
                    break;
                }
            }
        }
    }

    @Override
    protected void initData() {
        // The extra is null when the screen was started with the overload that takes no receiver
        // list.
        ArrayList<PartyRecandStrucResponse.PartyReceiverBean> receiverBeans = (ArrayList<PartyRecandStrucResponse.PartyReceiverBean>) getIntent().getSerializableExtra(EXTRA_SELECTED_RECEIVERS);
        if (receiverBeans != null) {
            mExistingMembers.addAll(receiverBeans);
        }

        // pid 0 marks the root request, which also sends userId and builds the root node.
        requestPartyInfoNew(mPartyId, 0, true, false, null);
    }

    /**
     * 请求党组织结构，pid为0时作为根节点请求
     */
    private void requestPartyInfoNew(final String partyid, final int pid, final boolean isQryChild, final boolean parentChecked, final View loadingIcon) {
        RequestParty req = new RequestParty();
        req.msgId = "GET_PARTY_INFO";
        req.id = partyid;
        req.isQryChild = isQryChild;
        req.type = taskType;

        // pid 0 means a root request; any other value is the tree node id of the tapped unit,
        // under which the returned entries are placed.
        final boolean isRootRequest = pid == 0;
        if (isRootRequest) {
            req.userId = userId;
        }
        GsonUtils.toJson(req);

        // Shows the spinner of the tapped row until onError or onSuccess hides it again; root
        // requests pass no view.
        ViewUtils.setVisible(loadingIcon, true);
        YQNetWork request = new YQNetWork(this, Servers.server_network_party);
        request.postRequest(req, new YQNetCallBack<PartyRecandStrucResponse>() {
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
                // A missing result or resultMap leaves the current tree and selections unchanged.
                if (result == null || result.resultMap == null) {
                    return;
                }

                // A root response rebuilds the list from scratch. A child response first copies
                // the adapter's current nodes back in, so the loaded part of the tree survives,
                // and then appends the children.
                mAllNodeList.clear();
                int parentNodeId = pid;

                if (isRootRequest && result.resultMap.root != null) {
                    // The root is forced to ischild 1 and its partyid is copied from id, so the
                    // confirm handler can match it against rootPartyId. Its node opens expanded,
                    // and its _id becomes the parent of the returned members.
                    result.resultMap.root.ischild = 1;
                    PartyRecandStrucResponse.PartyReceiverBean rootBean = result.resultMap.root;
                    rootBean.partyid = rootBean.id;
                    PartyRecandStrucResponse.PartyReceiverTreeNode rootNode = PartyRecandStrucResponse.PartyReceiverTreeNode.convertInstance(pid, rootBean);
                    rootNode.isExpand = true;
                    parentNodeId = rootNode._id;
                    mAllNodeList.add(rootNode);
                    // The committee list holds only the ischild == 0 entries of the latest root
                    // response that has an obj list.
                    if (result.resultMap.obj != null) {
                        rootPartyId = rootBean.id;
                        mPartyCommitteeList.clear();
                        for (PartyRecandStrucResponse.PartyReceiverBean struc : result.resultMap.obj) {
                            if (struc.ischild == 0) {
                                mPartyCommitteeList.add(struc);
                            }
                        }
                    }
                } else {
                    mAllNodeList.addAll(mReceiverAdapter.convertDataToBeanList());
                }

                if (result.resultMap.obj != null) {
                    PartyRecandStrucResponse.PartyReceiverTreeNode tmp;
                    for (PartyRecandStrucResponse.PartyReceiverBean struc : result.resultMap.obj) {
                        // Units hang from pid and members from parentNodeId. In a root response
                        // pid is 0, so sub-units become top-level siblings of the root while
                        // members sit under the root node. In a child response both ids are equal,
                        // so everything goes under the tapped node.
                        if (struc.ischild != 0) {
                            tmp = PartyRecandStrucResponse.PartyReceiverTreeNode.convertInstance(pid, struc);
                        } else {
                            tmp = PartyRecandStrucResponse.PartyReceiverTreeNode.convertInstance(parentNodeId, struc);
                        }
                        tmp.isExpand = false;
                        mAllNodeList.add(tmp);
                    }
                }

                try {
                    // resetData runs before the tick updates below, so the adapter already holds
                    // the new nodes they refer to.
                    mReceiverAdapter.resetData(mAllNodeList, 5);

                    if (result.resultMap.obj != null) {
                        boolean memSelect;
                        // A returned bean found among the carried-over members is ticked and
                        // removed from that list, so getAllSelectedMembers does not count it
                        // twice. Otherwise it counts as selected if it is among the searched
                        // members.
                        for (PartyRecandStrucResponse.PartyReceiverBean tmp : result.resultMap.obj) {
                            memSelect = isReceiverSelected(tmp, mExistingMembers);
                            if (memSelect) {
                                mExistingMembers.remove(tmp);
                            } else {
                                memSelect = mSearchedMembers.contains(tmp);
                            }

                            // When the tapped unit was checked, every returned bean is passed to
                            // the adapter with the parent node id, whatever its own selection.
                            // Otherwise only the beans found above are ticked.
                            if (parentChecked) {
                                mReceiverAdapter.updateRecevierCheckedStateIterativelyExcept(tmp, parentNodeId, parentChecked);
                            } else {
                                if (memSelect) {
                                    mReceiverAdapter.updateTreeNodeCheckedState(tmp, memSelect);
                                }
                            }
                        }
                    }

                    // The root unit itself may be among the carried-over receivers; it is ticked
                    // and removed the same way, matched by equals.
                    if (isRootRequest) {
                        PartyRecandStrucResponse.PartyReceiverBean rootBean = result.resultMap.root;
                        boolean rootSelected = mExistingMembers.contains(rootBean);
                        if (rootSelected) {
                            mReceiverAdapter.updateRootTreeNodeCheckedState(rootBean, rootSelected);
                            mExistingMembers.remove(rootBean);
                        }
                    }

                    mReceiverAdapter.notifyDataSetChanged();
                    // The confirm menu is refreshed after each load, because restored ticks can
                    // make the count non-zero.
                    updateRightMenu(getAllSelectedMembers().size());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Beans without a userid always give false, so units can never match here and only members
     * with a userid are restored or deduplicated.
     */
    private boolean isReceiverSelected(PartyRecandStrucResponse.PartyReceiverBean bean, ArrayList<PartyRecandStrucResponse.PartyReceiverBean> list) {
        boolean selected = false;
        if (isReceiverCanChecked(bean)) {
            selected = list.contains(bean);
        }
        return selected;
    }

    public static boolean isReceiverCanChecked(PartyRecandStrucResponse.PartyReceiverBean bean) {
        return isReceiverCanChecked(bean.userid);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either makes a receiver uncheckable.
     */
    public static boolean isReceiverCanChecked(String userid) {
        boolean ret = true;

        if (TextUtils.isEmpty(userid)) {
            ret = false;
        }

        return ret;
    }

    /**
     * type: QRY_MEM_BY_POST
     */
    private void requestReceiversByPos(String partyid, String pos) {
        RequestParty req = new RequestParty();
        req.msgId = "QRY_MEM_BY_POST";
        req.name = pos;
        req.id = partyid;

        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_party, false);
        yqNetWork.postRequest(req, new YQNetCallBack<PartyRecandStrucResponse>() {
            @Override
            public void onSuccess(PartyRecandStrucResponse resp) {
                // The position list is flat: every entry is a top-level node with parent 0, no
                // root node is added, selections are not restored and the confirm menu is not
                // refreshed.
                if (resp.resultMap.obj != null) {
                    mAllNodeList.clear();
                    PartyRecandStrucResponse.PartyReceiverTreeNode tmp;
                    for (PartyRecandStrucResponse.PartyReceiverBean struc : resp.resultMap.obj) {
                        tmp = PartyRecandStrucResponse.PartyReceiverTreeNode.convertInstance(0, struc);
                        mAllNodeList.add(tmp);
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

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Committee members from the latest root response. requestPartyInfoNew fills it and the
     * confirm handler returns it in place of the root unit.
     */
    public ArrayList<PartyRecandStrucResponse.PartyReceiverBean> mPartyCommitteeList = new ArrayList<>();

    /**
     * Adapter callback for tick changes. Unticking removes the bean from the searched list,
     * otherwise getAllSelectedMembers would keep adding it back. After each change the confirm
     * menu is refreshed from the full merge.
     */
    private TaskReceiverTreeAdapter.MemberTreeNodeChecked checkListener = new TaskReceiverTreeAdapter.MemberTreeNodeChecked() {
        @Override
        public void onMemberTreeNodeChecked(PartyRecandStrucResponse.PartyReceiverBean bean, boolean checked) {
            if (!checked) {
                mSearchedMembers.remove(bean);
            }
            ArrayList<PartyRecandStrucResponse.PartyReceiverBean> selected = getAllSelectedMembers();
            updateRightMenu(selected.size());
        }

        @Override
        public void onRequestExpandTreeNode(Node node, boolean checked, View loadingIcon) {
        }
    };
}
