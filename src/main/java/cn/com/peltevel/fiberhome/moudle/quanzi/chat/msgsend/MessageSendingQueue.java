/*
 * Runs a background thread that sends queued Chat messages one at a time through synchronous
 * YQNetWork posts. Each message is reported through SendingCallBack: onStart before its request,
 * then onSuccess or onFail, with onKickOut also on server code 1. Sign-in messages build a
 * RequestSign from location JSON in the content, and every other type goes out as a Request083
 * with encrypted content. After the sending state is stored, results only update fields of the
 * Chat before the callback runs. destroy ends the loop once the queue has drained.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend;

import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetContext;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request083;
import cn.com.peltevel.fiberhome.http.request.Request102;
import cn.com.peltevel.fiberhome.http.request.RequestSign;
import cn.com.peltevel.fiberhome.http.response.Content;
import cn.com.peltevel.fiberhome.http.response.Response083;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.model.LinkModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.FhAtSpanEditView;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 描述：消息发送队列
 */

public class MessageSendingQueue extends Thread {
    /**
     * Unbounded FIFO filled by add from any thread and drained only by run.
     */
    private BlockingQueue<Chat> pendingSendChats = new LinkedBlockingQueue<>();
    private volatile boolean isDestroyed = false;
    /**
     * Guards isSending and the check in destroy; run both sets and clears isSending under it.
     */
    private final Object sendLock = new Object();
    private long groupId;
    /**
     * Supplies the name, id and token used in requests.
     */
    private UserInfo userInfo;
    private String userId;
    private QuanZiGroup quanZiGroup;
    private YQNetContext mContext;
    private boolean isCompanyGroup;

    private volatile boolean isSending;

    private final Gson gson = new Gson();
    /**
     * May be null; every call site checks before use.
     */
    private SendingCallBack messageSendCallBack;

    /**
     * 创建消息发送类
     * @param userInfo            当前用户
     * @param context             上下文
     * @param quanZiGroup         当前群
     * @param messageSendCallBack 消息发送结果回调
     */
    public MessageSendingQueue(UserInfo userInfo, YQNetContext context, QuanZiGroup quanZiGroup, SendingCallBack messageSendCallBack) {
        // The group id comes from the group itself, so quanZiGroup must not be null.
        this.groupId = quanZiGroup.getGroupId();
        this.userInfo = userInfo;
        this.userId = userInfo.id;
        this.quanZiGroup = quanZiGroup;
        this.mContext = context;
        this.isCompanyGroup = quanZiGroup.isCompany();
        this.messageSendCallBack = messageSendCallBack;
    }

    /**
     * 添加新消息并进行发送，因为文本消息发送过程都由该类完成，图片消息则由{@link FileUpload#addToList(Chat)} 添加到队列中发送
     * @param chat
     */
    public void add(Chat chat) {
        // Does not block on this unbounded queue; it wakes the take waiting in run.
        pendingSendChats.add(chat);
    }

    /**
     * 如果发送队列是空的，队列会一直阻塞直到有新消息待发送
     */
    @Override
    public void run() {
        // After destroy the loop continues until the queue is empty, so already queued messages
        // are still sent.
        while (!isDestroyed || !pendingSendChats.isEmpty()) {
            Chat message = null;
            try {
                // Waits while the queue is empty; destroy interrupts only when nothing is queued
                // or being sent.
                message = pendingSendChats.take();
            } catch (InterruptedException e) {
                if (isDestroyed) {
                    // 如果调用了关闭，退出队列
                    return;
                } else {
                    // 如果是消息添加触发中断，则继续执行发送队列
                    continue;
                }
            }
            // 标志当前发送中
            synchronized (sendLock) {
                // 清除在取出消息后、标志发送前到达的中断
                Thread.interrupted();
                // Set together with clearing the interrupt flag, so destroy either sees the flag
                // or its interrupt is cleared here.
                isSending = true;
            }
            // Catching here keeps the thread alive after a failing message. The message is then
            // marked failed and onFail follows, for example when the sign-in content does not parse.
            try {
                sendMsg(message);
            } catch (Exception e) {
                e.printStackTrace();
                // 3 is the failed state, the same value handleResponse uses.
                handleFailMsgState(message, 3);
                if (messageSendCallBack != null) {
                    messageSendCallBack.onFail(message);
                }
            }
            // 标志发送结束
            synchronized (sendLock) {
                // Cleared under the lock so destroy's check sees either sending or finished, never
                // a torn state.
                isSending = false;
            }
        }
    }

    /**
     * 如果调用关闭时，发送队列中仍有消息没发送，会接着发送完毕再退出
     */
    public void destroy() {
        /**
         * 当队列为空时并且没有正处于发送的消息，线程会进行阻塞(BlockingQueue)
         * 所以要主动中断阻塞状态
         */
        synchronized (sendLock) {
            // Example: with one message queued, no interrupt is sent; run sends it, then sees the
            // flag with an empty queue and exits.
            isDestroyed = true;
            if (pendingSendChats.isEmpty() && !isSending) {
                interrupt();
            }
        }
    }

    /**
     * 消息分发,根据当前群的类型对不同的消息类型发送处理
     */
    private void sendMsg(Chat chat) {
        // State 1 is set before the request; handleResponse later sets 2 on success and
        // handleFailMsgState sets 3 on failure.
        chat.sendState = 1;
        chat.groupId = groupId;
        chat.sendTime = System.currentTimeMillis();
        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
        m.update(m.getId());
        quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);

        // onStart fires after the sending state is stored and before the network call.
        if (messageSendCallBack != null) {
            messageSendCallBack.onStart(chat);
        }

        switch (chat.contenttype) {
            case Chat.TYPE_SIGN:
                sendSign(chat);
                break;
            default:
                sendDefault(chat);
                break;
        }
    }

    private void sendSign(Chat chat) {
        RequestSign req = new RequestSign();
        // Bus groups use message id APP087 and post to the group host with the user token; company
        // groups use the company sign host, all others the common sign host.
        req.msgId = quanZiGroup.getType() == QuanZiGroup.TYPE_BUS ? "APP087" : "APP_SIGN";
        // Content must be LocationInfo JSON; if it does not parse, the field reads below throw and
        // run's catch reports the failure.
        Chat.LocationInfo li = GsonUtils.fromJson(chat.content, Chat.LocationInfo.class);
        req.userName = userInfo.getName();
        req.userId = userId;
        req.groupId = "" + groupId;
        req.latitude = li.lat;
        req.longitude = li.lon;
        req.position = li.address;
        req.city = li.city;
        req.province = li.province;
        req.country = li.country;
        req.imei = AESOperator.getInstance().encrypt(SystemUtils.getIMEI(mContext.getYQContext()));
        String url = null;
        if (quanZiGroup.getType() == QuanZiGroup.TYPE_BUS) {
            req.token = userInfo.usertoken;
            url = Servers.server_network_group;
        } else if (quanZiGroup.isCompany()) {
            url = Servers.server_network_sign;
        } else {
            url = CommonServer.server_network_sign;
        }
        YQNetWork yqNetWork = new YQNetWork(mContext, url);
        // A null response is handled as a failure in handleResponse.
        Response083 resp = yqNetWork.postSyncRequest(req, Response083.class);
        handleResponse(resp, chat);
    }


    /**
     * 签到以外的消息处理
     */
    private void sendDefault(Chat chat) {
        Request083 req = new Request083();
        req.userId = userId;
        req.type = chat.contenttype;
        req.groupId = groupId;
        req.groupName = quanZiGroup.getCreateName();
        req.isOriginal = chat.isoriginal;
        req.content = AESOperator.getInstance().encrypt(chat.content);
        String hostUrl;
        if (isCompanyGroup) {
            hostUrl = Servers.server_network_group;
        } else {
            hostUrl = CommonServer.server_network_group;
        }
        // Unlike MessageSender, fileName is set from fileurl for every type.
        req.fileName = chat.fileurl;
        // Link content is LinkModel JSON and only its url is sent; unparsable content is sent
        // whole.
        if (chat.contenttype == Chat.TYPE_TEXT_LINK) {
            LinkModel linkModel = GsonUtils.fromJson(chat.content, LinkModel.class);
            String s = linkModel == null ? chat.content : linkModel.url;
            req.content = AESOperator.getInstance().encrypt(s);
        }

        YQNetWork yqNetWork = new YQNetWork(mContext, hostUrl);
        Response083 resp = yqNetWork.postSyncRequest(req, Response083.class);
        handleResponse(resp, chat);
    }

    /**
     * 消息发送结果处理
     * @param resp resultcode 错误码 1: 表示没有群权限
     * @param chat
     */
    private void handleResponse(Response083 resp, Chat chat) {
        if (resp != null) {
            if (resp.code == 0) {
                chat.sendState = 2;
                chat.chatid = resp.resultMap.chatid;
                // createms is preferred when positive; 0 falls back to the server's createdate
                // string.
                if (resp.resultMap.createms > 0) {
                    chat.createdate = DateUtil.dateToString(resp.resultMap.createms);
                } else {
                    chat.createdate = resp.resultMap.createdate;
                }
                // 回复内容类型为4或5时，附上发送成功的文件信息
                if (Chat.TYPE_REPLY == chat.contenttype && chat.getReplyContent() != null && chat.getReplyContent().getResReply() != null && (chat.getReplyContent().getResReply()
                        .reType == Content.Reply.REPLY_TYPE_VIDEO || chat.getReplyContent().getResReply().reType == Content.Reply.REPLY_TYPE_VIDEO_FILE)) {
                    // A reply that quotes a video or video file gets the success FileInfo, ending
                    // in 2.
                    chat.remark = GsonUtils.toJson(new Chat.FileInfo(0, 0, 2));
                }
                // 按消息类型设置备注
                if (Chat.TYPE_VIDEO == chat.contenttype || Chat.TYPE_VIDEO_FILE == chat.contenttype) {
                    // Videos get the success FileInfo, pictures their file path, and sign-ins the
                    // server's result id as remark.
                    chat.remark = GsonUtils.toJson(new Chat.FileInfo(0, 0, 2));
                } else if (Chat.TYPE_PIC == chat.contenttype) {
                    chat.remark = chat.fileurl;
                } else if (Chat.TYPE_SIGN == chat.contenttype) {
                    // 签到消息，记录服务器返回的ID
                    chat.remark = String.valueOf(resp.resultMap.id);
                }

                // Any remark that parses as a list of @-mentioned users triggers the email request
                // for disabled ones.
                sendRegisteredEmail(chat.remark);

                // onSuccess runs before the lost-message check.
                if (messageSendCallBack != null) {
                    messageSendCallBack.onSuccess(chat);
                }
                MessagePuller.checkLostMsg(chat.groupId, resp.resultMap.chatid, resp.resultMap.prevChatId, isCompanyGroup);
            } else {
                // Code 1 clears the group's stored messages and calls onKickOut, then falls
                // through to onFail like every non-zero code; code 5 shows a toast first.
                if (resp.code == 1) {
                    QuanZiController.clearQuanZiMessageByGroupId(groupId);
                    if (messageSendCallBack != null) {
                        messageSendCallBack.onKickOut();
                    }
                } else if (resp.code == 5) {
                    ToastUtil.showShort(resp.message);
                }
                handleFailMsgState(chat, 3);
                if (messageSendCallBack != null) {
                    messageSendCallBack.onFail(chat);
                }
            }
        } else {
            // A null response, e.g. a failed request, gets the same failure handling.
            handleFailMsgState(chat, 3);
            if (messageSendCallBack != null) {
                messageSendCallBack.onFail(chat);
            }
        }
    }


    /**
     * at的人是禁用状态的用户发邮件
     */
    private void sendRegisteredEmail(String remake) {
        // A remark that gives no list sends nothing; each disabled user id is added once.
        List<FhAtSpanEditView.AtUser> atUsers = GsonUtils.fromJson(remake, new TypeToken<List<FhAtSpanEditView.AtUser>>() {
        }.getType());
        if (atUsers != null) {
            List<String> ids = new ArrayList<>();
            for (FhAtSpanEditView.AtUser at : atUsers) {
                String userId = String.valueOf(at.userId);
                if (!at.isenabled && !ids.contains(userId)) {
                    ids.add(userId);
                }
            }
            if (ids.size() > 0) {
                sendRegisteredEmail(ids);
            }
        }
    }

    /**
     * Posted with postSilent and an empty YQNetCallBack, so the response is not inspected.
     */
    private void sendRegisteredEmail(List<String> ids) {
        Request102 request102 = new Request102();
        request102.name = userInfo.getName();
        request102.ids = ids;
        String hostUrl;
        if (isCompanyGroup) {
            hostUrl = Servers.server_network;
        } else {
            hostUrl = CommonServer.server_network;
        }

        YQNetWork yqNetWork = new YQNetWork(mContext, hostUrl);
        yqNetWork.postSilent(request102, new YQNetCallBack<>());
    }

    /**
     * 发送失败时更新消息状态
     * @param chat
     * @param resultState
     */
    private void handleFailMsgState(Chat chat, int resultState) {
        // Only updates the Chat's fields; nothing is written to the database here.
        chat.sendState = resultState;
        // 文件类消息设置发送失败状态
        if (Chat.TYPE_VIDEO == chat.contenttype || Chat.TYPE_VIDEO_FILE == chat.contenttype) {
            chat.remark = GsonUtils.toJson(new Chat.FileInfo(0, 0, 3));
        }
    }

    public String getCurrentState() {
        // Thread.State name, e.g. WAITING while blocked in take or TERMINATED after run returns.
        return getState().toString();
    }
}
