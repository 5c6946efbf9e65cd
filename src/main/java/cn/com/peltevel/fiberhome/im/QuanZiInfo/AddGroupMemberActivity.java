/*
 * Lets the user pick members for a circle group. The static starters choose the flow by writing
 * funcType 0, 1 or 2, plus a group id or GroupOption, into the intent. initData loads friends and
 * family from the server and sorts them, and setListData turns them into a sectioned list of
 * LayoutItem rows that the nested ItemAdapter draws. Typing in the search layout swaps the adapter
 * to a combined local and company result list. Keystrokes are queued in searchStrList so that only
 * one search runs at a time and the newest key wins. The shared mSelectedUsers list holds the
 * selection; row clicks, the search layout's cancel callback and results from child screens all
 * update it, and the adapter reads it to draw each row's state.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request190;
import cn.com.peltevel.fiberhome.http.response.Response073;
import cn.com.peltevel.fiberhome.http.response.Response190;
import cn.com.peltevel.fiberhome.http.response.Response191;
import cn.com.peltevel.fiberhome.im.bean.GroupOption;
import cn.com.peltevel.fiberhome.moudle.contacts.ContactListFragment;
import cn.com.peltevel.fiberhome.moudle.contacts.SideBar;
import cn.com.peltevel.fiberhome.moudle.contacts.add.ContactViewHolder;
import cn.com.peltevel.fiberhome.moudle.contacts.add.GroupHolder;
import cn.com.peltevel.fiberhome.moudle.contacts.add.IHolder;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiSearchLayout;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.CompanyContactViewHolder;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.CompanyItemViewHolder;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ContactDataInfo;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ContactItemDataInfo;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.LayoutItem;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.MoreContactResultViewHolder;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.QuanziMemManager;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row data lives in three lists: mAllFamilyAndFriendContactList for the unfiltered view,
 * mAllSearchedContactList for search results, and whichever of them the adapter currently holds by
 * reference.
 */
public class AddGroupMemberActivity extends AddGroupMemberBaseActivity {

    private ListView mListView;

    private ItemAdapter itemAdapter;

    //所有家人和好友的集合
    private List<LayoutItem> mAllFamilyAndFriendContactList = new ArrayList<>();
    //模糊搜索结果
    private List<LayoutItem> mAllSearchedContactList = new ArrayList<>();

    private SideBar mSideBar;
    /**
     * Row kinds stored in LayoutItem.layoutType. The adapter uses them both to pick a view holder
     * and as the ListView view type, so every value must stay below the 15 that getViewTypeCount
     * returns.
     */
    static final int TYPE_GROUP = 1;
    static final int TYPE_CONTACT = 2;
    static final int TYPE_COMPANY_ICON = 3;
    static final int TYPE_COMPANY_CONTACT = 5;
    static final int TYPE_FAMILY_CONTACT = 6;
    static final int TYPE_FRIEND_CONTACT = 7;

    /**
     * A "more" row is added only when a search section has more than three hits; clicking it opens
     * the full result list on another screen.
     */
    static final int TYPE_MORE_COMPANY = 8;
    static final int TYPE_MORE_FAMILY = 9;
    static final int TYPE_MORE_FRIEND = 10;
    /**
     * Passed to startActivityForResult by startActivityToInviteMemberForResult, so the caller sees
     * this code in its own onActivityResult.
     */
    public static final int REQUEST_CODE_ADD_GROUP_MEMBER = 151;

    /**
     * REQUEST_CODE_SELECT is the only code that onActivityResult here handles; every child screen
     * opened from a row click is started with it.
     */
    private static final int REQUEST_CODE_LOOKUP_CONTACT = 150;
    private static final int REQUEST_CODE_SELECT = 301;

    /**
     * Single-group flow (funcType 2) for an existing group id. The overload below carries a
     * GroupOption instead of a group id.
     */
    public static void startActivityFromSingleGroup(Context context, String currentGroupId, int targetGroupType, ContactDataInfo userUserInfo) {
        Intent intent = new Intent(context, AddGroupMemberActivity.class);
        intent.putExtra("funcType", 2);
        intent.putExtra("groupId", currentGroupId);
        intent.putExtra("targetGroupType", targetGroupType);
        intent.putExtra("otherUser", userUserInfo);
        context.startActivity(intent);
    }

    public static void startActivityFromSingleGroup(Context context, int targetGroupType, GroupOption option, ContactDataInfo userUserInfo) {
        Intent intent = new Intent(context, AddGroupMemberActivity.class);
        intent.putExtra("funcType", 2);
        intent.putExtra("targetGroupType", targetGroupType);
        intent.putExtra("otherUser", userUserInfo);
        intent.putExtra("option", option);
        context.startActivity(intent);
    }

    /**
     * Invite flow (funcType 1) with fire-and-forget start; the caller gets no result back.
     */
    public static void startActivityToInviteMember(Context context, String currentGroupId, boolean isGroup, boolean isComfirm, int targetGroupType) {
        Intent intent = new Intent(context, AddGroupMemberActivity.class);
        intent.putExtra("funcType", 1);
        intent.putExtra("groupId", currentGroupId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("isComfirm", isComfirm);
        intent.putExtra("targetGroupType", targetGroupType);
        context.startActivity(intent);
    }

    /**
     * Same extras as startActivityToInviteMember, but started for a result under
     * REQUEST_CODE_ADD_GROUP_MEMBER.
     */
    public static void startActivityToInviteMemberForResult(Activity activity, String currentGroupId, boolean isGroup, boolean isComfirm, int targetGroupType) {
        Intent intent = new Intent(activity, AddGroupMemberActivity.class);
        intent.putExtra("funcType", 1);
        intent.putExtra("groupId", currentGroupId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("isComfirm", isComfirm);
        intent.putExtra("targetGroupType", targetGroupType);
        activity.startActivityForResult(intent, REQUEST_CODE_ADD_GROUP_MEMBER);
    }

    /**
     * Create flow (funcType 0): only a target type and a GroupOption, no group id or other user.
     */
    public static void startActivityToCreateGroup(Context context, int targetGroupType, GroupOption option) {
        Intent intent = new Intent(context, AddGroupMemberActivity.class);
        intent.putExtra("funcType", 0);
        intent.putExtra("targetGroupType", targetGroupType);
        intent.putExtra("option", option);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_select_quan_member;
    }

    private View mTopDividerView;
    private View mEmptyTopDividerView;

    @Override
    protected void initView() {
        initDataFromIntent();
        initRightMenu();
        addLeftReturnMenu();
        // The adapter starts with a null list, so getCount returns 0 until setListData or a
        // finished search supplies rows.
        itemAdapter = new ItemAdapter(context, null);
        mListView = (ListView) findViewById(R.id.contact_list);
        mListView.setAdapter(itemAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LayoutItem item = itemAdapter.getItem(position);
                int type = item.layoutType;
                // Navigation rows open another screen under REQUEST_CODE_SELECT and hand it the
                // current mSelectedUsers, so onActivityResult can take back the selection made
                // there. All other enabled rows toggle selection in place.
                if (type == TYPE_MORE_COMPANY) { //更多企业
                    MoreContactMemberActivity.startActivityForCompanySearch(AddGroupMemberActivity.this, REQUEST_CODE_SELECT, functionType, groupId, isGroup, isComfirm, targetGroupType, otherUserInfo, itemAdapter.getSearchKeyStr(), (String) item.data, mSearchedCompanyList, mSelectedUsers, mGroupOption);
                } else if (type == TYPE_MORE_FRIEND) { //更多好友
                    MoreContactMemberActivity.startActivityForLocalSearch(AddGroupMemberActivity.this, REQUEST_CODE_SELECT, functionType, groupId, isGroup, isComfirm, targetGroupType, otherUserInfo, itemAdapter.getSearchKeyStr(), (String) item.data, relationList, mSearchedFriendList, mSelectedUsers, mGroupOption);
                } else if (type == TYPE_COMPANY_ICON) {  //企业通讯录
                    GroupAddMemberActivity.startActivityForResult(AddGroupMemberActivity.this, REQUEST_CODE_SELECT, functionType, groupId, isGroup, isComfirm, targetGroupType, otherUserInfo, mSelectedUsers, "", "", mGroupOption);
                } else {
                    // Headers and rows in state 1 are disabled through isEnabled and never reach
                    // here. In the lists built by this class, this branch therefore sees only
                    // contact and company-contact rows, which both map to a UserInfo.
                    Response073.UserInfo user = convertLayoutItemToUserInfo(item);
                    // List.contains uses equals, and family/friend rows get a freshly built
                    // UserInfo. Whether a row counts as selected therefore depends on how
                    // UserInfo.equals compares the two.
                    boolean isChecked = mSelectedUsers.contains(user);
                    updateSelectedMembers(user, !isChecked);
                    // Updates only the tapped row through the holder stored as the view's tag
                    // instead of redrawing the list. The adapter is handed the same selection so
                    // that later getView calls agree with it.
                    IHolder holder = (IHolder) view.getTag();
                    if (holder instanceof ContactViewHolder) {
                        ((ContactViewHolder) holder).setState(true, !isChecked);
                    } else if (holder instanceof CompanyContactViewHolder) {
                        ((CompanyContactViewHolder) holder).setState(true, !isChecked);
                    }
                    itemAdapter.updateSelectedUsers(mSelectedUsers);
                }
            }
        });
        mTopDividerView = findViewById(R.id.view_top_divider);
        mEmptyTopDividerView = findViewById(R.id.empty_divider);
        mSearchLayout = (QuanZiSearchLayout) findViewById(R.id.lay_quanzi_search);
        mSideBar = (SideBar) getViewById(R.id.contact_index);
        // Touching a letter on the sidebar scrolls to the matching section header; empty strings
        // are ignored.
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (!TextUtils.isEmpty(s))
                    scrollToGroup(s);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared QuanziMemManager singleton when this screen is destroyed.
        QuanziMemManager.getInstance().clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled child screen, leaves the current selection
        // untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT) {
            if (data != null) {
                ArrayList<Response073.UserInfo> tmpList = (ArrayList) data.getSerializableExtra("selectedList");
                if (tmpList != null) {
                    // The returned list replaces the selection rather than being merged. The
                    // search layout, the adapter and the right-menu count are then all refreshed
                    // from the same list.
                    mSelectedUsers.clear();
                    mSelectedUsers.addAll(tmpList);
                    mSearchLayout.setMember(mSelectedUsers);
                    itemAdapter.updateSelectedUsers(mSelectedUsers);
                    itemAdapter.notifyDataSetChanged();
                    updateRightMenu(mSelectedUsers.size());
                }
            }
        }
    }

    @Override
    protected void initData() {
        // Titles are set only for functionType 2 and 0, and only for life or work targets; the
        // invite flow keeps the layout's default title.
        if (functionType == 2 || functionType == 0) {
            if (targetGroupType == QuanZiGroup.TYPE_LIFE) {
                titleView.setTitle(R.string.add_lifequanzi);
            } else if (targetGroupType == QuanZiGroup.TYPE_WORK) {
                titleView.setTitle(R.string.add_workquanzi);
            }
        }
        showLoadingDialog("加载中");
        Request190 req = new Request190();
        req.userId = MyApplication.getApplication().getUserId_2();
        // Company contacts are requested only for work groups.
        req.isCompany = targetGroupType == QuanZiGroup.TYPE_WORK;
        MyHttpUtils.post(false, context, CommonServer.server_network_contacts, req, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null or unparsable response only dismisses the dialog. A non-zero code shows
                // the server message; in both cases the list stays empty.
                if (result != null) {
                    Response190 response = GsonUtils.fromJson(result, Response190.class);
                    if (response != null) {
                        if (response.code != 0) {
                            ToastUtil.showShort(response.message);
                        } else {
                            relationList = ContactListFragment.JointFrientFamily(response.resultMap.friend, response.resultMap.family);
                            // Orders by relationtype, then by firstchar. This makes setListData
                            // meet letters in ascending order and build its letter sections in
                            // that order: for two friends with firstchar "b" and "a", the "a"
                            // section comes first.
                            Collections.sort(relationList, new Comparator<Response190.Contact>() {
                                @Override
                                public int compare(Response190.Contact lhs, Response190.Contact rhs) {
                                    int co = lhs.relationtype - rhs.relationtype;
                                    if (co == 0) {
                                        co = lhs.firstchar.compareTo(rhs.firstchar);
                                    }
                                    return co;
                                }
                            });
                            setListData(relationList, null, null);
                        }
                    }
                }
            }
        });
    }

    private void showEmptyView() {
        findViewById(R.id.emptyview).setVisibility(View.VISIBLE);
    }

    /**
     * "$" on the sidebar maps to the family header. "@" jumps to the first row; the loop below
     * then looks for a header whose data is "@".
     */
    private void scrollToGroup(String s) {
        int count = 0;
        if (s.equals("$")) {
            s = "家人";
        } else {
            if (s.equals("@")) {
                mListView.setSelection(0);
            }
        }
        if (itemAdapter.items != null) {
            count = itemAdapter.items.size();
        }
        // Linear scan for the first TYPE_GROUP row whose data equals the letter. Letter headers
        // hold key.toUpperCase(), so the sidebar letter must match that uppercase form; a letter
        // with no section leaves the scroll position unchanged.
        for (int i = 0; i < count; i++) {
            LayoutItem item = itemAdapter.getItem(i);
            if (item.layoutType == TYPE_GROUP && s.equals(item.data)) {
                mListView.setSelection(i);
                break;
            }

        }
    }

    @Override
    public void onViewCallback(int action, Object... args) {
        super.onViewCallback(action, args);
        switch (action) {
            // The key is stored in the adapter first so that rows drawn afterwards highlight it.
            case LAY_QUANZI_MEMBER_SEARCH_CHANGED:
                String searching = (String) args[0];
                itemAdapter.setSearchKeyStr(searching);
                // An empty key restores the unfiltered list and the sidebar. The empty view is
                // shown only when no contacts were loaded.
                if (TextUtils.isEmpty(searching)) {  //搜索关键词为空
                    if (relationList == null || relationList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        mSideBar.setVisibility(View.VISIBLE);
                    }
                    if (UserSession.session().enterCompany()) {
                        mTopDividerView.setVisibility(View.VISIBLE);
                    }
                    itemAdapter.setItems(mAllFamilyAndFriendContactList);
                    // Dropping queued keys lets the next non-empty key start a fresh search
                    // instead of waiting on one that will never report.
                    searchStrList.clear();
                    break;
                }
                emptyView.setVisibility(View.GONE);
                mSideBar.setVisibility(View.GONE);
                mTopDividerView.setVisibility(View.GONE);
                // The list is blank while a search is in flight; refreshSearchResult fills it.
                itemAdapter.setItems(null);
                // Only the first queued key starts a search; later keys are just queued while
                // cancelLastRequest runs. For example, typing "z", "zh", "zha" searches "z" at
                // once; when it finishes, refreshSearchResult sees three keys, keeps "zha" and
                // searches again, and shows results only after that single-key round.
                searchStrList.add(searching);
                if (searchStrList.size() == 1) {
                    searchFromAllFriendsAndCompanyContact(searching);
                } else {
                    cancelLastRequest();
                }

                break;
            // Removing a chip in the search layout deselects that user and redraws every row's
            // state.
            case LAY_QUANZI_MEMBER_ADD_CANCEL:
                Response073.UserInfo deleteUser = (Response073.UserInfo) args[0];
                updateSelectedMembers(deleteUser, false);
                itemAdapter.updateSelectedUsers(mSelectedUsers);
                itemAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Builds the unfiltered list. contactList must be non-null; filterName becomes each contact
     * row's highlight string, and initData passes null. companyInfo is not read here.
     */
    private void setListData(List<Response190.Contact> contactList, List<Response191.Box> companyInfo, String filterName) {
        List<LayoutItem> totalItems = new ArrayList<>();
        List<Response190.Contact> jiaRenList = new ArrayList<>();
        Map<String, List<Response190.Contact>> map = new HashMap<>();
        List<String> keys = new ArrayList<>();
        // Contacts with relationtype 1 form the family section. All others are bucketed by
        // firstchar, and keys records each first-seen letter because HashMap keeps no order.
        for (Response190.Contact contact : contactList) {
            if (contact.relationtype == 1) {
                jiaRenList.add(contact);
            } else {
                List<Response190.Contact> group = map.get(contact.firstchar);
                if (group == null) {
                    group = new ArrayList<>();
                    keys.add(contact.firstchar);
                    map.put(contact.firstchar, group);
                }
                group.add(contact);
            }
        }
        if (jiaRenList.size() > 0) {
            LayoutItem groupItem = new LayoutItem(TYPE_GROUP);
            groupItem.data = "家人";
            groupItem.showFlag = true;
            totalItems.add(groupItem);
            for (Response190.Contact contact : jiaRenList) {
                LayoutItem item = new LayoutItem(TYPE_CONTACT);
                item.highLightStr = filterName;
                item.data = contact;
                totalItems.add(item);
                // Every contact row gets showFlag true. After the loop, the section's last row is
                // set to false, so no divider line is drawn under it.
                totalItems.get(totalItems.size() - 1).showFlag = true;
            }
            totalItems.get(totalItems.size() - 1).showFlag = false;
        }
        if (map.size() > 0) {
            for (String key : keys) {
                LayoutItem groupItem = new LayoutItem(TYPE_GROUP);
                // Headers show the uppercased letter; scrollToGroup matches against this form.
                groupItem.data = key.toUpperCase();
                totalItems.add(groupItem);
                List<Response190.Contact> group = map.get(key);
                for (Response190.Contact con : group) {
                    LayoutItem item = new LayoutItem(TYPE_CONTACT);
                    item.highLightStr = filterName;
                    item.data = con;
                    totalItems.add(item);
                    totalItems.get(totalItems.size() - 1).showFlag = true;
                }
                totalItems.get(totalItems.size() - 1).showFlag = false;
            }
        }
        // The company-book row goes straight into mAllFamilyAndFriendContactList before totalItems
        // is appended, so it sits at the top even when there are no contacts.
        if (UserSession.session().enterCompany()) { //若有企业，则把企业显示在最上边
            LayoutItem companyItem = new LayoutItem(TYPE_COMPANY_ICON);
            companyItem.data = new ContactItemDataInfo(R.drawable.ic_enterprise, R.string.company_contact_book);
            mAllFamilyAndFriendContactList.add(companyItem);
        } else {
            mTopDividerView.setVisibility(View.GONE);
        }
        // With no contacts, the empty view replaces the sidebar. The search box is hidden unless a
        // company book exists to search.
        if (totalItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            mSideBar.setVisibility(View.GONE);
            if (UserSession.session().enterCompany()) {
                mEmptyTopDividerView.setVisibility(View.VISIBLE);
            } else {
                mSearchLayout.setVisibility(View.GONE);
            }
        } else {
            mAllFamilyAndFriendContactList.addAll(totalItems);
        }

        itemAdapter.setItems(mAllFamilyAndFriendContactList);
    }

    /**
     * Returns null for any row type other than TYPE_CONTACT and TYPE_COMPANY_CONTACT. Company rows
     * already hold a UserInfo and return that same object; contact rows get a new one built from
     * id, name, email and txpic.
     */
    public static Response073.UserInfo convertLayoutItemToUserInfo(LayoutItem item) {
        Response073.UserInfo ret = null;
        if (item.layoutType == TYPE_CONTACT) {
            Response190.Contact contact = (Response190.Contact) item.data;
            ret = new Response073.UserInfo(String.valueOf(contact.id), contact.name, contact.email);
            ret.txpic = contact.txpic;
        } else if (item.layoutType == TYPE_COMPANY_CONTACT) {
            ret = (Response073.UserInfo) item.data;
        }
        return ret;
    }

    /**
     * Both completion flags and both result lists are reset before the two searches start, so
     * refreshSearchResult cannot render a mix of old and new hits.
     */
    private void searchFromAllFriendsAndCompanyContact(String searchStr) {
        localFilterFinished = false;
        companyQueryFinished = false;
        mSearchedFriendList.clear();
        mSearchedCompanyList.clear();
        searchFromLocalFriendAndFamilyContact(searchStr);
        requestSearchFromCompanyContact(searchStr);
    }

    @Override
    protected void refreshSearchResult() {
        if (companyQueryFinished && localFilterFinished) {
            if (searchStrList.size() == 1) {
                searchStrList.clear();
                resetAllSearchResultList(mSearchedFriendList, mSearchedCompanyList);
                itemAdapter.setItems(mAllSearchedContactList);
            } else if (searchStrList.size() > 1) {
                String lastStr = searchStrList.get(searchStrList.size() - 1);
                searchStrList.clear();
                searchStrList.add(lastStr);
                searchFromAllFriendsAndCompanyContact(lastStr);
            }
        }
    }

    /**
     * Builds at most three rows per section, followed by a "more" row when there are more hits.
     * For example, five friends and two company hits give: friends header, three contact rows, a
     * more-friends row, company header, and two company rows with the last divider hidden.
     */
    private void resetAllSearchResultList(List<Response190.Contact> searchedFriendList, List<Response073.UserInfo> searchedCompanyList) {
        mAllSearchedContactList.clear();
        int cnt;
        if (searchedFriendList.size() > 0) {
            LayoutItem familyDivider = new LayoutItem(TYPE_GROUP);
            familyDivider.data = "家人和好友";
            mAllSearchedContactList.add(familyDivider);
            cnt = 0;
            for (Response190.Contact contact : searchedFriendList) {
                if (cnt >= 3) {
                    break;
                }
                cnt++;
                LayoutItem tmpItem = new LayoutItem(TYPE_CONTACT);
                tmpItem.data = contact;
                tmpItem.showFlag = true;
                mAllSearchedContactList.add(tmpItem);
            }
            // With three or fewer hits, the last contact row loses its divider; with more, the
            // more row follows and the divider stays.
            if (searchedFriendList.size() > 3) {
                LayoutItem tmpItem = new LayoutItem(TYPE_MORE_FRIEND);
                tmpItem.data = "更多联系人";
                mAllSearchedContactList.add(tmpItem);
            } else {
                mAllSearchedContactList.get(mAllSearchedContactList.size() - 1).showFlag = false;
            }
        }
        if (searchedCompanyList.size() > 0) {
            LayoutItem familyDivider = new LayoutItem(TYPE_GROUP);
            familyDivider.data = "企业通讯录";
            mAllSearchedContactList.add(familyDivider);
            cnt = 0;
            for (Response073.UserInfo info : searchedCompanyList) {
                if (cnt >= 3) {
                    break;
                }
                LayoutItem tmpItem = new LayoutItem(TYPE_COMPANY_CONTACT);
                tmpItem.data = info;
                tmpItem.showFlag = true;
                mAllSearchedContactList.add(tmpItem);
                cnt++;
            }
            if (searchedCompanyList.size() > 3) {
                LayoutItem tmpItem = new LayoutItem(TYPE_MORE_COMPANY);
                tmpItem.data = "更多企业通讯录";
                mAllSearchedContactList.add(tmpItem);
            } else {
                mAllSearchedContactList.get(mAllSearchedContactList.size() - 1).showFlag = false;
            }
        }
    }

    /**
     * Static adapter over a list of LayoutItem rows. Each row's layoutType picks its holder, and
     * selectUsers decides each row's checked state.
     */
    public static class ItemAdapter extends BaseAdapter {

        private Context context;
        List<LayoutItem> items;//用于显示的总列表
        private String keyStr; //搜索关键字
        private List<Response073.UserInfo> selectUsers;

        ItemAdapter(Context context, List<LayoutItem> items) {
            this.context = context;
            setItems(items);
        }

        /**
         * Keeps the caller's list by reference and redraws. Later changes to that list appear on
         * the next notify without calling setItems again.
         */
        public void setItems(List<LayoutItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Does not redraw; the new key applies the next time getView binds a row.
         */
        public void setSearchKeyStr(String keyStr) {
            this.keyStr = keyStr;
        }

        public String getSearchKeyStr() {
            return keyStr;
        }

        /**
         * Stores the reference only. Callers that need an immediate redraw also call
         * notifyDataSetChanged, as onActivityResult and the cancel callback do.
         */
        public void updateSelectedUsers(List<Response073.UserInfo> selectUsers) {
            this.selectUsers = selectUsers;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public LayoutItem getItem(int position) {
            return items.get(position);
        }

        /**
         * Headers are never clickable and person rows follow getItemState. Company-book and more
         * rows are always enabled.
         */
        @Override
        public boolean isEnabled(int position) {
            boolean ret = true;
            LayoutItem item = getItem(position);
            int type = item.layoutType;
            if (type == TYPE_GROUP) {
                ret = false;
            }
            if (type == TYPE_CONTACT || type == TYPE_COMPANY_CONTACT) {
                ret = getItemEnabled(item);
            }
            return ret;
        }

        // 2: selectable, 1: disabled, 3: currently selected
        public int getItemState(LayoutItem item) {
            // Checks run in a fixed order: the current user's own id, then isMemberClickedEnabled,
            // then otherUserInfo, and only then the selection. A disabled person therefore never
            // shows as selected. Rows that are not persons stay 2.
            int ret = 2;
            Response073.UserInfo info = convertLayoutItemToUserInfo(item);
            if (info != null) {
                if (MyApplication.getApplication().getUserId_2().equals(info.id)) {
                    ret = 1; //自己
                } else {
                    if (!isMemberClickedEnabled(info.id)) {
                        ret = 1;
                    } else {
                        if (otherUserInfo != null && otherUserInfo.userId.equals(info.id)) {
                            ret = 1;
                        } else {
                            if (selectUsers != null && selectUsers.size() != 0) {
                                if (selectUsers.contains(info)) {
                                    ret = 3; //现在选中的
                                }
                            }
                        }
                    }
                }
            }
            return ret;
        }

        /**
         * True for states 2 and 3, false only for state 1.
         */
        public boolean getItemEnabled(LayoutItem item) {
            boolean ret = true;
            int state = getItemState(item);
            if (state == 1) {
                ret = false;
            }
            return ret;
        }

        /**
         * Returns false for an empty or null selection and for non-person rows.
         */
        public boolean isSelected(LayoutItem item) {
            boolean selected = false;
            if (selectUsers != null && selectUsers.size() != 0) {
                Response073.UserInfo info = convertLayoutItemToUserInfo(item);
                if (info != null) {
                    selected = selectUsers.contains(info);
                }
            }
            return selected;
        }

        @Override
        public int getItemViewType(int position) {
            LayoutItem item = getItem(position);
            return item.layoutType;
        }

        @Override
        public int getViewTypeCount() {
            // Must exceed the largest layoutType in use (currently 10), or the ListView rejects
            // the view type.
            return 15;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IHolder holder;
            LayoutItem item = getItem(position);
            int type = item.layoutType;
            // Holders are built only for fresh views. A recycled view carries its holder as its
            // tag, which the holder's own view must set for the cast below to work.
            if (convertView == null) {
                switch (type) {
                    case TYPE_GROUP:
                        holder = GroupHolder.createGroupHolder(context, parent);
                        break;
                    case TYPE_CONTACT:
                        ContactViewHolder contactViewHolder = ContactViewHolder.createContactViewHolder(context, parent);
                        contactViewHolder.setEditable(true);
                        holder = contactViewHolder;
                        break;
                    case TYPE_COMPANY_ICON:
                        holder = CompanyItemViewHolder.createContactViewHolder(context, parent);
                        break;
                    case TYPE_COMPANY_CONTACT: {
                        CompanyContactViewHolder companyViewHolder = CompanyContactViewHolder.createCompanyContactViewHolder(context, parent);
                        holder = companyViewHolder;
                    }
                    break;
                    case TYPE_MORE_FAMILY:
                    case TYPE_MORE_FRIEND:
                    case TYPE_MORE_COMPANY:
                        holder = MoreContactResultViewHolder.createMoreContactResultViewHolder(context, parent);
                        break;
                    default:
                        // Fallback for row kinds with no holder: it binds nothing and returns a
                        // plain empty View.
                        holder = new IHolder() {
                            @Override
                            public void setData(Object obj, boolean isSelected) {

                            }

                            @Override
                            public View getView() {
                                return new View(context);
                            }

                            @Override
                            public Object getData() {
                                return null;
                            }
                        };
                        break;
                }
                convertView = holder.getView();
            } else {
                holder = (IHolder) convertView.getTag();
            }
            // Binding runs on every call, fresh or recycled, so selection, highlight, state and
            // divider flags are all reapplied each time a row scrolls into view.
            holder.setData(item.data, isSelected(item));
            if (holder instanceof GroupHolder) {
                ((GroupHolder) holder).showFlag(item.showFlag);
            } else if (holder instanceof ContactViewHolder) {
                ((ContactViewHolder) holder).setState(getItemState(item));
                ((ContactViewHolder) holder).highLightText(keyStr);
                ((ContactViewHolder) holder).showDividerLine(item.showFlag);
            } else if (holder instanceof CompanyContactViewHolder) {
                ((CompanyContactViewHolder) holder).highLightText(keyStr);
                ((CompanyContactViewHolder) holder).setState(getItemState(item));
                ((CompanyContactViewHolder) holder).showDividerLine(item.showFlag);
            } else if (holder instanceof MoreContactResultViewHolder) {
                ((MoreContactResultViewHolder) holder).showDividerLine(type == TYPE_MORE_COMPANY);
            }
            return convertView;
        }

    }

}
