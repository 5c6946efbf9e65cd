/*
 * Shows one group's chat, loading stored messages from the local database and paging older history
 * from the server into that database, then into the list. initView must run first: it reads the
 * group id from the intent, looks up the group and builds the adapter, the list and the pull frame
 * that every later method uses. A pull-down triggers requestRemoteMsgList, which fetches from the
 * group's join date up to the adapter's earliest shown message. After it stores new rows, it
 * rereads that page from the database into the adapter. A timer task polls for newer messages
 * after the last shown chat id, and deletions rewrite each message in place as a local "deleted"
 * notice.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.FhMenuDialog;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request082;
import cn.com.peltevel.fiberhome.http.request.Request094;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.MsgPollingResponse;
import cn.com.peltevel.fiberhome.http.response.Response082;
import cn.com.peltevel.fiberhome.model.PushBean;
import cn.com.peltevel.fiberhome.moudle.companys.CompanyHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessageManager;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.ultra.PtrDefaultHandler;
import cn.com.peltevel.opensource.view.ultra.PtrFrameLayout;
import cn.com.peltevel.opensource.view.ultra.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every MsgViewListener callback is empty here, so each click, long-click, resend, image, download
 * and select event does nothing in this class itself.
 */
public class BaseChatActivity extends BaseActivity implements MsgViewListener {
    /********************************************************************************************/
    /** 组件对象 **********************************************************************************/
    /********************************************************************************************/
    protected QuanZiGroup quanZiGroup;

    /********************************************************************************************/
    /** 数据对象 **********************************************************************************/
    /********************************************************************************************/
    protected MessageAdapter adapter;
    protected String groupId;

    /********************************************************************************************/
    /** UI组件 ************************************************************************************/
    /********************************************************************************************/

    protected View mReturnLeftMenuView;
    protected PtrFrameLayout lay_ptr_frame;
    protected ListView listChat;
    protected FhMenuDialog dlgMessageMenu;
    /** 界面state */
    protected boolean isCanOrNeedPullToRefresh = true, isListIdle = true, isListBottomShow = true, isDbFetchOver;
    /********************************************************************************************/
    /** 轮询时间 */
    protected Timer timer;
    protected TimerTask msgpull_task = null;
    private boolean isStartPolling = false;
    private long period = 3 * 1000;
    protected boolean pollingFlag = true;

    @Override
    protected int setContentViewResId() {
        return 0;
    }

    @Override
    protected void initView() {
        // A missing "groupid" extra falls back to 0, so groupId becomes "0" and is later parsed
        // back to a long or int wherever a number is needed.
        groupId = String.valueOf(getIntent().getLongExtra("groupid", 0));
        quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
        timer = new Timer();
        msgpull_task = new TimerTask() {
            @Override
            public void run() {
                // pollingFlag lets a running task skip its work without being cancelled, and
                // nothing is polled until the adapter exists.
                if (pollingFlag) {
                    if (adapter != null) {
                        // -1 means the adapter holds no last chat yet, and msgPolling then sends
                        // no lastChatId at all.
                        int lastid = -1;
                        if (adapter.getLastChat() != null) {
                            // chatid is narrowed to int because msgPolling takes an int id.
                            lastid = (int) adapter.getLastChat().chatid;
                        }

                        msgPolling(Integer.parseInt(groupId), lastid);
                    }
                }
            }
        };

        lay_ptr_frame = (PtrFrameLayout) findViewById(R.id.lay_ptr_frame);
        // The header is an empty view with zero height, so pulling the frame shows no visible
        // header while it still drives the refresh callbacks.
        View header = new View(context);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        lay_ptr_frame.setDurationToCloseHeader(100);
        lay_ptr_frame.setHeaderView(header);
        lay_ptr_frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The check uses listChat rather than the content argument, so a pull starts only
                // when the chat list is scrolled to its very top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listChat, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Once no older history remains, this flag is false and a pull only closes again.
                if (isCanOrNeedPullToRefresh) {
                    adapter.startLoading();
                    // The server request starts 200 ms after the pull, with the group's join date
                    // as the lower bound and the earliest message date in the adapter as the upper
                    // bound.
                    lay_ptr_frame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //从服务器获取,将获取到的消息插入到本地数据库
                            String beginDate = quanZiGroup.getJoinDate();
                            String endDate = adapter.getEarlyMessageDate();
                            adapter.startLoading();
                            requestRemoteMsgList(beginDate, endDate);
                        }
                    }, 200);
                } else {
                    lay_ptr_frame.refreshComplete();
                }
            }
        });

        listChat = (ListView) findViewById(R.id.recycler_chat);
        // The adapter is built from the group's company flag and type, and this activity is passed
        // in as its MsgViewListener.
        listChat.setAdapter(adapter = new MessageAdapter(this, quanZiGroup.isCompany(), this, quanZiGroup.getType()));
        listChat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        isListIdle = true;
                        break;
                    default:
                        isListIdle = false;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The bottom counts as shown once the last row is visible, e.g. first 40 plus 10
                // visible against 50 total gives 50 >= 50, so true.
                isListBottomShow = (firstVisibleItem + visibleItemCount) >= totalItemCount;
            }
        });
        // From Android N on, TRANSCRIPT_MODE_NORMAL makes the list follow new data to the bottom
        // only while its last row is already in view.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            listChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * 根据最后一条消息id轮询消息
     * @param groupid
     * @param lastid
     */
    private void msgPolling(int groupid, int lastid) {
        // The request body is a JSON object with the command "GET_LATER_CHAT" and the group id.
        // lastChatId is added only for a real id, so the first poll asks without a starting point.
        JSONObject obj = new JSONObject();
        try {
            obj.put("msgId", "GET_LATER_CHAT");
            obj.put("id", groupid);
            if(lastid != -1) {
                obj.put("lastChatId", lastid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url;
        // Company groups go to the Servers host and all others to the CommonServer host, and the
        // same split is used by the history request.
        if(quanZiGroup.isCompany()) {
            url = Servers.server_network_group;
        } else {
            url = CommonServer.server_network_group;
        }
        // postSync blocks the calling thread, which here is the Timer's own thread, so the poll
        // runs until the response is back.
        MyHttpUtils.Response result = MyHttpUtils.postSync(false, context, url, obj.toString());
        if(result.success) {
            MsgPollingResponse responses = GsonUtils.fromJson(result.result, MsgPollingResponse.class);
            if(responses != null) {
                // Only code 0 with a non-null chat list does anything, and any other outcome drops
                // this poll silently until the next run.
                if(responses.code == 0) {
                    if(responses.resultMap != null) {
                        if(responses.resultMap.chat != null) {
                            List<PushBean> chatList = responses.resultMap.chat;
                            for (PushBean msg : chatList) {
                                // Each polled message is marked with pullType 1 and given the
                                // company id derived from its grouptype, then handed to
                                // MessageManager.readMessage.
                                msg.pullType = 1;// 轮询的消息
                                msg.companyId = CompanyHelper.getCompanyIdLong(msg.grouptype);
                                MessageManager.getInstance().readMessage(msg);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 请求消息列表 业务逻辑步骤：
     * 1、从本地数据库获取
     * 2、从服务器获取,将获取到的消息插入到本地数据库
     */
    private void requestChatList() {
        // Both dates are read before startLoading, so the bounds reflect the adapter's earliest
        // message as it is at the moment of the call.
        final String beginDate = quanZiGroup.getJoinDate();
        final String endDate = adapter.getEarlyMessageDate();
        adapter.startLoading();
        // 数据库消息获取结束后，消息拉取从网络开始
        if (isDbFetchOver) {
            requestRemoteMsgList(beginDate, endDate);
        } else {
            // Fetches stored messages older than the adapter's earliest date and chat id.
            List<QuanZiChatMessage> dbMessageList = QuanZiController.getHistoryMessageBefore(quanZiGroup.getGroupId(), endDate, adapter.getEarlyMessageChatid());
            // A page under 20 rows means the database is exhausted, e.g. 12 rows set
            // isDbFetchOver, while a full 20 leaves it false for the next call.
            if (dbMessageList == null || dbMessageList.size() < 20) {
                isDbFetchOver = true;
            }
            if (dbMessageList != null && dbMessageList.size() > 0) {
                List<Chat> chatList = new ArrayList<Chat>();
                for (QuanZiChatMessage m : dbMessageList) {
                    Chat c = Chat.convertByQuanZiChatMessage(m);
                    chatList.add(c);
                }
                lay_ptr_frame.refreshComplete();
                adapter.addHistory(chatList);
                // Selecting the last of the inserted rows keeps the view near where the reader was
                // instead of jumping to the new top.
                listChat.setSelection(chatList.size() - 1);
            } else {
                // An empty database page has already set isDbFetchOver, so this recursive call
                // goes straight to requestRemoteMsgList and recurses only once.
                requestChatList();// 继续从网络拉取
            }
        }
    }

    /**
     * 从服务器获取并将获取到的消息插入到本地数据库
     *
     * @param beginDate
     * @param endDate
     */
    protected void requestRemoteMsgList(final String beginDate, final String endDate) {
        new AsyncTask<Void, Void, List<Chat>>() {
            @Override
            protected List<Chat> doInBackground(Void... params) {
                Request082 request = new Request082();
                request.userId = userId;
                request.beginDate = beginDate;
                // An empty endDate is left unset, so the server gets only a begin date when the
                // adapter has no earliest message.
                if (!TextUtils.isEmpty(endDate)) {
                    request.endDate = endDate;
                }
                request.groupId = groupId;
                String url;
                if(quanZiGroup.isCompany()) {
                    url = Servers.server_network_group;
                } else {
                    url = CommonServer.server_network_group;
                }
                MyHttpUtils.Response response = MyHttpUtils.postSync(false, context, url, request);
                if (response.success) {
                    Response082 responses = GsonUtils.fromJson(response.result, Response082.class);
                    if (responses == null) {
                        return null;
                    }
                    if (responses != null) {
                        if(responses.code == 0) {
                            if (responses.resultMap != null && responses.resultMap.objList != null) {
                                List<Chat> objList = responses.resultMap.objList;
                                // The list is reversed in place, so the element at its end
                                // afterwards is the one the server sent first, and that element is
                                // what the group's last-message info is built from below.
                                Collections.reverse(objList);
                                long gorupId = Long.parseLong(groupId);
                                for (Chat chat : objList) {
                                    chat.groupId = gorupId;
                                    chat.content = AESOperator.getInstance().decrypt(chat.content);
                                    // Fetched chats get sendState 2 and not 3, so
                                    // requestSendDelete later sends them to the server for
                                    // deletion rather than only removing them locally.
                                    chat.sendState = 2;
                                    // A nonzero createms is formatted into createdate, and chats
                                    // without it keep whatever createdate the server sent.
                                    if(chat.createms != 0) {
                                        chat.createdate = DateUtil.dateToString(chat.createms);
                                    }
                                    QuanZiChatMessage q = QuanZiController.getQuanZiMessage(chat.chatid, chat.groupId);
                                    // Only chats not yet stored under this chatid and group are
                                    // saved, so repeated pulls of overlapping pages insert no
                                    // duplicate rows. Already stored chats do not get their local
                                    // id copied in.
                                    if (q == null) {
                                        QuanZiChatMessage qzcm = Chat.convertToQuanZiChatMessage(chat, gorupId);
                                        qzcm.save();// 存本地
                                        chat.id = qzcm.getId();
                                        chat.createdate = qzcm.getCreatedate();
                                    }
                                }
                                if (objList.size() == 0) {
                                    isCanOrNeedPullToRefresh = false;
                                    return null;
                                }
                                // 20表示如果一次返回的条数少于20条，说明没有历史消息了
                                if (objList.size() < 20) {
                                    isCanOrNeedPullToRefresh = false;
                                }
                                // With at most one row in the adapter, the group record's
                                // last-message info is updated from the fetched page.
                                if (adapter.getCount() <= 1 && quanZiGroup != null) {
                                    quanZiGroup.saveOrUpdateLastChatMessageInfo(objList.get(objList.size() - 1));
                                }
                                return objList;
                            }
                        } else if(responses.code == 5) {
                            // Code 5 shows the server's message as a toast; every other nonzero
                            // code ends with null and no feedback.
                            ToastUtil.showShort(responses.message);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Chat> result) {
                // The refresh header is closed whatever the outcome, including a null result from
                // a failed or empty request.
                lay_ptr_frame.refreshComplete();
                if (result != null) {
                    final String beginDate = quanZiGroup.getJoinDate();
                    final String endDate = adapter.getEarlyMessageDate();
                    // The fetched list itself is not shown; the page is reread from the database
                    // using the same earliest date and chat id as the bounds, so it picks up the
                    // rows just saved along with any that were already stored.
                    List<QuanZiChatMessage> dbMessageList = QuanZiController.getHistoryMessageBefore(quanZiGroup.getGroupId(), endDate, adapter.getEarlyMessageChatid());
                    if (dbMessageList != null && dbMessageList.size() > 0) {
                        List<Chat> chatList = new ArrayList<Chat>();
                        for (QuanZiChatMessage m : dbMessageList) {
                            Chat c = Chat.convertByQuanZiChatMessage(m);
                            chatList.add(c);
                        }
                        adapter.addHistory(chatList);
                        listChat.setSelection(chatList.size() - 1);
                    } else {
                        // the page held nothing older than what the chat shows (a message that
                        // came in while it loaded): the loading row stops all the same
                        adapter.stopLoading();
                    }
                } else {
                    adapter.stopLoading();
                }
            }
        }.execute();
    }

    @Override
    public void onHeadClick(Chat msg) {

    }

    @Override
    public void onHeadLongClick(Chat msg) {

    }

    @Override
    public void onMsgClick(Chat msg) {

    }

    @Override
    public void onMsgLongClick(Chat msg) {

    }

    @Override
    public void onMsgResend(Chat msg) {

    }

    @Override
    public void onImgMsgShow(Chat msg) {

    }

    @Override
    public void onDownloadFile(Chat msg) {

    }

    @Override
    public void onMsgSelectClick(Chat msg, boolean b) {

    }

    protected void deleteChatMsgItems(List<Chat> chatList) {
        // Both delete entry points funnel into requestSendDelete, which chooses per message
        // between a local-only change and a server call.
        requestSendDelete(chatList);
    }

    protected void deleteChatMsgItem(Chat msg) {
        // A single message is wrapped in a one-element list so it takes the same path as a batch.
        List<Chat> chatList = new ArrayList<>();
        chatList.add(msg);
        deleteChatMsgItems(chatList);
    }

    private void requestSendDelete(final List<Chat> chatlist) {

        final List<String> ids = new ArrayList<>();
        final List<Chat> deleteList = new ArrayList<>();
        for (Chat chat : chatlist) {
            // A chat goes to the server unless its sendState is 3, or it is a sign, sign-rank or
            // sign-stat type with chatid 0. E.g. a sign message with chatid 55 and state 2 is
            // sent, but the same with chatid 0 is only changed locally.
            if (chat.sendState != 3 &&
                    (chat.contenttype != Chat.TYPE_SIGN
                            && chat.contenttype != Chat.TYPE_SIGN_RANK
                            && chat.contenttype != Chat.TYPE_SIGN_STAT
                            || chat.chatid != 0)) {
                //同步服务器成功才需请求服务器删除
                deleteList.add(chat);
                ids.add(String.valueOf(chat.chatid));
            } else {
                // Local-only messages are turned into the deleted notice right away, before any
                // server reply, and the list redraws after each one.
                updateRemoveNoticeMsg(chat);
                adapter.notifyDataSetChanged();
            }
        }
        // If every message was handled locally there is nothing to send, and no request is made.
        if (ids.size() == 0) {
            return;
        }
        // 请求服务器删除消息
        Request094 request = new Request094();
        request.userId = Long.parseLong(userId);
        request.groupId = Long.parseLong(groupId);
        request.ids = ids;
        String url;
        if(quanZiGroup.isCompany()) {
            // Deletion uses the plain network hosts, not the group hosts used for fetching and
            // polling, again split by the company flag.
            url = Servers.server_network;
        } else {
            url = CommonServer.server_network;
        }
        String requestString = GsonUtils.toJson(request);
        MyHttpUtils.post(false, this, url, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (TextUtils.isEmpty(result)) {
                    showToast("消息删除失败");
                } else {
                    BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
                    // An empty body, an unparsable body and any nonzero code all show the same
                    // failure toast and leave the server-bound messages unchanged.
                    if (resp == null || resp.code != 0) {
                        showToast("消息删除失败");
                    } else {
                        if(resp.code == 0) {
                            // Only after code 0 are the server-bound messages rewritten as deleted
                            // notices, so on failure they stay visible as they were.
                            for (Chat msg : deleteList) {
                                updateRemoveNoticeMsg(msg);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    protected void updateRemoveNoticeMsg(Chat msg) {
        // The chat object is changed in place to sendState 6, content type 7 and an empty file
        // URL, then written over its stored row by id. Callers here follow it with
        // notifyDataSetChanged so the list redraws the changed object.
        msg.sendState = 6;
        msg.content = "你删除了一条消息";
        msg.fileurl = "";
        msg.contenttype = 7;
        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(msg, Long.parseLong(groupId));
        m.update(m.getId());
    }

    /** *******************************************************************************************/
    /** 异步加载 ************************************************************************************/
    /********************************************************************************************/
    protected void loadHistoryMsgAsync() {
        BGTaskExecutors.executors().post(new AsyncRunnable<List<Chat>>() {
            @Override
            public void postForeground(List<Chat> result) {
                // Loading the stored history enables pulling again and replaces the adapter's
                // contents with the result before moving to the last row.
                isCanOrNeedPullToRefresh = true;
                adapter.set(result, false);
                int selectionSize = adapter.getCount() - 1;
                listChat.setSelection(selectionSize);
                scrollToBottom();
            }

            @Override
            public List<Chat> run() {
                List<Chat> temporaryChatList = new ArrayList<>();
                List<QuanZiChatMessage> dbMessageList = QuanZiController.getHistoryMessageBefore(quanZiGroup.getGroupId(), adapter.getEarlyMessageDate(), adapter.getEarlyMessageChatid());
                for (QuanZiChatMessage m : dbMessageList) {
                    Chat c = Chat.convertByQuanZiChatMessage(m);
                    temporaryChatList.add(c);
                }
                return temporaryChatList;
            }
        });
    }

    /**
     * 滑动到底部
     */
    protected void scrollToBottom() {
        // The 300 ms delay leaves the list time to lay out new rows. smoothScrollToPosition
        // animates toward the last row, and setSelection right after places it at once.
        listChat.postDelayed(new Runnable() {
            @Override
            public void run() {
                listChat.smoothScrollToPosition(adapter.getCount() - 1);
                listChat.setSelection(adapter.getCount() - 1);
            }
        }, 300);
    }
}
