/*
 * Shows the members of one union department in a list and, depending on how it was launched, opens
 * a member's detail page, places a call to a member, or lets the user tick members and returns the
 * ticked set to the caller on back. The caller packs its options into the intent with
 * startActivityForResult, and initData reads them and fires the member request. initData relies on
 * the adapter and views that initView creates. originalList keeps the last fetched department
 * list, memberList is the list the adapter shows, and both are rebuilt from that list or from
 * search results with their select flags resynced. Typing in the search box queues strings in
 * searchStrList, and refreshSearchResult either shows the results or restarts the search with the
 * newest string.
 */
package cn.com.peltevel.fiberhome.moudle.union;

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
import cn.com.peltevel.fiberhome.http.request.GET_UNION_INFO;
import cn.com.peltevel.fiberhome.http.response.Response073;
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
 * Fields such as mSelectedUsers, mSearchLayout, searchStrList, companyQueryFinished and
 * mSearchedCompanyList are not declared here and are inherited from UnionMemberBaseActivity.
 */
public class UnionMemberByDeptActivity extends UnionMemberBaseActivity {

    /**
     * Compared with deptId in the header click handler to tell this particular department apart
     * from the others.
     */
    private static final String deptFhkj = "02000000";

    /**
     * Set to true only after a response with code 0 and a non-null objList, and never set back to
     * false, so once a load has worked the header no longer triggers a reload.
     */
    private boolean requestSuccess;

    private ListView listMember;

    public MemberAdapter adapterMember;

    private ImageView imgLoadingIcon;

    private View layTopDept;
    private TextView txTopDeptName;

    /**
     * 部门人员数量
     */
    private TextView txTopDeptMemberCount;

    /**
     * 已选中的成员数量
     */
    private int selectedCount;

    /**
     * Holds the full list from the last successful department request, so the department view can
     * be restored after a search is cleared.
     */
    private final List<Response073.UserInfo> originalList = new ArrayList<>();
    /**
     * The adapter keeps this same list instance, so clearing and refilling it switches the adapter
     * between department members and search results; setDataList is called after each change to
     * notify the list view.
     */
    private final List<Response073.UserInfo> memberList = new ArrayList<>();

    private String deptId;
    private boolean isBrowse; // 是否是浏览状态
    private boolean isFromCall; // 是否是从电话入口过来

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_quanzi_add_member_by_dept;
    }

    /**
     * funcType, group and other-user options go in as top-level extras, while the department
     * fields travel in the "quanzi" bundle that initData reads. The cast of selectedUsers requires
     * a Serializable List such as ArrayList, and initData later casts it back to ArrayList.
     */
    public static void startActivityForResult(Activity context, int requestCode, String deptId,
                                              String deptName,
                                              String deptMemberCount, boolean isBrowse, boolean isFromCall,
                                              int funcType, String currentGroupId, boolean isGroup,
                                              boolean isComfirm,
                                              int targetGroupType, //这个群的类型
                                              ContactDataInfo userUserInfo, List<Response073.UserInfo> selectedUsers) {
        Intent intent = new Intent(context, UnionMemberByDeptActivity.class);
        intent.putExtra("funcType", funcType);
        intent.putExtra("groupId", currentGroupId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("isComfirm", isComfirm);
        intent.putExtra("targetGroupType", targetGroupType);
        intent.putExtra("otherUser",userUserInfo);
        Bundle bundle = new Bundle();
        bundle.putString("deptId", deptId);
        bundle.putString("deptName", deptName);
        bundle.putString("deptMemberCount", deptMemberCount);
        bundle.putBoolean("isBrowse", isBrowse);
        bundle.putBoolean("isFromCall", isFromCall);
        bundle.putSerializable("selectedUsers", (Serializable) selectedUsers);
        intent.putExtra("quanzi", bundle);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        initDataFromIntent();
        addLeftReturnMenu();
        initRightMenu();

        mSearchLayout = (QuanZiSearchLayout) findViewById(R.id.lay_quanzi_search);
        mSearchLayout.setSearchHint("输入全称，查找更精确");

        layTopDept = findViewById(R.id.lay_top_dept);
        txTopDeptName = (TextView) findViewById(R.id.tx_member_name);
        txTopDeptMemberCount = (TextView) findViewById(R.id.tx_member_count);
        // A retry happens only when no load has succeeded and nothing is shown; a visible loading
        // icon means a request is still running, so a second one is not sent. The search is
        // cleared first so the fresh list is not filtered.
        layTopDept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 请求失败且列表为空时重新请求部门成员
                if (!requestSuccess && memberList.size() == 0) {
                    if (imgLoadingIcon.getVisibility() != View.VISIBLE) {
                        mSearchLayout.clearSearchInputFocusAndContent();
                        requestMemberByDept(deptId);
                    }
                } else {
                    boolean isRootDept = deptFhkj.equals(deptId);
                    if (!isRootDept) {
                        boolean trueSelected;
                        if(selectedCount >= memberList.size()){
                            trueSelected = true;
                        }else {
                            trueSelected = false;
                        }
                    }
                }
            }
        });

        listMember = (ListView) findViewById(R.id.list_member);
        listMember.setAdapter(adapterMember = new MemberAdapter());
        listMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes memberList, which is also the adapter's data, so this lookup is
                // correct in both department and search views.
                Response073.UserInfo user = memberList.get(position);
                //如果是浏览树状组织架构，那么就跳转到联系人详情页面
                if (isBrowse) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", user.id);
                    bundle.putString("email", user.email);
                    bundle.putString("name", user.name);
                    IntentUtil.goToActivity(UnionMemberByDeptActivity.this, QuanZiInfoDetailActivity.class, bundle);
                } else if (isFromCall) {
                    // Calling needs a registered user id; without one the user only gets a toast.
                    if (TextUtils.isEmpty(user.id)) {
                        ToastUtil.showShort("对方未注册，请先邀请注册");
                    } else {
                        PhoneOutPageActivity.callOut(UnionMemberByDeptActivity.this, user.id, user.txpic, user.name, "");
                    }
                } else {
                    // The flag is flipped on the shared UserInfo object, so originalList sees the
                    // same change. Only the tapped row is redrawn through its ViewHolder, and
                    // selectedCount is then taken from the size of the base class selection.
                    user.select = !user.select;
                    MemberAdapter.ViewHolder viewHolder = (MemberAdapter.ViewHolder) view.getTag();
                    viewHolder.setState(isMemberClickedEnabled(user.id), user.select);
                    updateSelectedMembers(user, user.select);
                    selectedCount = mSelectedUsers.size();
                }
            }
        });
        // The background must be an AnimationDrawable or this cast throws. The animation is
        // started once, and requestMemberByDept shows or hides the icon.
        imgLoadingIcon = (ImageView) findViewById(R.id.img_loading_icon);
        AnimationDrawable animationDrawable = (AnimationDrawable) imgLoadingIcon.getBackground();
        animationDrawable.start();
    }

    /**
     * The current selection is always returned under "selectedList" with RESULT_OK, even if
     * nothing changed. setResult has to come before super.onBackPressed, which finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedList", (Serializable) mSelectedUsers);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnimationDrawable animationDrawable = (AnimationDrawable) imgLoadingIcon.getBackground();
        animationDrawable.stop();
    }

    /**
     * refreshSearchResult ignores results while this flag is false, so it is cleared before each
     * new company-contact query.
     */
    private void startSearch(String searching) {
        companyQueryFinished = false;
        requestSearchFromCompanyContact(searching);
    }

    @Override
    protected void initData() {
        // Precondition: the intent must carry the "quanzi" bundle built by startActivityForResult,
        // because every read below goes through it.
        Bundle bundle = getIntent().getBundleExtra("quanzi");
        isBrowse = bundle.getBoolean("isBrowse", false);
        isFromCall = bundle.getBoolean("isFromCall", false);
        List<Response073.UserInfo> tmpSelected = (ArrayList<Response073.UserInfo>) bundle.getSerializable("selectedUsers");
        if (tmpSelected != null) {
            mSelectedUsers.addAll(tmpSelected);
        }
        // Browse and call modes never select anyone, so they drop the right menu and hide the
        // check icons.
        if (isBrowse || isFromCall) {
            titleView.removeAllRightMenu(false);
        }
        // The adapter applies this only when a row is inflated, so it must be set before the first
        // rows are created.
        adapterMember.setCheckedStateVisible(!isBrowse && !isFromCall);

        if (mSelectedUsers != null && mSelectedUsers.size() != 0) {
            mSearchLayout.setMember(mSelectedUsers);
            updateRightMenu(mSelectedUsers.size());
        }

        // The header name and count come from the caller's values, not from the response.
        deptId = bundle.getString("deptId");
        requestMemberByDept(deptId);

        String deptName = bundle.getString("deptName");
        txTopDeptName.setText(deptName);
        titleView.setTitle(deptName);

        String deptMemberCount = bundle.getString("deptMemberCount");
        txTopDeptMemberCount.setText(deptMemberCount);
    }

    /**
     * Shows the loading icon and posts the department id as unionId. On a code 0 reply with a
     * member list it resets both lists and selectedCount, then marks the first returned member
     * equal to each user already chosen in the search layout. Example: chosen [A, B] and returned
     * [A, C] marks A only, so selectedCount is 1. A non-zero code shows the server message and
     * leaves the lists untouched.
     */
    private void requestMemberByDept(String dept) {
        GET_UNION_INFO req = new GET_UNION_INFO();
        req.unionId = dept;

        imgLoadingIcon.setVisibility(View.VISIBLE);
        MyHttpUtils.post(true, true, this, Servers.server_network, GsonUtils.toJson(req), new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                imgLoadingIcon.setVisibility(View.GONE);
                if (result != null) {
                    Response073 resp = GsonUtils.fromJson(result, Response073.class);
                    if (resp != null) {
                        if (resp.code == 0) {
                            // A null objList leaves the current lists and requestSuccess as they
                            // were.
                            if (resp.resultMap.objList != null) {
                                requestSuccess = true;
                                originalList.clear();
                                memberList.clear();
                                selectedCount = 0;
                                List<Response073.UserInfo> selectedList = mSearchLayout.getSeletedUserInfoList();
                                for (Response073.UserInfo mySelected : selectedList) {
                                    for (Response073.UserInfo myQuery : resp.resultMap.objList) {
                                        if (myQuery.equals(mySelected)) {
                                            myQuery.select = true;
                                            selectedCount++;
                                            break;
                                        }
                                    }
                                }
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
    public void onViewCallback(int action, Object... args) {
        super.onViewCallback(action, args);
        switch (action) {
            // Non-empty text is queued. Only the first queued string starts a search, and later
            // ones call cancelLastRequest and wait for refreshSearchResult to pick the newest.
            // Example: typing "a", "ab", "abc" quickly starts a search for "a" only, with three
            // strings queued.
            case LAY_QUANZI_MEMBER_SEARCH_CHANGED:
                String searching = (String) args[0];
                if (!TextUtils.isEmpty(searching)) {
                    searchStrList.add(searching);
                    if (searchStrList.size() == 1) {
                        startSearch(searching);
                    } else {
                        cancelLastRequest();
                    }
                } else {
                    // Empty text restores the department list. Each member's flag is first reset
                    // and then set again if that member is still chosen in the search layout, so
                    // removals made during the search show up here.
                    searchStrList.clear();
                    memberList.clear();
                    selectedCount = 0;
                    List<Response073.UserInfo> selectedList = mSearchLayout.getSeletedUserInfoList();
                    for (Response073.UserInfo myQuery : originalList) {
                        myQuery.select = false;
                        for (Response073.UserInfo mySelected : selectedList) {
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
            case LAY_QUANZI_MEMBER_ADD_CANCEL:
                // A member removed from the chosen set is unselected in the base selection.
                // indexOf relies on UserInfo.equals, and selectedCount drops only when that member
                // is in the current list.
                Response073.UserInfo deleteUser = (Response073.UserInfo) args[0];
                updateSelectedMembers(deleteUser, false);

                int index = memberList.indexOf(deleteUser);
                if (index >= 0) {
                    memberList.get(index).select = false;
                    selectedCount--;
                    adapterMember.setDataList(memberList);
                }
                break;
        }
    }

    @Override
    protected void refreshSearchResult() {
        // With one string queued, the results are shown with members already in mSelectedUsers
        // marked. With more queued, the strings in between are dropped and the newest is searched,
        // so "a", "ab", "abc" ends with a search for "abc". An empty queue, as after clearing the
        // text, throws the results away so they cannot replace the restored department list.
        if (companyQueryFinished) {
            if (searchStrList.size() == 1) {
                searchStrList.clear();
                memberList.clear();
                selectedCount = 0;
                for (Response073.UserInfo mySelected : mSelectedUsers) {
                    for (Response073.UserInfo myQuery : mSearchedCompanyList) {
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
                String lastStr = searchStrList.get(searchStrList.size() - 1);
                searchStrList.clear();
                searchStrList.add(lastStr);
                startSearch(lastStr);
            }
        }
    }

    /**
     * isMemberClickedEnabled is called from this static nested class, so it must be a static
     * member reachable without an activity instance.
     */
    static class MemberAdapter extends BaseAdapter {

        private List<Response073.UserInfo> mDatas;
        private boolean mCheckVisible = true;
        /**
         * Minimum row heights in pixels, computed once: the taller one for rows that show a
         * department line, the shorter one for rows without it.
         */
        private int dip67 = BaseUtils.dip(67);
        private int dip44 = BaseUtils.dip(44);

        public class ViewHolder {
            ImageView imgState;
            TextView txMemberName;
            TextView txMemberDept;
            TextView txMemberPos;
            View viewContent;

            /**
             * enabled reflects whether the member may be clicked, and selected drives the checked
             * look of the state icon.
             */
            public void setState(boolean enabled, boolean selected) {
                imgState.setEnabled(enabled);
                imgState.setSelected(selected);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows store their ViewHolder in the view tag, and recycled rows reuse it. The
            // check icon is hidden only at inflation, based on mCheckVisible at that moment.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content_quanzi_member_add_detail1, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.imgState = (ImageView) convertView.findViewById(R.id.img_state);
                viewHolder.txMemberName = (TextView) convertView.findViewById(R.id.tx_member_name);
                viewHolder.txMemberDept = (TextView) convertView.findViewById(R.id.tx_member_dept);
                viewHolder.viewContent = convertView.findViewById(R.id.view_content);
                viewHolder.txMemberPos = (TextView) convertView.findViewById(R.id.tx_member_pos);
                if (!mCheckVisible) {
                    viewHolder.imgState.setVisibility(View.GONE);
                }
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // getView is reached only when getCount is above zero, so mDatas is non-null here.
            Response073.UserInfo userInfo = mDatas.get(position);
            viewHolder.setState(isMemberClickedEnabled(userInfo.id), userInfo.select);
            viewHolder.txMemberName.setText(userInfo.name);
            viewHolder.txMemberPos.setText(userInfo.postname);
            // Only null hides the department line. An empty string still shows an empty line at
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
            return mDatas != null ? mDatas.size() : 0;
        }

        /**
         * Rows whose member fails isMemberClickedEnabled are disabled, so the list view does not
         * deliver taps on them to onItemClick. A null item counts as enabled.
         */
        @Override
        public boolean isEnabled(int position) {
            Response073.UserInfo userInfo = getItem(position);
            return userInfo != null ? isMemberClickedEnabled(userInfo.id) : true;
        }

        /**
         * Stores the reference, not a copy, so later changes the activity makes to memberList show
         * up at the next notifyDataSetChanged.
         */
        public void setDataList(List<Response073.UserInfo> list) {
            mDatas = list;
            notifyDataSetChanged();
        }

        public void setCheckedStateVisible(boolean visible) {
            mCheckVisible = visible;
        }
    }
}
