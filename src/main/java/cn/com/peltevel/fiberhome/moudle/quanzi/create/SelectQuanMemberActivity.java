/*
 * Shows a picker of contacts for building or inviting into a circle and keeps the user's selection
 * in sync with child screens and a search bar. initData fetches family and friend contacts over
 * HTTP, sorts them, and hands them to setListData, which builds one flat list of header and
 * contact rows for the ItemAdapter. Typing in the search layout feeds onViewCallback, which queues
 * search strings in searchStrList and starts one combined local and company search at a time.
 * refreshSearchResult then either shows the results or restarts with the newest text. Selection
 * lives in mSelectedUsers, shared with the adapter and the search layout, and is replaced
 * wholesale when a child screen returns.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.create;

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
import cn.com.peltevel.fiberhome.moudle.contacts.ContactListFragment;
import cn.com.peltevel.fiberhome.moudle.contacts.SideBar;
import cn.com.peltevel.fiberhome.moudle.contacts.add.ContactViewHolder;
import cn.com.peltevel.fiberhome.moudle.contacts.add.GroupHolder;
import cn.com.peltevel.fiberhome.moudle.contacts.add.IHolder;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiAddMemberActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiSearchLayout;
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
 * The selection list, the search queue, the finish flags and the function parameters
 * (functionType, groupId, targetGroupType and so on) come from the base class, and this class
 * reads and writes them directly.
 */
public class SelectQuanMemberActivity extends AddQuanMemberBaseActivity {

    private static final int REQUEST_CODE_LOOKUP_CONTACT = 150;

    /**
     * This request code is used to launch every child screen. Its results all flow through the
     * REQUEST_CODE_SELECT case in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT = 301;

    private ListView mListView;

    private View mTopDividerView;

    private View mEmptyTopDividerView;

    private ItemAdapter itemAdapter;

    /**
     * Full contact list built by setListData and restored whenever the search text becomes empty.
     * setListData appends to it rather than replacing it.
     */
    private List<LayoutItem> mAllFamilyAndFriendContactList = new ArrayList<>();

    /**
     * Rows for the current search. resetAllSearchResultList clears and rebuilds it each time a
     * search completes.
     */
    private List<LayoutItem> mAllSearchedContactList = new ArrayList<>();

    private SideBar mSideBar;

    /**
     * Row kinds stored in LayoutItem.layoutType. They are also returned as adapter view types, so
     * every value must stay below the 15 reported by getViewTypeCount.
     */
    static final int TYPE_GROUP = 1;
    static final int TYPE_CONTACT = 2;
    static final int TYPE_COMPANY_ICON = 3;

    static final int TYPE_COMPANY_CONTACT = 5;
    static final int TYPE_FAMILY_CONTACT = 6;
    static final int TYPE_FRIEND_CONTACT = 7;

    static final int TYPE_MORE_COMPANY = 8;
    static final int TYPE_MORE_FAMILY = 9;
    static final int TYPE_MORE_FRIEND = 10;

    /**
     * Opens the picker with funcType 2, carrying an existing group id and the other user passed in
     * as an extra.
     */
    public static void startActivityFromSingleGroup(Context context, String alreadyGroupId, int targetGroup, ContactDataInfo user) {
        Intent intent = new Intent(context, SelectQuanMemberActivity.class);
        intent.putExtra("funcType", 2);
        intent.putExtra("groupId", alreadyGroupId);
        intent.putExtra("targetGroupType", targetGroup);
        intent.putExtra("otherUser", user);
        context.startActivity(intent);
    }

    /**
     * Opens the picker with funcType 1 to invite members into the given group. It also passes the
     * isGroup and isComfirm flags through.
     */
    public static void startActivityToInviteMember(Context context, String firstGroupId, boolean mIsGroup, boolean mIsComfirm, int
            targetGroup) {
        Intent intent = new Intent(context, SelectQuanMemberActivity.class);
        intent.putExtra("funcType", 1);
        intent.putExtra("groupId", firstGroupId);
        intent.putExtra("isGroup", mIsGroup);
        intent.putExtra("isComfirm", mIsComfirm);
        intent.putExtra("targetGroupType", targetGroup);
        context.startActivity(intent);
    }

    /**
     * Opens the picker with funcType 0 and only the target circle type, so no group id is sent.
     */
    public static void startActivityToCreateGroup(Context context, int targetGroup) {
        Intent intent = new Intent(context, SelectQuanMemberActivity.class);
        intent.putExtra("funcType", 0);
        intent.putExtra("targetGroupType", targetGroup);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_select_quan_member;
    }

    @Override
    protected void initView() {
        // 从intent中获取相关参数设置
        initDataFromIntent();

        // 右上角菜单栏
        initRightMenu();
        addLeftReturnMenu();
        // 普通联系人
        itemAdapter = new ItemAdapter(context, null);

        mListView = (ListView) findViewById(R.id.contact_list);
        mListView.setAdapter(itemAdapter);

        // ListView子项点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each clickable row kind is routed here. Group headers never arrive because
                // isEnabled returns false for them, and contacts in state 1 are disabled the same
                // way.
                LayoutItem item = itemAdapter.getItem(position);
                int type = item.layoutType;
                if (type == TYPE_MORE_COMPANY) {
                    // The company "more" row opens a full company search. It passes the current
                    // key, the row's label string, the already searched company list and the
                    // current selection.
                    MoreContactMemberActivity.startActivityForCompanySearch(SelectQuanMemberActivity.this, REQUEST_CODE_SELECT, functionType,
                            groupId, isGroup, isComfirm, targetGroupType, otherUserInfo, itemAdapter.getSearchKeyStr(), (String) item.data,
                            mSearchedCompanyList, mSelectedUsers);
                } else if (type == TYPE_MORE_FRIEND) {
                    // The friend "more" row opens a local search over relationList and the friends
                    // found so far.
                    MoreContactMemberActivity.startActivityForLocalSearch(SelectQuanMemberActivity.this, REQUEST_CODE_SELECT, functionType,
                            groupId, isGroup, isComfirm, targetGroupType, otherUserInfo, itemAdapter.getSearchKeyStr(), (String) item.data,
                            relationList, mSearchedFriendList, mSelectedUsers);
                } else if (type == TYPE_COMPANY_ICON) {
                    // The company book row opens the company member screen for a result. Its
                    // selection comes back through onActivityResult.
                    QuanZiAddMemberActivity.startActivityForResult(SelectQuanMemberActivity.this, REQUEST_CODE_SELECT, functionType, groupId,
                            isGroup, isComfirm, targetGroupType, otherUserInfo, mSelectedUsers);
                } else {
                    // A contact row is toggled. For TYPE_CONTACT a fresh UserInfo is built, so
                    // contains and the update depend on UserInfo's equals matching the stored
                    // entry.
                    Response073.UserInfo user = convertLayoutItemToUserInfo(item);
                    // 更新操作
                    boolean isChecked = mSelectedUsers.contains(user);
                    updateSelectedMembers(user, !isChecked);
                    // Only the tapped row's holder is redrawn in place, so no full
                    // notifyDataSetChanged is needed for a single toggle.
                    IHolder holder = (IHolder) view.getTag();
                    if (holder instanceof ContactViewHolder) {
                        ((ContactViewHolder) holder).setState(true, !isChecked);
                    } else if (holder instanceof CompanyContactViewHolder) {
                        ((CompanyContactViewHolder) holder).setState(true, !isChecked);
                    }
                    // The adapter receives the same list reference, so later changes to
                    // mSelectedUsers are visible to it even without this call.
                    itemAdapter.updateSelectedUsers(mSelectedUsers);
                }
            }
        });
        mTopDividerView = findViewById(R.id.view_top_divider);
        mEmptyTopDividerView = findViewById(R.id.empty_divider);
        mSearchLayout = (QuanZiSearchLayout) findViewById(R.id.lay_quanzi_search);
        mSideBar = (SideBar) getViewById(R.id.contact_index);
        // Letters from the side index jump to the matching header row. An empty string is ignored.
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (!TextUtils.isEmpty(s)) {
                    scrollToGroup(s);
                }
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
    public void onActivityResult(int requetCode, int resultCode, Intent data) {

        super.onActivityResult(requetCode, resultCode, data);

        // Cancelled or failed child screens leave the current selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requetCode) {
                case REQUEST_CODE_SELECT:
                    if (data != null) {
                        // 选择结果
                        ArrayList<Response073.UserInfo> tmpList = (ArrayList<Response073.UserInfo>) data.getSerializableExtra("selectedList");
                        if (tmpList != null) {
                            mSelectedUsers.clear();
                            mSelectedUsers.addAll(tmpList);
                            // The search chips, row checkmarks and right menu count are all
                            // refreshed from the new list so they stay consistent.
                            mSearchLayout.setMember(mSelectedUsers);
                            itemAdapter.updateSelectedUsers(mSelectedUsers);
                            itemAdapter.notifyDataSetChanged();
                            updateRightMenu(mSelectedUsers.size());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void initData() {
        // The title is only changed for create (0) and single-group (2) modes. Invite mode keeps
        // its default.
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
        // The server is asked for company contacts only when the target is a work circle.
        req.isCompany = targetGroupType == QuanZiGroup.TYPE_WORK;
        // Only the success callback is handled. A null body, an unparsable body or a non-zero code
        // leaves the list empty, and a non-zero code also shows the server message.
        MyHttpUtils.post(false, context, CommonServer.server_network_contacts, req, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Response190 response = GsonUtils.fromJson(result, Response190.class);
                    if (response != null) {
                        if (response.code != 0) {
                            ToastUtil.showShort(response.message);
                        } else {
                            // Friends and family are merged into relationList. The click handler
                            // and the empty-search branch read this list later.
                            relationList = ContactListFragment.JointFrientFamily(response.resultMap.friend, response.resultMap.family);
                            // Sorts by relationtype ascending, then firstchar. For example, (type
                            // 1, "Z") comes before (type 2, "A"), and (type 2, "A") comes before
                            // (type 2, "B").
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
                            // No boxes or highlight text are passed for the initial full list.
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
     * Side bar letters are matched against header rows built by setListData.
     */
    private void scrollToGroup(String c) {
        // "$" stands for the family header. "@" first jumps to the top, then the loop still runs
        // and only moves again if a header equals "@".
        if (c.equals("$")) {
            c = "家人";
        } else if (c.equals("@")) {
            mListView.setSelection(0);
        }

        int count = 0;
        if (itemAdapter.items != null) {
            count = itemAdapter.items.size();
        }
        // The first header whose text equals c wins. Letter headers are upper-cased, so the side
        // bar must send upper-case letters to match.
        for (int i = 0; i < count; i++) {
            LayoutItem item = itemAdapter.getItem(i);
            if (item.layoutType == TYPE_GROUP) {
                if (c.equals(item.data)) {
                    mListView.setSelection(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onViewCallback(int action, Object... args) {
        super.onViewCallback(action, args);
        switch (action) {
            case LAY_QUANZI_MEMBER_SEARCH_CHANGED:
                // The adapter keeps the key so contact rows can highlight it in getView.
                String searching = (String) args[0];

                itemAdapter.setSearchKeyStr(searching);
                if (TextUtils.isEmpty(searching)) {
                    if (relationList == null || relationList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        mSideBar.setVisibility(View.VISIBLE);
                    }
                    if (UserSession.session().enterCompany()) {
                        mTopDividerView.setVisibility(View.VISIBLE);
                    }
                    // A search still in flight finds only an empty entry in refreshSearchResult.
                    // Its results are then dropped instead of replacing the full list, and are not
                    // shown under the next text either.
                    itemAdapter.setItems(mAllFamilyAndFriendContactList);
                    searchStrList.clear();
                    if (!(companyQueryFinished && localFilterFinished)) {
                        searchStrList.add(searching);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    mSideBar.setVisibility(View.GONE);
                    mTopDividerView.setVisibility(View.GONE);

                    // The list goes blank while a search runs. Results appear only from
                    // refreshSearchResult.
                    itemAdapter.setItems(null);
                    // searchStrList acts as a queue of pending texts. Only the first entry starts
                    // a search immediately.
                    searchStrList.add(searching);
                    // For example, typing "a", "ab" and "abc" quickly starts a search for "a" and
                    // only cancels for the other two. The queue is left as [a, ab, abc], and
                    // refreshSearchResult then reruns for "abc".
                    if (searchStrList.size() == 1) {
                        searchFromAllFriendsAndCompanyContact(searching);
                    } else {
                        cancelLastRequest();
                    }
                }
                break;

            case LAY_QUANZI_MEMBER_ADD_CANCEL:
                Response073.UserInfo deleteUser = (Response073.UserInfo) args[0];
                updateSelectedMembers(deleteUser, false);
                itemAdapter.updateSelectedUsers(mSelectedUsers);
                itemAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 通过请求网络数据设置联系人列表
     */
    private void setListData(List<Response190.Contact> contacts, List<Response191.Box> boxes, String filterName) {
        // Builds the full list in display order. The family header and its contacts come first,
        // then one header per first letter, with letters in the order of their first appearance.
        List<LayoutItem> layoutItems = new ArrayList<>();
        List<Response190.Contact> jiaRenList = new ArrayList<>();
        Map<String, List<Response190.Contact>> map = new HashMap<>();
        List<String> keys = new ArrayList<>();
        for (Response190.Contact contact : contacts) {
            // Every contact with relationtype 1 goes under the family header, whatever its first
            // letter.
            if (contact.relationtype == 1) {
                jiaRenList.add(contact);
            } else {
                List<Response190.Contact> contactList = map.get(contact.firstchar);
                if (contactList == null) {
                    contactList = new ArrayList<>();
                    // keys records insertion order, since iterating the HashMap would not keep the
                    // sorted order.
                    keys.add(contact.firstchar);
                    map.put(contact.firstchar, contactList);
                }
                contactList.add(contact);
            }
        }
        if (jiaRenList.size() > 0) {
            // Only the family header sets showFlag to true. Letter headers keep the default.
            final LayoutItem layoutItem3 = new LayoutItem(TYPE_GROUP);
            layoutItem3.data = "家人";
            layoutItem3.showFlag = true;
            layoutItems.add(layoutItem3);

            for (Response190.Contact contact : jiaRenList) {
                LayoutItem layoutItem = new LayoutItem(TYPE_CONTACT);
                layoutItem.highLightStr = filterName;
                layoutItem.data = contact;
                layoutItems.add(layoutItem);
                // Each contact row shows its short divider. The last row of each group is then
                // switched to false so it shows the long one.
                layoutItems.get(layoutItems.size() - 1).showFlag = true;
            }
            // 最后一个显示长的分割线
            layoutItems.get(layoutItems.size() - 1).showFlag = false;
        }

        if (map.size() > 0) {
            for (String key : keys) {
                final LayoutItem layoutItem3 = new LayoutItem(TYPE_GROUP);
                // The header text is the upper-cased key. scrollToGroup compares against this
                // text.
                layoutItem3.data = key.toUpperCase();
                layoutItems.add(layoutItem3);

                List<Response190.Contact> contactlist = map.get(key);
                for (Response190.Contact con : contactlist) {
                    LayoutItem layoutItem = new LayoutItem(TYPE_CONTACT);
                    layoutItem.highLightStr = filterName;
                    layoutItem.data = con;
                    layoutItems.add(layoutItem);
                    layoutItems.get(layoutItems.size() - 1).showFlag = true;
                }
                // 最后一个显示长的分割线
                layoutItems.get(layoutItems.size() - 1).showFlag = false;
            }

        }

        // The company book row is added before any contact rows, so it always sits at the top of
        // the full list.
        if (UserSession.session().enterCompany()) {
            final LayoutItem companyContact = new LayoutItem(TYPE_COMPANY_ICON);
            companyContact.data = new ContactItemDataInfo(R.drawable.ic_enterprise, R.string.company_contact_book);
            mAllFamilyAndFriendContactList.add(companyContact);
        } else {
            mTopDividerView.setVisibility(View.GONE);
        }

        // With no contacts, the list still shows the company row if one was added. The search bar
        // is hidden only when the user has no company.
        if (layoutItems.size() == 0) {
            // 空白 若不显示头部 下划线的显示逻辑应在onSearch中完成，不然会被清空
            emptyView.setVisibility(View.VISIBLE);
            mSideBar.setVisibility(View.GONE);

            if (UserSession.session().enterCompany()) {
                mEmptyTopDividerView.setVisibility(View.VISIBLE);
            } else {
                mSearchLayout.setVisibility(View.GONE);
            }
        } else {
            // Rows are appended after the optional company row.
            mAllFamilyAndFriendContactList.addAll(layoutItems);
        }

        itemAdapter.setItems(mAllFamilyAndFriendContactList);

    }

    /**
     * Maps a row to the user model used for selection. TYPE_CONTACT builds a new UserInfo,
     * TYPE_COMPANY_CONTACT returns its stored object, and any other type returns null.
     */
    public static Response073.UserInfo convertLayoutItemToUserInfo(LayoutItem item) {
        Response073.UserInfo ret = null;
        if (item.layoutType == TYPE_CONTACT) {
            Response190.Contact contact = (Response190.Contact) item.data;
            // The numeric contact id is turned into a string id, and the avatar is copied over
            // separately after construction.
            ret = new Response073.UserInfo(String.valueOf(contact.id), contact.name, contact.email);
            ret.txpic = contact.txpic;
        } else if (item.layoutType == TYPE_COMPANY_CONTACT) {
            ret = (Response073.UserInfo) item.data;
        }
        return ret;
    }

    private void searchFromAllFriendsAndCompanyContact(String searchStr) {
        // Both flags are reset before either search starts. refreshSearchResult waits until both
        // report done.
        localFilterFinished = false;
        companyQueryFinished = false;
        // 清空上次查询记录
        mSearchedFriendList.clear();
        mSearchedCompanyList.clear();
        // 先过滤本地
        searchFromLocalFriendAndFamilyContact(searchStr);
        // 再从公司查询
        requestSearchFromCompanyContact(searchStr);
    }

    @Override
    protected void refreshSearchResult() {
        // Called as each half of the search finishes. It acts only once both halves are done.
        if (companyQueryFinished && localFilterFinished) {
            // A single queued entry means no newer text arrived. An empty entry, added when the
            // search was cleared mid-flight, discards the results.
            if (searchStrList.size() == 1) {
                String onlyStr = searchStrList.get(0);
                searchStrList.clear();
                if (!TextUtils.isEmpty(onlyStr)) {
                    resetAllSearchResultList(mSearchedFriendList, mSearchedCompanyList);
                    itemAdapter.setItems(mAllSearchedContactList);
                }
            } else if (searchStrList.size() > 1) {
                String lastStr = searchStrList.get(searchStrList.size() - 1);
                searchStrList.clear();
                searchStrList.add(lastStr);
                searchFromAllFriendsAndCompanyContact(lastStr);
            }
        }
    }

    /**
     * 将用户查询的联系人信息转换为LayoutItem的列表
     */
    private void resetAllSearchResultList(List<Response190.Contact> searchedFriendList, List<Response073.UserInfo> searchedCompanyList) {
        // Each section shows at most three rows. For example, five friends become one header,
        // three contacts and a "more" row.
        mAllSearchedContactList.clear();
        int cnt;
        if (searchedFriendList.size() > 0) {
            LayoutItem familyDivider = new LayoutItem(TYPE_GROUP);
            familyDivider.data = "家人和好友";
            mAllSearchedContactList.add(familyDivider);

            // cnt is checked before each add, so exactly three rows are added when the list has
            // more than three.
            cnt = 0;
            for (Response190.Contact contact : searchedFriendList) {
                if (cnt < 3) {
                    cnt++;
                } else {
                    break;
                }
                LayoutItem tmpItem = new LayoutItem(TYPE_CONTACT);
                tmpItem.data = contact;
                tmpItem.showFlag = true;
                mAllSearchedContactList.add(tmpItem);
            }
            // With more than three results, the "more" row opens the full list. Otherwise the last
            // contact row gets the long divider.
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
                if (cnt < 3) {
                    cnt++;
                } else {
                    break;
                }
                LayoutItem tmpItem = new LayoutItem(TYPE_COMPANY_CONTACT);
                tmpItem.data = info;
                tmpItem.showFlag = true;
                mAllSearchedContactList.add(tmpItem);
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
     * Renders the mixed header, contact, company and "more" rows, and derives each row's
     * selectable and checked state from selectUsers.
     */
    public static class ItemAdapter extends BaseAdapter {
        private Context context;

        /**
         * Replaced by reference in setItems, never copied. The activity swaps between its full
         * list, its search list and null.
         */
        List<LayoutItem> items;

        private String keyStr; // 关键字是为了在联系人显示的时候 关键字变颜色

        private List<Response073.UserInfo> selectUsers; // 已选用户列表，可能为空

        ItemAdapter(Context context, List<LayoutItem> items) {
            this.context = context;
            setItems(items);
        }

        public void setItems(List<LayoutItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setSearchKeyStr(String keyStr) {
            this.keyStr = keyStr;
        }

        public String getSearchKeyStr() {
            return this.keyStr;
        }

        /**
         * Stores the reference only. The caller must call notifyDataSetChanged itself to redraw.
         */
        public void updateSelectedUsers(List<Response073.UserInfo> selectUsers) {
            this.selectUsers = selectUsers;
        }

        @Override
        public int getCount() {
            return this.items != null ? items.size() : 0;
        }

        @Override
        public LayoutItem getItem(int position) {
            return items.get(position);
        }

        /**
         * Headers are never clickable, contact rows follow getItemState, and every other row,
         * including the company and "more" rows, stays clickable.
         */
        @Override
        public boolean isEnabled(int position) {
            LayoutItem item = getItem(position);
            int type = item.layoutType;
            boolean ret = true;
            if (type == TYPE_GROUP) {
                ret = false;
            }
            if (type == TYPE_CONTACT || type == TYPE_COMPANY_CONTACT) {
                ret = getItemEnabled(item);
            }
            return ret;
        }

        // 1: 不可选, 2: 未选中, 3: 已选中
        public int getItemState(LayoutItem item) {
            // Rows that are not contacts convert to null and report state 2. A contact is 1 when
            // isMemberClickedEnabled rejects its id, otherwise 3 when it is in selectUsers, else
            // 2.
            int ret = 2;
            Response073.UserInfo info = convertLayoutItemToUserInfo(item);
            if (info != null) {
                if (!isMemberClickedEnabled(info.id)) {
                    ret = 1;
                } else if (selectUsers != null && selectUsers.size() != 0 && selectUsers.contains(info)) {
                    ret = 3;
                }
            }
            return ret;
        }

        public boolean getItemEnabled(LayoutItem item) {
            int state = getItemState(item);
            boolean ret = false;
            if (state == 1) {
                ret = false;
            } else {
                ret = true;
            }
            return ret;
        }

        public boolean isSelected(LayoutItem item) {
            boolean ret = false;
            if (selectUsers != null && selectUsers.size() != 0) {
                Response073.UserInfo info = convertLayoutItemToUserInfo(item);
                if (info != null) {
                    ret = selectUsers.contains(info);
                }
            }
            return ret;
        }

        @Override
        public int getItemViewType(int position) {
            LayoutItem item = getItem(position);
            return item.layoutType;
        }

        /**
         * BaseAdapter requires every getItemViewType value to be below this count, and the largest
         * type used here is 10.
         */
        @Override
        public int getViewTypeCount() {
            return 15;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * ListView recycles views by view type, so a reused convertView always belongs to a holder
         * of the same row kind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutItem item = getItem(position);
            int type = item.layoutType;
            IHolder holder;
            // A new holder is built per row kind. Contact holders are made editable so they can
            // show a checkbox state.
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
                    case TYPE_COMPANY_CONTACT:
                        CompanyContactViewHolder companyViewHolder = CompanyContactViewHolder.createCompanyContactViewHolder(context, parent);
                        holder = companyViewHolder;
                        break;
                    case TYPE_MORE_COMPANY:
                    case TYPE_MORE_FAMILY:
                    case TYPE_MORE_FRIEND:
                        holder = MoreContactResultViewHolder.createMoreContactResultViewHolder(context, parent);
                        break;
                    // Unknown types get a holder that draws an empty View and ignores any data.
                    default:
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
                // A reused view must carry its holder as its tag, because the holder is read back
                // from there.
                holder = (IHolder) convertView.getTag();
            }

            holder.setData(item.data, isSelected(item));
            // Extra binding depends on the holder. Headers get their divider flag, contact holders
            // get state, highlight and divider, and only the company "more" row shows a divider.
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
