/*
 * Shows a union contact directory as a department tree that loads from the server one level at a
 * time, and switches to a flat member list while a search string is entered. initData fetches the
 * current department with GET_UNION_INFO. The higher-level button fetches the current root's
 * parent, and clicking a department with children fetches those children; each request rebuilds
 * dataList and resets the tree adapter. The isBrowse and isFromCall flags read from the intent
 * decide whether a click opens a detail page, places a call or toggles selection. Selection lives
 * in mSelectedUsers and the search layout from the base class, is kept in step with both lists,
 * and is returned to the caller on back press.
 */
package cn.com.peltevel.fiberhome.moudle.union;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_UNION_INFO;
import cn.com.peltevel.fiberhome.http.response.Response073;
import cn.com.peltevel.fiberhome.http.response.UnionMemberResponse;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiAddMemberActivity;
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
 * 工会通讯录
 */
public class UnionMemberActivity extends UnionMemberBaseActivity {
    /**
     * Request codes checked in onActivityResult; both are handled the same way, by replacing the
     * selection with the returned list.
     */
    public static final int SEARCH_BY_DEPT = 456;
    public static final int SEARCH_BY_NAME = 498;

    /**
     * Bundle keys read in initView: the preselected users, which must be an ArrayList of
     * Response073.UserInfo, and the browse-only flag.
     */
    public static final String EXTRA_SELECTED_USERS = "selectedUsers";
    public static final String EXTRA_ISBROWSE = "isBrowse";

    /**
     * Flat list of DeptNode beans fed to the tree adapter; each request rebuilds it and passes it
     * to resetData. Nodes link to their parent through parentId, with 0 marking the root.
     */
    private final List<UnionMemberResponse.DeptNode> dataList = new ArrayList<>();
    private ListView listTree;
    private TextView higherLevel;
    private TreeListViewAdapter<UnionMemberResponse.DeptNode> adapterTree;
    /**
     * Top node of the tree currently shown; the higher-level button asks for its parent, and
     * requestParentDeptInfo replaces it with the parent node once the tree is rebuilt.
     */
    private UnionMemberResponse.DeptNode currentRootDept;
    /**
     * Mode flags from the intent: browsing opens member details, calling places a phone call, and
     * with both false, clicks toggle selection.
     */
    private boolean isBrowse = false;
    private boolean isFromCall = false;
    /**
     * Header added to the tree list only; the member list has no header, so its click positions
     * index memberList directly.
     */
    private ViewGroup memberListHeader;

    private ListView listMember;
    /**
     * Rows of the flat member list: search results, plus leaders added or removed by selectLeader.
     */
    private final List<Response073.UserInfo> memberList = new ArrayList<>();
    private UnionMemberByDeptActivity.MemberAdapter adapterMember;


    /**
     * Starts QuanZiAddMemberActivity for a result, passing the group settings as extras and the
     * preselected users as a serializable bundle entry under EXTRA_SELECTED_USERS; selectedUsers
     * must be serializable or the cast throws.
     */
    public static void startActivityForResult(Activity context, int requestCode, int funcType, String currentGroupId, boolean isGroup, boolean isComfirm, int targetGroupType, ContactDataInfo userUserInfo, List<Response073.UserInfo>
            selectedUsers) {
        Intent intent = new Intent(context, QuanZiAddMemberActivity.class);
        intent.putExtra("funcType", funcType);
        intent.putExtra("groupId", currentGroupId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("isComfirm", isComfirm);
        intent.putExtra("targetGroupType", targetGroupType);
        intent.putExtra("otherUser", userUserInfo);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_SELECTED_USERS, (Serializable) selectedUsers);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses the add-member layout, which holds the search layout, the tree list, the member list
     * and the higher-level button looked up in initView.
     */
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_quanzi_add_member;
    }

    @Override
    protected void initView() {
        // Intent extras are read first so the mode flags are known before the adapters and
        // listeners that test them are set up.
        initDataFromIntent();

        addLeftReturnMenu();
        initRightMenu();

        @SuppressWarnings("unchecked") Bundle bundleAddMember = getIntent().getExtras();
        if (bundleAddMember != null) {
            isBrowse = bundleAddMember.getBoolean(EXTRA_ISBROWSE, false);
            isFromCall = bundleAddMember.getBoolean("isFromCall", false);
            // A missing extra leaves the selection empty; a stored value that is not an ArrayList
            // would fail this cast.
            List<Response073.UserInfo> tmpSelected = (ArrayList<Response073.UserInfo>) bundleAddMember.getSerializable(EXTRA_SELECTED_USERS);
            if (tmpSelected != null) {
                mSelectedUsers.addAll(tmpSelected);
            }
        }

        mSearchLayout = (QuanZiSearchLayout) findViewById(R.id.lay_quanzi_search);
        // Preselected users are shown in the search layout and counted on the right menu before
        // any tree data loads.
        if (mSelectedUsers.size() != 0) {
            mSearchLayout.setMember(mSelectedUsers);
            updateRightMenu(mSelectedUsers.size());
        }
        listTree = (ListView) findViewById(R.id.list_tree);
        memberListHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.member_list_header, null);
        // addHeaderView is called before setAdapter below, as older ListView versions require.
        listTree.addHeaderView(memberListHeader);

        try {
            // The constructor declares reflective exceptions; if one is thrown it is only printed
            // and adapterTree stays null. The value 2 is the initial expand level.
            adapterTree = new SimpleTreeAdapter(listTree, this, dataList, 2);
            adapterTree.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(final Node node, int position, View view) {
                    LogUtil.e("node clicked!!!");
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    // A leaf carries a DeptBean that is a person entry (isLeader), a department
                    // with children still to fetch (haschild), or a department with none, which
                    // opens its member list.
                    if (node.isLeaf()) {
                        final UnionMemberResponse.DeptNode.DeptBean dp = (UnionMemberResponse.DeptNode.DeptBean) node.getObj();
                        if (dp.isLeader) {
                            if (isBrowse) {
                                QuanZiInfoDetailActivity.into(UnionMemberActivity.this, dp.mId, dp.email, dp.mName);
                            } else if (isFromCall) {
                                // An empty mId means the person has no account, so no call is
                                // placed and a toast asks for an invitation instead.
                                if (TextUtils.isEmpty(dp.mId)) {
                                    ToastUtil.showShort("用户未注册，请先邀请注册");
                                    return;
                                } else {
                                    PhoneOutPageActivity.callOut(UnionMemberActivity.this, dp.mId, dp.txpic, dp.mName, "");
                                }
                                return;
                            } else {
                                selectLeader(dp.mId, dp.mName, dp.email);
                            }
                        } else if (dp.haschild) {
                            // The node is marked expanded before the request so the row shows the
                            // open state; the children arrive later and attach under node.getId().
                            node.setExpand(true);
                            // 更新数据
                            requestChildDeptInfo(node.getId(), dp, viewHolder.imgLoadingIcon);
                        } else {
                            doSearchByDept(dp.mId, dp.mName, dp.totalCount, mSearchLayout.getSeletedUserInfoList());
                        }
                    } else {
                        // The running animator is kept in the arrow's tag so a quick second click
                        // cancels it before starting the opposite rotation.
                        ObjectAnimator animator = (ObjectAnimator) viewHolder.icon.getTag();
                        if (animator != null) {
                            animator.cancel();
                        }
                        // Rotates to 90 degrees when the node reports expanded and back to 0
                        // otherwise, the same angles getConvertView applies on bind, so a redrawn
                        // row ends in the matching state.
                        if (node.isExpand()) {
                            animator = ObjectAnimator.ofFloat(viewHolder.icon, "rotation", 0f, 90f);
                        } else {
                            animator = ObjectAnimator.ofFloat(viewHolder.icon, "rotation", 90f, 0f);
                        }
                        animator.setDuration(100L);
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
        listMember.setAdapter(adapterMember = new UnionMemberByDeptActivity.MemberAdapter());
        adapterMember.setCheckedStateVisible(!isFromCall && !isBrowse);
        listMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Response073.UserInfo userInfo = memberList.get(position);
                if (isBrowse) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", userInfo.id);
                    bundle.putString("name", userInfo.name);
                    bundle.putString("email", userInfo.email);
                    IntentUtil.goToActivity(UnionMemberActivity.this, QuanZiInfoDetailActivity.class, bundle);
                } else if (isFromCall) {
                    PhoneOutPageActivity.callOut(UnionMemberActivity.this, userInfo.id, userInfo.txpic, userInfo.name, "");
                } else {
                    // Disabled members are ignored. Otherwise the flag is flipped, the row's icon
                    // is redrawn in place without a full refresh, the search layout gets the
                    // change, and the tree is redrawn so a matching leader row shows the same
                    // state.
                    if (!UnionMemberBaseActivity.isMemberClickedEnabled(userInfo.id)) {
                        return;
                    }
                    userInfo.select = !userInfo.select;
                    UnionMemberByDeptActivity.MemberAdapter.ViewHolder viewHolder = (UnionMemberByDeptActivity.MemberAdapter.ViewHolder) view.getTag();
                    viewHolder.setState(UnionMemberBaseActivity.isMemberClickedEnabled(userInfo.id), userInfo.select);
                    // update user info in searchlayout
                    updateSelectedMembers(userInfo, userInfo.select);
                    updateDeptTreeSelection();
                }
            }
        });


        higherLevel = (TextView) findViewById(R.id.higher_level);
        ViewUtils.setVisible(higherLevel, false);
        higherLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until the first load has set a root.
                if (currentRootDept != null) {
                    requestParentDeptInfo(currentRootDept.obj);
                }
            }
        });
        // In browse and call modes, select icons and checkboxes are hidden, so the right menu is
        // removed and the title set to the union directory.
        if (isBrowse || isFromCall) {
            titleView.removeAllRightMenu(false);
            titleView.setTitle("工会通讯录");
        }
    }

    /**
     * Returns RESULT_OK with the current selection under selectedList in every mode, even when
     * nothing changed; setResult must come before super.onBackPressed, which finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedList", (Serializable) mSelectedUsers);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    /**
     * Toggles a leader picked from the tree. Membership is tested with contains, so it relies on
     * UserInfo.equals matching this new instance against the stored one. Example: the leader is
     * not selected, so isChecked is false, the user is added to the selection and appended to
     * memberList marked selected; a second click removes both. If the search layout returns null,
     * nothing changes.
     */
    private void selectLeader(String userId, String name, String email) {
        // disabled to click
        if (!isMemberClickedEnabled(userId)) {
            return;
        }

        // update user info in searchlayout
        Response073.UserInfo userInfo = new Response073.UserInfo(userId, name, email);
        List<Response073.UserInfo> selectList = mSearchLayout.getSeletedUserInfoList();
        if (selectList != null) {
            boolean isChecked = selectList.contains(userInfo);
            updateSelectedMembers(userInfo, !isChecked);
            if (isChecked) {
                memberList.remove(userInfo);
            } else {
                userInfo.select = true;
                memberList.add(userInfo);
            }
            // Redraws the tree so the leader's select icon, computed from the search layout in
            // getConvertView, shows the new state.
            adapterTree.notifyDataSetChanged();
        }
    }

    /**
     * Only the current department is requested at start; deeper levels load on demand.
     */
    @Override
    protected void initData() {
        requestCurrentDeptInfo();
    }

    private void setParentBtn(boolean visible) {
        if (visible) {
            ViewUtils.setVisible(higherLevel, true);
        } else {
            ViewUtils.setVisible(higherLevel, false);
        }
    }

    /**
     * Tree rows read their select state from the search layout on every bind, so a redraw is
     * enough to sync them; skipped when adapter creation failed.
     */
    private void updateDeptTreeSelection() {
        if (adapterTree != null) {
            adapterTree.notifyDataSetChanged();
        }
    }

    /**
     * Requests without a unionId and replaces the whole tree with the returned department and its
     * direct children. The loading dialog is dismissed both on success and in onFinish. A null
     * result or resultMap changes nothing; a nonzero code shows the server message.
     */
    private void requestCurrentDeptInfo() {
        cn.com.peltevel.fiberhome.http.request.GET_UNION_INFO req = new cn.com.peltevel.fiberhome.http.request.GET_UNION_INFO();
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack<UnionMemberResponse>() {
            @Override
            public void onSuccess(final UnionMemberResponse result) {
                dismissLoadingDialog();
                if (result != null && result.resultMap != null) {
                    if (result.code == 0) {
                        // The higher-level button shows only when parent is non-empty and not "0";
                        // a parent of "0" is treated like an empty one and hides it.
                        setParentBtn(!TextUtils.isEmpty(result.resultMap.parent) && !"0".equals(result.resultMap.parent));
                        UnionMemberResponse.DeptNode parentNode = UnionMemberResponse.DeptNode.rootInstance(new UnionMemberResponse.ObjList(result.resultMap.total,
                                result.resultMap.id, result.resultMap.name, true, result.resultMap.isdepleader,
                                result.resultMap.parent, result.resultMap.txpic, result.resultMap.email, result.resultMap.postname));
                        // parentId 0 makes this node the root; convertInstance links each child to
                        // its _id, and all children start collapsed.
                        parentNode.parentId = 0;
                        parentNode.isExpand = true;
                        dataList.clear();
                        dataList.add(parentNode);
                        currentRootDept = parentNode;
                        // 更新数据
                        List<UnionMemberResponse.ObjList> respList = result.resultMap.objList;
                        if (respList != null) {
                            for (int i = 0; i < respList.size(); i++) {
                                UnionMemberResponse.DeptNode childDept = UnionMemberResponse.DeptNode.convertInstance(parentNode._id, respList.get(i));
                                childDept.isExpand = false;
                                dataList.add(childDept);
                            }
                        }
                        try {
                            // resetData rebuilds the adapter's nodes from dataList with 10 as the
                            // expand level; an exception is only printed.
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
            public UnionMemberResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, UnionMemberResponse.class);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Climbs one level: asks for the parent of the current root and rebuilds the tree with the
     * parent on top, its children beneath, and every node already loaded kept.
     */
    private void requestParentDeptInfo(UnionMemberResponse.DeptNode.DeptBean deptBean) {
        cn.com.peltevel.fiberhome.http.request.GET_UNION_INFO req = new cn.com.peltevel.fiberhome.http.request.GET_UNION_INFO();
        // deptBean is the current root's bean, so its parentId is the department to fetch.
        req.unionId = deptBean.parentId;
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack<UnionMemberResponse>() {
            @Override
            public void onSuccess(final UnionMemberResponse result) {
                dismissLoadingDialog();
                if (result != null && result.resultMap != null) {
                    if (result.code == 0) {
                        // dataList is cleared only on a successful reply, so a failed request
                        // leaves the list as it was.
                        dataList.clear();
                        setParentBtn(!TextUtils.isEmpty(result.resultMap.parent) && !"0".equals(result.resultMap.parent));
                        UnionMemberResponse.DeptNode parentNode = UnionMemberResponse.DeptNode.rootInstance(new UnionMemberResponse.ObjList(result.resultMap.total,
                                result.resultMap.id, result.resultMap.name, true, result.resultMap.isdepleader,
                                result.resultMap.parent, result.resultMap.txpic, result.resultMap.email, result.resultMap.postname));
                        parentNode.parentId = 0;
                        parentNode.isExpand = true;
                        dataList.add(parentNode);
                        // 更新数据，当前部门放回原来的位置
                        List<UnionMemberResponse.ObjList> respList = result.resultMap.objList;
                        // The sibling matching the current root is not rebuilt: the existing node
                        // is reused with its _id, so children already loaded under that _id keep
                        // their link. It is collapsed and reparented under the new root.
                        if (respList != null) {
                            for (int i = 0; i < respList.size(); i++) {
                                if (respList.get(i).id.equals(currentRootDept.obj.mId)) {
                                    currentRootDept.isExpand = false;
                                    currentRootDept.parentId = parentNode._id;
                                    dataList.add(currentRootDept);
                                } else {
                                    UnionMemberResponse.DeptNode childDept = UnionMemberResponse.DeptNode.convertInstance(parentNode._id, respList.get(i));
                                    childDept.isExpand = false;
                                    dataList.add(childDept);
                                }
                            }
                        }
                        // Appends every node the adapter holds except the old root, all collapsed.
                        // Example: root A with loaded children B and C, and parent P returns A and
                        // D; dataList becomes P, A, D, B, C, with B and C still pointing at A's
                        // _id.
                        List<UnionMemberResponse.DeptNode> deptList = adapterTree.convertDataToBeanList();
                        for (UnionMemberResponse.DeptNode node : deptList) {
                            if (!node.obj.mId.equals(currentRootDept.obj.mId)) {
                                node.isExpand = false;
                                dataList.add(node);
                            }
                        }
                        try {
                            adapterTree.resetData(dataList, 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adapterTree.notifyDataSetChanged();
                        // currentRootDept moves to the new root only after the loops above, which
                        // still need the old root to match and skip it.
                        currentRootDept = parentNode;
                    } else {
                        showToast(result.message);
                    }
                }
            }

            @Override
            public UnionMemberResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, UnionMemberResponse.class);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Loads one department's children and appends them to a snapshot of the adapter's nodes. Each
     * child gets nodeId, the clicked tree node's id, as its parent.
     */
    private void requestChildDeptInfo(final int nodeId, UnionMemberResponse.DeptNode.DeptBean deptBean, final ImageView imgLoadingIcon) {
        cn.com.peltevel.fiberhome.http.request.GET_UNION_INFO req = new cn.com.peltevel.fiberhome.http.request.GET_UNION_INFO();
        req.unionId = deptBean.mId;
        // The spinner belongs to the clicked row's view. It is hidden again when the request ends,
        // and every bind in getConvertView also hides it.
        ViewUtils.setVisible(imgLoadingIcon, true);
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack<UnionMemberResponse>() {
            @Override
            public void onSuccess(final UnionMemberResponse result) {
                ViewUtils.setVisible(imgLoadingIcon, false);
                if (result != null && result.resultMap != null) {
                    if (result.code == 0) {
                        dataList.clear();
                        // convertDataToBeanList copies id, parent id and expand state, so existing
                        // nodes keep their state and the clicked node stays expanded as set in the
                        // click handler.
                        dataList.addAll(adapterTree.convertDataToBeanList());
                        List<UnionMemberResponse.ObjList> respList = result.resultMap.objList;
                        if (respList != null) {
                            for (int i = 0; i < respList.size(); i++) {
                                UnionMemberResponse.DeptNode childDept = UnionMemberResponse.DeptNode.convertInstance(nodeId, respList.get(i));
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
            public UnionMemberResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, UnionMemberResponse.class);
            }

            @Override
            public void onFinish() {
                ViewUtils.setVisible(imgLoadingIcon, false);
            }
        });
    }

    /**
     * Handles search layout events after the base class has seen them.
     */
    @Override
    public void onViewCallback(int action, Object... args) {
        super.onViewCallback(action, args);
        switch (action) {
            // search content changed
            case LAY_QUANZI_MEMBER_SEARCH_CHANGED:
                String searching = (String) args[0];
                // An empty query drops pending search strings, clears the member list and returns
                // to the tree.
                if (TextUtils.isEmpty(searching)) {
                    searchStrList.clear();
                    // 切换到组织树状图
                    listTree.setVisibility(View.VISIBLE);
                    listMember.setVisibility(View.GONE);

                    memberList.clear();
                    adapterMember.setDataList(null);
                } else {
                    // 切换到list状态
                    listTree.setVisibility(View.GONE);
                    listMember.setVisibility(View.VISIBLE);
                    // 处理搜索 执行搜索
                    searchStrList.add(searching);
                    if (searchStrList.size() == 1) {
                        startSearch(searching);
                    } else {
                        cancelLastRequest();
                    }
                }
                break;
            // user removed from search layout
            case LAY_QUANZI_MEMBER_ADD_CANCEL:
                // The removed user is deselected. Its member list row is unchecked only if it is
                // listed, found by equals, and the tree is redrawn so a matching leader row is
                // unchecked too.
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

    /*打开部门成员列表*/
    public void doSearchByDept(String deptId, String deptName, String deptMemberCount, List<Response073.UserInfo> selected) {
        // Opens the department member list with request code SEARCH_BY_DEPT, passing the mode
        // flags, group settings and mSelectedUsers; the returned selection arrives in
        // onActivityResult.
        UnionMemberByDeptActivity.startActivityForResult(this, SEARCH_BY_DEPT, deptId, deptName, deptMemberCount, isBrowse, isFromCall, functionType, groupId, isGroup, isComfirm, targetGroupType, otherUserInfo, mSelectedUsers);
    }

    /**
     * Returns early while companyQueryFinished is false, as startSearch leaves it.
     */
    @Override
    protected void refreshSearchResult() {
        if (!companyQueryFinished) {
            return;
        }

        // With one pending string the results are current: they replace memberList, and each
        // result equal to a selected user is marked selected before display.
        if (searchStrList.size() == 1) {
            searchStrList.clear();
            memberList.clear();
            if (mSelectedUsers != null) {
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
        } else {
            // With more than one pending string the results are stale, so only the newest string
            // is kept and searched again; an empty queue does nothing.
            if (searchStrList.size() > 1) {
                String lastStr = searchStrList.get(searchStrList.size() - 1);
                searchStrList.clear();
                searchStrList.add(lastStr);
                startSearch(lastStr);
            }
        }
    }

    /**
     * The finished flag is cleared before requesting, so refreshSearchResult returns early until
     * it is set again.
     */
    private void startSearch(String searching) {
        companyQueryFinished = false;
        requestSearchFromCompanyContact(searching);
    }

    /**
     * Both request codes replace the whole selection with the returned selectedList, whatever the
     * result code; a missing intent or list keeps the current selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
        }
    }

    /**
     * Row holder for tree rows, stored as the row view's tag by getConvertView and read back in
     * the tree click handler.
     */
    public final class ViewHolder {
        View viewItem;
        ImageView icon;
        ImageView imgLoadingIcon;
        TextView label;
        TextView labelDes;
        TextView txCount;
        ImageView selectIcon;
        View viewSearchByDept;

        /**
         * Drives the select icon's drawable states: enabled follows isMemberClickedEnabled and
         * selected follows membership in the selection.
         */
        public void setState(boolean enabled, boolean selected) {
            selectIcon.setEnabled(enabled);
            selectIcon.setSelected(selected);
        }
    }

    /**
     * Binds DeptNode beans to tree rows; its node list backs convertDataToBeanList, which the
     * requests use to keep nodes already loaded.
     */
    public class SimpleTreeAdapter extends TreeListViewAdapter<UnionMemberResponse.DeptNode> {

        /**
         * Converts the adapter's nodes back to DeptNode beans, copying id, parent id and expand
         * state and reusing each node's DeptBean. Returns null when there is no node list.
         */
        @Override
        public List<UnionMemberResponse.DeptNode> convertDataToBeanList() {
            if (mAllNodes == null) {
                return null;
            }
            List<UnionMemberResponse.DeptNode> deptNodeList = new ArrayList<>();

            for (Node node : mAllNodes) {
                UnionMemberResponse.DeptNode deptNode = new UnionMemberResponse.DeptNode();
                deptNode._id = node.getId();
                deptNode.isExpand = node.isExpand();
                deptNode.parentId = node.getpId();
                deptNode.obj = (UnionMemberResponse.DeptNode.DeptBean) node.getObj();
                deptNodeList.add(deptNode);
            }
            return deptNodeList;
        }

        public SimpleTreeAdapter(ListView mTree, Context context, List<UnionMemberResponse.DeptNode> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
            super(mTree, context, datas, defaultExpandLevel);
        }

        /**
         * Reuses recycled rows through the ViewHolder tag and resets each per-row view on every
         * bind, so nothing from a previously shown department stays on the row.
         */
        @Override
        public View getConvertView(final Node node, final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_content_add_member_dept1, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);

                viewHolder.viewItem = convertView.findViewById(R.id.dept_item_view);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
                viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
                viewHolder.labelDes = (TextView) convertView.findViewById(R.id.node_label_des);
                viewHolder.imgLoadingIcon = (ImageView) convertView.findViewById(R.id.img_loading_icon);
                viewHolder.txCount = (TextView) convertView.findViewById(R.id.tx_count);
                // The count and search-by-department views are hidden once, when the row is
                // inflated; binding does not show them again.
                viewHolder.txCount.setVisibility(View.GONE);
                viewHolder.viewSearchByDept = convertView.findViewById(R.id.view_search_by_dept);
                viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
                viewHolder.viewSearchByDept.setVisibility(View.GONE);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final UnionMemberResponse.DeptNode.DeptBean deptBean = (UnionMemberResponse.DeptNode.DeptBean) node.getObj();
            // INVISIBLE rather than GONE keeps the arrow's space, so labels line up whether or not
            // a department has children. Rotation and spinner are reset because the row may be
            // recycled.
            viewHolder.icon.setVisibility(deptBean.haschild ? View.VISIBLE : View.INVISIBLE);
            viewHolder.icon.setRotation(node.isExpand() ? 90f : 0f);
            viewHolder.imgLoadingIcon.setVisibility(View.GONE);
            viewHolder.label.setText(deptBean.mName);

            if (TextUtils.isEmpty(deptBean.postname)) {
                viewHolder.labelDes.setText("");
            } else {
                viewHolder.labelDes.setText(deptBean.postname);
            }
            // The select icon appears only on leader rows in selection mode; its state comes from
            // looking the leader up in the search layout's selection by equals.
            if (deptBean.isLeader && !isBrowse && !isFromCall) {
                ViewUtils.setVisible(viewHolder.selectIcon, true);
                List<Response073.UserInfo> selectList = mSearchLayout.getSeletedUserInfoList();
                if (selectList != null) {
                    Response073.UserInfo userInfo = new Response073.UserInfo(deptBean.mId, deptBean.mName, deptBean.email);
                    int userIndex = selectList.indexOf(userInfo);
                    viewHolder.setState(UnionMemberBaseActivity.isMemberClickedEnabled(userInfo.id), userIndex != -1 ? true : false);
                }
            } else {
                ViewUtils.setVisible(viewHolder.selectIcon, false);
            }

            // The first row, the root, never shows an arrow.
            if (position == 0) {
                viewHolder.icon.setVisibility(View.GONE);
            }
            // Rows at level 0 or 1 get a tinted background; deeper rows get white.
            if (node.getLevel() <= 1) {
                viewHolder.viewItem.setBackgroundColor(Color.parseColor("#f3f6fb"));
            } else {
                viewHolder.viewItem.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            // The listener is set on every bind so it captures this row's department rather than
            // the one a recycled row showed before.
            viewHolder.viewSearchByDept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSearchByDept(deptBean.mId, deptBean.mName, deptBean.totalCount, mSearchLayout.getSeletedUserInfoList());
                }
            });
            return convertView;
        }
    }


}
