/*
 * Lets the user pick members from an extended list of search results. One static starter opens it
 * for company search (moreType 8) and another for family-and-friends search (moreType 10).
 * initData restores the incoming selection, builds the first list of rows from the extras and
 * shows it. Each new search key is queued in searchStrList, and the base-class flags
 * companyQueryFinished and localFilterFinished gate refreshSearchResult. That method then either
 * shows the finished result or reruns the search with the newest key. Row taps and chip removals
 * toggle mSelectedUsers, which onBackPressed returns as "selectedList" with RESULT_OK.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.Response073;
import cn.com.peltevel.fiberhome.http.response.Response190;
import cn.com.peltevel.fiberhome.im.bean.GroupOption;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiSearchLayout;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ContactDataInfo;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.LayoutItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MoreContactMemberActivity extends AddGroupMemberBaseActivity {

    private ListView mListView;
    private AddGroupMemberActivity.ItemAdapter mItemAdapter;
    /**
     * Rows currently shown. The first entry is always a section header, followed by one row per
     * result.
     */
    private List<LayoutItem> mSearchedList = new ArrayList<>();
    /**
     * 8 selects the company rows and the company request; any other value selects the
     * family-and-friends rows and the local filter. It is set only in initData from the "moreType"
     * extra.
     */
    private int mMoreType;

    /**
     * The lists go into the Bundle through a Serializable cast, so passing a list type that does
     * not implement Serializable throws ClassCastException. The picked members come back to the
     * caller's onActivityResult under requesstCode.
     */
    public static void startActivityForCompanySearch(Activity context, int requesstCode, int funcType, String currentGroupId ,
                                        boolean isAll, boolean isCheckbox, int groupType,
                                        ContactDataInfo userUserInfo, String searchStr,
                                        String title,
                                        List<Response073.UserInfo> originList,
                                        List<Response073.UserInfo> selectedUsers, GroupOption groupOption) {
        Intent intent = new Intent(context, MoreContactMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("originList", (Serializable) originList);
        bundle.putSerializable("selectedUsers", (Serializable) selectedUsers);
        bundle.putInt("moreType", 8);
        bundle.putString("title", title);
        intent.putExtra("funcType", funcType);
        intent.putExtra("groupId", currentGroupId);
        intent.putExtra("isGroup", isAll);
        intent.putExtra("isComfirm", isCheckbox);
        intent.putExtra("targetGroupType", groupType);
        intent.putExtra("otherUser", userUserInfo);
        intent.putExtra("searchStr", searchStr);
        intent.putExtra("option", groupOption);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requesstCode);
    }

    /**
     * Puts the same extras as the company starter, plus relationList and moreType 10. Here
     * originList holds Response190.Contact rather than UserInfo.
     */
    public static void startActivityForLocalSearch(Activity context, int requesstCode, int funcType, String currentGroupId,
                                        boolean isAll, boolean isCheckbox, int groupType,
                                        ContactDataInfo userUserInfo, String searchStr,
                                        String title,
                                        List<Response190.Contact> relationList,
                                        List<Response190.Contact> originList,
                                        List<Response073.UserInfo> selectedUsers, GroupOption groupOption) {
        Intent intent = new Intent(context, MoreContactMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("relationList", (Serializable) relationList);
        bundle.putSerializable("originList", (Serializable) originList);
        bundle.putSerializable("selectedUsers", (Serializable) selectedUsers);
        bundle.putInt("moreType", 10);
        bundle.putString("title", title);
        intent.putExtra("funcType", funcType);
        intent.putExtra("groupId", currentGroupId);
        intent.putExtra("isGroup", isAll);
        intent.putExtra("isComfirm", isCheckbox);
        intent.putExtra("targetGroupType", groupType);
        intent.putExtra("otherUser", userUserInfo);
        intent.putExtra("searchStr", searchStr);
        intent.putExtra("option", groupOption);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requesstCode);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_more_contact_member;
    }

    @Override
    protected void initView() {
        initDataFromIntent();
        initRightMenu();
        addLeftReturnMenu();
        mSearchLayout = (QuanZiSearchLayout) findViewById(R.id.lay_quanzi_search);
        // The adapter starts with no items; rows arrive later through setItems from initData or
        // refreshSearchResult.
        mItemAdapter = new AddGroupMemberActivity.ItemAdapter(context, null);
        mListView = (ListView) findViewById(R.id.contact_list);
        mListView.setAdapter(mItemAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LayoutItem item = mItemAdapter.getItem(position);
                // The row becomes a UserInfo and its membership flips: contains depends on
                // UserInfo equality, so a match removes the user and no match adds one. The
                // adapter then receives the new selection and redraws.
                Response073.UserInfo user = AddGroupMemberActivity.convertLayoutItemToUserInfo(item);
                boolean isChecked = (mSelectedUsers.contains(user));
                updateSelectedMembers(user, !isChecked);
                mItemAdapter.updateSelectedUsers(mSelectedUsers);
                mItemAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onViewCallback(int action, Object... args) {
        // super runs first so the base class also handles the same action before this screen
        // updates its list.
        super.onViewCallback(action, args);
        switch (action) {
            // search text changed
            case LAY_QUANZI_MEMBER_SEARCH_CHANGED:
                String searching = (String) args[0];
                mItemAdapter.setSearchKeyStr(searching);
                // searchStrList queues the typed strings. Only the first one starts a request;
                // later ones cancel the running request and wait in the queue. Empty text drops
                // everything queued; while a search is running an empty entry is kept in its
                // place, so its result is not applied.
                if (TextUtils.isEmpty(searching)) {
                    searchStrList.clear();
                    // Example: a search for "a" is running and the queue holds ["a","ab"];
                    // clearing the text leaves [""], so when "a" finishes refreshSearchResult sees
                    // the empty key and leaves the list as it is.
                    if (!(companyQueryFinished && localFilterFinished)) {
                        searchStrList.add(searching);
                    }
                } else {
                    searchStrList.add(searching);
                    // Example: ["a"] starts a search; typing "ab" gives ["a","ab"] and cancels the
                    // running request, and the next refreshSearchResult with both flags set
                    // collapses the queue to ["ab"] and searches again.
                    if (searchStrList.size() == 1) {
                        startSearch(searching);
                    } else {
                        cancelLastRequest();
                    }
                }
                break;
            // selected member removed
            case LAY_QUANZI_MEMBER_ADD_CANCEL:
                // args[0] must be the removed UserInfo; the adapter is then redrawn so that row
                // shows as unselected.
                Response073.UserInfo deleteUser = (Response073.UserInfo) args[0];
                updateSelectedMembers(deleteUser, false);
                mItemAdapter.updateSelectedUsers(mSelectedUsers);
                mItemAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void startSearch(String searching) {
        // Exactly one flag is set false, so the both-finished check in refreshSearchResult waits
        // only for the source this screen uses.
        if (mMoreType == 8) {
            companyQueryFinished = false;
            localFilterFinished = true;
            requestSearchFromCompanyContact(searching);
        } else {
            companyQueryFinished = true;
            localFilterFinished = false;
            searchFromLocalFriendAndFamilyContact(searching);
        }
    }

    /**
     * Builds a type-1 header row and then one row per result, for example three company users give
     * four rows. A null companyList yields only the header. In the other branch friendList is
     * iterated directly, so it must be non-null.
     */
    private List<LayoutItem> getSearchedLayoutItemList(List<Response190.Contact> friendList, List<Response073.UserInfo> companyList) {
        List<LayoutItem> searchedList = new ArrayList<>();
        LayoutItem divider = new LayoutItem(1);
        if (mMoreType == 8) {
            divider.data = "企业通讯录";
            searchedList.add(divider);
            if (companyList != null) {
                for (Response073.UserInfo info : companyList) {
                    LayoutItem tmpItem = new LayoutItem(5);
                    tmpItem.data = info;
                    tmpItem.showFlag = true;
                    searchedList.add(tmpItem);
                }
            }
        } else {
            divider.data = "家人和好友";
            searchedList.add(divider);
            for (Response190.Contact contact : friendList) {
                LayoutItem tmpItem = new LayoutItem(2);
                tmpItem.data = contact;
                tmpItem.showFlag = true;
                searchedList.add(tmpItem);
            }
        }
        return searchedList;
    }

    @Override
    protected void refreshSearchResult() {
        if (companyQueryFinished && localFilterFinished) {
            // A single entry is the key whose search just finished. An empty key means the text
            // was cleared during that search, so its result is dropped.
            if (searchStrList.size() == 1) {
                String onlyStr = searchStrList.get(0);
                searchStrList.clear();
                if (!TextUtils.isEmpty(onlyStr)) {
                    mSearchedList = getSearchedLayoutItemList(mSearchedFriendList, mSearchedCompanyList);
                    mItemAdapter.setItems(mSearchedList);
                }
            } else if (searchStrList.size() > 1) {
                String lastStr = searchStrList.get(searchStrList.size() - 1);
                searchStrList.clear();
                searchStrList.add(lastStr);
                startSearch(lastStr);
            }
        }
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when "moreType" is absent, which takes the non-company path everywhere
        // mMoreType is checked.
        mMoreType = bundle.getInt("moreType");
        titleView.setTitle(bundle.getString("title"));
        List<Response073.UserInfo> tmpSelected = (ArrayList<Response073.UserInfo>) bundle.getSerializable("selectedUsers");
        if (tmpSelected != null) {
            // The contents are replaced while the same list object is kept, so every holder of
            // mSelectedUsers sees the incoming selection.
            mSelectedUsers.clear();
            mSelectedUsers.addAll(tmpSelected);
        }
        String str = bundle.getString("searchStr");
        mItemAdapter.setSearchKeyStr(str);
        relationList = (ArrayList<Response190.Contact>)bundle.getSerializable("relationList");
        // The "originList" extra is read for both parameters; getSearchedLayoutItemList uses only
        // the one that matches mMoreType.
        mSearchedList = getSearchedLayoutItemList((ArrayList<Response190.Contact>)bundle.getSerializable("originList"), (ArrayList<Response073.UserInfo>)bundle.getSerializable("originList"));
        if (mSelectedUsers.size() != 0) {
            // Chips for already-selected members are added only when the incoming selection is not
            // empty.
            mSearchLayout.addMemberList(mSelectedUsers);
        }
        if (mSearchedList != null && mSearchedList.size() != 0) {
            mItemAdapter.setItems(mSearchedList);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("selectedList", (Serializable) mSelectedUsers);
        intent.putExtras(bundle2);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives the current selection whenever this screen is left with Back.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
