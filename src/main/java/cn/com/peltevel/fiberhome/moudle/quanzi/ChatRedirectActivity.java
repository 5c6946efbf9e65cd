/*
 * Lets the user pick one of their locally stored groups and forwards a batch of chat messages, or
 * share cards built from ShareModel extras, into it. The static intoRedirectForResult launchers
 * pack chats and share models into the Intent; initData unpacks them into reChats, stamps the
 * sender on each, and loads the user's groups from LitePal, leaving out the source group. The
 * search callback filters originalList into dataList, which backs the adapter. Tapping a row sets
 * mSelected and opens a confirm dialog. Confirming calls redirectChats, which saves each chat
 * locally and posts it as a text or file request, then sets the result and finishes. The response
 * callbacks only update the database and group summary and send local broadcasts, so they do not
 * depend on this screen's views.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request;
import cn.com.peltevel.fiberhome.http.request.Request083;
import cn.com.peltevel.fiberhome.http.response.Response083;
import cn.com.peltevel.fiberhome.model.LinkModel;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import com.tendcloud.tenddata.TCAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatRedirectActivity extends BaseActivity {

    private static final int RESULTCODE = 1;
    /**
     * Sent back as the "result" extra once forwarding has been dispatched.
     */
    private static final int SHARE_SUCCESS = 1;
    private static final int SHARE_ERROR = 2;
    /**
     * Group chosen in the list; set on row click and read by the dialog and by redirectChats, so
     * it must be set before redirectChats runs.
     */
    private QuanZiGroup mSelected;
    /**
     * Messages to forward, assembled in initData from the Intent extras; every entry gets the
     * current user as sender before anything is sent.
     */
    private List<Chat> reChats;
    /**
     * Group the messages came from, taken from the first chat; it is removed from the choices.
     */
    private long currentGroupId;
    private QuanZiSearchLayout layQuanZiSearch;
    private ListView listView;
    /**
     * Unfiltered group list; each search rebuilds dataList from it, so it must be loaded before
     * the first search callback.
     */
    private List<QuanZiGroup> originalList;
    /**
     * Backing list of the adapter; it is final and only cleared and refilled, so the adapter
     * always reads the same instance.
     */
    private final List<QuanZiGroup> dataList = new ArrayList<>();
    private Handler handler = new Handler();

    @Override
    public void finish() {
        super.finish();
        // Closing animation pairs with the slide_bottom_in / fade_out used by every launcher.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_bottom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any Runnables still queued on this handler so none run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_chat_redirect;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        layQuanZiSearch = (QuanZiSearchLayout) findViewById(R.id.lay_quanzi_search);
        layQuanZiSearch.setSearchHint("输入全称，查找更精确");

        listView = (ListView) findViewById(R.id.listView);
        // The adapter reads dataList, which is still empty here; initData fills it later and calls
        // notifyDataSetChanged.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes dataList, not originalList, so the pick matches the row shown
                // under the current search filter.
                mSelected = dataList.get(position);
                //弹出确认窗口;
                final Dialog dialog = DialogUtil.getMenuDialog((ChatRedirectActivity) context, LayoutInflater.from(context).inflate(R.layout.dialog_chat_redirect,null),Gravity.CENTER);
                final GroupLogoView viewGroupLogo = (GroupLogoView)dialog.findViewById(R.id.view_group_logo);
                TextView msgView = (TextView)dialog.findViewById(R.id.tx_msg);
                Button deleteBtn = (Button)dialog.findViewById(R.id.btn_confirm);
                viewGroupLogo.post(new Runnable() {
                    @Override
                    public void run() {
                        // usersPic holds '#'-separated entries, e.g. "a#b#c" gives three images;
                        // the post defers this until the dialog's view is attached.
                        viewGroupLogo.setImageDatas(mSelected.getUsersPic().split("#"));
                    }
                });
                // The confirm button is held as deleteBtn and relabelled here.
                deleteBtn.setText("确定");
                Button cancelBtn = (Button)dialog.findViewById(R.id.btn_cancel);
                msgView.setText(mSelected.getCreateName());

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Without a network nothing is saved or sent and the screen stays open for
                        // another try.
                        if (!NetUtils.hasNetwork(context)) {
                            ToastUtil.showShort("网络异常");
                        }else {
                            // redirectChats only queues asynchronous requests, so SHARE_SUCCESS is
                            // returned before any server reply; failures arrive later through the
                            // broadcasts.
                            redirectChats();
                            Intent intent=new Intent();
                            intent.putExtra("result", SHARE_SUCCESS);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
                dialog.show();
            }
        });
    }
    // 转发消息到所选群
    private void redirectChats() {
        // Each chat is normalised for forwarding, saved as a new local row, recorded as the target
        // group's last message, and then sent according to its type.
        for (Chat c : reChats) {
            // Extended text is forwarded as contenttype 1 with its remark cleared; if getTxtExt
            // returns null, the existing content is kept.
            if (c.contenttype == Chat.TYPE_TEXT_EXT) {
                c.contenttype = 1;
                c.remark = null;
                Chat.TextMessageExt txtExt = c.getTxtExt();
                if (txtExt != null) {
                    c.content = txtExt.text;
                }
            } else if (c.contenttype == Chat.TYPE_TEXT_LINK) {
                // Link messages are tagged "showLink" in remark before saving.
                c.remark = "showLink";
            }
            // Send time is reset to now, because the chat is a new message in the target group.
            c.sendTime = System.currentTimeMillis();
            // 存数据库
            QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(c, mSelected.getGroupId());
            // save inserts a new row; its id is copied into c.id, and later steps broadcast that
            // id as dbChatId.
            m.save();
            c.id = m.getId();
            mSelected.saveOrUpdateLastChatMessageInfo(c);
            // 发请求
            switch (c.contenttype) {
                case Chat.TYPE_TEXT:
                case Chat.TYPE_LOCATION:
                case Chat.TYPE_SHARE:
                case Chat.TYPE_TEXT_LINK: // 链接
                case Chat.TYPE_SHARE_TOPIC:
                case Chat.TYPE_SHARE_ARTICLE:
                case Chat.TYPE_SHARE_KNOWLEDGE:
                case Chat.TYPE_SHARE_WEBPAGE:
                    // Text-like and share types all go through the encrypted text request.
                    requestSendTextOrLocation(c, mSelected);
                    break;

                case Chat.TYPE_PIC:
                case Chat.TYPE_VOICE:
                case Chat.TYPE_VIDEO:
                    // Media is not uploaded again; requestSendFile refers to the chat's existing
                    // fileurl.
                    requestSendFile(c, mSelected);
                    break;
            }
        }
    }

    @Override
    public void onViewCallback(int action, Object... args) {
        super.onViewCallback(action, args);
        switch (action) {
            case LAY_QUANZI_MEMBER_SEARCH_CHANGED: { // 我加入的群组搜索
                // args[0] carries the current search text.
                String searching = (String) args[0];
                dataList.clear();
                // An empty query restores the full list.
                if(TextUtils.isEmpty(searching)){
                    dataList.addAll(originalList);
                }else {
                    for(QuanZiGroup q:originalList){
                        // Case-sensitive substring match on createName; e.g. "dev" matches "dev
                        // team" but not "Dev team". Groups with an empty name never match.
                        if(!TextUtils.isEmpty(q.getCreateName())&&q.getCreateName().contains(searching)){
                            dataList.add(q);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void initData() {
        // The "redirectChats" list takes priority; only when it is absent is the single
        // "redirectChat" used. Share models are appended after either.
        reChats = (List<Chat>)getIntent().getSerializableExtra("redirectChats");
        // isCompany later chooses the resource URL form in requestSendFile and is passed to
        // MessagePuller.
        isCompany = getIntent().getBooleanExtra("isCompany", false);
        // 转发消息集合
        if (reChats == null) {
            reChats = new ArrayList<>();
            Chat redirectChat = (Chat) getIntent().getSerializableExtra("redirectChat");
            if (redirectChat != null) {
                reChats.add(redirectChat);
            }
        }
        /**
         * 转发
         */
        shareModel = (ShareModel)getIntent().getSerializableExtra("shareModel");
        // content is the JSON of quanziModel; targetType 5, 6, 7 and 8 map to contenttype 16, 17,
        // 18 and 24, and anything else, including a null quanziModel, maps to 8.
        if(shareModel!=null){
            Chat shareChat = new Chat();
            shareChat.content = GsonUtils.toJson(shareModel.quanziModel);
            if(shareModel.quanziModel!=null&&shareModel.quanziModel.targetType==5){
                shareChat.contenttype=16;
            }else if(shareModel.quanziModel!=null&&shareModel.quanziModel.targetType==6){
                shareChat.contenttype=17;
            }else if(shareModel.quanziModel!=null&&shareModel.quanziModel.targetType==7){
                shareChat.contenttype=18;
            }else if(shareModel.quanziModel!=null&&shareModel.quanziModel.targetType==8){
                shareChat.contenttype=24;
            }else{
                shareChat.contenttype = 8;
            }
            reChats.add(shareChat);
        }

        /**
         * 批转
         */
        if(getIntent().getSerializableExtra("shareModels")!=null){
            // Same mapping as the single share, applied to each model in list order.
            List<ShareModel> shareModels = (List<ShareModel>)getIntent().getSerializableExtra("shareModels");
            for(ShareModel shareModel:shareModels){
                Chat shareChat = new Chat();
                shareChat.content = GsonUtils.toJson(shareModel.quanziModel);
                if(shareModel.quanziModel!=null&&shareModel.quanziModel.targetType==5){
                    shareChat.contenttype=16;
                }else if(shareModel.quanziModel!=null&&shareModel.quanziModel.targetType==6){
                    shareChat.contenttype=17;
                }else if(shareModel.quanziModel!=null&&shareModel.quanziModel.targetType==7){
                    shareChat.contenttype=18;
                }else if(shareModel.quanziModel!=null&&shareModel.quanziModel.targetType==8){
                    shareChat.contenttype=24;
                }else{
                     shareChat.contenttype = 8;
                }
                reChats.add(shareChat);
            }
        }

        // 初始化重转添加的发送中消息:
        for (Chat c : reChats) {
            // 发送者信息
            c.userid = Long.parseLong(userId);
            // Every chat, forwarded or built from a share, gets the current user as sender, a
            // creation time in yyyy-MM-dd HH:mm:ss.SSS form and sendState 0 before any request
            // exists.
            c.username = MyApplication.getApplication().getUserInfo().getName();
            c.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
            c.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
            c.sendState = 0;
        }
        // Must be set before requestMyJoinQuanZiGroup, which uses it to leave the source group out
        // of the choices.
        currentGroupId = reChats.get(0).groupId; // 当前圈子群id, 转发到群不显示该群
        requestMyJoinQuanZiGroup(); // 加载已加入的群组
    }

    public static void intoRedirectForResult(Activity context, boolean isCompanyGroup, Chat redirectChat,int requestCode) {
        // A single chat travels under "redirectChat"; initData wraps it into reChats.
        Intent intent = new Intent(context, ChatRedirectActivity.class);
        intent.putExtra("redirectChat", redirectChat);
        intent.putExtra("isCompany", isCompanyGroup);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    public static void intoRedirectForResult(Activity context, boolean isCompanyGroup, List<Chat> redirectChats,int requestCode) {
        Intent intent = new Intent(context, ChatRedirectActivity.class);
        // The list is cast to Serializable for the extra, so its runtime class must implement
        // Serializable or the cast throws.
        intent.putExtra("redirectChats", (Serializable) redirectChats);
        intent.putExtra("isCompany", isCompanyGroup);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }


    /**
     * 单独转发
     */
    public static void intoRedirectForResult(final Activity activity, final boolean isCompany, final ShareModel shareModel, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareModel", shareModel);
        // The stored flag comes from whether the session has company info.
        bundle.putBoolean("isCompany",UserSession.session().hasCompanyInfo());
        Intent intent = new Intent(activity, ChatRedirectActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    /**
     * 批量转发
     */
    public static void intoRedirectForResult(Activity activity,boolean isCompanyGroup, List<ShareModel> shareModels,List<Chat> redirectChats,int requestCode) {
        // Both lists travel together; initData places the chats first and appends one chat per
        // share model.
        Intent intent = new Intent(activity, ChatRedirectActivity.class);
        intent.putExtra("redirectChats", (Serializable) redirectChats);
        intent.putExtra("shareModels",(Serializable)shareModels);
        intent.putExtra("isCompany", isCompanyGroup);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.fade_out);
    }

    // 查询本地已加入的群组, 排除当前群
    private void requestMyJoinQuanZiGroup() {
        final List<QuanZiGroup> mJoinGroups;
        // Only non-deleted groups owned by the current user. Without a company id only groups with
        // no companyId are listed; with one, that company's groups and the ones with no companyId.
        if (TextUtils.isEmpty(UserSession.session().getCompanyId())) {
            mJoinGroups = DataSupport.where("isDeleted = 0 and ownerId = ? and companyId is null", MyApplication.getApplication().getUserId_2()).find(QuanZiGroup.class);
        } else {
            mJoinGroups = DataSupport.where("isDeleted = 0 and ownerId = ? and (companyId = ? or companyId is null)", MyApplication.getApplication().getUserId_2(), UserSession.session().getCompanyId()).find(QuanZiGroup.class);
        }
        // List.remove(Object) matches by equals, so which entry is dropped depends on how
        // QuanZiGroup compares with this probe built from currentGroupId.
        mJoinGroups.remove(new QuanZiGroup(currentGroupId));
        // originalList keeps this same list; dataList gets its own copy of the entries, so
        // filtering never shrinks the source.
        originalList = mJoinGroups;
        dataList.clear();
        for(QuanZiGroup quanZiGroup : mJoinGroups) {
            dataList.add(quanZiGroup);
        }
        adapter.notifyDataSetChanged();

    }

    // 发送文本，表情,位置
    private void requestSendTextOrLocation(final Chat chat, final QuanZiGroup quanZiGroup) {
        // State 1 is written to the row and to the group's last message before the request goes
        // out.
        chat.sendState = 1;
        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, quanZiGroup.getGroupId());
        m.update(m.getId());
        quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
        Request083 req = new Request083();
        req.isForward = true;
        req.userId = userId;
        req.type = chat.contenttype;
        req.isOriginal = chat.isoriginal;
        req.groupId = quanZiGroup.getGroupId();
        req.groupName = quanZiGroup.getCreateName();

        // Content is AES-encrypted. Links are parsed as LinkModel and only the url is sent; if
        // parsing yields null, the raw content is sent.
        switch(chat.contenttype){
            case Chat.TYPE_TEXT:
            case Chat.TYPE_LOCATION:
            case Chat.TYPE_SHARE:
            case Chat.TYPE_TEXT_EXT:
            case Chat.TYPE_SHARE_TOPIC:
            case Chat.TYPE_SHARE_ARTICLE:
            case Chat.TYPE_SHARE_KNOWLEDGE:
            case Chat.TYPE_SHARE_WEBPAGE:
                req.content = AESOperator.getInstance().encrypt(chat.content);
                break;
            case Chat.TYPE_TEXT_LINK:
                LinkModel linkModel = GsonUtils.fromJson(chat.content,LinkModel.class);
                String s = linkModel == null ? chat.content : linkModel.url;
                req.content = AESOperator.getInstance().encrypt(s);
                break;
        }

        // Company groups post to the Servers endpoint, all others to CommonServer.
        String url = Servers.server_network_group;
        if (!quanZiGroup.isCompany()) { // 非企业圈改接口
            url = CommonServer.server_network_group;
        }
        requestSendTextLocationSign(url, quanZiGroup.getGroupId(), chat, req, true);
    }

    // 发送文件
    private void requestSendFile(final Chat chat, final QuanZiGroup quanZiGroup) {
        // Without a fileurl the method returns early, so the saved row keeps sendState 0 and no
        // request or broadcast follows.
        if (TextUtils.isEmpty(chat.fileurl))
            return;
        Request083 req = new Request083();
        req.isForward = true;
        req.userId = MyApplication.getApplication().getUserId_2();
        // fileName is the absolute resource URL, built with !isCompany as the second argument.
        req.fileName = ResServer.getAbsResUrl(chat.fileurl,!isCompany);
        req.type = chat.contenttype;
        req.groupId = quanZiGroup.getGroupId();
        req.groupName = quanZiGroup.getCreateName();
        req.content = AESOperator.getInstance().encrypt(chat.content);
        req.isOriginal = chat.isoriginal;
        // The file path posts a JSON string, while the text path hands the Request object to
        // MyHttpUtils.
        final String requestString = GsonUtils.toJson(req);
        LogUtil.e("文件上传参数：" + requestString);
        chat.sendState = 1;
        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, quanZiGroup.getGroupId());
        m.update(m.getId());
        quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
        String url = Servers.server_network_group;
        if (!quanZiGroup.isCompany()) { // 非企业圈改接口
            url = CommonServer.server_network_group;
        }

        requestSendFile(url, quanZiGroup.getGroupId(), chat, requestString, true);
        //转发次数统计
        if(Chat.TYPE_PIC==chat.contenttype){
            // Usage events are counted per media type as soon as the request is queued, whatever
            // the later outcome.
            TCAgent.onEvent(this, "图片","图片");
        }else if(Chat.TYPE_VIDEO==chat.contenttype){
            TCAgent.onEvent(this,"小视频","小视频 ");
        } else if(Chat.TYPE_VOICE==chat.contenttype){
            TCAgent.onEvent(this,"语音","语音 ");
        }
    }

    private void broadcastRefreshGroupInfo(String action, long groupId, long dbChatId, int resultCode) {
        // Local broadcast carrying groupId, the local row id as dbChatId, and a code: -1 empty
        // reply, -2 unparsable reply, -3 null reply (file path only), otherwise the server code.
        Intent intent = new Intent(action);
        intent.putExtra("groupId", groupId);
        intent.putExtra("dbChatId", dbChatId);
        intent.putExtra("mResultcode", resultCode);
        MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
    }

    // 将消息标记为发送失败, 更新数据库和群的最后一条消息
    void failRequestAndMakeReqestAgainLogic(long groupId, Chat chat, int resultState) {
        // Every caller in this class passes 3 for a failed send.
        chat.sendState = resultState;
        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
        if (Chat.TYPE_VIDEO == chat.contenttype) {
            // Failed videos also get a FileInfo(0, 0, 3) remark on their row.
            m.setRemark(GsonUtils.toJson(new Chat.FileInfo(0L, 0L, 3)));
        }
        m.update(m.getId());
        // The group is reloaded by id rather than taken from mSelected; if it is no longer found,
        // only the message row is updated.
        QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
        if (q != null) {
            q.saveOrUpdateLastChatMessageInfo(chat);
        }
    }

    public void requestSendTextLocationSign(String url, final long groupId, final Chat chat, Request req, final boolean isRedirect) {
        MyHttpUtils.post(false, url, req, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // An empty reply counts as failure with code -1.
                if (TextUtils.isEmpty(result)) {
                    failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                    broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, -1);
                } else {
                    Response083 resp = GsonUtils.fromJson(result, Response083.class);
                    if (resp == null) {
                        failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                        broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, -2);
                    } else {
                        // On code 0 the chat gets state 2 and the server chatid. A positive
                        // createms is preferred and turned into createdate by
                        // DateUtil.dateToString; otherwise the server's createdate string is used
                        // as is.
                        if (resp.code == 0) {
                            chat.sendState = 2;
                            chat.chatid = resp.resultMap.chatid;
                            if (resp.resultMap.createms > 0) {
                                chat.createms = resp.resultMap.createms;
                                chat.createdate = DateUtil.dateToString(resp.resultMap.createms);
                            } else {
                                chat.createdate = resp.resultMap.createdate;
                            }
                            QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
                            m.update(m.getId());
                            QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
                            if (q != null) {
                                q.saveOrUpdateLastChatMessageInfo(chat);
                            }
                            broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS", groupId, chat.id, resp.code);
                            // Passes the new chatid and the server's prevChatId so MessagePuller
                            // can check for messages missed in between.
                            MessagePuller.checkLostMsg(groupId, resp.resultMap.chatid, resp.resultMap.prevChatId, isCompany);
                        } else {
                            // Code 1 also clears this group's local messages before the chat is
                            // marked failed.
                            if (resp.code == 1) {
                                QuanZiController.clearQuanZiMessageByGroupId(groupId);
                            }
                            failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                            broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, resp.code);
                        }
                    }
                }
            }
        });
    }

    public void requestSendFile(String url, final long groupId, final Chat chat, String reqParams, final boolean isRedirect) {
        MyHttpUtils.post(this, url, reqParams, new MyHttpUtils.RequestCallback() {
            @Override
            public void success( String result) {
                // A null reply reports -3, while an empty one reports -1 below.
                if (result == null) {
                    failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                    broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, -3);
                } else {
                    String response = result;
                    if (TextUtils.isEmpty(response)) {
                        failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                        broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, -1);
                    } else {
                        LogUtil.i("文件上传 响应 ：" + response);
                        Response083 resp = GsonUtils.fromJson(response, Response083.class);
                        if (resp == null) {
                            failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                            broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, -2);
                        } else {
                            if (resp.code == 0) {
                                chat.chatid = resp.resultMap.chatid;
                                if (resp.resultMap.createms > 0) {
                                    chat.createms = resp.resultMap.createms;
                                    chat.createdate = DateUtil.dateToString(resp.resultMap.createms);
                                } else {
                                    chat.createdate = resp.resultMap.createdate;
                                }
                                // File sends end in state 6 rather than 2; for pictures the stored
                                // row is then set to 2 below.
                                chat.sendState = 6;
                                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
                                // For video both branches store the server fileurl; the FileInfo
                                // remark status is 4 when isRedirect is true, otherwise 2. Here
                                // isRedirect is always true.
                                if (Chat.TYPE_VIDEO == chat.contenttype) { // 小视频
                                    if (!isRedirect) {
                                        m.setFileurl(resp.resultMap.fileurl);
                                        m.setRemark(GsonUtils.toJson(new Chat.FileInfo(0L, 0L, 2)));
                                    } else {
                                        m.setFileurl(resp.resultMap.fileurl);
                                        m.setRemark(GsonUtils.toJson(new Chat.FileInfo(0L, 0L, 4)));
                                    }
                                } else if (Chat.TYPE_PIC == chat.contenttype) { // 图片
                                    // For pictures the previous local fileurl is kept in remark,
                                    // the server fileurl replaces it, and the row is marked 2.
                                    if (!isRedirect) {
                                        m.setRemark(m.getFileurl());
                                        m.setFileurl(resp.resultMap.fileurl);
                                        m.setSendState(2);
                                    } else {
                                        m.setRemark(m.getFileurl());
                                        m.setSendState(2);
                                        m.setFileurl(resp.resultMap.fileurl);
                                    }
                                }
                                m.update(m.getId());
                                QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
                                q.saveOrUpdateLastChatMessageInfo(chat);
                                broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS", groupId, chat.id, resp.code);
                                MessagePuller.checkLostMsg(groupId, resp.resultMap.chatid, resp.resultMap.prevChatId, isCompany);
                            } else {
                                if (resp.code == 1) {
                                    QuanZiController.clearQuanZiMessageByGroupId(groupId);
                                }
                                // Code 5 also shows the server's message as a toast.
                                if(resp.code==5){
                                    ToastUtil.showShort(resp.message);
                                }
                                failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
                                broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, resp.code);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Set in initData from the "shareModel" extra.
     */
    private ShareModel shareModel;
    /**
     * Read from the "isCompany" extra in initData.
     */
    private boolean isCompany;

    /**
     * Lists dataList with a group logo and name per row, reusing rows through ViewHolder.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final QuanZiGroup q = (QuanZiGroup) getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_content_chat_member_redirect, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.viewGroupLogo = (GroupLogoView) convertView.findViewById(R.id.view_group_logo);
                viewHolder.txNick = (TextView) convertView.findViewById(R.id.tx_nick);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final GroupLogoView vgl = viewHolder.viewGroupLogo;
            // The tag records which group's pictures this recycled view should show; e.g. if the
            // row is reused for group B before A's Runnable runs, the tag equals B's string, A's
            // check fails and A's images are skipped.
            vgl.setTag(q.getUsersPic());//防止复用时头像错位
            viewHolder.viewGroupLogo.post(new Runnable() {
                @Override
                public void run() {
                    if (q.getUsersPic().equals(vgl.getTag())) {
                        vgl.setImageDatas(q.getUsersPic().split("#"));
                    }
                }
            });
            viewHolder.txNick.setText(q.getCreateName());
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id because groups have no stable id here.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        // Caches the two child views so recycled rows skip findViewById.
        class ViewHolder {
            GroupLogoView viewGroupLogo;
            TextView txNick;
        }
    };
}
