/*
 * Lets the user pick people for a group from a company department tree or by name search, and
 * hands the picked users back to the caller. initView merges any preselected users into the
 * inherited selection and builds the tree and member lists. initData then loads the signed-in
 * user's department. Tapping a department loads its children, and "higher level" reloads the
 * parent and re-roots the tree. Search keywords are queued in searchStrList so only the latest
 * pending keyword is actually queried. Browse and call modes reuse the same screens to open
 * profiles or place calls instead of selecting.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request072;
import cn.com.peltevel.fiberhome.http.response.Response072;
import cn.com.peltevel.fiberhome.http.response.Response073;
import cn.com.peltevel.fiberhome.im.bean.GroupOption;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiSearchLayout;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ContactDataInfo;
import cn.com.peltevel.fiberhome.moudle.workphone.PhoneOutPageActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.view.treelist.Node;
import cn.com.peltevel.opensource.view.treelist.TreeListViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加成员：按部门树选择或按姓名搜索
 */
public class GroupAddMemberActivity extends AddGroupMemberBaseActivity {

    private ListView listTree;
    private TreeListViewAdapter<Response072.DeptNode> adapterTree;
    /**
     * Flat list of department nodes linked through _id and parentId; it is rebuilt on every server
     * response and handed to adapterTree.resetData, which turns it into the visible tree.
     */
    private final List<Response072.DeptNode> dataList = new ArrayList<>();
    public static final String EXTRA_SELECTED_USERS = "selectedUsers";
    public static final String EXTRA_ISBROWSE = "isBrowse";
    /**
     * Request code used when starting GroupAddMemberByDeptActivity; onActivityResult handles it
     * and SEARCH_BY_NAME the same way.
     */
    public static final int SEARCH_BY_DEPT = 456;
    public static final int SEARCH_BY_NAME = 498;
    /**
     * Read from the launch extras: in browse mode taps open profile pages, and isFromCall makes
     * taps place calls; in both modes nothing gets selected.
     */
    private boolean isBrowse = false;
    private boolean isFromCall = false;

    private View emptyview;
    /**
     * Latest search keyword; an empty value means the tree is shown instead of the search results.
     */
    private String searching = "";
    /**
     * Backs adapterMember: it holds search results, and selectLeader also adds or removes leaders
     * here to keep it in step with the selection.
     */
    private final List<Response073.UserInfo> memberList = new ArrayList<>();
    private GroupAddMemberByDeptActivity.MemberAdapter adapterMember;
    private ListView listMember;
    private TextView higherLevel;
    private ViewGroup memberListHeader;
    /**
     * Top node of the tree currently shown; null until the first department response arrives, and
     * its obj supplies the parentId that "higher level" requests.
     */
    private Response072.DeptNode currentRootDept;

    public static void startActivityForResult(Activity context, int requestCode, int functionType,
                                              String ext, boolean isGroup, boolean isComfirm, int targetGroupType, ContactDataInfo userInfo, List<Response073.UserInfo> selectedUsers, String groupName, String anounce, GroupOption groupOption) {
        // Only function type, group and selection extras are set here, so isBrowse and isFromCall
        // read later default to false for callers using this starter.
        Intent intent = new Intent(context, GroupAddMemberActivity.class);
        intent.putExtra("funcType", functionType);
        intent.putExtra("groupId", ext);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("isComfirm", isComfirm);
        intent.putExtra("targetGroupType", targetGroupType);
        intent.putExtra("otherUser", userInfo);
        intent.putExtra("option", groupOption);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_SELECTED_USERS, (Serializable) selectedUsers);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_quanzi_add_member;
    }

    @Override
    protected void initView() {

        initDataFromIntent();
        addLeftReturnMenu();
        initRightMenu();
        initId();
        /* 如果是查看通讯录的话,没有 确定 按钮*/
        Bundle bundleAddMember = getIntent().getExtras();
        if (bundleAddMember != null) {
            isBrowse = bundleAddMember.getBoolean(EXTRA_ISBROWSE, false);
            isFromCall = bundleAddMember.getBoolean("isFromCall", false);
            List<Response073.UserInfo> tmpSelected = (ArrayList) bundleAddMember.getSerializable(EXTRA_SELECTED_USERS);
            if (tmpSelected != null) {
                // Merges incoming users into mSelectedUsers, skipping ids already present; e.g.
                // existing {A} plus incoming {A, B} gives {A, B}.
                for(Response073.UserInfo tmpUser : tmpSelected) {
                    boolean flag = true;
                    for(Response073.UserInfo user : mSelectedUsers) {
                        if (tmpUser.id.equals(user.id)) {
                            flag = false;
                        }
                    }
                    if (flag) {
                        mSelectedUsers.add(tmpUser);
                    }
                }
            }

        }

        mSearchLayout = (QuanZiSearchLayout) findViewById(R.id.lay_quanzi_search);
        // The search layout and the right-menu count are refreshed only when something is already
        // selected.
        if (mSelectedUsers.size() != 0) {
            mSearchLayout.setMember(mSelectedUsers);
            updateRightMenu(mSelectedUsers.size());
        }


        listTree = (ListView) findViewById(R.id.list_tree);
        memberListHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.member_list_header, null);
        // The header is added before setAdapter is called, because ListView on older Android
        // versions rejects headers added after an adapter is set.
        listTree.addHeaderView(memberListHeader);
        try {
            // The adapter constructor declares reflective exceptions, so it is built inside try.
            // Default expand level 2 applies to this initially empty list.
            adapterTree = new SimpleTreeAdapter(listTree, this, dataList, 2);
            adapterTree.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position, View view) {
                    LogUtil.e("node clicked!!!");
                    // The tag is the tree ViewHolder stored by SimpleTreeAdapter.getConvertView.
                    final ViewHolder viewHolder = (ViewHolder) view.getTag();
                    // A leaf is either a leader (person) row, a department whose children have not
                    // been fetched yet, or a department with no sub-departments.
                    if (node.isLeaf()) {
                        Response072.DeptNode.DeptBean dp = (Response072.DeptNode.DeptBean) node.getObj();
                        if (dp.isLeader) {
                            if (isBrowse) {
                                QuanZiInfoDetailActivity.into(GroupAddMemberActivity.this, dp.mId, dp.email, dp.mName);
                            } else if (isFromCall) {
                                // A leader with an empty id cannot be called, so a toast is shown
                                // instead of dialling.
                                if (TextUtils.isEmpty(dp.mId)) {
                                    ToastUtil.showShort("用户未注册，请先邀请注册");
                                } else {
                                    PhoneOutPageActivity.callOut(GroupAddMemberActivity.this, dp.mId, dp.txpic, dp.mName, "");
                                }
                            } else {
                                selectLeader(dp.mId, dp.mName, dp.email);
                            }
                        } else if (dp.haschild) {
                            // The node is expanded before the request, so children appended under
                            // its id show up once resetData runs; if both id and parentId are
                            // empty, nothing is requested.
                            if (!TextUtils.isEmpty(dp.mId) || !TextUtils.isEmpty(dp.parentId)) {
                                node.setExpand(true);
                                requestChildDeptInfo(node.getId(), dp, viewHolder.imgLoadingIcon);
                            }
                        } else {
                            // A department without sub-departments opens the per-department member
                            // picker with the current selection.
                            doSearchByDept(dp.mId, dp.mName, dp.totalCount, mSearchLayout.getSeletedUserInfoList());
                        }
                    } else {
                        // For an expandable node, any running arrow animation stored in the icon
                        // tag is cancelled first, so two rotations never fight over the same view.
                        ObjectAnimator animator = (ObjectAnimator) viewHolder.icon.getTag();
                        if (animator != null) {
                            animator.cancel();
                        }

                        // An expanded node ends at 90 degrees and a collapsed one at 0, matching
                        // the static rotation getConvertView applies to recycled rows.
                        if (node.isExpand()) {
                            animator = ObjectAnimator.ofFloat(viewHolder.icon, "rotation", 0, 90);
                        } else {
                            animator = ObjectAnimator.ofFloat(viewHolder.icon, "rotation", 90, 0);
                        }
                        animator.setDuration(100);
                        animator.start();
                        viewHolder.icon.setTag(animator);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        listTree.setAdapter(adapterTree);

        listMember = (ListView) findViewById(R.id.list_member);
        adapterMember = new GroupAddMemberByDeptActivity.MemberAdapter();
        listMember.setAdapter(adapterMember);
        adapterMember.setCheckedStateVisible(!isFromCall && !isBrowse);
        listMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // listMember has no header view, so the click position indexes memberList
                // directly.
                Response073.UserInfo userInfo = memberList.get(position);

                if (isBrowse) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", userInfo.id);
                    bundle.putString("name", userInfo.name);
                    bundle.putString("email", userInfo.email);
                    IntentUtil.goToActivity(GroupAddMemberActivity.this, QuanZiInfoDetailActivity.class, bundle);
                    return;
                }
                if (isFromCall) {
                    PhoneOutPageActivity.callOut(GroupAddMemberActivity.this, userInfo.id, userInfo.txpic, userInfo.name, "");
                    return;
                }
                // Toggles the flag on the shared UserInfo and updates only the tapped row's
                // holder. The selection is then synced, and the tree is redrawn so leader
                // checkmarks match.
                userInfo.select = !userInfo.select;
                GroupAddMemberByDeptActivity.MemberAdapter.ViewHolder viewHolder = (GroupAddMemberByDeptActivity.MemberAdapter.ViewHolder) view.getTag();
                viewHolder.setState(isMemberClickedEnabled(userInfo.id), userInfo.select);
                updateSelectedMembers(userInfo, userInfo.select);
                updateDeptTreeSelection();
            }
        });

        higherLevel = (TextView) findViewById(R.id.higher_level);
        higherLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens before the first department response has set currentRootDept.
                if (currentRootDept != null) {
                    requestParentDeptInfo(currentRootDept.obj);
                }
            }
        });

        // Browse and call modes have no confirm action, so the right menu is removed and the title
        // changed.
        if (isBrowse || isFromCall) {
            titleView.removeAllRightMenu(false);
            titleView.setTitle("企业通讯录");
        }
    }

    private void initId() {
        emptyview = $(R.id.emptyview);
        emptyview.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK with the full selection under "selectedList", the same key
        // onActivityResult reads from the department picker.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedList", (Serializable) mSelectedUsers);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    private void selectLeader(String userId, String name, String email) {
        // Leaders not allowed to be toggled are ignored. Membership is tested with contains on a
        // freshly built UserInfo, so the toggle depends on how UserInfo equality is defined.
        if (isMemberClickedEnabled(userId)) {
            Response073.UserInfo userInfo = new Response073.UserInfo(userId, name, email);
            List<Response073.UserInfo> selectList = mSearchLayout.getSeletedUserInfoList();
            if (selectList != null) {
                boolean isChecked = selectList.contains(userInfo);
                updateSelectedMembers(userInfo, !isChecked);

                // memberList is kept in step: the leader is removed if it was checked before,
                // otherwise added with select already set.
                if (isChecked) {
                    memberList.remove(userInfo);
                } else {
                    userInfo.select = true;
                    memberList.add(userInfo);
                }
                // Only the tree is redrawn, because leader select icons are drawn by
                // SimpleTreeAdapter from the search layout's selection.
                adapterTree.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initData() {
        requestCurrentDeptInfo();
    }

    private void setParentBtn(boolean visible) {
        if (visible) {
            // The two branches could be a single call, ViewUtils.setVisible(higherLevel, visible).
            ViewUtils.setVisible(higherLevel, true);
        } else {
            ViewUtils.setVisible(higherLevel, false);
        }
    }

    private void updateDeptTreeSelection() {
        if (adapterTree != null) {
            adapterTree.notifyDataSetChanged();
        }
    }

    /**
     * No department is set on the request, so the response describes the signed-in user's own
     * department, which becomes the tree root.
     */
    private void requestCurrentDeptInfo() {
        Request072 req = new Request072();
        req.userId = MyApplication.getApplication().getUserId_2();
        this.showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack<Response072>() {
            @Override
            public void onSuccess(Response072 result) {
                // The dialog is dismissed both here and in onFinish, so it closes even when
                // onSuccess is not reached.
                dismissLoadingDialog();
                if (result != null && result.resultMap != null) {
                    if (result.code == 0) {
                        // The "higher level" button is shown only when the response names a parent
                        // department.
                        setParentBtn(!TextUtils.isEmpty(result.resultMap.parent));
                        Response072.DeptNode parentNode = Response072.DeptNode.rootInstance(new Response072.ObjList(
                                result.resultMap.total, result.resultMap.id, result.resultMap.name, true, result.resultMap.isdepleader,
                                result.resultMap.parent, result.resultMap.txpic, result.resultMap.email));

                        // parentId 0 marks the top level for the tree adapter, and each child
                        // links to the root through parentNode._id.
                        parentNode.parentId = 0;
                        parentNode.isExpand = true;
                        dataList.clear();
                        dataList.add(parentNode);

                        currentRootDept = parentNode;
                        List<Response072.ObjList> respList = result.resultMap.objList;
                        if (respList != null) {
                            for (int i = 0; i < respList.size(); i++) {
                                Response072.DeptNode childDept = Response072.DeptNode.convertInstance(parentNode._id, respList.get(i));
                                childDept.isExpand = false;
                                dataList.add(childDept);
                            }
                        }
                        try {
                            // resetData rebuilds the tree from the flat list with expand level 10.
                            // A failure is only printed, and the old tree stays.
                            adapterTree.resetData(dataList, 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adapterTree.notifyDataSetChanged();
                    } else {
                        showToast(result.message);
                    }
                }
            }

            @Override
            public Response072 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response072.class);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    private void requestParentDeptInfo(final Response072.DeptNode.DeptBean deptBean) {
        Request072 req = new Request072();
        // Asks for the parent of the department currently at the top of the tree.
        req.department = deptBean.parentId;
        req.userId = MyApplication.getApplication().getUserId_2();

        this.showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack<Response072>() {
            @Override
            public void onSuccess(Response072 result) {
                dismissLoadingDialog();
                if (result != null && result.resultMap != null) {
                    if (result.code == 0) {
                        // The tree is rebuilt around the parent: new root, then its children. The
                        // old root object is reused for the matching child and collapsed, and any
                        // nodes loaded beneath it are dropped. E.g. root B with parent A and
                        // response A with children [B, C] gives A (parentId 0), B (under A,
                        // collapsed), C.
                        dataList.clear();
                        setParentBtn(!TextUtils.isEmpty(result.resultMap.parent));
                        Response072.DeptNode parentNode = Response072.DeptNode.rootInstance(new Response072.ObjList(
                                result.resultMap.total, result.resultMap.id, result.resultMap.name, true, result.resultMap.isdepleader,
                                result.resultMap.parent, result.resultMap.txpic, result.resultMap.email));

                        parentNode.parentId = 0;
                        parentNode.isExpand = true;
                        dataList.add(parentNode);

                        List<Response072.ObjList> respList = result.resultMap.objList;
                        if (respList != null) {
                            for (int i = 0; i < respList.size(); i++) {
                                // The comparison uses the old root's id, which is why
                                // currentRootDept is only replaced after the loop.
                                if (respList.get(i).id.equals(currentRootDept.obj.mId)) {
                                    currentRootDept.isExpand = false;
                                    currentRootDept.parentId = parentNode._id;
                                    dataList.add(currentRootDept);
                                } else {
                                    Response072.DeptNode childDept = Response072.DeptNode.convertInstance(parentNode._id, respList.get(i));
                                    childDept.isExpand = false;
                                    dataList.add(childDept);
                                }
                            }
                        }
                        try {
                            adapterTree.resetData(dataList, 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adapterTree.notifyDataSetChanged();

                        // From now on, "higher level" climbs from this new root.
                        currentRootDept = parentNode;
                    } else {
                        showToast(result.message);
                    }
                }
            }

            @Override
            public Response072 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response072.class);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    private void requestChildDeptInfo(final int nodeId, Response072.DeptNode.DeptBean deptBean, final ImageView imgLoadingIcon) {
        Request072 req = new Request072();
        req.department = deptBean.mId;
        req.userId = MyApplication.getApplication().getUserId_2();

        // Only the row's spinner is shown, not the loading dialog; both onSuccess and onFinish
        // hide it.
        ViewUtils.setVisible(imgLoadingIcon, true);
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack<Response072>() {
            @Override
            public void onSuccess(Response072 result) {
                ViewUtils.setVisible(imgLoadingIcon, false);
                if (result != null && result.resultMap != null) {
                    if (result.code == 0) {
                        // The current tree is snapshotted back into dataList through
                        // convertDataToBeanList, so existing ids, parents and expand states
                        // survive. New children are then appended under nodeId.
                        dataList.clear();
                        dataList.addAll(adapterTree.convertDataToBeanList());
                        List<Response072.ObjList> respList = result.resultMap.objList;
                        if (respList != null) {
                            for (int i = 0; i < respList.size(); i++) {
                                Response072.DeptNode childDept = Response072.DeptNode.convertInstance(nodeId, respList.get(i));
                                childDept.isExpand = false;
                                dataList.add(childDept);
                            }
                        }
                        try {
                            adapterTree.resetData(dataList, 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adapterTree.notifyDataSetChanged();
                    } else {
                        showToast(result.message);
                    }
                }
            }

            @Override
            public Response072 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response072.class);
            }

            @Override
            public void onFinish() {
                ViewUtils.setVisible(imgLoadingIcon, false);
            }
        });
    }

    @Override
    public void onViewCallback(int action, Object... args) {
        // The superclass handles the action first; this class then updates its own lists and
        // views.
        super.onViewCallback(action, args);

        switch (action) {
            // 搜索关键字变化
            case LAY_QUANZI_MEMBER_SEARCH_CHANGED:
                // An empty keyword returns to tree mode, clears results and the keyword queue, and
                // cancels any pending search.
                searching = (String) args[0];
                if (TextUtils.isEmpty(searching)) {
                    searchStrList.clear();

                    listTree.setVisibility(View.VISIBLE);
                    listMember.setVisibility(View.GONE);
                    memberList.clear();
                    adapterMember.setDataList(null);
                    emptyview.setVisibility(View.GONE);

                    cancelLastRequest();
                    return;
                }
                listTree.setVisibility(View.GONE);
                listMember.setVisibility(View.VISIBLE);

                // Keywords queue up: only the first starts a request, and later ones cancel the
                // last request. E.g. typing "a", "ab", "abc" leaves [a, ab, abc];
                // refreshSearchResult then keeps "abc" and searches it, and that result, with the
                // queue at size 1, is displayed.
                searchStrList.add(searching);
                if (searchStrList.size() == 1) {
                    startSearch(searching);
                } else {
                    cancelLastRequest();
                }
                break;
            // 已选成员被删除
            case LAY_QUANZI_MEMBER_ADD_CANCEL:
                // A user removed from the search layout is deselected. If present in the current
                // results, its row is unchecked and the tree redrawn.
                Response073.UserInfo deleteUser = (Response073.UserInfo) args[0];
                updateSelectedMembers(deleteUser, false);
                int index = memberList.indexOf(deleteUser);
                if (index >= 0) {
                    memberList.get(index).select = false;
                    adapterMember.setDataList(memberList);
                }
                updateDeptTreeSelection();
                break;
            default:
                break;
        }
    }

    @Override
    protected void refreshSearchResult() {
        // Results are ignored until the inherited company query reports it has finished.
        if (!companyQueryFinished) {
            return;
        }
        if (searchStrList.size() == 1) {
            searchStrList.clear();
            memberList.clear();
            if (mSelectedUsers != null) {
                // Search results already in the selection are pre-checked before display; the
                // first equal result is marked for each selected user.
                for (Response073.UserInfo mySelected : mSelectedUsers) {
                    for (Response073.UserInfo myQuery : mSearchedCompanyList) {
                        if (myQuery.equals(mySelected)) {
                            myQuery.select = true;
                            break;
                        }
                    }
                }
            }
            memberList.addAll(mSearchedCompanyList);
            adapterMember.setDataList(memberList);
        } else if (searchStrList.size() > 1) {
            // Keywords arrived during the query, so only the newest is searched again and the
            // stale result is not shown.
            String lastStr = searchStrList.get(searchStrList.size() - 1);
            searchStrList.clear();
            searchStrList.add(lastStr);
            startSearch(lastStr);
        }

        // The empty view is only relevant in search mode: it shows when the results list is empty.
        if (!TextUtils.isEmpty(searching)) {
            if (memberList.size() == 0) {
                emptyview.setVisibility(View.VISIBLE);
            } else {
                emptyview.setVisibility(View.GONE);
            }
        }
    }

    private void startSearch(String searching) {
        // The flag is cleared before the request, so refreshSearchResult skips output until this
        // query completes.
        companyQueryFinished = false;
        requestSearchFromCompanyContact(searching);
    }

    /**
     * Tree adapter over department nodes that draws each row and can turn its current nodes back
     * into a flat list.
     */
    public class SimpleTreeAdapter extends TreeListViewAdapter<Response072.DeptNode> {
        public SimpleTreeAdapter(ListView mTree, Context context, List<Response072.DeptNode> datas,
                                 int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
            super(mTree, context, datas, defaultExpandLevel);
        }

        @Override
        public List<Response072.DeptNode> convertDataToBeanList() {
            // Returns null when no nodes exist. Otherwise each node's id, parent id, expand state
            // and bean are copied into a new DeptNode, in mAllNodes order.
            if (mAllNodes == null) {
                return null;
            }
            List<Response072.DeptNode> deptNodeList = new ArrayList<>();
            for (Node node : mAllNodes) {
                Response072.DeptNode deptNode = new Response072.DeptNode();
                deptNode._id = node.getId();
                deptNode.isExpand = node.isExpand();
                deptNode.parentId = node.getpId();
                deptNode.obj = (Response072.DeptNode.DeptBean) node.getObj();
                deptNodeList.add(deptNode);
            }
            return deptNodeList;
        }

        @Override
        public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_content_add_member_dept, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.viewItem = convertView.findViewById(R.id.dept_item_view);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
                viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
                viewHolder.imgLoadingIcon = (ImageView) convertView.findViewById(R.id.img_loading_icon);
                viewHolder.txCount = (TextView) convertView.findViewById(R.id.tx_count);
                viewHolder.txCount.setVisibility(View.GONE);
                viewHolder.viewSearchByDept = convertView.findViewById(R.id.view_search_by_dept);
                viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
                viewHolder.viewSearchByDept.setVisibility(View.GONE);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Response072.DeptNode.DeptBean deptBean = (Response072.DeptNode.DeptBean) node.getObj();
            // A bean with empty id, parentId and name is squeezed to 1 pixel high; every other row
            // wraps its content.
            if ((TextUtils.isEmpty(deptBean.mId) && TextUtils.isEmpty(deptBean.parentId) && TextUtils.isEmpty(deptBean.mName))) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                viewHolder.viewItem.setLayoutParams(params);
            } else {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                viewHolder.viewItem.setLayoutParams(params);
            }
            // Recycled rows are reset here: the arrow shows only for departments with children,
            // its rotation follows the expand state, and the loading spinner is hidden.
            viewHolder.icon.setVisibility(deptBean.haschild ? View.VISIBLE : View.INVISIBLE);
            viewHolder.icon.setRotation(node.isExpand() ? 90 : 0);
            viewHolder.imgLoadingIcon.setVisibility(View.GONE);
            viewHolder.label.setText(deptBean.mName);
            // Select icons appear only on leader rows in selection mode, checked when the leader
            // is in the search layout's selected list.
            if (deptBean.isLeader && !isBrowse && !isFromCall) {
                ViewUtils.setVisible(viewHolder.selectIcon, true);
                List<Response073.UserInfo> selectList = mSearchLayout.getSeletedUserInfoList();
                if (selectList != null) {
                    Response073.UserInfo userInfo = new Response073.UserInfo(deptBean.mId, deptBean.mName, deptBean.email);
                    int userIndex = selectList.indexOf(userInfo);
                    viewHolder.setState(isMemberClickedEnabled(userInfo.id), userIndex != -1);
                }
            } else {
                ViewUtils.setVisible(viewHolder.selectIcon, false);
            }

            // The first row never shows an expand arrow.
            if (position == 0) {
                viewHolder.icon.setVisibility(View.GONE);
            }

            // Rows deeper than level 1 get a tinted background, so nested departments stand apart
            // from the top levels.
            if (node.getLevel() > 1) {
                viewHolder.viewItem.setBackgroundColor(Color.parseColor("#f3f6fb"));
            } else {
                viewHolder.viewItem.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // The listener is rebound on every bind, so a recycled row always targets its current
            // bean.
            viewHolder.viewSearchByDept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSearchByDept(deptBean.mId, deptBean.mName, deptBean.totalCount, mSearchLayout.getSeletedUserInfoList());
                }
            });
            return convertView;
        }
    }

    public void doSearchByDept(String deptId, String deptName, String deptMemberCount, List<Response073.UserInfo> selected) {
        // The picker receives the activity's own mSelectedUsers, plus the mode flags and group
        // settings inherited from the base class.
        GroupAddMemberByDeptActivity.startActivityForResult(this, SEARCH_BY_DEPT, deptId, deptName, deptMemberCount, isBrowse, isFromCall, functionType, groupId, isGroup, isComfirm
                , targetGroupType, mGroupOption, otherUserInfo, mSelectedUsers);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes replace the whole selection with the returned "selectedList". The
        // result code is not checked, and a missing list leaves the selection unchanged.
        switch (requestCode) {
            case SEARCH_BY_DEPT:
            case SEARCH_BY_NAME:
                if (data != null) {
                    ArrayList<Response073.UserInfo> tmpList = (ArrayList<Response073.UserInfo>) data.getSerializableExtra("selectedList");
                    if (tmpList != null) {
                        mSelectedUsers.clear();
                        mSelectedUsers.addAll(tmpList);
                        mSearchLayout.setMember(mSelectedUsers);
                        updateRightMenu(mSelectedUsers.size());
                        updateDeptTreeSelection();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Row views for SimpleTreeAdapter; the tree click listener and requestChildDeptInfo read it
     * back from the row tag.
     */
    public final class ViewHolder {
        View viewItem;
        ImageView icon;
        ImageView imgLoadingIcon;
        TextView label;
        TextView txCount;
        View viewSearchByDept;
        ImageView selectIcon;

        /**
         * enabled reflects whether the user may toggle this member, and selected reflects whether
         * the member is checked.
         */
        public void setState(boolean clickable, boolean checked) {
            selectIcon.setEnabled(clickable);
            selectIcon.setSelected(checked);
        }
    }
}
