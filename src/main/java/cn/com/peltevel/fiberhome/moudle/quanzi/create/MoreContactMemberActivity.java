/*
 * Shows the full list of contacts that match a search, taken either from a company directory
 * (moreType 8) or from friend and family contacts (any other moreType), and lets the user tick
 * them as selected members. Each of the two static launchers packs the lists, the already selected
 * users and the search text into the intent, and initData reads them back to build the first list
 * under a header row. Changes to the search text are queued in searchStrList. Only the first
 * queued text starts a search, and later ones call cancelLastRequest. Once both finished flags are
 * set, refreshSearchResult either shows the results for a single queued text or searches again for
 * the latest one. On back, the selected users go back to the caller as the result.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.create;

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
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiSearchLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MoreContactMemberActivity extends AddQuanMemberBaseActivity {
    private SelectQuanMemberActivity.ItemAdapter mItemAdapter;
    private ListView mListView;
    private List<LayoutItem> mSearchedList = new ArrayList<>();
    /**
     * A value of 8 selects the company directory path in startSearch and
     * getSearchedLayoutItemList; any other value, such as 10 from the local launcher, selects the
     * friend and family path.
     */
    private int mMoreType;


    //从本机上的好友通讯录、家人通讯录过滤匹配的联系人；
    public static void startActivityForLocalSearch(Activity context, int reqCode,
                                                   int funcType, String groupId,
                                                   boolean isGroup, boolean isComm,
                                                   int targetGroupType, ContactDataInfo hostInfo,
                                                   String searchStr, String title,
                                                   List<Response190.Contact> friendList,
                                                   List<Response190.Contact> familyList,
                                                   List<Response073.UserInfo> memList) {
        Intent intent = new Intent(context, MoreContactMemberActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("relationList", (Serializable) friendList);
        b.putSerializable("originList", (Serializable) familyList);
        b.putSerializable("selectedUsers", (Serializable) memList);
        // The local launcher marks itself with 10; the company launcher uses 8.
        b.putInt("moreType", 10);
        b.putString("title",title);
        intent.putExtra("funcType", funcType);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("isComfirm", isComm);
        intent.putExtra("targetGroupType", targetGroupType);
        intent.putExtra("otherUser", hostInfo);
        intent.putExtra("searchStr", searchStr);
        // putExtras merges the bundle's keys into the same extras as the putExtra keys, so
        // getExtras in initData sees all of them.
        intent.putExtras(b);
        // The caller receives the selection in onActivityResult under reqCode, stored under
        // "selectedList" by onBackPressed.
        context.startActivityForResult(intent, reqCode);
    }
    //直接从公司通讯录中精确匹配联系人；
    public static void startActivityForCompanySearch(Activity context, int reqCode,
                                                     int funcType, String groupId,
                                                     boolean isGroup, boolean isComm,
                                                     int targetGroupType, ContactDataInfo hostInfo,
                                                     String searchStr, String title,
                                                     List<Response073.UserInfo> corpList,
                                                     List<Response073.UserInfo> memList) {
        Intent intent = new Intent(context, MoreContactMemberActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("originList", (Serializable) corpList);
        b.putSerializable("selectedUsers", (Serializable) memList);
        b.putInt("moreType", 8);
        b.putString("title",title);
        intent.putExtra("funcType", funcType);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("isComfirm", isComm);
        intent.putExtra("targetGroupType", targetGroupType);
        intent.putExtra("otherUser", hostInfo);
        intent.putExtra("searchStr", searchStr);
        intent.putExtras(b);
        context.startActivityForResult(intent, reqCode);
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

        // The adapter starts with no items; initData fills it, and initData relies on this adapter
        // and mSearchLayout having been set here first.
        mItemAdapter = new SelectQuanMemberActivity.ItemAdapter(context, null);
        mListView = (ListView) findViewById(R.id.contact_list);
        mListView.setAdapter(mItemAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                LayoutItem tmpItem = mItemAdapter.getItem(pos);
                Response073.UserInfo tmpUserInfo = SelectQuanMemberActivity.convertLayoutItemToUserInfo(tmpItem);
                // The click toggles the row: add is true when the user is not yet selected. The
                // test uses List.contains, so it follows UserInfo's equals.
                boolean add = !mSelectedUsers.contains(tmpUserInfo);
                updateSelectedMembers(tmpUserInfo, add);
                // The adapter needs the updated selection before redrawing, or the row's selected
                // state would stay stale.
                mItemAdapter.updateSelectedUsers(mSelectedUsers);
                mItemAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onViewCallback(int what, Object... args) {
        super.onViewCallback(what, args);
        switch (what){
            case LAY_QUANZI_MEMBER_SEARCH_CHANGED:
                String tmpStr = (String) args[0];
                // The adapter gets the new key at once, before any search result arrives.
                mItemAdapter.setSearchKeyStr(tmpStr);

                // Empty text drops the queue, so a result arriving with nothing queued is not
                // applied. While a search is running an empty entry is kept in its place, so its
                // result is not applied either.
                if (TextUtils.isEmpty(tmpStr)){
                    searchStrList.clear();
                    if (!(companyQueryFinished && localFilterFinished)){
                        searchStrList.add(tmpStr);
                    }
                }else{
                    // Example: typing "a" queues ["a"] and starts a search. Typing "ab" before it
                    // ends queues ["a","ab"] and cancels the request. When the flags are set,
                    // refreshSearchResult keeps only "ab" and searches for it.
                    searchStrList.add(tmpStr);
                    if (searchStrList.size() == 1){
                        startSearch(tmpStr);
                    }else{
                        cancelLastRequest();
                    }
                }
                break;
            case LAY_QUANZI_MEMBER_ADD_CANCEL:
                // args[0] is the member removed from the search layout; it is deselected and the
                // list is redrawn.
                Response073.UserInfo deleteUser = (Response073.UserInfo) args[0];
                updateSelectedMembers(deleteUser, false);
                mItemAdapter.updateSelectedUsers(mSelectedUsers);
                mItemAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The flag for the path that does not run is set to true, so refreshSearchResult waits only on
     * the path that does.
     */
    private void startSearch(String str){
        if (mMoreType == 8){
            companyQueryFinished = false;
            localFilterFinished = true;
            requestSearchFromCompanyContact(str);
        }else{
            companyQueryFinished = true;
            localFilterFinished = false;
            searchFromLocalFriendAndFamilyContact(str);
        }
    }
    /**
     * Builds a header row of type 1 with a title, followed by one row per result: type 5 for
     * company users and type 2 for contacts, each with showFlag set. A null or empty companyList
     * gives only the header. On the contact path, friendList must not be null.
     */
    private List<LayoutItem> getSearchedLayoutItemList(List<Response190.Contact> friendList, List<Response073.UserInfo> companyList){
        List<LayoutItem> tmpList = new ArrayList<>();

        LayoutItem splitItem = new LayoutItem(1);
        if (mMoreType == 8){
            splitItem.data = "企业通讯录";
            tmpList.add(splitItem);

            if(companyList != null && companyList.size()>0){
                for (Response073.UserInfo userInfo : companyList) {
                    LayoutItem tmpItem = new LayoutItem(5);
                    tmpItem.data = userInfo;
                    tmpItem.showFlag = true;
                    tmpList.add(tmpItem);
                }
            }
        }else{
            splitItem.data = "家人和好友";
            tmpList.add(splitItem);
            for (Response190.Contact contact : friendList) {
                LayoutItem tmpItem = new LayoutItem(2);
                tmpItem.data = contact;
                tmpItem.showFlag = true;
                tmpList.add(tmpItem);
            }
        }

        return tmpList;
    }

    @Override
    protected void refreshSearchResult() {
        if (companyQueryFinished && localFilterFinished){
            if (searchStrList.size() == 1){
                String onlyStr = searchStrList.get(0);
                searchStrList.clear();
                if (!TextUtils.isEmpty(onlyStr)){
                    // mSearchedFriendList and mSearchedCompanyList hold the results of the search
                    // that just finished.
                    mSearchedList = getSearchedLayoutItemList(mSearchedFriendList, mSearchedCompanyList);
                    mItemAdapter.setItems(mSearchedList);
                }
            }else if(searchStrList.size() > 1){
                String lastStr = searchStrList.get(searchStrList.size() - 1);
                searchStrList.clear();
                searchStrList.add(lastStr);
                startSearch(lastStr);
            }
        }
    }

    @Override
    protected void initData() {
        Bundle b = getIntent().getExtras();
        mMoreType = b.getInt("moreType");
        titleView.setTitle(b.getString("title"));
        // The raw cast yields null when the key is absent; the null check guards that case.
        List<Response073.UserInfo> tmpList = (ArrayList)b.getSerializable("selectedUsers");
        if (tmpList != null){
            mSelectedUsers.addAll(tmpList);
        }
        String str = b.getString("searchStr");
        mItemAdapter.setSearchKeyStr(str);

        relationList = (ArrayList)b.getSerializable("relationList");
        // The same originList is passed in both places, and mMoreType decides which one is read:
        // as company users for 8, otherwise as contacts.
        mSearchedList = getSearchedLayoutItemList((ArrayList)b.getSerializable("originList"), (ArrayList)b.getSerializable("originList"));

        // Users already selected are shown in the search layout from the start.
        if (mSelectedUsers.size() != 0) {
            mSearchLayout.addMemberList(mSelectedUsers);
        }

        if (mSearchedList != null && mSearchedList.size() != 0){
            mItemAdapter.setItems(mSearchedList);
        }
    }
    @Override
    public void onBackPressed(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // setResult must come before super.onBackPressed, which finishes the activity; otherwise
        // the selection would not reach the caller.
        bundle.putSerializable("selectedList",(Serializable) mSelectedUsers);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);//讲数据携带返回；
        super.onBackPressed();
    }

}
