/*
 * Shows the signed-in user's new-contact list: friend requests and added friends stored as
 * QuanziUser rows, plus group join requests read through InviteMessgeDao, merged and sorted newest
 * first. initData loads the local rows on a background executor. On the first load in the process,
 * guarded by the static isInit, it also fetches the server list, writes each entry back with
 * saveToDb and merges it into the adapter. NewContactAdapter renders each ContactItem by its state
 * constant. Its accept buttons call requestNewFriendVerify for friends or the Hyphenate group
 * manager for group applications. Two integer state schemes exist, the stored QuanziUser state and
 * the adapter STATE_ constants, and the static converters translate between them; a
 * RefreshContactEvent reloads everything from the database.
 */
package cn.com.peltevel.fiberhome.moudle.contacts;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.request.Request132;
import cn.com.peltevel.fiberhome.http.request.Request193;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.Response132;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupHelper;
import cn.com.peltevel.fiberhome.im.bean.CustomNotice;
import cn.com.peltevel.fiberhome.im.bean.EmGroupExt;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.bean.InviteMessage;
import cn.com.peltevel.fiberhome.im.chat.MessageSendController;
import cn.com.peltevel.fiberhome.im.inviteMsg.InviteMessgeDao;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.ContactSearchActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class NewContactsActivity extends BaseActivity {

    /**
     * Handle of the pending accept-friend call; requestNewFriendVerify cancels it before starting
     * another, so only one accept request is in flight at a time.
     */
    RequestCall mVerifyRequest;
    /**
     * Handle of the pending server list request; requestNewFriendList cancels it before issuing a
     * new one.
     */
    YQNetWork mRequest;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Empty-state view. addUserToListView only makes it visible after the first sync, and only the
     * network success path hides it again.
     */
    private View emptyView;
    /**
     * true表示是否已从网络上同步一次好友列表。用于避免每次都从网络请求好友列表消息，只有进入本界面的时候刷新一次网络上的数据就行了。
     */
    public static boolean isInit = false;

    private RecyclerView mListView;
    private NewContactAdapter mAdapter;
    private ViewGroup searchView;


    /**
     * The delete menu currently shown, kept so the menu entry's own click handler can dismiss it.
     */
    private Dialog dlgMessageMenu;

    /**
     * Long-press handler handed to the adapter: it offers a single delete entry, and where the row
     * is deleted from depends on its state.
     */
    onItemLongClick click = new onItemLongClick() {
        @Override
        public void onItemLongClick(final ContactItem item) {
            List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
            menuList.add(new DialogUtil.CenterMenuBuidler.Menu("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dlgMessageMenu != null) {
                        dlgMessageMenu.dismiss();
                    }
                    // States above 3 are the group states 4 to 7, which come from invite messages,
                    // so they are deleted from that store. Friend rows are soft-deleted instead by
                    // setting isDelete, which the query in readNewContactsFromDb filters out.
                    if (item.state > 3) {
                        InviteMessgeDao dao = new InviteMessgeDao(NewContactsActivity.this);
                        dao.deleteGroupMessage(item.groupId, item.node.id);
                        readNewContactsFromDb();
                        ToastUtil.showShort("删除成功");
                    } else {
                        // If no QuanziUser matches this id, nothing is deleted and no toast
                        // appears.
                        QuanziUser user = QuanZiController.getQuanZiUser(Long.parseLong(item.node.id), 2);
                        if (user != null) {
                            user.setIsDelete(1L);
                            user.update(user.getId());
                            readNewContactsFromDb();
                            ToastUtil.showShort("删除成功");
                        }
                    }
                }
            }));
            dlgMessageMenu = showOperationDialog(menuList);
        }
    };

    /**
     * Builds and shows the centered menu; the returned dialog is stored in dlgMessageMenu by the
     * caller.
     */
    private Dialog showOperationDialog(List<DialogUtil.CenterMenuBuidler.Menu> menuList) {
        return DialogUtil.CenterMenuBuidler.init(NewContactsActivity.this).create(menuList, true, true).show();
    }


    /**
     * One list row. node carries the display data and state holds an adapter STATE_ constant.
     * groupId and messageId are filled only from QuanziUser rows; the group-application branch
     * uses them to query the group server and to update the invite message.
     */
    static class ContactItem {
        public Response132.FriendNode node;

        int state;
        String groupId;
        int messageId;

        ContactItem(Response132.FriendNode node) {
            this.node = node;
            // Server entries get their state from listtype, so a server row is never in a group
            // state.
            this.state = getNewContactAdapterStateFromFriendNode(node);
        }

        /**
         * Builds a row from a stored user. The user's desc column is reused as the group id and
         * the database id as the invite message id, and the stored state is mapped to an adapter
         * constant.
         */
        ContactItem(@NonNull QuanziUser user) {
            this.node = new Response132.FriendNode();
            this.node.txpic = user.getImgUrl();
            this.node.name = user.getName();
            this.node.id = String.valueOf(user.getUserId());
            this.node.relation = user.getRelation();
            this.node.dept = user.getDept();
            this.node.firstchar = user.getIndexChar();

            this.groupId = user.getDesc();
            // The long database id is narrowed to int here; this is the value later passed to
            // InviteMessgeDao.updateMessage.
            this.messageId = (int) user.getId();

            this.state = getContactItemStateFromQuanziUserState(user.getState());
        }

        /**
         * Rows match by node.id alone. indexOf in AddOrUpdateList and updateAddedContactItem
         * relies on this, so a server entry replaces a local row for the same user whatever the
         * state of either.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ContactItem) {
                ContactItem item = (ContactItem) obj;
                return node.id.equals(item.node.id);
            }
            return false;
        }
    }


    @Override
    protected int setContentViewResId() {
        // Asks the base class to register this activity for events; onEventMainThread below
        // handles RefreshContactEvent.
        setRegisterEvent(true);
        return R.layout.new_contacts_list;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();

        mListView = (RecyclerView) findViewById(R.id.new_contacts);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is created here, so readNewContactsFromDb and the event handler depend on
        // initView having run first.
        mListView.setAdapter(mAdapter = new NewContactAdapter());
        mAdapter.setClickItem(click);
        searchView = (ViewGroup) findViewById(R.id.search_layout);
        searchView.setOnClickListener(searchClick);
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    protected void initData() {
        // Local rows are shown first. The one-time network sync is started from inside the load
        // callback, not here.
        readNewContactsFromDb();

        resetRedDot();
    }

    /**
     * 按userId去重，存在已添加状态的记录时删除其余重复的quanziuser
     */
    private List<QuanziUser> removeDumplicateUsers(List<QuanziUser> list) {
        // For each row, looks for another row with the same userId but a different id; if that
        // other row has state 1 (added), the current row is deleted from the database and from the
        // list. Example: user 5 has row id 10 (state 2) and row id 11 (state 1); row 10 is
        // dropped, and row 11 then has no partner left. If neither duplicate is in state 1, both
        // stay; if both are, the one visited first is dropped.
        Iterator<QuanziUser> iterator = list.iterator();
        while (iterator.hasNext()) {
            QuanziUser tmp0 = iterator.next();
            for (QuanziUser tmp1 : list) {
                if (tmp0.getUserId() == tmp1.getUserId() && tmp0.getId() != tmp1.getId()) {
                    if (tmp1.getState() == 1) {
                        //保留已添加的用户
                        tmp0.delete();
                        // Removal goes through the outer iterator, and the break leaves the inner
                        // for-each at once, so the inner loop never continues over the changed
                        // list.
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * Reloads the whole list. run queries QuanziUser rows through the BGTaskExecutors executor,
     * and postForeground deduplicates them, appends the invite-message rows, sorts them and
     * rebinds the adapter.
     */
    private void readNewContactsFromDb() {
        AsyncRunnable<List<QuanziUser>> runnable = new AsyncRunnable<List<QuanziUser>>() {
            @Override
            public void postForeground(List<QuanziUser> list) {
                list = removeDumplicateUsers(list);
                List<QuanziUser> inviteMessageList = new InviteMessgeDao(context).getUserList();
                // Invite-message rows are appended after deduplication, so they are never checked
                // against QuanziUser duplicates.
                list.addAll(inviteMessageList);
                // Sorts by time, descending: if o1 is newer it returns -1 and o1 goes first. For
                // example, times 300, 100, 200 end up as 300, 200, 100.
                Collections.sort(list, new Comparator<QuanziUser>() {
                    @Override
                    public int compare(QuanziUser o1, QuanziUser o2) {
                        if (o1.getTime() > o2.getTime()) {
                            return -1;
                        }
                        if (o1.getTime() < o2.getTime()) {
                            return 1;
                        }
                        return 0;
                    }
                });
                // The old rows are cleared and redrawn before the new list arrives, so nothing
                // stale stays when addUserToListView only toggles emptyView.
                mAdapter.mList.clear();
                mAdapter.notifyDataSetChanged();
                addUserToListView(list);
                // Only the first load in the process starts the server sync. Nothing in this class
                // resets isInit, so later visits show only the database contents, and records
                // already handled locally keep their state.
                if (!isInit) {
                    isInit = true;
                    requestNewFriendList();//如果已经是第一次进入则从网络上同步一次好友列表。否则只是本地显示。避免了之前处理好的记录变为未处理
                }
            }

            @Override
            public List<QuanziUser> run() {
                // Selects the signed-in owner's rows, excluding state 0 and soft-deleted rows,
                // newest id first. The sort in postForeground reorders them by time anyway.
                List<QuanziUser> lists = DataSupport
                        .order("id desc")
                        .where("ownerId = ? and state != ? and isDelete = 0 ",
                                MyApplication.getApplication().getUserId_2(),
                                String.valueOf(0)).
                                find(QuanziUser.class);
                return lists;
            }
        };

        BGTaskExecutors.executors().post(runnable);
    }

    /**
     * Upserts one row. An existing QuanziUser for this id gets its picture, state, index char,
     * dept and relation refreshed, while name and time stay as they were. Otherwise a new row is
     * built by ContactItemToQuanziUser and saved.
     */
    private void saveToDb(ContactItem item) {
        QuanziUser user = QuanZiController.getQuanZiUser(Long.valueOf(item.node.id), 2);
        if (user != null) {
            user.setImgUrl(item.node.txpic);

            user.setState(getQuanziUserStateFromContactItem(item));
            user.setIndexChar(item.node.firstchar);
            user.setDept(item.node.dept);
            user.setRelation(item.node.relation);
            user.update(user.getId());
        } else {
            QuanziUser u = ContactItemToQuanziUser(item);
            u.save();
        }

    }

    /**
     * Converts rows to ContactItems and replaces the adapter list. An empty list before the first
     * sync still goes to setList, and the network result then decides the empty state. After the
     * sync, an empty list only shows emptyView and leaves the already cleared adapter as it is.
     */
    private void addUserToListView(List<QuanziUser> list) {
        List<ContactItem> itemList = new ArrayList<ContactItem>();
        if (list.size() == 0 && isInit) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            for (QuanziUser u : list) {
                itemList.add(new ContactItem(u));
            }
            mAdapter.setList(itemList);
        }
    }

    /**
     * Builds a new friend row of type 2, owned by the signed-in user and stamped with the current
     * time, so it sorts to the top of the next load.
     */
    public static QuanziUser ContactItemToQuanziUser(ContactItem item) {
        QuanziUser user = new QuanziUser();
        user.setImgUrl(item.node.txpic);
        user.setIndexChar(item.node.firstchar);
        user.setName(item.node.name);
        user.setRelation(item.node.relation);
        user.setDept(item.node.dept);
        user.setState(getQuanziUserStateFromContactItem(item));
        user.setType(2);
        // node.id must be numeric; otherwise Long.valueOf throws NumberFormatException.
        user.setUserId(Long.valueOf(item.node.id));
        user.setOwnerId(MyApplication.getApplication().getUserIdLong());
        user.setTime(System.currentTimeMillis());
        return user;
    }

    /**
     * Maps an adapter state to a stored state: ADDED 0 becomes 1, TO_VERIFY 1 becomes 3 and
     * TO_ACCEPT 2 becomes 2. Any other state, the group states included, becomes 0, which the load
     * query excludes.
     */
    private static int getQuanziUserStateFromContactItem(ContactItem item) {
        int state = 0;
        switch (item.state) {
            case NewContactAdapter.STATE_ADDED:
                state = 1;
                break;
            case NewContactAdapter.STATE_TO_VERIFY:
                state = 3;
                break;
            case NewContactAdapter.STATE_TO_ACCEPT:
                state = 2;
                break;
        }
        return state;
    }

    /**
     * Server listtype 1 (request sent by us) gives TO_VERIFY, 2 (request received) gives
     * TO_ACCEPT, and any other value gives ADDED (0).
     */
    private static int getNewContactAdapterStateFromFriendNode(Response132.FriendNode friendNode) {
        int state = 0;
        if (friendNode.listtype == 1)
            //我方已发送申请
            state = NewContactAdapter.STATE_TO_VERIFY;
        else if (friendNode.listtype == 2)
            //对方请求加为好友
            state = NewContactAdapter.STATE_TO_ACCEPT;
        return state;
    }

    /**
     * Reverses getQuanziUserStateFromContactItem for 2 and 3, and maps stored 4 to 7 to the group
     * constants of the same value. Stored 1 and any unknown value fall back to STATE_ADDED.
     * Example: stored 3 yields STATE_TO_VERIFY (1).
     */
    private static int getContactItemStateFromQuanziUserState(int state) {
        int s = NewContactAdapter.STATE_ADDED;
        switch (state) {
            case 3:
                s = NewContactAdapter.STATE_TO_VERIFY;
                break;
            case 2:
                s = NewContactAdapter.STATE_TO_ACCEPT;
                break;
            case 4:
                s = NewContactAdapter.STATE_GROUP_APPLY;
                break;
            case 5:
                s = NewContactAdapter.STATE_GROUP_APPLY_PASSED;
                break;
            case 6:
                s = NewContactAdapter.STATE_GROUP_BEAPPLYED;
                break;
            case 7:
                s = NewContactAdapter.STATE_GROUP_BEAPPLYED_PASSED;
                break;
        }
        return s;
    }

    /**
     * All three branches build the item the same way; the constructor takes the state from
     * listtype.
     */
    private ContactItem convertFriendNodeToContactItem(Response132.FriendNode friendNode) {
        ContactItem item;
        if (friendNode.listtype == 1)
            //我方已发送申请
            item = new ContactItem(friendNode);
        else if (friendNode.listtype == 2) {
            //对方请求加为好友
            item = new ContactItem(friendNode);
        } else {
            item = new ContactItem(friendNode);
        }
        return item;
    }

    /**
     * List form of the conversion, keeping the input order.
     */
    private List<ContactItem> convertFriendNodeToContactItem(List<Response132.FriendNode> list) {
        ArrayList<ContactItem> res = new ArrayList<ContactItem>();
        for (Response132.FriendNode node : list) {
            ContactItem item = new ContactItem(node);
            res.add(item);
        }
        return res;
    }

    /**
     * 从网络上请求好友列表数据
     */
    private void requestNewFriendList() {
        Request132 req = new Request132();
        req.userId = userId;
        // A previous list request is cancelled first, so two responses cannot both merge into the
        // adapter.
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
        showLoadingDialog();
        mRequest = new YQNetWork(this, CommonServer.server_network_contacts);
        mRequest.postRequest(req, new YQNetCallBack<Response132>() {

            @Override
            public Response132 parse(String json) {
                return GsonUtils.fromJson(json, Response132.class);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Response132 resp) {
                super.onSuccess(resp);
                if (resp.resultMap.objList != null) {
                    int size = resp.resultMap.objList.size();
                    // When the server has more entries than the rows on screen, local pending
                    // friend requests are removed from the database and the adapter before the
                    // server copy is merged, so pending rows the server no longer lists do not
                    // remain. Otherwise existing rows are only updated in place.
                    if (size > mAdapter.getItemCount()) {
                        removeDirtyQuanziUserInfo();//清除本地未处理的好友申请记录
                        mAdapter.removeDirtyItems();
                    }
                    List<ContactItem> list = new ArrayList<ContactItem>();
                    // Walks the server list backwards because AddOrUpdateList inserts new rows at
                    // index 0. Server order A, B, C is visited as C, B, A and ends up displayed as
                    // A, B, C.
                    for (int i = size - 1; i >= 0; i--) {
                        Response132.FriendNode f = resp.resultMap.objList.get(i);
                        // dept is overwritten with a status caption. The caption is shown as the
                        // subtitle and is also stored by saveToDb.
                        if (f.listtype == 1) {
                            //我方已发送申请
                            f.dept = "已发送验证消息";
                        } else if (f.listtype == 2) {
                            //对方请求加为好友
                            f.dept = "请求加为好友";
                        }
                        ContactItem item;
                        item = convertFriendNodeToContactItem(f);

                        list.add(item);
                        // Each server entry is persisted, so the next local load shows it without
                        // a network call.
                        saveToDb(item);
                    }
                    if (list.size() > 0)
                        mAdapter.AddOrUpdateList(list);
                }
                // The empty state is settled here after the merge, including the case where
                // objList is null.
                if (mAdapter.mList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

        });
    }

    private void removeDirtyQuanziUserInfo() {
        QuanZiController.removeDirtyFriendRequestInfo();
    }

    /**
     * 向服务器发送请求，同意对方的好友申请
     *
     * @param item
     */
    private void requestNewFriendVerify(final ContactItem item) {
        // The request body lists the signed-in user's id first, then the requester's id.
        Request193 req = new Request193();
        List<String> ids = new ArrayList<String>();
        ids.add(userId);
        ids.add(item.node.id);
        req.ids = ids;
        if (mVerifyRequest != null) {
            mVerifyRequest.cancel();
            mVerifyRequest = null;
        }
        showLoadingDialog();
        String str = GsonUtils.toJson(req);

        // Posted to the same endpoint as the list request, with the JSON body built above; the
        // loading dialog is dismissed in the success callback.
        mVerifyRequest = MyHttpUtils.post(false, context, CommonServer.server_network_contacts, str, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String json) {
                dismissLoadingDialog();
                if (json != null) {
                    BaseResponse resp = GsonUtils.fromJson(json, BaseResponse.class);
                    if (resp != null) {
                        // Only code 0 counts as success. For any other code the server's message
                        // is shown and the row stays pending.
                        if (resp.code == 0) {
                            showToast("添加成功");
                            // The state must become ADDED before saveToDb, which maps it to stored
                            // state 1, and before updateAddedContactItem, which copies it onto the
                            // displayed row.
                            item.state = NewContactAdapter.STATE_ADDED;//这里需要将状态设置为ADDED
                            saveToDb(item);

                            mAdapter.updateAddedContactItem(item);

                            // Saves the new friend's id, name and picture under the signed-in user
                            // through EmUserHelper.
                            EmUser useri = new EmUser();
                            useri.setUserId(item.node.id);
                            useri.setBelongTo(MyApplication.getApplication().getUserId_2());
                            useri.setUserName(item.node.name);
                            useri.setUserPic(item.node.txpic);
                            EmUserHelper.getInstance().saveOrUpdateUserToDb(useri);
                            // onEventMainThread in this class handles this event type by reloading
                            // the list from the database.
                            EventBus.getDefault().post(new Event.RefreshContactEvent(1, String.valueOf(item.node.id)));

                            // Sends a greeting text to the new friend, with custom type 7 and a
                            // CustomNotice JSON payload that carries the same text.
                            EMMessage message = EMMessage.createTxtSendMessage("我们已经是好友啦，一起来聊天吧", item.node.id);
                            message.setAttribute("msg_custom_type", 7);
                            message.setAttribute("msg_custom_content", GsonUtils.toJson(new CustomNotice(1, "我们已经是好友啦，一起来聊天吧")));
                            MessageSendController.sendMessage(message, 1, null);
                        } else {
                            showToast(resp.message);
                        }

                    }
                }
            }
        });
    }

    /**
     * 重置新联系人红点。
     */
    private void resetRedDot() {
        // Clears the stored new-contact count and posts RedDotEvent(2).
        PreferenceUtils.setPrefInt(NewContactsActivity.this, "pref_new_contact", 0);
        EventBus.getDefault().post(new Event.RedDotEvent(2));
    }

    /**
     * Holds the ContactItem rows and binds each one by its state. Only STATE_TO_ACCEPT and
     * STATE_GROUP_BEAPPLYED rows get a working accept button; the other states show a fixed
     * caption.
     */
    class NewContactAdapter extends RecyclerView.Adapter<NewContactAdapter.ContactHolder> {

        /**
         * 已添加
         */
        public static final int STATE_ADDED = 0;
        /**
         * 已发送申请
         */
        public static final int STATE_TO_VERIFY = 1;
        /**
         * 待确认
         */
        public static final int STATE_TO_ACCEPT = 2;
        /**
         * 已接受
         */
        public static final int STATE_ACCEPTED = 3;
        /**
         * 入圈申请
         */
        public static final int STATE_GROUP_APPLY = 4;
        /**
         * 入圈申请已接受
         */
        public static final int STATE_GROUP_APPLY_PASSED = 5;
        /**
         * 被入圈申请
         */
        public static final int STATE_GROUP_BEAPPLYED = 6;
        /**
         * 被入圈申请已接受
         */
        public static final int STATE_GROUP_BEAPPLYED_PASSED = 7;

        /**
         * setList replaces this list as a whole, and readNewContactsFromDb clears it directly.
         */
        private List<ContactItem> mList = new ArrayList<ContactItem>();
        private onItemLongClick click;

        private void setClickItem(onItemLongClick click) {
            this.click = click;
        }

        public NewContactAdapter() {
        }

        @Override
        public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContactHolder(LayoutInflater.from(NewContactsActivity.this).inflate(R.layout.new_contact_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ContactHolder viewHolder, int position) {
            final ContactItem item = mList.get(position);
            // Group applications sent by this user. The name, caption and avatar arrive
            // asynchronously from the group server, and the row has no click target. If the lookup
            // fails, the views keep whatever they showed before.
            if (mList.get(position).state == STATE_GROUP_APPLY || mList.get(position).state == STATE_GROUP_APPLY_PASSED) {
                // 群申请

                viewHolder.itemview.setOnClickListener(null);
                GroupHelper.getGroupServer(item.groupId, new GroupHelper.CallBack<EMGroup>() {
                    @Override
                    public void onSuccess(EMGroup value) {
                        viewHolder.nameView.setText(value.getGroupName());
                        viewHolder.attriView.setText("已发送验证消息"); // 群申请是我方发起，已发送验证消息
                        // The extension is JSON that holds the avatar path; without it, no avatar
                        // is loaded.
                        String ext = value.getExtension();
                        if (!TextUtils.isEmpty(ext)) {
                            EmGroupExt emGroupExt = GsonUtils.fromJson(ext, EmGroupExt.class);

                            Glide.with(context).load(ResServer.getAbsCommResUrl(emGroupExt.getAvatar()))
                                    .placeholder(R.drawable.ic_default_groupavatar)
                                    .transform(new GlideRoundTransform(context, 6))
                                    .into(viewHolder.avatarView);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                    }
                });
            } else {
                // 单个人申请
                Glide.with(context).load(ResServer.getAbsCommResUrl(item.node.txpic))
                        .placeholder(R.drawable.ic_default_avatar)
                        .transform(new GlideRoundTransform(context, 6))
                        .into(viewHolder.avatarView);
                // Person rows open the detail screen for node.id.
                viewHolder.itemview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.node.id);
                        IntentUtil.goToActivity(context, QuanZiInfoDetailActivity.class, bundle);
                    }
                });
                viewHolder.nameView.setText(item.node.name);
                String attri = item.node.dept;
                // An empty dept leaves the previous subtitle text in the recycled view.
                if (!TextUtils.isEmpty(attri)) {
                    viewHolder.attriView.setText(attri);
                }
            }
            // Every row gets the long-press delete menu. Returning true consumes the event, so no
            // click follows.
            viewHolder.itemview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (click != null) {
                        click.onItemLongClick(item);
                    }
                    return true;
                }
            });

            // The button carries its row in the tag, so the accept handler acts on the item bound
            // at click time.
            viewHolder.stateReceive.setTag(item);
            switch (mList.get(position).state) {
                case STATE_ADDED:
                    viewHolder.stateSend.setText("已添加");
                    viewHolder.stateSend.setVisibility(View.VISIBLE);
                    viewHolder.stateReceive.setVisibility(View.GONE);
                    break;
                case STATE_TO_VERIFY:
                    viewHolder.stateSend.setText("等待验证");
                    viewHolder.stateSend.setVisibility(View.VISIBLE);
                    viewHolder.stateReceive.setVisibility(View.GONE);
                    break;
                case STATE_TO_ACCEPT:
                    viewHolder.stateReceive.setBackgroundResource(R.drawable.btn_accept);
                    viewHolder.stateReceive.setVisibility(View.VISIBLE);
                    viewHolder.stateSend.setVisibility(View.GONE);
                    viewHolder.stateReceive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() != null) {
                                final ContactItem tmp = (ContactItem) v.getTag();
                                // Sends the friend accept; the row changes only after the server
                                // answers with code 0.
                                requestNewFriendVerify(tmp);
                            }
                        }
                    });
                    break;
                case STATE_GROUP_APPLY:
                    // 群申请
                    viewHolder.stateSend.setText("等待验证");
                    viewHolder.stateSend.setVisibility(View.VISIBLE);
                    viewHolder.stateReceive.setVisibility(View.GONE);
                    break;
                case STATE_GROUP_APPLY_PASSED:
                    viewHolder.stateSend.setText("已接受");
                    viewHolder.stateSend.setVisibility(View.VISIBLE);
                    viewHolder.stateReceive.setVisibility(View.GONE);

                    break;
                case STATE_GROUP_BEAPPLYED:
                    viewHolder.stateReceive.setBackgroundResource(R.drawable.btn_accept);
                    viewHolder.stateReceive.setVisibility(View.VISIBLE);
                    viewHolder.stateSend.setVisibility(View.GONE);
                    viewHolder.stateReceive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() != null) {
                                // Accepting a group application is a blocking SDK call, so it runs
                                // on the background executor. It hands postForeground the caught
                                // exception, or null on success.
                                AsyncRunnable<HyphenateException> runnable = new AsyncRunnable<HyphenateException>() {
                                    @Override
                                    public HyphenateException run() {
                                        try {
                                            // The SDK is called only while the item is still
                                            // STATE_GROUP_BEAPPLYED; otherwise run returns null
                                            // without calling it.
                                            if (item.state == STATE_GROUP_BEAPPLYED) {
                                                // 同意加群
                                                EMClient.getInstance().groupManager().acceptApplication(item.node.id, item.groupId);
                                            }
                                        } catch (HyphenateException e) {
                                            return e;
                                        }
                                        return null;
                                    }

                                    @Override
                                    public void postForeground(HyphenateException result) {
                                        if (result != null) {
                                            handleEmGroupError(result, item);
                                        } else {
                                            ContentValues values = new ContentValues();
                                            if (item.state == STATE_GROUP_BEAPPLYED) {
                                                // The stored status is the ordinal of the
                                                // InviteMessage enum value. The row's state is
                                                // switched so that the rebind shows the accepted
                                                // caption.
                                                values.put("status", InviteMessage.InviteMessageStatus.STATE_GROUP_BEAPPLYED_PASSED.ordinal());
                                                item.state = STATE_GROUP_BEAPPLYED_PASSED;
                                            }
                                            InviteMessgeDao dao = new InviteMessgeDao(context);
                                            // messageId is the invite message id that the
                                            // ContactItem constructor took from QuanziUser.getId.
                                            dao.updateMessage(item.messageId, values);
                                            notifyDataSetChanged();
                                        }
                                    }
                                };
                                BGTaskExecutors.executors().post(runnable);
                            }
                        }
                    });
                    break;
                case STATE_GROUP_BEAPPLYED_PASSED:
                    viewHolder.stateSend.setText("已同意");
                    viewHolder.stateSend.setVisibility(View.VISIBLE);
                    viewHolder.stateReceive.setVisibility(View.GONE);

                    break;
            }
        }

        /**
         * Shows a toast for Hyphenate error codes 600 and 605 (shared message), 601 and 604; other
         * codes show nothing. The list is redrawn in every case, and the item keeps its state, so
         * the accept button stays.
         */
        private void handleEmGroupError(HyphenateException e, ContactItem item) {
            switch (e.getErrorCode()) {
                case 600:
                case 605:
                    ToastUtil.showShort("圈子不存在");
                    break;
                case 601:
                    ToastUtil.showShort("已经加入过该圈子");
                    break;
                case 604:
                    ToastUtil.showShort("圈子成员已达到上限");
                    break;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Takes the caller's list as the backing list after clearing the old one; a null argument
         * is ignored.
         */
        public void setList(List<ContactItem> list) {
            if (list != null) {
                mList.clear();
                mList = list;
                notifyDataSetChanged();
            }
        }

        /**
         * Merges by ContactItem.equals (node.id): a match is replaced at its current position, and
         * anything new is inserted at the top.
         */
        public void AddOrUpdateList(List<ContactItem> list) {
            for (ContactItem item : list) {
                int idx = mList.indexOf(item);
                if (idx != -1) {
                    mList.set(idx, item);
                } else {
                    mList.add(0, item);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Drops pending friend rows (TO_VERIFY, TO_ACCEPT) without notifying. In
         * requestNewFriendList the redraw comes from the AddOrUpdateList call that follows when
         * the server list is non-empty.
         */
        public void removeDirtyItems() {
            Iterator<ContactItem> itr = mList.iterator();
            while (itr.hasNext()) {
                ContactItem item = itr.next();
                if (item.state == STATE_TO_VERIFY || item.state == STATE_TO_ACCEPT)
                    itr.remove();
            }
        }

        /**
         * Copies only the state onto the displayed row with the same node.id; nothing happens if
         * that row is gone.
         */
        public void updateAddedContactItem(ContactItem item) {
            int idx = mList.indexOf(item);
            if (idx != -1) {
                mList.get(idx).state = item.state;
                notifyDataSetChanged();
            }
        }

        class ContactHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            ImageView avatarView;
            TextView attriView;
            TextView stateSend;
            ImageView stateReceive;
            View itemview;

            public ContactHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.contact_name);
                avatarView = (ImageView) itemView.findViewById(R.id.contact_avatar);
                attriView = (TextView) itemView.findViewById(R.id.contact_attri);
                stateSend = (TextView) itemView.findViewById(R.id.state_send);
                stateReceive = (ImageView) itemView.findViewById(R.id.state_receive);
                itemview = itemView.findViewById(R.id.itemview);
            }
        }

    }


    /**
     * Every RefreshContactEvent, including the one posted after accepting a friend, reloads the
     * list from the database. The null check skips events that arrive before initView has created
     * the adapter.
     */
    public void onEventMainThread(Event.RefreshContactEvent event) {
        if (mAdapter != null) {
            readNewContactsFromDb();
        }
    }

    /**
     * Callback the adapter uses to report a long-pressed row to the activity.
     */
    public interface onItemLongClick {
        void onItemLongClick(ContactItem item);
    }

    /**
     * Search opens only when UserSession reports enterCompany, and the transition animation is
     * turned off with 0, 0. Other users get a toast instead.
     */
    private View.OnClickListener searchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UserSession.session().enterCompany()) {
                IntentUtil.goToActivity(NewContactsActivity.this, ContactSearchActivity.class);
                overridePendingTransition(0, 0);
            } else {
                ToastUtil.showShort("您不是企业用户，该功能无法使用");
            }

        }
    };
}
