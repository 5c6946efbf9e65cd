/*
 * Loads the user's friend and family contacts, sorts them and shows them in a sectioned ListView
 * with a letter index bar and a name search box, where tapping rows toggles a selection counted in
 * the title's right text. Pressing that text sends one of three requests, chosen from the "type"
 * intent extra and the selection count: invite the chosen contacts into the existing group
 * groupId, create a multi-member group, or create a one-to-one group for a single contact. On
 * success each path writes the group to the local database and then leaves this screen. The two
 * multi-member paths also save a notice chat message and send a local refresh broadcast, and both
 * create paths open ChatActivity. Any rebuild of the list through setListData also empties the
 * selection.
 */
package cn.com.peltevel.fiberhome.moudle.contacts.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request077;
import cn.com.peltevel.fiberhome.http.request.Request096;
import cn.com.peltevel.fiberhome.http.request.Request133;
import cn.com.peltevel.fiberhome.http.request.RequestUserId;
import cn.com.peltevel.fiberhome.http.response.Response076;
import cn.com.peltevel.fiberhome.http.response.Response096;
import cn.com.peltevel.fiberhome.http.response.Response190;
import cn.com.peltevel.fiberhome.http.response.Response191;
import cn.com.peltevel.fiberhome.moudle.contacts.ContactListFragment;
import cn.com.peltevel.fiberhome.moudle.contacts.SideBar;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziDbHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziListHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.LayoutItem;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddLifeQuanziActivity extends BaseActivity {
    /**
     * Row layout types kept in LayoutItem.layoutType; getView picks a holder for each type, and
     * isEnabled lets only TYPE_CONTACT and TYPE_HEZI rows be clicked, so header rows can never be
     * selected.
     */
    static final int TYPE_GROUP = 1;
    static final int TYPE_CONTACT = 2;
    static final int TYPE_HEZI = 3;
    static final int TYPE_HEZI_GROUP = 4;

    private SideBar mSideBar;
    private EditText mSearchBar;
    private ListView mListView;

    /**
     * Full sorted contact list from initData; every search filters from this list rather than from
     * the previous result, and it stays null until the response arrives, so typing earlier has no
     * effect.
     */
    private List<Response190.Contact> relationList;

    private ItemAdapter itemAdapter;

    /**
     * Read from the "type" extra, defaulting to 0: 1 sends an invite, 2 creates a group that also
     * includes otherId, and any other value decides by the selection count.
     */
    private int functionType;
    /**
     * Existing group for the invite path, where it is parsed with Long.parseLong, so it must be a
     * numeric string; the create path only passes it on to QuanZiGroup.getQuanziGroupNames.
     */
    private String groupId;
    /**
     * Used only when functionType is 2, together with otherName, to add one extra member to the
     * create request.
     */
    private String otherId;
    private String otherName;


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_addlifequanzi;
    }

    @Override
    protected void initView() {
        mSearchBar = (EditText) findViewById(R.id.search_edit);
        mListView = (ListView) findViewById(R.id.contact_list);
        // Starting with null items makes getCount return 0 until data loads; the constructor's
        // setItems calls freshBtn while the itemAdapter field is still unassigned, which is why
        // freshBtn checks it for null.
        itemAdapter = new ItemAdapter(null);
        mListView.setAdapter(itemAdapter);
        // The adapter doubles as the click listener, so selection state and its toggling live in
        // one object.
        mListView.setOnItemClickListener(itemAdapter);
        mSideBar = (SideBar) findViewById(R.id.contact_index);

        titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AddLifeQuanziActivity.this.onBackPressed();

            }
        });
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int size;
                if (itemAdapter.selectedItems != null) {
                    size = itemAdapter.selectedItems.size();
                } else {
                    size = 0;
                }
                // Nothing happens with an empty selection. Example: functionType 0 with one
                // contact chosen gives requestCreateSingleQuanzi, and with three chosen gives
                // requestCreateLifeQuanzi; types 1 and 2 ignore the count.
                if (size > 0) {
                    if (functionType == 1) {
                        requestInviteMember();
                    } else if (functionType == 2) {
                        requestCreateLifeQuanzi();
                    } else if (size == 1) {
                        // Only enabled rows reach onItemClick, and setListData builds only header
                        // and TYPE_CONTACT rows, so the single selected item carries a
                        // Response190.Contact.
                        requestCreateSingleQuanzi((Response190.Contact) itemAdapter.selectedItems.get(0).data);
                    } else {
                        requestCreateLifeQuanzi();
                    }
                }
            }
        }, "确定");
        mSearchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit; clearing the box passes an empty string, which every name
                // contains, so the full list comes back.
                String searchString = s.toString();
                filterMemberByName(searchString);
            }
        });
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Empty letters from the index bar are ignored so no scan runs without a target.
                if (!TextUtils.isEmpty(s)) {
                    scrollToGroup(s);
                }
            }
        });
        listenerSoftInput();


        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave functionType 0 and the string fields null.
            functionType = intent.getIntExtra("type", 0);
            groupId = intent.getStringExtra("groupId");
            otherId = intent.getStringExtra("otherId");
            otherName = intent.getStringExtra("otherName");
        }
        if (functionType != 0) {
            titleView.setTitle("添加圈成员");
        }
    }

    /**
     * Posts Request096 with the pair [current user, chosen contact] as JSON. On code 0 it reuses
     * or creates the local group for the returned groupId, stores it as type 4 with the contact's
     * name and picture, refreshes the group list, opens the chat and finishes.
     */
    private void requestCreateSingleQuanzi(Response190.Contact data) {
        Request096 req = new Request096();
        // The contact id is turned into a string by concatenation so both ids fit the String
        // array.
        req.ids = new String[]{userId, "" + data.id};
        String requestString = GsonUtils.toJson(req);
        showLoadingDialog("圈子创建中..");
        MyHttpUtils.post(false, this, CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // The dialog is closed first so it goes away on every reply; null or unparsable
                // results are then dropped without a message.
                dismissLoadingDialog();
                if (result != null) {
                    Response096 response = GsonUtils.fromJson(result, Response096.class);
                    if (response != null) {
                        if (response.code == 0) {
                            QuanZiGroup qzg = null;
                            String groupid = response.resultMap.groupId;
                            if (!TextUtils.isEmpty(groupid)) {
                                // Looking up the stored group first means an existing local row is
                                // updated rather than a second object being built.
                                qzg = QuanziDbHelper.getQuanziGroup(0, Long.parseLong(groupid));
                            }
                            if (qzg == null) {
                                qzg = new QuanZiGroup(Long.parseLong(response.resultMap.groupId));
                            }
                            qzg.setOwnerId(Long.parseLong(userId));
                            qzg.setJoinDate(response.resultMap.createdate);
                            qzg.setType(4);
                            qzg.setCompanyId(null);
                            // The group's create name and picture come from the chosen contact,
                            // not from the current user.
                            qzg.setCreateName(data.name);
                            qzg.setUsersPic(data.txpic);
                            qzg.saveOrUpdate();

                            QuanziListHelper.refreshQuanziList(qzg.getGroupId());
                            if (TextUtils.isEmpty(response.resultMap.groupId)) {
                                ChatActivity.intoChat(AddLifeQuanziActivity.this, Long.parseLong(response.resultMap.groupId), false);
                            } else {
                                ChatActivity.intoChat(AddLifeQuanziActivity.this, Long.parseLong(response.resultMap.groupId), false);
                            }
                            AddLifeQuanziActivity.this.finish();
                        } else {
                            // Server errors keep the screen open with the selection intact, so the
                            // user can retry.
                            ToastUtil.showShort(getApplicationContext(), response.message);
                        }

                    }
                }


            }
        });
    }

    /**
     * Builds Request133 with type 5 and parallel lists of member ids and names, the current user
     * first, then each selected contact, then, for functionType 2, the otherId member.
     */
    private void requestCreateLifeQuanzi() {
        Request133 request133 = new Request133();
        request133.createId = MyApplication.getApplication().getUserId_2();
        request133.type = 5;
        request133.createName = MyApplication.getApplication().getUserInfo().name;
        List<Long> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        names.add(MyApplication.getApplication().getUserInfo().name);
        // Example: user 10 selects contacts 20 and 30 with functionType 2 and otherId "40", giving
        // ids [10, 20, 30, 40]; with otherId "20" the list stays [10, 20, 30].
        ids.add(MyApplication.getApplication().getUserIdLong());
        for (LayoutItem item : itemAdapter.selectedItems) {
            if (item.layoutType == TYPE_CONTACT) {
                Response190.Contact contact = (Response190.Contact) item.data;
                // Ids already present, including the current user's, are skipped, and the name is
                // added only with its id, so names stays index-aligned with ids.
                if (!ids.contains(contact.id)) {
                    ids.add(contact.id);
                    names.add(contact.name);
                }
            }
        }
        if (functionType == 2) {
            try {
                long id = Long.parseLong(otherId);
                if (!ids.contains(id)) {
                    ids.add(id);
                    names.add(otherName);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        request133.ids = ids;

        showLoadingDialog("创建中");
        MyHttpUtils.post(false, CommonServer.server_network_group, request133, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Response076 resp = GsonUtils.fromJson(result, Response076.class);
                    if (resp != null) {
                        if (resp.code == 0) {
                            // One notice message built from the response serves both as the
                            // group's last-message summary and as the row saved to the message
                            // table.
                            Chat chat = new Chat();
                            chat.sendState = 6;
                            chat.content = resp.resultMap.noticemsg;
                            chat.createdate = resp.resultMap.createDate;
                            chat.chatid = resp.resultMap.chatid;
                            chat.contenttype = 7;
                            // Owner, join date, type and company are set only on a newly created
                            // local group, while name, count and pictures below are overwritten in
                            // both cases.
                            QuanZiGroup quanZiGroup = QuanziDbHelper.getQuanziGroup(0, resp.resultMap.id);
                            if (quanZiGroup == null) {
                                quanZiGroup = new QuanZiGroup(resp.resultMap.id);
                                quanZiGroup.setOwnerId(Long.parseLong(MyApplication.getApplication().getUserId_2()));
                                quanZiGroup.setJoinDate(resp.resultMap.createDate);
                                quanZiGroup.setType(5);
                                quanZiGroup.setCompanyId(null);
                            }

                            quanZiGroup.setCreateName(resp.resultMap.groupName);
                            quanZiGroup.setGroupCount(resp.resultMap.groupcount);
                            // Each image URL gets a "#" prefix and the first one is then cut off.
                            // Example: ["a", "b"] becomes "#a#b" and then "a#b".
                            StringBuffer s = new StringBuffer();
                            for (String url : resp.resultMap.groupImg) {
                                s.append("#").append(url);
                            }
                            quanZiGroup.setUsersPic(s.substring("#".length()));
                            // The member names from this request are combined by
                            // QuanZiGroup.getQuanziGroupNames and stored on the group.
                            String name = QuanZiGroup.getQuanziGroupNames(false, 5, groupId, names);
                            quanZiGroup.addQuanziGroupMemberNames(name);
                            quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
                            // 更新数据库
                            QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, resp.resultMap.id);
                            // Saved before the broadcast is built because the broadcast carries
                            // the database id that only exists after save.
                            m.save();

                            // Local broadcast with the notice type, group id and saved message id,
                            // so listeners can load the new notice.
                            Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                            intent.putExtra("noticeType", 1);
                            intent.putExtra("groupId", resp.resultMap.id);
                            intent.putExtra("dbChatId", m.getId());
                            MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
                            ChatActivity.intoChat(AddLifeQuanziActivity.this, resp.resultMap.id, false);
                            // Closes every open instance of this activity through
                            // ActivityCollector, not just this one.
                            ActivityCollector.finishActivity(AddLifeQuanziActivity.class);
                        } else {
                            showToast(resp.message);
                        }
                    }
                }
            }
        });

    }

    /**
     * Posts Request077 naming the existing group, the current user and the selected contact ids.
     * Unlike the create path, the current user is not added and duplicates are not filtered. On
     * code 0 it saves the notice message, updates the stored group, broadcasts a refresh and
     * closes this screen without opening a chat.
     */
    private void requestInviteMember() {
        Request077 req = new Request077();
        req.name = MyApplication.getApplication().getUserInfo().getName();
        req.id = groupId;
        req.userId = userId;
        List<Long> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (LayoutItem item : itemAdapter.selectedItems) {
            if (item.layoutType == TYPE_CONTACT) {
                Response190.Contact contact = (Response190.Contact) item.data;
                ids.add(contact.id);
                names.add(contact.name);
            }
        }
        req.ids = ids;
        showLoadingDialog("添加中");
        MyHttpUtils.post(false, CommonServer.server_network_group, req, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Response076 resp = GsonUtils.fromJson(result, Response076.class);
                    if (resp != null) {
                        if (resp.code == 0) {
                            Chat chat = new Chat();
                            chat.sendState = 6;
                            chat.content = resp.resultMap.noticemsg;
                            chat.chatid = resp.resultMap.chatid;
                            // The invite reply supplies its time as joindate, whereas the create
                            // reply uses createDate.
                            chat.createdate = resp.resultMap.joindate;
                            chat.contenttype = 7;
                            QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, Long.parseLong(groupId));
                            m.save();

                            // The group is expected to be stored locally already under groupId, as
                            // the returned row is used directly.
                            QuanZiGroup quanZiGroup = QuanziDbHelper.getQuanziGroup(0, Long.parseLong(groupId));
                            quanZiGroup.setCreateName(resp.resultMap.groupName);
                            quanZiGroup.setGroupCount(resp.resultMap.groupcount);
                            quanZiGroup.setType(5);
                            quanZiGroup.setCompanyId(null);
                            StringBuffer s = new StringBuffer();
                            for (String url : resp.resultMap.groupImg) {
                                s.append("#").append(url);
                            }
                            quanZiGroup.setUsersPic(s.substring("#".length()));
                            // The newly added member names are appended to the group's stored
                            // names.
                            quanZiGroup.addQuanziGroupNames(names);
                            quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);

                            Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                            intent.putExtra("noticeType", 1);
                            intent.putExtra("groupId", Long.parseLong(groupId));
                            intent.putExtra("dbChatId", m.getId());
                            MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);

                            Bundle bundle = new Bundle();
                            bundle.putString("groupid", groupId);
                            ActivityCollector.finishActivity(AddLifeQuanziActivity.class);//删除创建界面
                        } else {
                            showToast(resp.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * On every layout pass compares the window root height with this activity's root view; a
     * difference over 100 pixels hides the index bar, otherwise the bar is shown again after a
     * short wait on the background executor.
     */
    private void listenerSoftInput() {
        final View activityRootView = findViewById(R.id.root);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //判断软键盘打开了还是关闭了
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) {//大小超过100时，一般为显示虚拟键盘事件吧
                    mSideBar.setVisibility(View.INVISIBLE);
                } else {
                    //软键盘关闭后延迟200毫秒再显示索引栏
                    BGTaskExecutors.executors().post(new AsyncRunnable<Void>() {

                        @Override
                        public void postForeground(Void result) {
                            mSideBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public Void run() {
                            // An interrupt only shortens the wait; null is returned either way
                            // because Void carries no value.
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    });
                }
            }
        });
    }

    /**
     * "$" is mapped to the "家人" header and "@" jumps to the top; other letters select the first
     * header row whose text equals the letter. Example: touching "B" selects the "B" header's
     * position; if no contact starts with B the list does not move.
     */
    private void scrollToGroup(String c) {
        if (c.equals("$")) {
            c = "家人";
        } else if (c.equals("@")) {
            mListView.setSelection(0);
        }
        int size = itemAdapter.items != null ? itemAdapter.items.size() : 0;
        for (int i = 0; i < size; i++) {
            LayoutItem item = itemAdapter.getItem(i);
            // Header data is a String, so equals matches only header rows of the same text; the
            // type check skips contact rows whose data is a Contact.
            if (item.layoutType == TYPE_GROUP && ((c.equals(item.data)))) {
                mListView.setSelection(i);
                break;
            }
        }
    }


    /**
     * Case-sensitive substring match on the name; the matches go to setListData with the search
     * text as the highlight string, which also rebuilds the adapter and so discards any current
     * selection.
     */
    private void filterMemberByName(String specifyName) {
        if (relationList != null) {
            List<Response190.Contact> contacts = new ArrayList<Response190.Contact>();
            for (Response190.Contact fe : relationList) {
                if (fe.name.contains(specifyName))
                    contacts.add(fe);
            }
            setListData(contacts, null, specifyName);
        }
    }

    /**
     * 数据加载
     */
    @Override
    protected void initData() {
        // Requests the contact list with msgId "APP190" for the current user from the contacts
        // server.
        showLoadingDialog("加载中");
        RequestUserId req = new RequestUserId();
        req.userId = MyApplication.getApplication().getUserId_2();
        req.msgId = "APP190";
        MyHttpUtils.post(false, context, CommonServer.server_network_contacts, req, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Response190 response = GsonUtils.fromJson(result, Response190.class);
                    if (response != null) {
                        if (response.code == 0) {
                            // Friend and family lists are merged by
                            // ContactListFragment.JointFrientFamily into one list.
                            relationList = ContactListFragment.JointFrientFamily(response.resultMap.friend, response.resultMap.family);
                            // Sorting by relationtype and then firstchar matters because
                            // setListData creates sections in first-seen order, so sorted input
                            // yields sections in letter order. Example: relationtype 1 sorts
                            // before 2, and among equal types "a" comes before "b".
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

                            if (relationList != null && relationList.size() > 0) {
                                setListData(relationList, null, null);
                            } else {
                                // An empty reply shows the empty view instead of building an empty
                                // list.
                                showEmptyView();
                            }
                        } else {
                            // On a non-zero code the list stays empty and only a toast is shown.
                            ToastUtil.showShort(response.message);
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
     * 用于联系人显示
     */
    private void setListData(List<Response190.Contact> contacts, List<Response191.Box> boxes, String filterName) {
        // Contacts with relationtype 1 go under one "家人" header; the rest are bucketed by
        // firstchar, with keys recording first-seen order. Each bucket becomes a header followed
        // by its rows, and a row's showFlag is true except on the last row of each section.
        // Example: [family A, b1, b2, c1] gives header 家人, A(false), header B, b1(true),
        // b2(false), header C, c1, which is then set back to true.
        List<LayoutItem> layoutItems = new ArrayList<LayoutItem>();
        List<Response190.Contact> jirenlist = new ArrayList<Response190.Contact>();
        Map<String, List<Response190.Contact>> map = new HashMap<>();
        List<String> keys = new ArrayList<>();
        for (Response190.Contact contact : contacts) {
            if (contact.relationtype == 1) {
                jirenlist.add(contact);
            } else {
                List<Response190.Contact> contactList = map.get(contact.firstchar);
                if (contactList == null) {
                    contactList = new ArrayList<>();
                    keys.add(contact.firstchar);
                    map.put(contact.firstchar, contactList);
                }
                contactList.add(contact);
            }
        }
        if (jirenlist.size() > 0) {
            // A header's data is a String and a contact row's data is a Response190.Contact.
            LayoutItem headerItem = new LayoutItem(TYPE_GROUP);
            headerItem.data = "家人";
            headerItem.showFlag = true;
            layoutItems.add(headerItem);
            for (Response190.Contact contact : jirenlist) {
                LayoutItem layoutItem = new LayoutItem(TYPE_CONTACT);
                layoutItem.highLightStr = filterName;
                layoutItem.data = contact;
                layoutItems.add(layoutItem);
                (layoutItems.get(layoutItems.size() - 1)).showFlag = true;
            }
            // The last family row hides its divider before the next header.
            layoutItems.get(layoutItems.size() - 1).showFlag = false;
        }
        if (map.size() > 0) {
            for (String key : keys) {
                LayoutItem headerItem = new LayoutItem(TYPE_GROUP);
                // Headers are upper-cased to match index-bar letters, but buckets are keyed by the
                // raw firstchar, so "a" and "A" form two sections that both show header "A".
                headerItem.data = key.toUpperCase();
                layoutItems.add(headerItem);
                List<Response190.Contact> contactlist = map.get(key);
                for (Response190.Contact con : contactlist) {
                    LayoutItem layoutItem = new LayoutItem(TYPE_CONTACT);
                    layoutItem.highLightStr = filterName;
                    layoutItem.data = con;
                    layoutItems.add(layoutItem);
                    (layoutItems.get(layoutItems.size() - 1)).showFlag = true;
                }
                layoutItems.get(layoutItems.size() - 1).showFlag = false;
            }
            // After all letter sections, the final row of the whole list shows its divider again.
            layoutItems.get(layoutItems.size() - 1).showFlag = true;
        }

        // setItems replaces the rows and empties the selection, which also resets the button text.
        itemAdapter.setItems(layoutItems);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Example: three selected rows show "确定(3)", and none shows plain "确定"; a null adapter counts
     * as zero.
     */
    private void freshBtn() {
        final int size;
        if (itemAdapter == null) {
            size = 0;
        } else if (itemAdapter.selectedItems != null) {
            size = itemAdapter.selectedItems.size();
        } else {
            size = 0;
        }
        if (size > 0) {
            titleView.updateRightText("确定(" + size + ")");
        } else {
            titleView.updateRightText("确定");
        }
    }


    /**
     * Holds the row list and the selected subset, renders each row by its layout type, and toggles
     * selection on click.
     */
    private class ItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        List<LayoutItem> items;
        List<LayoutItem> selectedItems;

        private ItemAdapter(List<LayoutItem> items) {
            setItems(items);
        }

        /**
         * The old selected list is emptied before a new one replaces it, so any reference still
         * held to it sees no selection either.
         */
        public void setItems(List<LayoutItem> items) {
            this.items = items;
            if (selectedItems != null) {
                selectedItems.clear();
            }
            selectedItems = new ArrayList<LayoutItem>();
            freshBtn();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public LayoutItem getItem(int position) {
            // Throws when items is null; getCount then returns 0, and scrollToGroup checks the
            // size before calling this.
            return items.get(position);
        }

        /**
         * Header rows return false, so they get no click and cannot enter selectedItems.
         */
        @Override
        public boolean isEnabled(int position) {
            int type = getItemViewType(position);
            return type == TYPE_CONTACT || type == TYPE_HEZI;
        }

        /**
         * A linear contains over the selected list, called once for each row drawn.
         */
        public boolean isSelected(LayoutItem item) {
            return selectedItems.contains(item);
        }


        @Override
        public int getItemViewType(int position) {
            LayoutItem item = getItem(position);

            return item.layoutType;
        }

        /**
         * ListView needs every getItemViewType result to be below this count; the layout types run
         * from 1 to 4, so 5 covers them all.
         */
        @Override
        public int getViewTypeCount() {
            return 5;
        }

        /**
         * Every row reports id 0; clicks are resolved by position instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new holder is built only for a fresh view; recycled views are expected to carry their
         * holder as the tag. Unknown types get a holder that draws a blank View and ignores data.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutItem item = getItem(position);
            int type = item.layoutType;
            IHolder holder;
            if (convertView == null) {
                switch (type) {
                    case TYPE_CONTACT:
                        ContactViewHolder contactViewHolder = ContactViewHolder.createContactViewHolder(AddLifeQuanziActivity.this, parent);
                        contactViewHolder.setEditable(true);
                        holder = contactViewHolder;
                        break;
                    case TYPE_GROUP:
                        holder = GroupHolder.createGroupHolder(AddLifeQuanziActivity.this, parent);
                        break;
                    case TYPE_HEZI:
                        BoxViewHolder boxViewHolder = BoxViewHolder.createHeziViewHolder(AddLifeQuanziActivity.this, parent);
                        boxViewHolder.setEditable(true);
                        holder = boxViewHolder;
                        break;
                    case TYPE_HEZI_GROUP:
                        holder = BoxGroupHolder.createBoxGroupHolder(AddLifeQuanziActivity.this, parent);
                        break;
                    default:
                        holder = new IHolder() {
                            @Override
                            public void setData(Object obj, boolean isSelected) {

                            }

                            @Override
                            public View getView() {
                                return new View(AddLifeQuanziActivity.this);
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

            // Data and the selected state are bound on every call because a recycled view still
            // shows the previous row's content.
            holder.setData(item.data, isSelected(item));

            // Headers use showFlag to show their flag; contact rows use it for the divider line
            // and also highlight the current search text.
            if (holder instanceof GroupHolder) {
                ((GroupHolder) holder).showFlag(item.showFlag);
            } else if (holder instanceof ContactViewHolder) {
                ((ContactViewHolder) holder).highLightText(item.highLightStr);
                ((ContactViewHolder) holder).showDividerLine(item.showFlag);
            }
            return convertView;
        }

        /**
         * Clicking toggles the row in or out of selectedItems, redraws the rows so their selected
         * state updates, and refreshes the count in the title.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LayoutItem item = getItem(position);
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            notifyDataSetChanged();
            freshBtn();
        }

    }

}
