/*
 * Shows the signed-in user's contacts screen: a fixed set of entry rows, then family and friend
 * rows grouped under index headers, with a side letter bar to jump between groups. Contacts cached
 * in the local database are shown first. A background read hands its rows to the main flow, which
 * then asks the server for the current list, either as a silent update of the shown rows or as a
 * full load that is displayed and saved. Server contacts are turned into QuanziUser rows, and
 * saved rows are matched on user id, owner id and type. Event bus messages delete family rows, set
 * the new-contact dot, rebuild the list or update a remark.
 */
package cn.com.peltevel.fiberhome.moudle.contacts;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.view.CustomTouchLinearLayout;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request132;
import cn.com.peltevel.fiberhome.http.request.RequestUserId;
import cn.com.peltevel.fiberhome.http.response.Response132;
import cn.com.peltevel.fiberhome.http.response.Response190;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.contacts.newfamily.NewAddFamilyActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.ContactSearchActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.EnterpriseContactActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiAddMemberActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.boxAndFamily.MyBoxListActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.statistic.StatConstants;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Owns the adapter rows: the fixed entries are handed over by initData first, and cached or server
 * contacts are passed to addList after them by the two add methods.
 */
public class ContactListFragment extends BaseFragment {
    private ListView mListView;
    private ContactListAdapter mAdapter;
    private View mSearchView;
    private TitleView titleView;
    private SideBar indexView;
    private CustomTouchLinearLayout rootLay;
    /**
     * Friend list from the last server response; it is the list JointFrientFamily returns when
     * friends are present, so it then also holds the family entries, and it is handed to the
     * add-family screen.
     */
    private ArrayList<Response190.Contact> frienddataList;
    private static final String ADD_FAMILY_STR ="添加家人后，对方可以查看\n" +
            "我的公司的悠趣内容哦！";
    /**
     * 是否已初始化
     */
    public static boolean isInit = false;

    /**
     * Registered with FontSizeManager in onResume; both outcomes show the size hint anchored on
     * rootLay, and only a real change redraws the rows.
     */
    private FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
        @Override
        public void sizeChanged(int size) {
            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
            FontSizeManager.getIns().showPopHint(activity, rootLay);
        }

        @Override
        public void sizeNotChanged() {
            FontSizeManager.getIns().showPopHint(activity, rootLay);
        }
    };
    /**
     * Mobile numbers of the family contacts in the last server response, cleared and rebuilt on
     * each success and passed to the add-family screen.
     */
    private ArrayList<String> familydataList = new ArrayList<>();
    @Override
    protected int setContentViewResId() {
        return R.layout.contacts_list;
    }

    @Override
    protected void initView() {
        indexView = getViewById(R.id.contact_index);
        // The letter bar reports the touched letter to indexTouchListener, which ignores null and
        // otherwise scrolls to the first row with that index.
        indexView.setOnTouchingLetterChangedListener(indexTouchListener);
        mListView = getViewById(R.id.contact_list);
        // The adapter only exists from here on, so methods and event handlers that can run before
        // initView guard against a null mAdapter.
        mListView.setAdapter(mAdapter = new ContactListAdapter(activity));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fixed entries are recognised by their icon resource id first; only rows matching
                // none of those icons fall through to the type checks.
                ContactItem item = (ContactItem) mAdapter.getItem(position);
                if (item.resId == R.drawable.icon_yanzheng) {//验证消息
                    StatHelper.increase(StatConstants.CLICK_ADDRESS_NEW_FRIEND);  //新的通讯录
                    IntentUtil.goToActivity(activity, NewContactsActivity.class);
                } else if (item.resId == R.drawable.icon_tongxunlu) {//企业通讯录
                    StatHelper.increase(StatConstants.CLICK_ADDRESS_COMPANY_GROUP); //企业通讯录
                    Bundle b = new Bundle();
                    b.putBoolean("isBrowse", true);
                    IntentUtil.goToActivity(activity, EnterpriseContactActivity.class, b);
                } else if (item.resId == R.drawable.icon_zhihuijiating) {//智慧家庭
                    StatHelper.increase(StatConstants.CLICK_ADDRESS_SMART_FAMILY);
                    IntentUtil.goToActivity(activity, MyBoxListActivity.class);
                } else if (item.resId == R.drawable.icon_quanzi) {//我的圈子
                    StatHelper.increase(StatConstants.CLICK_ADDRESS_MY_GROUP);  //我的圈子
                    IntentUtil.goToActivity(activity,
                            cn.com.peltevel.fiberhome.im.QuanZiInfo.MyQuanziListActivity.class);
                } else if (item.resId == R.drawable.icon_xiaozhushou) {//小助手
                    StatHelper.increase(StatConstants.CLICK_ADDRESS_YOUQU_HELPER);  //小助手
                    IntentUtil.goToActivity(activity, MyAssistantActivity.class);
                } else if (item.type == 2 ||
                        item.type == 1) {//同事跟好友
                    Bundle bundle = new Bundle();
                    bundle.putString("id", String.valueOf(item.user.getUserId()));
                    IntentUtil.goToActivity(getActivity(), QuanZiInfoDetailActivity.class, bundle);
                }else if (item.type == 4){
                    StatHelper.increase(StatConstants.CLICK_ADDRESS_ADD_FAMILY_USER);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("familydataList",familydataList);
                    bundle.putSerializable("frienddataList",frienddataList);
                    IntentUtil.goToActivity(getActivity(), NewAddFamilyActivity.class, bundle);
                }
            }
        });
        mSearchView = getViewById(R.id.search_layout);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //非企业用户，不能使用搜索相关功能
                if(UserSession.session().enterCompany()){
                    IntentUtil.goToActivity(getActivity(), ContactSearchActivity.class);
                    // Zero animation ids make the search screen appear without a transition.
                    getActivity().overridePendingTransition(0, 0);
                }else{
                    ToastUtil.showShort("您不是企业用户，该功能无法使用");
                }
            }
        });

        titleView = getViewById(R.id.titleView);
        titleView.setBackgroundColor(Color.parseColor("#DF2929"));
        titleView.getTitleView().setTextColor(Color.WHITE);
        titleView.setTextRightColor(Color.WHITE);

        titleView.setDivider(true);
        // The right title text opens the add-member screen with isBrowse set, as the enterprise
        // address book entry does.
        titleView.addRightText(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putBoolean("isBrowse", true);
                IntentUtil.goToActivity(activity, QuanZiAddMemberActivity.class, b);
            }
        },"添加好友");
        rootLay = getViewById(R.id.root_lay);
        // Every touch dispatched through the root layout is also passed to
        // FontSizeManager.changeEvent.
        rootLay.addDispatchHook(new CustomTouchLinearLayout.IDispatchHook() {
            @Override
            public void dispatchHookCallback(MotionEvent ev) {
                FontSizeManager.getIns().changeEvent(ev);
            }
        });
    }

    /**
     * Builds the rows from scratch: the dot state, the fixed entries, then an asynchronous cache
     * read that adds contacts; callers that rebuild clear mAdapter.dataList first so the fixed
     * rows are not doubled.
     */
    @Override
    protected void initData() {
        // Sets the adapter's new-contact flag from preferences before any rows exist.
        checkRedDot();
        List<ContactItem> contactList = new ArrayList<>();
        // The fixed rows carry index "@" or ""; scrollToPosition skips empty indexes, so only the
        // verification row can be a jump target among them.
        contactList.add(new ContactItem(R.drawable.icon_yanzheng, "验证消息", 1, "@"));
        if(UserSession.session().enterCompany()) {
            // The enterprise address book row appears only for company users, the same check the
            // search box applies.
            contactList.add(new ContactItem(R.drawable.icon_tongxunlu, "企业通讯录", 1, ""));
        }
        contactList.add(new ContactItem(R.drawable.icon_zhihuijiating, "智慧家庭", 1, ""));
        contactList.add(new ContactItem(R.drawable.icon_quanzi, "我的圈子", 1, ""));
        contactList.add(new ContactItem(R.drawable.icon_xiaozhushou, "小助手", 1, ""));
        if(UserSession.session().enterCompany()) {
        }
        // The fixed rows reach the adapter before the cache read is posted.
        mAdapter.addList(contactList);

        readContactsFromDb();
    }

    /**
     * 从数据库中读出保存的联系人，如果有提前展示，同时请求服务器获取最新联系人
     */
    private void readContactsFromDb() {
        // run() queries the cached users of the current owner, leaving out states 2 and 3, and its
        // list is handed to postForeground.
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanziUser>>() {
            @Override
            public void postForeground(List<QuanziUser> userList) {
                // With cached rows they are shown at once and, only the first time, a silent
                // update follows; with none, a full load with a loading dialog follows. The
                // new-friend check is sent in both cases.
                if(userList != null && userList.size() > 0){
                    addUserToListView(userList);
                    if(!isInit){
                        isInit = true;
                        requestContactList(true);
                    }
                }else{
                    requestContactList(false);
                }
                //请求新的好友
                requestNewFriendList();
            }

            @Override
            public List<QuanziUser> run() {
                return DataSupport.where("ownerId = "+MyApplication.getApplication().getUserId_2()
                        +" and state != 2 and state != 3").find(QuanziUser.class);
            }
        });
    }

    /**
     * request服务器获取最新联系人
     * @param isUpdate 是否仅更新联系人
     */
    private void requestContactList(final boolean isUpdate){
        // isUpdate true keeps the shown rows and patches them; false shows a loading dialog,
        // displays the result and saves it.
        RequestUserId req = new RequestUserId();
        req.userId = MyApplication.getApplication().getUserId_2();
        req.msgId = "APP190";
        // Without a user id nothing is sent, no dialog is shown and no callback runs, so isInit
        // stays as it was set.
        if(TextUtils.isEmpty(req.userId)) {
            return;
        }
        if(!isUpdate){
            showLoadingDialog();
        }
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_contacts);
        yqNetWork.postRequest(req, new YQNetCallBack<Response190>() {
            @Override
            public void onFinish() {
                // The dialog is dismissed only in the mode that showed it.
                if(!isUpdate){
                    dismissLoadingDialog();
                }
            }
            @Override
            public void onSuccess(Response190 result) {
                super.onSuccess(result);
                // Family and friends are merged into one list tagged by relationtype, and the
                // family mobiles and friend list are kept for the add-family screen.
                List<Response190.Contact> dataList = JointFrientFamily(result.resultMap.friend,
                        result.resultMap.family);
                familydataList.clear();
                if (result.resultMap.family != null) {
                    for (Response190.Contact temp:result.resultMap.family){
                        familydataList.add(temp.mobile);
                    }
                }
                frienddataList = result.resultMap.friend;

                // When the server returns no contacts and the adapter holds any rows, the cached
                // contacts of this owner in states other than 2 and 3 are deleted in the
                // background; the rows on screen are not changed here.
                if(dataList == null || dataList.size() == 0){
                    if(mAdapter != null && mAdapter.dataList.size() > 0){
                        BGTaskExecutors.executors().postBg(new Runnable() {
                            @Override
                            public void run() {
                                DataSupport.deleteAll(QuanziUser.class," ownerId = "+MyApplication.getApplication().getUserId_2()+
                                        " and state != 2 and state != 3");
                            }
                        });
                    }
                }else {
                    // An update compares against the shown rows; a full load sorts and shows the
                    // list, then writes it to the database.
                    if (isUpdate) {
                        updateContactList(dataList);
                    } else {
                        addContactToListView(dataList);
                        saveToDb(dataList);
                    }
                }
            }

            @Override
            public Response190 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response190.class);
            }

            @Override
            public void onError(int code, String message) {
                // Clearing isInit lets the next cache read send the silent update again; the shown
                // rows are left as they are.
                isInit = false;
            }
        });

    }

    /**
     * Tags friends with relationtype 2 and family with 1, then returns the friends list itself
     * with family appended, the family list when friends is null, or null when both are null.
     * Example: friends [A, B] and family [C] give A and B type 2 and C type 1, and the friends
     * list becomes [A, B, C].
     */
    public static List<Response190.Contact> JointFrientFamily(List<Response190.Contact> frients,List<Response190.Contact> family){
        List<Response190.Contact> dataList = null;
        if(frients != null) {
            for (Response190.Contact item : frients) {
                item.relationtype = 2;
            }
            dataList = frients;
        }
        if(family != null) {
            for (Response190.Contact item : family) {
                item.relationtype = 1;
            }
            if(dataList == null){
                dataList = family;
            }else {
                dataList.addAll(family);
            }
        }
        return dataList;
    }

    /**
     * 通过数据库读取的数据，添加进列表页显示
     * @param dataList
     */
    private void addUserToListView(List<QuanziUser> dataList) {
        // Sorts by type, so family (type 1) come before friends (type 2), then by index chars
        // ignoring case; e.g. (2,"b"), (1,"z"), (2,"A") sorts to (1,"z"), (2,"A"), (2,"b"), the
        // same order as ContactUtils.sortUserList.
        Collections.sort(dataList, new Comparator<QuanziUser>() {
            @Override
            public int compare(QuanziUser lhs, QuanziUser rhs) {
                int co = lhs.getType() - rhs.getType();
                if (co == 0) {
                    co = lhs.getIndexChar().toLowerCase().compareTo(rhs.getIndexChar().toLowerCase());
                }
                return co;
            }
        });
        List<ContactItem> itemList = new ArrayList<>();
        // lastIndex holds the lowercase first letter of the last friend header, so a new header is
        // added only when that letter changes.
        String lastIndex = "";
        boolean hasFamily = false;
        for (int i = 0; i < dataList.size(); i ++) {
            QuanziUser u = dataList.get(i);
            // Because family sort first, a family member at position 0 means family exist, and one
            // "家人" header of type 3 with index "$" goes before them.
            if(i == 0 && u.getType() == 1){
                itemList.add(new ContactItem(0, "家人", 3, "$"));
                hasFamily = true;
            }
            // For users outside a company this targets the first family row; after the sort that
            // is position 0, so hasFamily stops a second header.
            if(!UserSession.session().enterCompany()&&!hasFamily&&u.getType() == 1){
                itemList.add(new ContactItem(0, "家人", 3, "$"));
                hasFamily = true;
            }
            // Friends are grouped by the lowercased first letter of their index chars; e.g. "Li",
            // "liu", "Ma" give header "Li", rows Li and liu, header "Ma", row Ma. A header shows
            // the full index chars of its group's first friend.
            if (u.getType() == 2) {
                String indexChars = u.getIndexChar();
                // Friends with empty index chars get a row but no header and leave lastIndex
                // unchanged.
                if (TextUtils.isEmpty(indexChars) || indexChars.length() < 1) {
                    itemList.add(new ContactItem(u));
                    continue;
                }
                String firstChar = indexChars.substring(0, 1).toLowerCase();
                if (!lastIndex.equals(firstChar)) {
                    lastIndex = firstChar;
                    itemList.add(new ContactItem(0, u.getIndexChar(), 3, u.getIndexChar()));
                }

            }
            // Family rows and friend rows are both added here, after any header.
            itemList.add(new ContactItem(u));
        }
        mAdapter.addList(itemList);
    }

    /**
     * 通过服务器解析到的数据，添加进列表页显示
     * @param dataList
     */
    private void addContactToListView(List<Response190.Contact> dataList) {
        // Same ordering as the cache path, but on relationtype and firstchar of the server
        // contacts.
        Collections.sort(dataList, new Comparator<Response190.Contact>() {
            @Override
            public int compare(Response190.Contact lhs, Response190.Contact rhs) {
                int co = lhs.relationtype - rhs.relationtype;
                if (co == 0) {
                    co = lhs.firstchar.toLowerCase().compareTo(rhs.firstchar.toLowerCase());
                }
                return co;
            }
        });
        List<ContactItem> itemList = new ArrayList<>();
        String lastIndex = "";
        boolean hasFamily = false;
        for (Response190.Contact c : dataList) {
            // Unlike the cache path, the family header here is added only for users outside a
            // company.
            if(!UserSession.session().enterCompany()&&!hasFamily&&c.relationtype == 1){
                itemList.add(new ContactItem(0, "家人", 3, "$"));
                hasFamily = true;
            }
            // Friend headers follow the same first-letter rule as addUserToListView.
            if (c.relationtype == 2) {
                if (TextUtils.isEmpty(c.firstchar)|| c.firstchar.length() < 1) {
                    itemList.add(new ContactItem(contactToUser(c)));
                    continue;
                }
                String firstChar = c.firstchar.substring(0, 1).toLowerCase();
                if (!lastIndex.equals(firstChar)) {
                    lastIndex = firstChar;
                    itemList.add(new ContactItem(0, c.firstchar, 3, c.firstchar));
                }
            }
            // Each server contact is converted with contactToUser, so the row holds state 0 and
            // the current owner's id.
            itemList.add(new ContactItem(contactToUser(c)));
        }
        mAdapter.addList(itemList);
    }

    /**
     * Maps relationtype to the stored user type as contactToUser does: 1 stays 1, any other value
     * becomes 2, so the match in updateContactList compares like with like.
     */
    private static int ContactTypeToUserType(int contactType){
        return contactType != 1 ? 2 : 1;
    }


    /**
     * 更新联系人列表，联系人有增减时重新加载，否则更新至数据库
     * @param dataList
     */
    private void updateContactList(List<Response190.Contact> dataList){
        // A count mismatch or any server contact missing from the shown rows forces a full reload;
        // otherwise matched rows are replaced in place and the cache is updated.
        boolean needReload = false;
        int contactCount = mAdapter.getContactCount();
        // 先比较一下数量，如果不一致直接刷新页面
        if(contactCount != dataList.size()){
            needReload = true;
        }
        for(Response190.Contact newItem : dataList){
            int i = 0;
            for (ContactItem item : mAdapter.dataList) {
                // Rows without a user are skipped without advancing i, so i counts user rows only
                // and reaching contactCount means no shown row matched this contact.
                if(item.user == null) continue;
                // A row matches only when user id and mapped type both agree, so one person stored
                // as both friend and family is matched as two separate rows.
                if (item.user.getUserId() == newItem.id
                        && item.user.getType() == ContactTypeToUserType(newItem.relationtype)) {
                    // userId和type一致才表示为同一个联系人
                    item.user = contactToUser(newItem);
                    item.type = newItem.relationtype == 1 ? 2 : 1;
                    break;
                }
                i ++;
            }
            if(i == contactCount){
                needReload = true;
            }
        }
        if(needReload) {
            // 直接重新刷新数据
            BGTaskExecutors.executors().post(new AsyncRunnable<Object>() {
                @Override
                public void postForeground(Object result) {
                    mAdapter.dataList.clear();
                    initData();
                }

                @Override
                public Object run() {
                    DataSupport.deleteAll(QuanziUser.class, " ownerId = " + MyApplication.getApplication().getUserId_2() +
                            " and state != 2 and state != 3");
                    return null;
                }
            });
        }else {
            // When the contact set is unchanged only a redraw of the replaced rows and a write of
            // the new fields are needed.
            mAdapter.notifyDataSetChanged();
            // 保存到数据库
            updateDb(dataList);
        }
    }

    /**
     * 保存到数据库
     */
    public static void saveToDb(final List<Response190.Contact> dataList) {
        // A full load follows an empty cache read, and two may overlap (two screens loading at
        // once): a contact already stored is updated, not stored again.
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                // The lock on QuanziUser.class makes overlapping batches write one after another,
                // each contact going through saveOrUpdate keyed on userId, ownerId and type.
                synchronized (QuanziUser.class) {
                    for (Response190.Contact item : dataList) {
                        QuanziUser user = contactToUser(item);
                        user.saveOrUpdate("userId = ? and ownerId = ? and type = ?", String.valueOf(user.getUserId()),
                                String.valueOf(user.getOwnerId()), String.valueOf(user.getType()));
                    }
                }
            }
        });
    }

    /**
     * 保存更新到数据库
     */
    private void updateDb(final List<Response190.Contact> dataList) {
        BGTaskExecutors.executors().postBg(new Runnable() {
            @Override
            public void run() {
                // Only contacts already cached are changed; one that
                // QuanZiController.getQuanZiUser does not find is not inserted.
                for (Response190.Contact item : dataList) {
                    int type = item.relationtype == 1 ? 1 : 2;
                    QuanziUser user = QuanZiController.getQuanZiUser(item.id, type);
                    if (user != null) {
                        user.setType(type);
                        user.setImgUrl(item.txpic);
                        user.setIndexChar(item.firstchar);
                        user.setRelation(item.relation);
                        user.setDesc(item.desp);
                        user.setMobile(item.mobile);
                        // A cached user in state 2 or 3 is put back to state 1, so the cache read,
                        // which skips those states, returns it again.
                        if(user.getState() == 2 || user.getState() == 3){
                            user.setState(1);
                        }
                        user.update(user.getId());
                    }
                }
            }
        });
    }

    public static QuanziUser contactToUser(Response190.Contact c){
        // Builds a new, unsaved QuanziUser with state 0, type 1 for family and 2 otherwise, and
        // the current user's id as owner.
        QuanziUser user=new QuanziUser();
        user.setImgUrl(c.txpic);
        user.setIndexChar(c.firstchar);
        user.setName(c.name);
        user.setRelation(c.relation);
        user.setDept(c.dept);
        user.setMobile(c.mobile);
        user.setDesc(c.desp);
        user.setState(0);
        user.setType(c.relationtype == 1 ? 1 : 2);
        user.setUserId(c.id);
        user.setOwnerId(MyApplication.getApplication().getUserIdLong());
        return user;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the font callback on every resume and reapplies the current font size to the
        // rows.
        FontSizeManager.getIns().registerCb(sizeChangeCb);
        if(mAdapter != null){
            mAdapter.changeFontSize();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so the onEventMainThread handlers below
        // can run before initView has created the adapter.
        EventBus.getDefault().register(this);
    }

    /**
     * 请求後台是否有新的好友
     */
    private void requestNewFriendList() {
        Request132 req = new Request132();
        req.userId = MyApplication.getApplication().getUserId_2();

        YQNetWork mRequest=new YQNetWork(this, CommonServer.server_network_contacts);
        mRequest.postRequest(req, new YQNetCallBack<Response132>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(Response132 result) {
                super.onSuccess(result);
                // Any node with listtype 2 posts a red-dot event of type 1, which the RedDotEvent
                // handler turns into the new-contact flag; with none, nothing is posted and the
                // current dot stays.
                if(result.resultMap.objList != null) {
                    int retCount = result.resultMap.objList.size();
                    if (retCount > 0) {
                        boolean hasTips = false;
                        for (Response132.FriendNode node : result.resultMap.objList) {
                            if (node.listtype == 2) {
                                hasTips = true;
                                break;
                            }
                        }
                        if (hasTips) {
                            EventBus.getDefault().post(new Event.RedDotEvent(1));  //拥有新的好友
                        }
                    }
                }
            }

            @Override
            public Response132 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response132.class);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private SideBar.OnTouchingLetterChangedListener indexTouchListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            if(s == null) return;
            scrollToPosition(s);
        }
    };

    private void scrollToPosition(String index){
        if(mAdapter == null){
            return;
        }
        // Selects the first row whose index starts with the touched letter, case ignored, skipping
        // rows with empty index; e.g. "M" matches a header with index "Ma". With no match i ends
        // equal to the size and the list does not move.
        int i = 0;
        List<ContactItem> dataList = mAdapter.getDataList();
        for (ContactItem item : dataList) {
            if (!TextUtils.isEmpty(item.index)&&item.index.substring(0, 1).equalsIgnoreCase(index)) {
                break;
            }
            i ++;
        }
        if(i < dataList.size()) {
            mListView.setSelection(i);
        }
    }

    public void onEventMainThread(Event.FamilyEvent event) {
        //删除家人
        if(event.eventType == 1){
            if(mAdapter != null){
                mAdapter.deleteFamily(event.familyId);
            }
        }
        //重新获取联系人
        if(event.eventType == 4){
            requestContactList(true);
        }
    }

    /**
     * 检查是否有新的联系人提醒
     */
    private void checkRedDot(){
        int prefValue = PreferenceUtils.getPrefInt(getActivity(), "pref_new_contact", 0);
        // Stored values 1 and 2 both turn the dot on; any other value, including the default 0,
        // turns it off.
        if(prefValue == 1 || prefValue == 2){
            if(mAdapter!=null) {
                mAdapter.setHasNewContact(true);
            }
        }else{
            if(mAdapter!=null) {
                mAdapter.setHasNewContact(false);
            }
        }
    }

    public void onEventMainThread(Event.RedDotEvent event){
        // eventType 1 turns the new-contact flag on and any other value turns it off; a redraw
        // follows in both cases.
        if(event.eventType == 1){
            if(mAdapter!=null) {
                mAdapter.setHasNewContact(true);
            }
        }else{
            if(mAdapter!=null) {
                mAdapter.setHasNewContact(false);
            }
        }
        if(mAdapter!=null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新联系人
     * @param event
     */
    public void onEventMainThread(Event.RefreshContactEvent event){
        if(mAdapter!=null) {
            // Clearing dataList before initData keeps the fixed rows from being added twice; the
            // cache read then refills the contacts.
            mAdapter.dataList.clear();
            initData();
        }
    }

    /**
     * 列表滚动到顶部
     */
    public void clickBottom(){
        // Does nothing before initView has set mListView.
        if(mListView != null) {
            mListView.smoothScrollToPosition(0);
        }
    }

    public void onEventMainThread(Event.UpdateRemarkEvent event){
        if(mAdapter!=null) {
            for (ContactItem item : mAdapter.dataList) {
                // The event's string id is parsed with safeParseLong and compared with each user
                // row; only the first match gets the new remark and a redraw.
                if(item.user != null && item.user.getUserId() == BaseUtils.safeParseLong(event.userId)){
                    item.user.setDesc(event.remark);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }

        }
    }
}
