/*
 * Shows the older history of one conversation in a pull-to-refresh list, first from the Hyphenate
 * SDK's message history and then, once that source is empty or fails, from the app's own server.
 * Each pull asks for a page of pageSize messages older than the adapter's top message. The shared
 * msgId cursor and the isEaseMobLoadCompleted flag decide which source serves the next page.
 * Server records are rebuilt as EMMessage objects, and pages from both sources go to
 * addToListView, which updates the adapter on the UI thread and imports messages the SDK does not
 * yet hold into its local store. Avatar and image taps in the rows come back through
 * MsgViewListener.
 */
package cn.com.peltevel.fiberhome.im.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_MSG_HUANXIN;
import cn.com.peltevel.fiberhome.http.response.EaseMobMsgResponse;
import cn.com.peltevel.fiberhome.im.EaseMobImHelper;
import cn.com.peltevel.fiberhome.im.bean.Content;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.chat.PhotoActivity555;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMMessage;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryActivity extends BaseActivity implements MsgViewListener {
    protected ListView listChat;
    private TwinklingRefreshLayout refreshLayout;
    private String conversationId;
    private int chatType;
    private MsgHistoryAdapter adapter;
    /**
     * Load modes passed through every fetch: MODE_NORMAL replaces the list, MODE_REFRESH prepends
     * older messages and MODE_LOADMORE appends at the bottom.
     */
    private int MODE_NORMAL=0;
    private int MODE_REFRESH=1;
    private int MODE_LOADMORE=2;
    /**
     * Paging cursor: the id of the message whose older neighbours are requested next, used by both
     * the SDK and the server request; null means start from the newest messages.
     */
    private String msgId=null;
    private int pageSize=20;

    /**
     * The conversation id travels under the "userId" extra, which is the key initData reads it
     * back from.
     */
    public static void startAct(Context context, int chatType, String conversationId) {
        Intent intent = new Intent(context, ChatHistoryActivity.class);
        intent.putExtra("chatType", chatType);
        intent.putExtra("userId", conversationId);
        context.startActivity(intent);
    }


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_chat_history;
    }

    @Override
    protected void initView() {
        refreshLayout = (TwinklingRefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setHeaderView(new ProgressLayout(this));
        refreshLayout.setBottomView(new LoadingView(this));
        // With load-more switched off, pulling down is the only gesture that fetches pages.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // getTopMsgId returns null while the list is empty, so the first pull does a
                // MODE_NORMAL load that fills the list instead of prepending to it.
                msgId=adapter.getTopMsgId();
                //如果本地能加载消息则加载本地
                if(TextUtils.isEmpty(msgId)){
                    //加载本地来自环信的消息
                    loadMsgsFromHx(MODE_NORMAL);
                }else{
                    //如果环信查询完毕则去后台拉取聊天记录
                    if(isEaseMobLoadCompleted){
                        loadMsgsFromServer(MODE_REFRESH);
                    }else{
                        //加载本地来自环信的消息
                        loadMsgsFromHx(MODE_REFRESH);
                    }
                }

            }
        });
        listChat = (ListView) findViewById(R.id.recycler_chat);
    }


    @Override
    protected void initData() {
        conversationId = getIntent().getStringExtra("userId");
        chatType = getIntent().getIntExtra("chatType", -1);
        adapter = new MsgHistoryAdapter(this, this, listChat, conversationId);
        listChat.setAdapter(adapter);
        // startRefresh triggers onRefresh for the first page, so the adapter must already be
        // created and attached, since onRefresh reads its top message id.
        refreshLayout.startRefresh();

    }

    /**
     * Asks the SDK for up to pageSize messages older than msgId; the result arrives in
     * MsgCallBack, which carries the load mode.
     */
    private void loadMsgsFromHx(final int type){
        EMClient.getInstance().chatManager().asyncFetchHistoryMessage(
                conversationId, EaseMobImHelper.getInstance().getConversationType(chatType),
                pageSize,msgId,new MsgCallBack(type));
    }

    /**
     * Holds the load mode so the SDK result, or the server fallback it starts, is shown in the
     * same way the pull asked for.
     */
    class MsgCallBack implements EMValueCallBack<EMCursorResult<EMMessage>>{
        public int loadType;
        public MsgCallBack(int loadType){
            this.loadType=loadType;
        }

        @Override
        public void onSuccess(EMCursorResult<EMMessage> value) {
            List<EMMessage> msgs = value.getData();
            int count= msgs.size();
            LogUtil.error("msgSizeHX==="+count);
            // An empty SDK page marks the SDK as exhausted, so later pulls in onRefresh go
            // straight to the server.
            if(count==0){
                //查询已经完成
                isEaseMobLoadCompleted=true;
                //重载msgId
                if(loadType==MODE_REFRESH)
                    msgId=adapter.getTopMsgId();
                // In MODE_NORMAL msgId is still null here, so the server is asked for its newest
                // page.
                loadMsgsFromServer(loadType);
            }else{
                addToListView(msgs,loadType);
            }
        }

        @Override
        public void onError(int error, String errorMsg) {
            // An SDK error is handled like an exhausted history: the flag is set and the same page
            // is requested from the server.
            isEaseMobLoadCompleted=true;
            if(loadType==MODE_REFRESH)
                msgId=adapter.getTopMsgId();
            loadMsgsFromServer(loadType);
        }
    }

    private void loadMsgsFromServer( final int loadType) {
        GET_MSG_HUANXIN request = new GET_MSG_HUANXIN();
        request.conversationId = conversationId;
        request.startMessageId = msgId;
        request.pageSize = pageSize;

        String type = "";
        // chatType 1 maps to the server's "chat" value and 2 to "groupchat".
        if (this.chatType == 1) {
            type = "chat";
        } else if (this.chatType == 2) {
            type = "groupchat";
        }
        request.chatType = type;

        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_huanxin, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<EaseMobMsgResponse>() {
            @Override
            public void onSuccess(EaseMobMsgResponse result) {
                // A missing response or result map returns without adding anything to the list.
                if(result==null||result.resultMap==null) return;
                List<ServerMessage> msgs=result.resultMap.chatList;
                if(msgs==null) return;
                List<EMMessage> emMessages=new ArrayList<>();
                for(ServerMessage serverMessage:msgs){
                    EMMessage msg=convertEmmessage(serverMessage);
                    if(msg!=null) emMessages.add(msg);
                }
                // A page can shrink or become empty here, because only text and location bodies
                // are converted. A full page that converts to nothing is not the end of history:
                // the next older page is fetched from its oldest message.
                if(emMessages.isEmpty()&&msgs.size()>=pageSize){
                    // Example: pageSize 20, the server returns 20 records that are all of other
                    // body types, so nothing converts; msgId moves to the first record's id and
                    // the same mode is requested again, recursing until a page converts or comes
                    // back short.
                    msgId=msgs.get(0).getMsg_id();
                    loadMsgsFromServer(loadType);
                    return;
                }
                addToListView(emMessages,loadType);
            }

            @Override
            public EaseMobMsgResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, EaseMobMsgResponse.class);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs whatever the outcome of the request, so the loading dialog is always
                // closed.
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onHeadLongClick(EMMessage msg) {

    }

    @Override
    public void onHeadClick(EMMessage msg) {
        // Opens the sender's profile, passing the sender id under "id", unless the conversation is
        // the one returned by getFileAssId or userId equals the fixed value compared here.
        if (!conversationId.equals(EaseConversationHelper.getFileAssId()) &&!userId.equals("as9000")) {
            Bundle bundle=new Bundle();
            bundle.putString("id",msg.getFrom());
            IntentUtil.goToActivity(this, QuanZiInfoDetailActivity.class, bundle);
        }
    }

    @Override
    public void onMsgLongClick(EMMessage msg) {

    }

    @Override
    public void onMsgResend(EMMessage msg) {

    }

    @Override
    public void onImgMsgShow(EMMessage msg) {
        // Builds the gallery from the loaded messages: local type 2 messages, plus type 25
        // messages whose reply is a picture with media attached. The tapped message's index in
        // this filtered list is the gallery's starting position.
        List<EMMessage> allMessages=adapter.getAllMsgs();
        List<EMMessage> picUrls = new ArrayList<>();
        for (EMMessage message : allMessages) {
            int type = EaseMsgHelper.convertMsgType2Local(message);
            if (type == 2) {
                picUrls.add(message);
            } else if (type == 25) {
                Content content = EaseMsgHelper.getCustomContent(message, Content.class);
                Content.Reply reply = content.getResReply();
                if (reply != null && reply.reType == Content.Reply.REPLY_TYPE_PIC && reply.media != null) {
                    picUrls.add(message);
                }
            }
        }
        PhotoActivity555.startActivity(this, picUrls, true, picUrls.indexOf(msg), userId);
    }

    @Override
    public void onDownloadFile(EMMessage msg) {

    }

    @Override
    public void onMsgSelectClick(EMMessage msg, boolean isSelected) {

    }

    @Override
    public void onMsgClick(EMMessage msg) {

    }
    /**
     * Set once the SDK returns an empty page or an error, and never cleared, so from then on every
     * pull reads from the server.
     */
    private boolean isEaseMobLoadCompleted=false;
    private EMMessage convertEmmessage(ServerMessage serverMessages){
        EMMessage msg=null;
        // Only the first body of a server record is read; records whose first body is neither
        // "txt" nor "loc" return null and are dropped by the caller.
        ServerMessage.PayloadBean.BodiesBean body=serverMessages.getPayload().getBodies().get(0);
        if("txt".equals(body.getType())){
            // An empty text body is replaced by "temp" so that a text message can still be
            // created.
            msg = EMMessage.createTxtSendMessage(TextUtils.isEmpty(body.getMsg())?"temp":body.getMsg(), conversationId);
        }else if("loc".equals(body.getType())){
            msg= EMMessage.createLocationSendMessage(body.getLat(),body.getLng(),body.getAddr(),conversationId);
        }
        if(msg!=null){
            msg.setChatType("groupchat".equals(serverMessages.getChat_type()) ? EMMessage.ChatType.GroupChat
                    : EMMessage.ChatType.Chat);
            msg.setFrom(serverMessages.getFrom());
            msg.setTo(serverMessages.getTo());
            // Keeping the server's message id lets getTopMsgId page from it and lets saveMsgToDb
            // recognise it in the local store.
            msg.setMsgId(serverMessages.getMsg_id());
            msg.setMsgTime(serverMessages.getTimestamp());
            // Copies the three custom ext attributes so that view type selection and custom
            // content parsing treat rebuilt messages like SDK ones.
            msg.setAttribute("msg_custom_type", serverMessages.getPayload().getExt().getMsg_custom_type());
            msg.setAttribute("msg_custom_content", serverMessages.getPayload().getExt().getMsg_custom_content());
            msg.setAttribute("msg_user_ext", serverMessages.getPayload().getExt().getMsg_user_ext());
            msg.setDirection("outgoing".equals(serverMessages.getDirection()) ? EMMessage.Direct.SEND
                    : EMMessage.Direct.RECEIVE);
            // Rebuilt messages are marked as delivered.
            msg.setStatus(EMMessage.Status.SUCCESS);
        }
        return msg;
    }
    private void addToListView(final List<EMMessage> msgs,final int loadType){
        final int count=msgs.size();
        // SDK and network callbacks may arrive off the main thread, so the adapter and refresh
        // layout are changed only inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After the branch for the mode, messages that were added to the list are written
                // to the local store; the early returns for empty pages skip that step.
                if(loadType==MODE_NORMAL){
                    refreshLayout.finishRefreshing();
                    adapter.setData(msgs);
                }else if(loadType==MODE_REFRESH){
                    refreshLayout.finishRefreshing();
                    if(count==0){
                        // An empty older page means the history is used up, so pull-to-refresh is
                        // turned off and the spinner stops.
                        refreshLayout.setEnableRefresh(false);
                        return;
                    }
                    adapter.addHeaderData(msgs);
                }else if(loadType==MODE_LOADMORE){
                    refreshLayout.finishLoadmore();
                    if(count==0){
                        refreshLayout.setEnableLoadmore(false);
                        return;
                    }
                    adapter.addFooterData(msgs);
                }
                //保存到数据库
                saveMsgToDb(msgs);
            }
        });
    }

    //保存消息到数据库
    private void saveMsgToDb(List<EMMessage> emMessages) {
        // Null or empty input is skipped before the SDK is queried.
        if(emMessages==null||emMessages.size()==0) return;
        List<EMMessage> saveMsgs=new ArrayList<>();
        for (int i=0;i<emMessages.size();i++){
            // Only messages the local store cannot find by id are imported, so pages already known
            // to the SDK are not stored twice.
            EMMessage msg= EMClient.getInstance().chatManager().getMessage(emMessages.get(i).getMsgId());
            if(msg==null) saveMsgs.add(emMessages.get(i));
        }
        if(saveMsgs.size()>0)
            EMClient.getInstance().chatManager().importMessages(saveMsgs);
    }

}
