/*
 * Shows the members of one department, loaded by a single network request, and lets the user open
 * a member's details, call a member, or pick members for a group, depending on how the screen was
 * opened. initView builds the views and listeners, and initData then reads the "quanzi" bundle and
 * sends the request; initData uses adapterMember and mSearchLayout, so initView must run first. A
 * successful response fills originalList, the whole department, and memberList, the rows on
 * screen, and marks members who are already picked. Typing a search puts company search results
 * into memberList, and clearing the text puts originalList back. Picks are kept in the inherited
 * mSelectedUsers and returned as "selectedList" when the user goes back.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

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
import cn.com.peltevel.fiberhome.moudle.quanzi.create.AddQuanMemberBaseActivity;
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
 * 从部门加人<br>
 */
public class QuanZiAddMemberByDeptActivity extends AddQuanMemberBaseActivity {

    /**
     * 公司根目录
     */
    private static final String deptFhkj = "02000000";

    /**
     * 部门成员
     */
    private final List<UserInfo> memberList = new ArrayList<>();

    /**
     * The unfiltered department members from the last successful request, kept so the department
     * list can be restored after a search is cleared; it holds the same UserInfo objects as
     * memberList.
     */
    private final List<UserInfo> originalList = new ArrayList<>();

    /**
     * Kept so that tapping the department header can send the request again after a load that got
     * no members.
     */
    private String deptId;

    /**
     * 单击部门用户列表:
     * 浏览方式 打开成员详情
     * 呼出方式 直接呼叫
     * 其他方式 选择用户
     */
    private boolean isBrowse;

    /**
     * 仅呼出
     */
    private boolean isFromCall;

    /**
     * 成员列表
     */
    private ListView listMember;

    /**
     * 成员列表适配器
     */
    public MemberAdapter adapterMember;

    /**
     * 当前部门
     */
    private View layTopDept;

    /**
     * 部门名称
     */
    private TextView txTopDeptName;

    /**
     * 部门成员数
     */
    private TextView txTopDeptMemberCount;

    /**
     * 选中成员数
     */
    private int selectedCount;

    /**
     * Set to true only when a response arrives with code 0 and a non-null member list, and never
     * set back to false.
     */
    private boolean requestSuccess;

    /**
     * 加载loading
     */
    private ImageView imgLoadingIcon;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_quanzi_add_member_by_dept;
    }

    /**
     * startActivityForResult
     * 通过此方法进入 按部门添加成员界面
     *
     * @param activity          引用
     * @param requestCode       请求码
     * @param deptId            部门id
     * @param deptName          部门名称
     * @param deptMemberCount   部门成员数
     * @param isBrowse          是否浏览方式
     * @param isFromCall        是否呼出方式
     * @param funcType          功能方式
     * @param currentGroupId    群组id
     * @param isGroup           是否群组
     * @param isComfirm         是否点击确认键
     * @param targetGroupType   目标群组类型
     * @param userUserInfo      其他用户信息
     * @param selectedUsers     已选中的用户
     */
    public static void startActivityForResult(Activity activity, int requestCode, String deptId, String deptName, String deptMemberCount, boolean isBrowse, boolean isFromCall,
                                              int funcType, String currentGroupId, boolean isGroup, boolean isComfirm, int targetGroupType, ContactDataInfo userUserInfo, List<Response073.UserInfo> selectedUsers) {
        // Group-related values go straight into the intent, while department values are nested in
        // the "quanzi" bundle that initData reads; selectedUsers must be a Serializable list such
        // as ArrayList, or the cast throws ClassCastException.
        Intent intent = new Intent(activity, QuanZiAddMemberByDeptActivity.class);
        intent.putExtra("funcType", funcType);
        intent.putExtra("groupId", currentGroupId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("isComfirm", isComfirm);
        intent.putExtra("targetGroupType", targetGroupType);
        intent.putExtra("otherUser", userUserInfo);
        Bundle bundle = new Bundle();
        bundle.putString("deptId", deptId);
        bundle.putString("deptName", deptName);
        bundle.putString("deptMemberCount", deptMemberCount);
        bundle.putBoolean("isBrowse", isBrowse);
        bundle.putBoolean("isFromCall", isFromCall);
        bundle.putSerializable("selectedUsers", (Serializable) selectedUsers);
        intent.putExtra("quanzi", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        // 获取数据
        initDataFromIntent();
        // 返回按钮
        addLeftReturnMenu();
        // 创建右侧菜单
        initRightMenu();
        // 初始搜索用户view框
        mSearchLayout = (QuanZiSearchLayout) findViewById(R.id.lay_quanzi_search);
        mSearchLayout.setSearchHint("输入全称，查找更精确");
        // 当前部门信息
        layTopDept = findViewById(R.id.lay_top_dept);
        txTopDeptName = (TextView) findViewById(R.id.tx_member_name);
        txTopDeptMemberCount = (TextView) findViewById(R.id.tx_member_count);
        layTopDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header only retries while nothing has loaded yet, and does nothing
                // while the loading icon is showing, so a request that is still running is not
                // sent twice.
                if (!requestSuccess && memberList.size() == 0) {
                    if (imgLoadingIcon.getVisibility() != View.VISIBLE) {
                        // 请求失败,清空搜索输入
                        mSearchLayout.clearSearchInputFocusAndContent();
                        requestMemberByDept(deptId);
                    }
                    return;
                }
                boolean isRootDept = deptFhkj.equals(deptId);
                if (!isRootDept) {
                    boolean selectedAll;
                    if (selectedCount >= memberList.size()) {
                        selectedAll = true;
                    } else {
                        selectedAll = false;
                    }
                }
            }
        });
        // 部门成员
        listMember = (ListView) findViewById(R.id.list_member);
        listMember.setAdapter(adapterMember = new MemberAdapter());
        listMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes memberList directly, because the adapter holds that same
                // list through setDataList.
                UserInfo userInfo = memberList.get(position);
                // The modes are checked in order: browse opens details, call mode dials, and only
                // otherwise does a tap toggle the selection.
                if (isBrowse) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", userInfo.id);
                    bundle.putString("email", userInfo.email);
                    bundle.putString("name", userInfo.name);
                    IntentUtil.goToActivity(QuanZiAddMemberByDeptActivity.this, QuanZiInfoDetailActivity.class, bundle);
                    return;
                }
                if (isFromCall) {
                    // A member with an empty id cannot be called, so a toast is shown instead.
                    if (TextUtils.isEmpty(userInfo.id)) {
                        ToastUtil.showShort("对方未注册，请先邀请注册");
                    } else {
                        PhoneOutPageActivity.callOut(QuanZiAddMemberByDeptActivity.this, userInfo.id, userInfo.txpic, userInfo.name, "");
                    }
                    return;
                }

                // The flag is toggled on the shared UserInfo object, so originalList sees the
                // change too.
                userInfo.select = !userInfo.select;

                // Only the tapped row's holder is updated here, not the whole list.
                MemberAdapter.ViewHolder viewHolder = (MemberAdapter.ViewHolder) view.getTag();
                viewHolder.setState(isMemberClickedEnabled(userInfo.id), userInfo.select);
                updateSelectedMembers(userInfo, userInfo.select);
                // The count is re-read from mSelectedUsers rather than adjusted by one, so it
                // stays equal to the number of picks.
                selectedCount = mSelectedUsers.size();
            }
        });

        // 请求时转圈圈
        imgLoadingIcon = (ImageView) findViewById(R.id.img_loading_icon);
        // The animation is started once here and runs for the whole screen; requestMemberByDept
        // only shows or hides the icon.
        AnimationDrawable animationDrawable = ((AnimationDrawable) imgLoadingIcon.getBackground());
        animationDrawable.start();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Going back always returns RESULT_OK with the current picks, so the caller gets every
        // change made here.
        bundle.putSerializable("selectedList", (Serializable) mSelectedUsers);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnimationDrawable animationDrawable = ((AnimationDrawable) imgLoadingIcon.getBackground());
        animationDrawable.stop();
    }

    private void startSearch(String searching) {
        // Clearing this flag marks a company query as running; refreshSearchResult and clearing
        // the search text both check it.
        companyQueryFinished = false;
        requestSearchFromCompanyContact(searching);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // 读取传入参数
        Bundle bundle = getIntent().getBundleExtra("quanzi");
        isBrowse = bundle.getBoolean("isBrowse", false);
        isFromCall = bundle.getBoolean("isFromCall", false);
        //已选中的用户
        List<UserInfo> tmpSelected = (ArrayList<UserInfo>) bundle.getSerializable("selectedUsers");
        if (tmpSelected != null) {
            mSelectedUsers.addAll(tmpSelected);
        }
        // Browse and call modes pick no one, so the right-hand menu is removed.
        if (isBrowse || isFromCall) {
            titleView.removeAllRightMenu(false);
        }
        // This has to be set before any row is inflated, because getView reads the flag only when
        // it creates a new row.
        adapterMember.setCheckedStateVisible(!isBrowse && !isFromCall);
        if (mSelectedUsers != null && mSelectedUsers.size() != 0) {
            mSearchLayout.setMember(mSelectedUsers);
            updateRightMenu(mSelectedUsers.size());
        }

        // 根据参数 加载数据
        deptId = bundle.getString("deptId");
        requestMemberByDept(deptId);
        // 设置部门名称
        String deptName = bundle.getString("deptName");
        txTopDeptName.setText(deptName);
        titleView.setTitle(deptName);
        // 设置部门成员数量
        String deptMemberCount = bundle.getString("deptMemberCount");
        txTopDeptMemberCount.setText(deptMemberCount);
    }

    /**
     * 部门成员列表
     */
    private void requestMemberByDept(String dept) {
        Request073 req = new Request073();
        req.department = dept;
        imgLoadingIcon.setVisibility(View.VISIBLE);

        MyHttpUtils.post(true, true, QuanZiAddMemberByDeptActivity.this, Servers.server_network, GsonUtils.toJson(req), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                imgLoadingIcon.setVisibility(View.GONE);

                if (null != result) {
                    Response073 resp = GsonUtils.fromJson(result, Response073.class);
                    if (resp != null) {
                        if (resp.code == 0) {
                            if (resp.resultMap.objList != null) {
                                requestSuccess = true;
                                originalList.clear();
                                memberList.clear();
                                selectedCount = 0;
                                // 已选中的用户在新列表中保持选中状态
                                List<UserInfo> selectedList = mSearchLayout.getSeletedUserInfoList();
                                for (UserInfo mySelected : selectedList) {
                                    for (UserInfo myQuery : resp.resultMap.objList) {
                                        if (myQuery.equals(mySelected)) {
                                            myQuery.select = true;
                                            selectedCount++;
                                            break;
                                        }
                                    }
                                }
                                // Both lists get the same objects, so a selection change made
                                // through one list shows in the other.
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

    /**
     * 成员数据回调
     */
    @Override
    public void onViewCallback(int action, Object... args) {
        // The base class handles the callback first; this method then updates the list shown here.
        super.onViewCallback(action, args);
        switch (action) {
            case LAY_QUANZI_MEMBER_SEARCH_CHANGED: {
                // 搜索内容变化
                String searching = (String) args[0];
                // Each change of the text is queued. Only the first one starts a query, and later
                // ones cancel the running request and wait for refreshSearchResult. For example,
                // typing "a" then "ab" leaves ["a", "ab"], and only "ab" is searched next.
                if (!TextUtils.isEmpty(searching)) {
                    searchStrList.add(searching);
                    if (searchStrList.size() == 1) {
                        startSearch(searching);
                    } else {
                        // 取消上一次请求
                        cancelLastRequest();
                    }
                } else {
                    // 清空搜索内容时恢复部门成员列表
                    searchStrList.clear();
                    // While a search is running an empty entry is kept in its place, so its
                    // result is not applied.
                    if (!companyQueryFinished) {
                        searchStrList.add(searching);
                    }
                    memberList.clear();
                    selectedCount = 0;
                    List<UserInfo> selectedList = mSearchLayout.getSeletedUserInfoList();
                    // Every flag is reset and then set again from the current picks, so a member
                    // who was unpicked during the search shows as unchecked again.
                    for (UserInfo myQuery : originalList) {
                        myQuery.select = false;
                        for (UserInfo mySelected : selectedList) {
                            if (myQuery.equals(mySelected)) {
                                myQuery.select = true;
                                selectedCount++;
                                break;
                            }
                        }
                    }
                    memberList.addAll(originalList);
                    adapterMember.setDataList(memberList);
                }
                break;
            }
            case LAY_QUANZI_MEMBER_ADD_CANCEL: {
                // 删除已选成员
                UserInfo deleteUser = (UserInfo) args[0];
                updateSelectedMembers(deleteUser, false);
                // indexOf matches with equals; selectedCount goes down only when the removed user
                // is in the list on screen.
                int index = memberList.indexOf(deleteUser);
                if (index >= 0) {
                    memberList.get(index).select = false;
                    selectedCount--;
                    adapterMember.setDataList(memberList);
                }
                break;
            }
        }
    }

    @Override
    protected void refreshSearchResult() {
        if (companyQueryFinished) {
            // When a query finishes and only its own text is queued, its results are shown; if
            // more text was typed in the meantime, only the last text is searched. For example,
            // ["a", "ab", "abc"] becomes ["abc"] and a new query starts.
            if (searchStrList.size() == 1) {
                // 没有新的搜索内容
                String onlyStr = searchStrList.get(0);
                searchStrList.clear();
                // The text was cleared while this query ran; the department list stays shown.
                if (TextUtils.isEmpty(onlyStr)) {
                    return;
                }
                // 全量，界面展示
                memberList.clear();
                selectedCount = 0;
                // The flags are set from mSelectedUsers so that picked users found in the search
                // results show as checked.
                for (UserInfo mySelected : mSelectedUsers) {
                    for (UserInfo myQuery : mSearchedCompanyList) {
                        if (myQuery.equals(mySelected)) {
                            myQuery.select = true;
                            selectedCount++;
                            break;
                        }
                    }
                }
                memberList.addAll(mSearchedCompanyList);
                adapterMember.setDataList(memberList);
            } else if (searchStrList.size() > 1) {
                // 有新的搜索内容，只搜索最后一次输入
                String lastStr = searchStrList.get(searchStrList.size() - 1);
                searchStrList.clear();
                searchStrList.add(lastStr);
                startSearch(lastStr);
            }
        }
    }

    /**
     * Rows reuse a ViewHolder stored in the view's tag, and each row's checkbox is enabled or
     * disabled by isMemberClickedEnabled.
     */
    static class MemberAdapter extends BaseAdapter {

        private List<UserInfo> mDatas;

        private boolean mCheckVisible = true;

        /**
         * Minimum row heights for rows that show a department line (67dp) and rows that do not
         * (44dp).
         */
        private int dip67 = BaseUtils.dip(67);

        private int dip44 = BaseUtils.dip(44);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content_quanzi_member_add_detail, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);

                viewHolder.imgState = (ImageView) convertView.findViewById(R.id.img_state);
                viewHolder.txMemberName = (TextView) convertView.findViewById(R.id.tx_member_name);
                viewHolder.txMemberDept = (TextView) convertView.findViewById(R.id.tx_member_dept);
                viewHolder.viewContent = convertView.findViewById(R.id.view_content);
                // The checkbox is hidden only when a row is first inflated, so
                // setCheckedStateVisible has no effect on rows that already exist.
                if (!mCheckVisible) {
                    viewHolder.imgState.setVisibility(View.GONE);
                }
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            UserInfo userInfo = mDatas.get(position);
            viewHolder.setState(isMemberClickedEnabled(userInfo.id), userInfo.select);
            viewHolder.txMemberName.setText(userInfo.name);
            // Rows for search results can carry a department name, which adds a second line and
            // the taller height.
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
        public Response073.UserInfo getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public int getCount() {
            // Before the first setDataList call, mDatas is null and the list shows no rows.
            return null == mDatas ? 0 : mDatas.size();
        }

        @Override
        public boolean isEnabled(int position) {
            UserInfo user = getItem(position);
            // Rows whose member fails isMemberClickedEnabled are disabled, so ListView does not
            // pass their taps to the click listener.
            return user == null ? true : isMemberClickedEnabled(user.id);
        }

        /**
         * 更新后刷新
         * notifyDataSetChanged
         */
        public void setDataList(List<UserInfo> list) {
            // The adapter stores the caller's list itself, not a copy, so callers change
            // memberList and then call this to redraw.
            mDatas = list;
            notifyDataSetChanged();
        }

        public void setCheckedStateVisible(boolean visible) {
            this.mCheckVisible = visible;
        }

        public class ViewHolder {

            ImageView imgState;
            TextView txMemberName;
            TextView txMemberDept;
            View viewContent;

            /**
             * The enabled and selected states choose which image the checkbox shows.
             */
            public void setState(boolean enabled, boolean selected) {
                imgState.setEnabled(enabled);
                imgState.setSelected(selected);
            }
        }
    }
}
