/*
 * Shows the members of one department fetched from the server. Depending on two flags, tapping a
 * member opens its detail page, places a call, or toggles the member in the selection
 * mSelectedUsers, which is kept by the parent class. The static starter puts group-related extras
 * at the top level of the intent and the department and selection data in a "quanzi" bundle.
 * initView builds the views and the adapter; initData reads that bundle, restores the selection
 * and starts the department request. Search text arrives through onViewCallback,
 * requestSearchFromCompanyContact starts a company-wide query, and refreshSearchResult shows its
 * results. Going back returns the selection as "selectedList".
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request073;
import cn.com.peltevel.fiberhome.http.response.Response073;
import cn.com.peltevel.fiberhome.http.response.Response073.UserInfo;
import cn.com.peltevel.fiberhome.im.bean.GroupOption;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiSearchLayout;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ContactDataInfo;
import cn.com.peltevel.fiberhome.moudle.workphone.PhoneOutPageActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加群成员（按部门）
 */
public class GroupAddMemberByDeptActivity extends AddGroupMemberBaseActivity {

    /**
     * When true, tapping a member opens its detail page. This check comes before isFromCall, so it
     * wins when both flags are set.
     */
    private boolean isBrowse;
    /**
     * When true and not browsing, tapping a member calls them. With both flags off the screen is
     * in selection mode, and only then are the check icons shown (see initData).
     */
    private boolean isFromCall;

    private String deptId;

    /**
     * deptId is compared with this id when the header is tapped after a successful load.
     */
    private static final String deptFhkj = "02000000";

    private View layTopDept;
    private TextView txTopDeptName;
    private TextView txTopDeptMemberCount;
    private ListView listMember;

    /**
     * This icon is visible while a department request is in flight, and the header tap uses its
     * visibility to avoid sending a second request.
     */
    private ImageView imgLoadingIcon;

    /**
     * Counts selected members in the shown list and is recounted on every load or filter. After a
     * toggle, however, it is set to mSelectedUsers.size(), which counts selections from every
     * list, not just this department.
     */
    private int selectedCount;

    /**
     * Set only when a response with code 0 and a non-null member list arrives, and never reset in
     * this class. Until then, a header tap on an empty list retries the request.
     */
    private boolean requestSuccess;

    /**
     * 原始数据列表
     */
    private final List<UserInfo> originalList = new ArrayList<UserInfo>();
    /**
     * 列表显示数据列表
     */
    private final List<UserInfo> memberList = new ArrayList<UserInfo>();

    public MemberAdapter adapterMember;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_quanzi_add_member_by_dept;
    }

    /**
     * Builds the launch intent. The selection is cast to Serializable, and initData later casts it
     * back to ArrayList, so callers should pass an ArrayList or null. The "isComfirm" key carries
     * isCreateGroup.
     */
    public static void startActivityForResult(Activity context, int requesCode, String deptId, String deptName,
        String deptMemberCount, boolean isBrowse, boolean isFromCall, int funcType, String groupId, boolean isGroup,
        boolean isCreateGroup, int targetGroupType, GroupOption option, ContactDataInfo otherUser,
        List<UserInfo> selectedUsers) {
        Intent intent = new Intent(context, GroupAddMemberByDeptActivity.class);
        intent.putExtra("funcType", funcType);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("isComfirm", isCreateGroup);
        intent.putExtra("targetGroupType", targetGroupType);
        intent.putExtra("otherUser", otherUser);
        intent.putExtra("option", option);

        Bundle bundle = new Bundle();
        bundle.putString("deptId", deptId);
        bundle.putString("deptName", deptName);
        bundle.putString("deptMemberCount", deptMemberCount);
        bundle.putBoolean("isBrowse", isBrowse);
        bundle.putBoolean("isFromCall", isFromCall);
        bundle.putSerializable("selectedUsers", (Serializable)selectedUsers);
        intent.putExtra("quanzi", bundle);
        context.startActivityForResult(intent, requesCode);
    }

    @Override
    protected void initView() {
        this.initDataFromIntent();
        this.addLeftReturnMenu();
        this.initRightMenu();

        this.mSearchLayout = (QuanZiSearchLayout)this.findViewById(R.id.lay_quanzi_search);
        this.mSearchLayout.setSearchHint("输入全称，查找更精确");

        layTopDept = this.findViewById(R.id.lay_top_dept);
        txTopDeptName = (TextView)this.findViewById(R.id.tx_member_name);
        txTopDeptMemberCount = (TextView)this.findViewById(R.id.tx_member_count);
        layTopDept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries only while no load has succeeded and the list is empty. The search text
                // and focus are cleared first, so the reloaded department list is not shown under
                // old search input.
                if (!requestSuccess && memberList.size() == 0) {
                    if (imgLoadingIcon.getVisibility() == View.VISIBLE) {
                        // 正在请求
                        return;
                    }
                    mSearchLayout.clearSearchInputFocusAndContent();
                    requestMemberByDept(deptId);
                } else {
                    boolean isRootDept = deptFhkj.equals(deptId);
                    if (!isRootDept) {
                        boolean selectAll = selectedCount >= memberList.size();
                    }
                }
            }
        });

        listMember = (ListView)this.findViewById(R.id.list_member);
        listMember.setAdapter(adapterMember = new MemberAdapter());
        listMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index memberList because that same list object is what the adapter
                // holds after setDataList.
                UserInfo userInfo = memberList.get(position);
                if (isBrowse) {

                    Bundle bundle = new Bundle();
                    bundle.putString("id", userInfo.id);
                    bundle.putString("email", userInfo.email);
                    bundle.putString("name", userInfo.name);

                    IntentUtil.goToActivity(GroupAddMemberByDeptActivity.this, QuanZiInfoDetailActivity.class, bundle);

                } else if (isFromCall) {
                    // An empty id is treated as a contact who has not registered, so no call is
                    // placed.
                    if (TextUtils.isEmpty(userInfo.id)) {
                        ToastUtil.showShort("对方未注册，请先邀请注册");
                    } else {
                        PhoneOutPageActivity.callOut(GroupAddMemberByDeptActivity.this, userInfo.id, userInfo.txpic,
                            userInfo.name, "");
                    }

                } else {
                    // Flips the flag on the shared UserInfo object, which originalList also holds.
                    // The row's icon is updated through the holder stored in the view's tag, with
                    // no full list refresh. The shared selection is then updated and the count
                    // recomputed.
                    userInfo.select = !userInfo.select;
                    MemberAdapter.ViewHolder viewHolder = (MemberAdapter.ViewHolder)view.getTag();
                    viewHolder.setState(AddGroupMemberBaseActivity.isMemberClickedEnabled(userInfo.id),
                        userInfo.select);
                    updateSelectedMembers(userInfo, userInfo.select);
                    selectedCount = mSelectedUsers.size();
                }
            }
        });
        this.imgLoadingIcon = (ImageView)this.findViewById(R.id.img_loading_icon);
        // The loading icon's background must be an AnimationDrawable for this cast to work. It is
        // started here and stopped in onDestroy.
        AnimationDrawable animationDrawable = (AnimationDrawable)imgLoadingIcon.getBackground();
        // 开启帧动画
        animationDrawable.start();
    }

    @Override
    public void onBackPressed() {
        // setResult runs before super.onBackPressed finishes the screen, so the caller always
        // receives the current selection, even when the user simply backs out.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedList", (Serializable)mSelectedUsers);
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnimationDrawable animationDrawable = (AnimationDrawable)imgLoadingIcon.getBackground();
        // 停止帧动画
        animationDrawable.stop();
    }

    private void startSearch(String input) {
        // Resetting the flag makes refreshSearchResult do nothing until this new company query is
        // marked finished.
        companyQueryFinished = false;
        requestSearchFromCompanyContact(input);
    }

    @Override
    protected void initData() {

        // The bundle is read without a null check, so the screen must be started through the
        // static starter, which always adds "quanzi".
        Bundle bundle = this.getIntent().getBundleExtra("quanzi");
        isBrowse = bundle.getBoolean("isBrowse", false);
        isFromCall = bundle.getBoolean("isFromCall", false);
        // The caller may pass no selection, so the selection is only replaced when present.
        List<UserInfo> tmpSelected = (ArrayList<UserInfo>)bundle.getSerializable("selectedUsers");
        if (tmpSelected != null) {
            this.mSelectedUsers.clear();
            this.mSelectedUsers.addAll(tmpSelected);
        }
        if (isBrowse || isFromCall) {
            // 隐藏右侧菜单
            titleView.removeAllRightMenu(false);
        }
        // getView applies this flag only when it creates a row. It must therefore be set before
        // the first rows are made, which happens here, before any data is loaded.
        adapterMember.setCheckedStateVisible(!isBrowse && !isFromCall);
        // 设置搜索模块已选成员
        if (mSelectedUsers != null && mSelectedUsers.size() != 0) {
            mSearchLayout.setMember(mSelectedUsers);
            updateRightMenu(mSelectedUsers.size());
        }

        deptId = bundle.getString("deptId");
        requestMemberByDept(deptId);

        String deptName = bundle.getString("deptName");
        txTopDeptName.setText(deptName);
        titleView.setTitle(deptName);
        String deptMemberCount = bundle.getString("deptMemberCount");
        txTopDeptMemberCount.setText(deptMemberCount);
    }

    /**
     * Posts a Request073 for the department and shows the loading icon; the success callback hides
     * it again. For code 0 with a non-null member list, both lists are replaced and members
     * already selected in the search layout are marked. Any other code shows the server's message.
     * A null or unparseable result only hides the icon.
     */
    private void requestMemberByDept(String dept) {
        Request073 req = new Request073();
        req.department = dept;
        imgLoadingIcon.setVisibility(View.VISIBLE);
        MyHttpUtils.post(true, true, this, Servers.server_network, GsonUtils.toJson(req), new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                imgLoadingIcon.setVisibility(View.GONE);
                if (result != null) {
                    Response073 resp = GsonUtils.fromJson(result, Response073.class);
                    if (resp != null) {
                        if (resp.code == 0) {
                            if (resp.resultMap.objList != null) {
                                requestSuccess = true;
                                originalList.clear();
                                memberList.clear();

                                selectedCount = 0;
                                List<UserInfo> selectedList = mSearchLayout.getSeletedUserInfoList();
                                // For each selected user, the first equal entry in the response is
                                // marked and counted. For example, if 3 users are selected and 2
                                // of them belong to this department, selectedCount ends at 2.
                                for (UserInfo mySelected : selectedList) {
                                    for (UserInfo myQuery : resp.resultMap.objList) {
                                        if (myQuery.equals(mySelected)) {
                                            // 默认选择目前选择列表中存在的
                                            myQuery.select = true;
                                            selectedCount++;
                                            break;
                                        }
                                    }
                                }
                                // Both lists hold the same objects, so a select flag changed
                                // through memberList is also seen in originalList.
                                originalList.addAll(resp.resultMap.objList);
                                memberList.addAll(resp.resultMap.objList);
                                adapterMember.setDataList(memberList);
                            }
                        } else {
                            showToast(resp.message);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onViewCallback(int type, Object... args) {
        super.onViewCallback(type, args);
        switch (type) {
            // Non-empty text is queued. Only the first queued string starts a search; later ones
            // call cancelLastRequest and wait. For example, typing "a", "ab", "abc" quickly starts
            // a search for "a" and queues the other two, and refreshSearchResult later searches
            // for "abc".
            case LAY_QUANZI_MEMBER_SEARCH_CHANGED: {// 编辑支持联系人查询
                String input = (String)args[0];
                if (!TextUtils.isEmpty(input)) {
                    searchStrList.add(input);
                    if (searchStrList.size() == 1) {
                        startSearch(input);
                    } else {
                        cancelLastRequest();
                    }
                } else {
                    // Clearing the search rebuilds the list from originalList. Every flag is first
                    // set false and then set again for users in the search layout's selection, so
                    // changes made while searching show up. With 5 department members, 2 of them
                    // selected, the list shows 5 rows and selectedCount is 2.
                    searchStrList.clear();

                    memberList.clear();
                    selectedCount = 0;
                    List<UserInfo> selectedList = mSearchLayout.getSeletedUserInfoList();
                    for (UserInfo myQuery : originalList) {
                        // 默认不选择
                        myQuery.select = false;
                        for (UserInfo mySelected : selectedList) {
                            if (myQuery.equals(mySelected)) {
                                // 默认选择目前选择列表中存在的
                                myQuery.select = true;
                                selectedCount++;
                                break;
                            }
                        }
                    }

                    memberList.addAll(originalList);
                    adapterMember.setDataList(memberList);
                }
            }
                break;
            case LAY_QUANZI_MEMBER_ADD_CANCEL: {// 搜索移除联系人操作
                // The user was removed in the search layout. The shared selection is always
                // updated, while the shown row and the count change only when that user is in the
                // current list, matched through indexOf and equals.
                UserInfo deleteUser = (UserInfo)args[0];
                updateSelectedMembers(deleteUser, false);

                int index = memberList.indexOf(deleteUser);
                if (index >= 0) {
                    memberList.get(index).select = false;
                    selectedCount--;
                    adapterMember.setDataList(memberList);
                }
            }
                break;
        }
    }

    @Override
    protected void refreshSearchResult() {
        if (companyQueryFinished) {
            if (searchStrList.size() == 1) {
                searchStrList.clear();
                memberList.clear();
                selectedCount = 0;
                for (UserInfo mySelected : mSelectedUsers) {
                    for (UserInfo myQuery : mSearchedCompanyList) {
                        if (myQuery.equals(mySelected)) {
                            // 默认选择目前选择列表中存在的
                            myQuery.select = true;
                            selectedCount++;
                            break;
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
        }
    }

    /**
     * Rows are inflated once and reused, with their holder kept in the view's tag. Rows with a
     * department line get a taller minimum height than rows without one.
     */
    static class MemberAdapter extends BaseAdapter {

        private boolean mCheckVisible = true;

        private List<UserInfo> mDatas;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView =
                    LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.list_content_quanzi_member_add_detail, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);

                viewHolder.imgState = (ImageView)convertView.findViewById(R.id.img_state);
                viewHolder.txMemberName = (TextView)convertView.findViewById(R.id.tx_member_name);
                viewHolder.txMemberDept = (TextView)convertView.findViewById(R.id.tx_member_dept);
                viewHolder.viewContent = convertView.findViewById(R.id.view_content);
                if (!mCheckVisible) {
                    viewHolder.imgState.setVisibility(View.GONE);
                }

            } else {
                viewHolder = (ViewHolder)convertView.getTag();

            }

            UserInfo userInfo = mDatas.get(position);
            viewHolder.setState(AddGroupMemberBaseActivity.isMemberClickedEnabled(userInfo.id), userInfo.select);
            viewHolder.txMemberName.setText(userInfo.name);
            if (userInfo.department != null) {
                viewHolder.txMemberDept.setText(userInfo.department);
                viewHolder.txMemberDept.setVisibility(View.VISIBLE);
                viewHolder.viewContent.setMinimumHeight(dip67);
            } else {
                viewHolder.txMemberDept.setVisibility(View.GONE);
                viewHolder.viewContent.setMinimumHeight(dip44);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public UserInfo getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public int getCount() {
            // Returns 0 until setDataList has been called, so an empty ListView is safe before the
            // first load.
            return mDatas != null ? mDatas.size() : 0;
        }

        /**
         * A row is disabled when isMemberClickedEnabled rejects its id, and ListView then sends no
         * item click for it. A null entry stays enabled.
         */
        @Override
        public boolean isEnabled(int position) {
            UserInfo user = getItem(position);
            return user!=null? AddGroupMemberBaseActivity.isMemberClickedEnabled(user.id) : true;
        }

        /**
         * Minimum row heights for rows with and without a department line, computed once when the
         * adapter is created.
         */
        private int dip67 = BaseUtils.dip(67);

        private int dip44 = BaseUtils.dip(44);

        /**
         * Keeps the caller's list object rather than a copy. Because the activity passes
         * memberList itself, each later clear or addAll on it must be followed by this call or
         * another notifyDataSetChanged.
         */
        public void setDataList(List<UserInfo> list) {
            mDatas = list;
            notifyDataSetChanged();
        }

        public void setCheckedStateVisible(boolean visible) {
            mCheckVisible = visible;
        }

        public class ViewHolder {

            View viewContent;

            ImageView imgState;
            TextView txMemberName;
            TextView txMemberDept;

            /**
             * enable reflects whether the member may be tapped and select reflects their flag;
             * both are set on the state icon.
             */
            public void setState(boolean enable, boolean select) {
                imgState.setEnabled(enable);
                imgState.setSelected(select);
            }
        }

    }

}
