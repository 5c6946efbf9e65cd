/*
 * Runs a background thread that takes queued Chat messages one at a time and marks each as sending
 * in the database. Text-like types are then posted synchronously here, while picture, voice, video
 * and local-file messages go to FileUpload. Messages enter through sendNewMessage and are consumed
 * only by run. destroy lets any queued messages drain before the loop ends. Text results are
 * written back to the stored row and the group's last-message info, then reported through a
 * CallBackDelivery that FileUpload shares. Video crops run on extra threads, serialized by one
 * lock.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend;

import android.content.Context;
import android.util.Log;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request083;
import cn.com.peltevel.fiberhome.http.request.Request102;
import cn.com.peltevel.fiberhome.http.response.Response083;
import cn.com.peltevel.fiberhome.http.response.Response102;
import cn.com.peltevel.fiberhome.model.LinkModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.FhAtSpanEditView;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.FfmpegUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 描述：消息发送类
 */

public class MessageSender extends Thread {
    /**
     * Process codes passed to CallBackDelivery.deliver; this class's own code delivers only
     * SUCCESS and FAIL.
     */
    public static final int SEND_MESSAGE_LOADING = 1;
    public static final int SEND_MESSAGE_SUCCESS = 2;
    public static final int SEND_MESSAGE_FAIL = 3;
    /**
     * Unbounded FIFO of messages waiting to be sent, filled from any thread by sendNewMessage and
     * drained only by run.
     */
    private BlockingQueue<Chat> pendingSendChats = new LinkedBlockingQueue<>();
    /**
     * Set by destroy; volatile so the sending thread sees it in both the loop condition and the
     * interrupt handler.
     */
    private volatile boolean isDestroyed = false;
    private long groupId;
    private String userId;
    /**
     * Built with the same CallBackDelivery, so file results and text results reach one callback.
     */
    private FileUpload fileUpload;
    private final Gson gson = new Gson();
    private QuanZiGroup quanZiGroup;
    private Context mContext;
    private boolean isCompanyGroup;
    private CallBackDelivery callBackDeliver;
    /**
     * Held around each ffmpeg crop so that crop threads started by processCropVideo run one after
     * another.
     */
    private Object mSyncO = new Object();

    /**
     * True while run is inside sendMsg; destroy reads it to decide whether an interrupt is needed.
     */
    private volatile boolean isSending;

    /**
     * Makes destroy's flag-and-check atomic with run marking a message as sending.
     */
    private final Object mStateLock = new Object();

    /**
     * 创建消息发送类
     * @param groupId 当前群id
     * @param context 上下文
     * @param quanZiGroup 当前群
     * @param messageSendCallBack 消息发送结果回调
     */
    public MessageSender(long groupId, String userID, Context context, QuanZiGroup quanZiGroup, MessageSendCallBack messageSendCallBack) {
        this.groupId = groupId;
        this.userId = userID;
        this.quanZiGroup = quanZiGroup;
        this.mContext = context;
        // Read once: the group type at construction picks company or common hosts for every later
        // request, and quanZiGroup must not be null.
        this.isCompanyGroup = quanZiGroup.isCompany();
        callBackDeliver = new CallBackDelivery(messageSendCallBack);
        fileUpload = new FileUpload(callBackDeliver, isCompanyGroup);
    }

    /**
     * 添加新消息并进行发送，因为文本消息发送过程都由该类完成，图片消息则由{@link FileUpload#addToList(Chat)} 添加到队列中发送
     * @param chat
     */
    public void sendNewMessage(Chat chat) {
        // Does not block on this unbounded queue; it wakes the take waiting in run.
        pendingSendChats.add(chat);
    }

    /**
     * 如果发送队列是空的，队列会一直阻塞直到有新消息待发送
     */
    @Override
    public void run() {
        // After destroy the loop still runs until the queue is empty, so messages queued before
        // destroy are still sent.
        while (!isDestroyed || !pendingSendChats.isEmpty()) {
            Chat message = null;
            try {
                // Waits while the queue is empty; destroy interrupts this wait only when nothing
                // is queued or being sent.
                message = pendingSendChats.take();
            } catch (InterruptedException e) {
                // An interrupt while isDestroyed is false is ignored and the thread waits again.
                if (isDestroyed) {
                    // 如果调用了关闭，退出队列
                    return;
                } else {
                    // 如果是消息添加触发中断，则继续执行发送队列
                    continue;
                }
            }
            // 标志当前发送中
            synchronized (mStateLock) {
                isSending = true;
                // Clears an interrupt destroy may have sent between take returning and this block,
                // so it cannot disturb the request; the loop condition then ends the thread once
                // the queue is empty.
                Thread.interrupted();
            }
            try {
                // Exceptions are printed and the loop moves on to the next message.
                sendMsg(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 标志发送结束
            isSending = false;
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
        synchronized (mStateLock) {
            // Set under mStateLock so run cannot mark a message as sending between this flag and
            // the check below.
            isDestroyed = true;
            // Example: with two messages queued no interrupt is sent; run sends both, then sees
            // isDestroyed with an empty queue and exits.
            if (pendingSendChats.isEmpty() && !isSending) {
                interrupt();
            }
        }
        // Released right after the flag, without waiting for queued messages to finish.
        if (callBackDeliver != null) {
            callBackDeliver.release();
        }
    }

    /**
     * 消息分发,根据当前群的类型对不同的消息类型发送处理
     */
    private void sendMsg(Chat chat) {
        // Marked sending, stamped with this group and the current time, and stored before
        // dispatch, so the stored row and the group's preview show it as sending.
        chat.sendState = Chat.STATE_SEND_SENDING;
        chat.groupId = groupId;
        chat.sendTime = System.currentTimeMillis();
        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
        m.update(m.getId());
        quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
        // Text-like types finish within this call; file types are handed to FileUpload and finish
        // there.
        switch (chat.contenttype) {
            case Chat.TYPE_TEXT:
            case Chat.TYPE_LOCATION:
            case Chat.TYPE_SHARE:
            case Chat.TYPE_TEXT_EXT:
            case Chat.TYPE_TEXT_LINK:
            case Chat.TYPE_EMOTION:
            case Chat.TYPE_HELP_INFO:
            case Chat.TYPE_TASK_NOTIFY:
            case Chat.TYPE_SHARE_TOPIC:
            case Chat.TYPE_SHARE_ARTICLE:
            case Chat.TYPE_SHARE_KNOWLEDGE:
            case Chat.TYPE_SHARE_WEBPAGE:
                sendTextOrLocation(chat);
                break;
            case Chat.TYPE_PIC:
                sendFile(chat);
                break;
            case Chat.TYPE_VOICE:
                sendFile(chat);
                break;
            case Chat.TYPE_VIDEO: // 视频先裁剪再发送
                // The stored row m goes along so its file path can be updated after cropping.
                processCropVideo(chat, m);
                break;
            case Chat.TYPE_COMMON_FILE: // 本地文件需先上传
                // A common file that already has a remote URL skips upload and is posted like
                // text, with fileurl sent as fileName.
                if (ChatActivity.isLocalUrl(chat.fileurl)) {
                    sendFile(chat);
                } else {
                    sendTextOrLocation(chat);
                }
                break;
            case Chat.TYPE_VIDEO_FILE:
                sendFile(chat);
                break;
            // Any other content type stops here after the sending-state update above; no request
            // is made.
            default:
                break;
        }
    }

    /**
     * 文字及定位消息发送
     */
    private void sendTextOrLocation(Chat chat) {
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
        // Only emotion and remote common-file messages carry fileName.
        if (chat.contenttype == Chat.TYPE_EMOTION || chat.contenttype == Chat.TYPE_COMMON_FILE) {
            req.fileName = chat.fileurl;
        }
        // Link content is LinkModel JSON and only its url is sent; if it does not parse, the raw
        // content is encrypted instead, replacing the value set above.
        if (chat.contenttype == Chat.TYPE_TEXT_LINK) {
            LinkModel linkModel = GsonUtils.fromJson(chat.content, LinkModel.class);
            String s = linkModel == null ? chat.content : linkModel.url;
            req.content = AESOperator.getInstance().encrypt(s);
        }

        // Runs on the sender thread, so no further message is taken until this request returns.
        MyHttpUtils.Response response = MyHttpUtils.postSync(false, mContext, hostUrl, req);

        if (response.success) {
            Response083 resp = GsonUtils.fromJson(response.result, Response083.class);
            // If the body does not parse, the message is marked failed like a failed request.
            if (resp != null) {
                // Code 0: store the server chatid and date, preferring createms when positive;
                // createms 0 falls back to the server's createdate string.
                if (resp.code == 0) {
                    chat.sendState = Chat.STATE_SEND_SUCCESS;
                    chat.chatid = resp.resultMap.chatid;
                    if (resp.resultMap.createms > 0) {
                        chat.createdate = DateUtil.dateToString(resp.resultMap.createms);
                    } else {
                        chat.createdate = resp.resultMap.createdate;
                    }
                    // Converted again after the server fields are set so that the stored row gets
                    // chatid and createdate.
                    QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
                    m.update(m.getId());
                    // The stored row's remark is parsed as the list of @-mentioned users.
                    sendRegisteredEmail(m.getRemark());
                    quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
                    // resp.code, which is 0 here, is passed on as the result code.
                    deliverResult(SEND_MESSAGE_SUCCESS, groupId, chat.id, resp.code);
                    MessagePuller.checkLostMsg(chat.groupId, resp.resultMap.chatid, resp.resultMap.prevChatId, isCompanyGroup);
                } else {
                    // Code 1 clears this group's stored messages and code 5 shows the server
                    // message as a toast; every non-zero code then marks the message failed and
                    // passes that code on.
                    if (resp.code == 1) {
                        QuanZiController.clearQuanZiMessageByGroupId(groupId);
                    } else if (resp.code == 5) {
                        ToastUtil.showShort(resp.message);
                    }
                    failRequestAndMakeReqestAgainLogic(groupId, chat, Chat.STATE_SEND_FAIL);
                    deliverResult(SEND_MESSAGE_FAIL, groupId, chat.id, resp.code);
                }
            } else {
                // A body that does not parse and a failed request both report result code -1.
                failRequestAndMakeReqestAgainLogic(groupId, chat, Chat.STATE_SEND_FAIL);
                deliverResult(SEND_MESSAGE_FAIL, groupId, chat.id, -1);
            }
        } else {
            failRequestAndMakeReqestAgainLogic(groupId, chat, Chat.STATE_SEND_FAIL);
            deliverResult(SEND_MESSAGE_FAIL, groupId, chat.id, -1);
        }
    }


    /**
     * at的人是禁用状态的用户发邮件
     */
    private void sendRegisteredEmail(String remake) {
        // A remark that gives no list sends nothing. Each disabled user is added once: users 7
        // disabled, 7 disabled and 9 enabled give ids ["7"].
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
            if (!ids.isEmpty()) {
                sendRegisteredEmail(ids);
            }
        }
    }

    /**
     * Posts the disabled ids with the current user's name to the company or common network host;
     * the callback only toasts the server message on code 5.
     */
    private void sendRegisteredEmail(List<String> ids) {
        Request102 request102 = new Request102();
        request102.name = MyApplication.getApplication().getUserInfo().getName();
        request102.ids = ids;
        String hostUrl;
        if (isCompanyGroup) {
            hostUrl = Servers.server_network;
        } else {
            hostUrl = CommonServer.server_network;
        }
        MyHttpUtils.post(true, hostUrl, request102, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {
                    Response102 response = gson.fromJson(result, Response102.class);
                    if (response != null && response.code == 5) {
                        ToastUtil.showShort(response.message);
                    }
                }
            }
        });
    }

    /**
     * 文件类消息发送，交给{@link FileUpload} 处理
     * @param message
     */
    private void sendFile(Chat message) {
        // FileUpload was built with the shared CallBackDelivery, so its results reach the same
        // callback.
        fileUpload.addToList(message);
    }

    /**
     * 在新线程中将视频裁剪为480*360后再发送，已裁剪过的直接发送
     * @param message    消息
     * @param m          消息持久化对象
     */
    private void processCropVideo(final Chat message, final QuanZiChatMessage m) {

        // Cropping runs on its own thread so the sender loop can take the next message meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Files already named with _crop.mp4 skip cropping.
                if (message.fileurl.endsWith("_crop.mp4")) {
                    quanZiGroup.saveOrUpdateLastChatMessageInfo(message);
                    sendFile(message);
                } else {
                    // Drops the last four characters and appends _crop.mp4, e.g. /a/v.mp4 becomes
                    // /a/v_crop.mp4.
                    String output = message.fileurl.substring(0, message.fileurl.length() - 4);
                    output += "_crop.mp4";
                    int width = 480;
                    // 1440 / 4 = 360, so the target size is 480x360.
                    int height = 1440 / 4;
                    long beforeTime = System.currentTimeMillis();
                    boolean cropSuccess;
                    synchronized (mSyncO) {
                        // Under mSyncO, so two videos queued back to back crop one after the
                        // other.
                        cropSuccess = FfmpegUtils.cropVideoFile(message.fileurl, output, width, height, 0, 140);
                    }
                    Log.d("MessageSender", "crop time:" + String.valueOf(System.currentTimeMillis() - beforeTime));
                    // On success the original file is deleted and both the message and its stored
                    // row point to the cropped file; on failure the original path is kept and
                    // still uploaded.
                    if (cropSuccess) {
                        File oriFile = new File(message.fileurl);
                        oriFile.delete();
                        message.fileurl = output;
                        message.localFileUrl = output;
                        m.setFileurl(output);
                        m.update(m.getId());
                    }
                    quanZiGroup.saveOrUpdateLastChatMessageInfo(message);
                    sendFile(message);
                }
            }
        }).start();
    }

    /**
     * 发送失败时更新消息状态并保存
     * @param groupId
     * @param chat
     * @param resultState
     */
    private void failRequestAndMakeReqestAgainLogic(long groupId, Chat chat, int resultState) {
        // For video, the stored remark becomes a FileInfo ending in 3, the value
        // MessageSendingQueue also uses on failure.
        chat.sendState = resultState;
        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
        if (Chat.TYPE_VIDEO == chat.contenttype) {
            m.setRemark(gson.toJson(new Chat.FileInfo(0, 0, 3)));
        }
        m.update(m.getId());
        // The group is looked up again by id; if none is found, its last-message info is not
        // updated.
        QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
        if (q != null) {
            q.saveOrUpdateLastChatMessageInfo(chat);
        }
    }

    /**
     * 发送消息结果回调
     * @param processCode
     * @param groupId
     * @param messageId
     * @param resultCode resultcode 错误码 1: 表示没有群权限
     */
    private void deliverResult(int processCode, long groupId, long messageId, int resultCode) {
        // Result codes: 0 on success, the server's code on a non-zero reply, -1 when the request
        // fails or the body does not parse.
        if (callBackDeliver != null) {
            callBackDeliver.deliver(processCode, groupId, messageId, resultCode);
        }
    }

    /**
     * Thread.State name, e.g. WAITING while blocked in take or TERMINATED after run returns.
     */
    public String getCurrentState() {
        return getState().toString();
    }
}
