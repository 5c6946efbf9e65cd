/*
 * Shows the company department tree so the user can browse contacts, call someone, or pick group
 * members, depending on the isBrowse and isFromCall extras. initData calls requestCurrentDeptInfo,
 * which fills dataList with a root department and its children and hands it to adapterTree.
 * Tapping a department with subdepartments loads them through requestChildDeptInfo, and the
 * higher-level button climbs one level through requestParentDeptInfo. Typing in the search layout
 * swaps the tree for a flat member list fed by refreshSearchResult. The selection lives in
 * mSelectedUsers and the search layout; it is refreshed from child screens in onActivityResult and
 * returned to the caller on back.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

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
import cn.com.peltevel.fiberhome.moudle.quanzi.create.AddQuanMemberBaseActivity;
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

public class QuanZiAddMemberActivity extends AddQuanMemberBaseActivity {
    /**
     * Flat node list given to adapterTree; each request callback clears and rebuilds it before
     * calling resetData, so it always mirrors what the tree shows after a load.
     */
    private final List<Response072.DeptNode> dataList = new ArrayList<>();
    /**
     * Stays null if the SimpleTreeAdapter constructor throws in initView, because that exception
     * is only logged.
     */
    private TreeListViewAdapter<Response072.DeptNode> adapterTree;
    /**
     * Adapter reused from QuanZiAddMemberByDeptActivity to show the flat search results held in
     * memberList.
     */
    private QuanZiAddMemberByDeptActivity.MemberAdapter adapterMember;
    private View emptyview;
    private ListView listMember;
    private ViewGroup memberListHeader;
    private ListView listTree;
    /**
     * Node currently at the top of the tree; the higher-level button reads its parent id, and
     * requestParentDeptInfo replaces it with the new root.
     */
    private Response072.DeptNode currentRootDept;
    private TextView higherLevel;
    /**
     * Browse mode: taps open contact details instead of selecting.
     */
    private boolean isBrowse = false;
    /**
     * Call mode: taps place a call instead of selecting; with isBrowse it hides the check marks
     * and right menu.
     */
    private boolean isFromCall = false;

    public static final String EXTRA_ISBROWSE = "isBrowse";
    public static final String EXTRA_SELECTED_USERS = "selectedUsers";
    /**
     * Request codes for the department member screen; onActivityResult treats both the same way.
     */
    public static final int SEARCH_BY_DEPT = 456;
    public static final int SEARCH_BY_NAME = 498;

    /**
     * Latest search text; refreshSearchResult shows the empty view only while it is non-empty.
     */
    private String searching = "";

    /**
     * Rows of the search list; selectLeader also adds and removes tapped leaders here.
     */
    private List<Response073.UserInfo> memberList = new ArrayList<>();

    /**
     * startActivityForResult never puts isBrowse or isFromCall, so a screen started this way reads
     * both as false and runs in selection mode.
     */
    public static void startActivityForResult(Activity context,
                                              int requestCode,
                                              int funcType,
                                              String currentGroupId,
                                              boolean isGroup,
                                              boolean isComfirm,
                                              int targetGroupType,
                                              ContactDataInfo userUserInfo,
                                              List<Response073.UserInfo> selectedUsers) {
        Intent intent = new Intent(context, QuanZiAddMemberActivity.class);
        intent.putExtra("funcType", funcType);
        intent.putExtra("groupId", currentGroupId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("isComfirm", isComfirm);
        intent.putExtra("targetGroupType", targetGroupType);
        intent.putExtra("otherUser", userUserInfo);
        Bundle bundle = new Bundle();
        // The cast needs a Serializable list; initView casts it back to ArrayList, so callers
        // should pass an ArrayList.
        bundle.putSerializable(EXTRA_SELECTED_USERS, (Serializable) selectedUsers);
        // The bundle is merged into the extras so getIntent().getExtras() in initView sees the
        // selected users beside the other keys.
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_quanzi_add_member;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView() {
        initDataFromIntent();

        addLeftReturnMenu();
        initRightMenu();
        initId();
        // A null extras bundle leaves both modes false and the preselected list empty.
        Bundle bundleAddMember = getIntent().getExtras();
        if (bundleAddMember != null) {
            isBrowse = bundleAddMember.getBoolean(EXTRA_ISBROWSE, false);
            isFromCall = bundleAddMember.getBoolean("isFromCall", false);
            List<Response073.UserInfo> tmpSelected = (ArrayList<Response073.UserInfo>) bundleAddMember.getSerializable(EXTRA_SELECTED_USERS);
            if (tmpSelected != null) {
                mSelectedUsers.addAll(tmpSelected);
            }
        }
        mSearchLayout = (QuanZiSearchLayout) findViewById(R.id.lay_quanzi_search);
        // The search layout and the right-menu count are seeded only when users arrived
        // preselected.
        if (mSelectedUsers.size() != 0) {
            mSearchLayout.setMember(mSelectedUsers);
            updateRightMenu(mSelectedUsers.size());
        }


        listTree = (ListView) findViewById(R.id.list_tree);
        // Added before setAdapter below, which older ListView versions require for header views.
        memberListHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.member_list_header, null);
        listTree.addHeaderView(memberListHeader);
        try {
            // dataList is still empty here, so the tree stays blank until requestCurrentDeptInfo
            // fills it; 2 is the default expand level handed to the tree library.
            adapterTree = new SimpleTreeAdapter(listTree, this, dataList, 2);
            adapterTree.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position, View view) {
                    LogUtil.e("node clicked!!!");
                    // The holder was stored as the row tag by getConvertView.
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    if (node.isLeaf()) {//去部门人员列表
                        Response072.DeptNode.DeptBean dp = (Response072.DeptNode.DeptBean) node.getObj();
                        // Leader rows stand for a person: browse opens details, call mode needs a
                        // registered id before dialing, and selection mode toggles the leader.
                        if (dp.isLeader) {
                            if (isBrowse) {
                                QuanZiInfoDetailActivity.into(QuanZiAddMemberActivity.this, dp.mId, dp.email, dp.mName);
                            } else if (isFromCall) {
                                if (TextUtils.isEmpty(dp.mId)) {
                                    ToastUtil.showShort("用户未注册，请先邀请注册");
                                } else {
                                    PhoneOutPageActivity.callOut(QuanZiAddMemberActivity.this, dp.mId, dp.txpic, dp.mName, "");
                                }
                            } else {
                                selectLeader(dp.mId, dp.mName, dp.email);
                            }
                        } else {
                            if (dp.haschild) {
                                // Beans with neither an id nor a parent id are skipped, so
                                // placeholder rows never start a request; otherwise the node is
                                // marked expanded before its children are fetched.
                                if (!TextUtils.isEmpty(dp.mId) || (!TextUtils.isEmpty(dp.parentId))) {
                                    node.setExpand(true);
                                    requestChildDeptInfo(node.getId(), dp, viewHolder.imgLoadingIcon);
                                }
                            } else {
                                // A department with no subdepartments opens its member list in a
                                // separate screen.
                                doSearchByDept(dp.mId, dp.mName, dp.totalCount, mSearchLayout.getSeletedUserInfoList());
                            }
                        }
                    } else {//如果节点是文件夹，旋转展开图标
                        // The running animator is kept in the icon tag and cancelled first, so
                        // quick repeated taps do not stack rotations.
                        ObjectAnimator animator = (ObjectAnimator) viewHolder.icon.getTag();
                        if (animator != null) {
                            animator.cancel();
                        }
                        // Rotates to 90 degrees when the node is expanded and back to 0 otherwise,
                        // matching the angle getConvertView sets from the same flag.
                        if (node.isExpand()) {
                            animator = ObjectAnimator.ofFloat(viewHolder.icon, "rotation", 0.0f, 90.0f);
                        } else {
                            animator = ObjectAnimator.ofFloat(viewHolder.icon, "rotation", 90.0f, 0.0f);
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
        listMember.setAdapter(adapterMember = new QuanZiAddMemberByDeptActivity.MemberAdapter());
        // Check marks are shown only in selection mode, since browse and call taps select nothing.
        adapterMember.setCheckedStateVisible(!isFromCall && !isBrowse);
        listMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // listMember has no header, so position indexes memberList directly, the same list
                // refreshSearchResult hands to the adapter.
                Response073.UserInfo userInfo = memberList.get(position);
                if (isBrowse) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", userInfo.id);
                    bundle.putString("name", userInfo.name);
                    bundle.putString("email", userInfo.email);

                    IntentUtil.goToActivity(QuanZiAddMemberActivity.this, QuanZiInfoDetailActivity.class, bundle);
                } else if (isFromCall) {
                    PhoneOutPageActivity.callOut(QuanZiAddMemberActivity.this, userInfo.id, userInfo.txpic, userInfo.name, "");
                } else {
                    // Toggles in place and redraws only the tapped row through its holder, then
                    // records the change and redraws the tree so leader check marks match.
                    userInfo.select = !userInfo.select;
                    QuanZiAddMemberByDeptActivity.MemberAdapter.ViewHolder viewHolder = (QuanZiAddMemberByDeptActivity.MemberAdapter.ViewHolder) view.getTag();
                    viewHolder.setState(isMemberClickedEnabled(userInfo.id), userInfo.select);
                    updateSelectedMembers(userInfo, userInfo.select);
                    updateDeptTreeSelection();
                }
            }
        });

        higherLevel = (TextView) findViewById(R.id.higher_level);
        higherLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until the first successful department response, so taps before then do
                // nothing.
                if (currentRootDept != null) {
                    requestParentDeptInfo(currentRootDept.obj);
                }
            }
        });
        // Browse and call modes drop the selection menu and use a contacts title.
        if (isBrowse || isFromCall) {
            titleView.removeAllRightMenu(false);
            titleView.setTitle("企业通讯录");
        }

    }

    private void initId() {
        emptyview = $(R.id.emptyview);
        // Hidden until a search finishes with no rows.
        emptyview.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Returns the selection under "selectedList", the same key onActivityResult reads from
        // child screens; setResult must come before super.onBackPressed finishes the activity.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedList", (Serializable) mSelectedUsers);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Toggles a leader picked from the tree. Membership is tested with contains, so it depends on
     * UserInfo.equals. Example: first tap finds no match, so the user is added with select set and
     * appended to memberList; a second tap finds it and removes it. Nothing happens when the
     * member is not clickable or the layout's list is null; the final refresh flips the row's
     * check icon via getConvertView.
     */
    private void selectLeader(String userId, String name, String email) {
        if (isMemberClickedEnabled(userId)) {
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
                adapterTree.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initData() {
        // The first load carries only the user id, without a department.
        requestCurrentDeptInfo();
    }

    /**
     * The higher-level button is visible only when the response names a parent department.
     */
    private void setParentBtn(boolean visible) {
        if (visible) {
            ViewUtils.setVisible(higherLevel, true);
        } else {
            ViewUtils.setVisible(higherLevel, false);
        }
    }

    private void updateDeptTreeSelection() {
        // Guards against the null adapter left by a failed construction.
        if (null != adapterTree)
            adapterTree.notifyDataSetChanged();
    }

    /**
     * Inner class, so rows read the activity's mode flags and mSearchLayout when binding.
     */
    public class SimpleTreeAdapter extends TreeListViewAdapter<Response072.DeptNode> {

        @Override
        public List<Response072.DeptNode> convertDataToBeanList() {
            List<Response072.DeptNode> deptNodeList = null;
            if (null == mAllNodes) {
                return deptNodeList;
            }
            deptNodeList = new ArrayList<>();
            for (Node node : mAllNodes) {
                Response072.DeptNode d = new Response072.DeptNode();
                d._id = node.getId();
                d.isExpand = node.isExpand();
                d.parentId = node.getpId();
                d.obj = (Response072.DeptNode.DeptBean) node.getObj();
                deptNodeList.add(d);
            }
            return deptNodeList;
        }

        public SimpleTreeAdapter(ListView mTree, Context context, List<Response072.DeptNode> datas, int defaultExpandLevel)
                throws IllegalArgumentException, IllegalAccessException {
            super(mTree, context, datas, defaultExpandLevel);
        }

        @Override
        public View getConvertView(Node node, final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches views only for new rows; recycled rows reuse the holder stored
            // in the tag.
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
            // Beans with empty id, parent id and name are drawn one pixel high so they take almost
            // no space; params are set on every bind because recycled rows keep the previous ones.
            if (TextUtils.isEmpty(deptBean.mId) && TextUtils.isEmpty(deptBean.parentId) && TextUtils.isEmpty(deptBean.mName)) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
                viewHolder.viewItem.setLayoutParams(params);
            } else {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                viewHolder.viewItem.setLayoutParams(params);
            }
            // INVISIBLE rather than GONE keeps labels aligned on rows without an arrow, and the
            // angle is reset from node state so recycled rows do not keep another row's rotation.
            viewHolder.icon.setVisibility(deptBean.haschild ? View.VISIBLE : View.INVISIBLE);
            viewHolder.icon.setRotation(node.isExpand() ? 90.0f : 0.0f);
            // Clears any loading spinner a recycled row may still show from an earlier child
            // request.
            viewHolder.imgLoadingIcon.setVisibility(View.GONE);
            viewHolder.label.setText(deptBean.mName);
            // Only leaders in selection mode get a check icon; it is checked when indexOf finds a
            // matching user in the layout's selected list and enabled per isMemberClickedEnabled.
            if (deptBean.isLeader && !isBrowse && !isFromCall) {
                ViewUtils.setVisible(viewHolder.selectIcon, true);
                List<Response073.UserInfo> selectList = mSearchLayout.getSeletedUserInfoList();
                if (selectList != null) {
                    Response073.UserInfo userInfo = new Response073.UserInfo(deptBean.mId, deptBean.mName, deptBean.email);
                    int userIndex = selectList.indexOf(userInfo);
                    viewHolder.setState(isMemberClickedEnabled(userInfo.id), userIndex == -1 ? false : true);
                }
            } else {
                ViewUtils.setVisible(viewHolder.selectIcon, false);
            }

            // Position 0 is the root department, which each request places first in dataList.
            if (position == 0) {//首行不显示展开图标；
                viewHolder.icon.setVisibility(View.GONE);
            }
            // Rows deeper than level 1 get a different background from top-level rows.
            if (node.getLevel() > 1) {
                viewHolder.viewItem.setBackgroundColor(Color.parseColor("#f3f6fb"));
            } else {
                viewHolder.viewItem.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            // Re-created on each bind so the listener captures this row's bean, not one from an
            // earlier use of the view.
            viewHolder.viewSearchByDept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSearchByDept(deptBean.mId, deptBean.mName, deptBean.totalCount, mSearchLayout.getSeletedUserInfoList());
                }
            });

            return convertView;
        }

    }

    /**
     * Loads the user's starting department. With code 0 it builds an expanded root with parentId 0
     * from resultMap, adds each objList entry as a collapsed child under the root's id, and resets
     * the tree; any other code shows the server message. A null result or resultMap changes
     * nothing.
     */
    private void requestCurrentDeptInfo() {
        Request072 req = new Request072();
        req.userId = MyApplication.getApplication().getUserId_2();
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(QuanZiAddMemberActivity.this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack<Response072>() {

            @Override
            public void onSuccess(Response072 result) {
                // The dialog is dismissed here and again in onFinish, so it closes on every path.
                dismissLoadingDialog();

                if (null != result && null != result.resultMap) {
                    if (result.code == 0) {
                        setParentBtn(!TextUtils.isEmpty(result.resultMap.parent));
                        Response072.DeptNode parentNode = Response072.DeptNode.rootInstance(new Response072.ObjList(result.resultMap.total, result.resultMap.id, result.resultMap.name, true, result.resultMap.isdepleader,
                                result.resultMap.parent, result.resultMap.txpic, result.resultMap.email));
                        parentNode.parentId = 0;
                        parentNode.isExpand = true;
                        dataList.clear();
                        dataList.add(parentNode);
                        currentRootDept = parentNode;

                        List<Response072.ObjList> respList = result.resultMap.objList;
                        if (respList != null) {
                            for (int i = 0; i < respList.size(); ++i) {
                                Response072.DeptNode childDept = Response072.DeptNode.convertInstance(parentNode._id, respList.get(i));
                                childDept.isExpand = false;
                                dataList.add(childDept);
                            }
                        }
                        try {
                            // A reset failure is only logged; notifyDataSetChanged still runs.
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

    /**
     * Climbs one level using the current root's parent id. The parent's child entry whose id
     * matches the current root reuses that existing node, collapsed and re-parented under the new
     * root, instead of making a new one. Example: root A under parent P with children A and B
     * gives the list P, A, B. Only the root node is carried over; children loaded below A are not
     * added to dataList.
     */
    private void requestParentDeptInfo(Response072.DeptNode.DeptBean deptBean) {
        final Request072 req = new Request072();
        req.department = deptBean.parentId;
        req.userId = MyApplication.getApplication().getUserId_2();
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(QuanZiAddMemberActivity.this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack<Response072>() {

            @Override
            public void onSuccess(Response072 result) {
                dismissLoadingDialog();
                if (null != result && null != result.resultMap) {
                    if (result.code == 0) {
                        dataList.clear();
                        setParentBtn(!TextUtils.isEmpty(result.resultMap.parent));
                        Response072.DeptNode parentNode = Response072.DeptNode.rootInstance(new Response072.ObjList(result.resultMap.total, result.resultMap.id, result.resultMap.name, true, result.resultMap.isdepleader,
                                result.resultMap.parent, result.resultMap.txpic, result.resultMap.email));
                        parentNode.parentId = 0;
                        parentNode.isExpand = true;
                        dataList.add(parentNode);

                        List<Response072.ObjList> respList = result.resultMap.objList;
                        if (respList != null) {
                            for (int i = 0; i < respList.size(); ++i) {
                                if (respList.get(i).id.equals(currentRootDept.obj.mId)) {//与当前根部门ID相同时的条目，替换掉此节点；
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

                        // Updated only after the loop, which still compares against the old root.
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

    /**
     * Loads one department's children into the existing tree, showing the row's spinner instead of
     * the loading dialog. On success dataList is rebuilt from the adapter's current nodes and the
     * fetched children are appended with nodeId as parent, so earlier branches and expansion are
     * kept. A non-zero code shows the server message and leaves the tree as it was.
     */
    private void requestChildDeptInfo(final int nodeId, final Response072.DeptNode.DeptBean deptBean, final ImageView imgLoadingIcon) {
        Request072 req = new Request072();
        req.department = deptBean.mId;
        req.userId = MyApplication.getApplication().getUserId_2();
        ViewUtils.setVisible(imgLoadingIcon, true);
        YQNetWork yqNetWork = new YQNetWork(QuanZiAddMemberActivity.this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack<Response072>() {

            @Override
            public void onSuccess(Response072 result) {
                ViewUtils.setVisible(imgLoadingIcon, false);
                if (result != null && result.resultMap != null) {
                    if (result.code == 0) {
                        dataList.clear();
                        dataList.addAll(adapterTree.convertDataToBeanList());
                        List<Response072.ObjList> respList = result.resultMap.objList;
                        if (respList != null) {
                            for (int i = 0; i < respList.size(); ++i) {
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

    /**
     * Row views cached once per inflated row in getConvertView and read back through the row tag
     * by the tree click listener.
     */
    public final class ViewHolder {
        View viewItem;
        ImageView icon;
        TextView label;
        TextView txCount;
        View viewSearchByDept;
        ImageView selectIcon;
        ImageView imgLoadingIcon;

        /**
         * enabled reflects whether the member may be tapped, selected whether they are currently
         * chosen.
         */
        public void setState(boolean enabled, boolean selected) {
            selectIcon.setEnabled(enabled);
            selectIcon.setSelected(selected);
        }

    }

    @Override
    public void onViewCallback(int action, Object... args) {
        // The base class handles the action first; this class then updates its own lists.
        super.onViewCallback(action, args);
        switch (action) {
            case LAY_QUANZI_MEMBER_SEARCH_CHANGED: {
                searching = (String) args[0];
                // Empty text returns to the tree, clears results and the query queue, and cancels
                // any pending search.
                if (TextUtils.isEmpty(searching)) {
                    searchStrList.clear();
                    listTree.setVisibility(View.VISIBLE);
                    listMember.setVisibility(View.GONE);
                    memberList.clear();
                    adapterMember.setDataList(null);
                    emptyview.setVisibility(View.GONE);
                    cancelLastRequest();
                } else {
                    listTree.setVisibility(View.GONE);
                    listMember.setVisibility(View.VISIBLE);
                    // Texts are queued and only the first starts a search; later ones cancel the
                    // running request. Example: typing "a", "ab", "abc" quickly searches "a" and
                    // cancels twice; refreshSearchResult then sees three entries, keeps "abc" and
                    // searches it.
                    searchStrList.add(searching);
                    if (searchStrList.size() == 1) {
                        startSearch(searching);
                    } else {
                        cancelLastRequest();
                    }
                }
                break;
            }
            case LAY_QUANZI_MEMBER_ADD_CANCEL: {
                // A user removed in the search layout is deselected, its search row's flag cleared
                // when indexOf finds it, and the tree redrawn so a leader's check icon clears too.
                Response073.UserInfo deleteUser = (Response073.UserInfo) args[0];
                updateSelectedMembers(deleteUser, false);


                int index = memberList.indexOf(deleteUser);
                if (index >= 0) {
                    memberList.get(index).select = false;
                    adapterMember.setDataList(memberList);
                }
                updateDeptTreeSelection();
                break;
            }
        }
    }

    /**
     * Opens a department's member list, passing the mode flags, the group context fields and the
     * whole current selection; the result returns under SEARCH_BY_DEPT.
     */
    public void doSearchByDept(String deptId, String deptName, String deptMemberCount, List<Response073.UserInfo> selected) {
        QuanZiAddMemberByDeptActivity.startActivityForResult(QuanZiAddMemberActivity.this, SEARCH_BY_DEPT, deptId, deptName, deptMemberCount,
                isBrowse, isFromCall, functionType, groupId, isGroup, isComfirm, targetGroupType, otherUserInfo, mSelectedUsers);
    }

    /**
     * Acts only after the company query has finished. One queued text means the result is current:
     * rows matching a selected user by equals are marked, then copied into memberList. More than
     * one means the result is stale: the queue shrinks to its last text and that search starts,
     * leaving memberList unchanged. The empty view then follows memberList while text remains.
     */
    @Override
    protected void refreshSearchResult() {
        if (companyQueryFinished) {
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
            } else if (searchStrList.size() > 1) {
                String lastStr = searchStrList.get(searchStrList.size() - 1);
                searchStrList.clear();
                searchStrList.add(lastStr);
                startSearch(lastStr);
            }
            if (!TextUtils.isEmpty(searching)) {
                if (memberList.size() == 0) {
                    emptyview.setVisibility(View.VISIBLE);
                } else {
                    emptyview.setVisibility(View.GONE);
                }
            }
        }
    }

    private void startSearch(String searching) {
        // Cleared before each request so refreshSearchResult ignores results until the query
        // completes again.
        companyQueryFinished = false;
        requestSearchFromCompanyContact(searching);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both child screens return the full selection under "selectedList", which replaces
        // mSelectedUsers; a null intent or list leaves the selection as it was.
        switch (requestCode) {
            case SEARCH_BY_DEPT:
            case SEARCH_BY_NAME:
                if ((data != null)) {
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

}
