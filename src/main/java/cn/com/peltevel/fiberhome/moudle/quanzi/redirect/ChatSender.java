/*
 * A background sender thread takes outgoing chat entities from a blocking queue one at a time. A
 * forwarded message first gets a fresh local copy in the target group, and every message is then
 * marked as sending and routed by content type. Text-like messages are posted at once; media with
 * a local path is uploaded first, and local videos are cropped with ffmpeg before upload. Upload
 * progress returns through mUploadCallback, and the server response updates the stored row and
 * group, then broadcasts success or failure over the app's local broadcast manager. The static
 * helpers work without the thread.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.redirect;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request083;
import cn.com.peltevel.fiberhome.http.response.Response083;
import cn.com.peltevel.fiberhome.model.LinkModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziListHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.CallBackDelivery;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.FileUpload;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.FfmpegUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ChatSender extends Thread {
    /**
     * Unbounded queue: add never blocks the caller, and take in run blocks the loop until an
     * entity arrives, so entities are handled strictly in arrival order.
     */
    private BlockingQueue<RedirectManager.ChatEntity> pendingSendChats = new LinkedBlockingQueue<>();
    private final Gson gson = new Gson();
    /**
     * Lock shared by all crop threads of this sender, so at most one ffmpeg crop runs at a time
     * even when several videos are queued.
     */
    private Object mSyncO = new Object();
    private boolean isDestroyed = false;
    /**
     * Receives upload progress for entities passed to fileUpload; on success the message is posted
     * with the now-remote file url, and on failure the chat's local row id is reported with the
     * upload's result code.
     */
    private UploadCallBack mUploadCallback = new UploadCallBack() {
        @Override
        public void onFileUploadFinished(final int whichState, final RedirectManager.ChatEntity chatEntity, final int resultCode) {
            if (whichState == 502) {//文件上传成功
                requestSend(chatEntity);
            } else if (whichState == 500) {//文件上传失败
                onMessageSendFail(chatEntity.targetQuanziGroup.getGroupId(), chatEntity.msgSend, resultCode);
            } else if (whichState == 501) {//文件上传中
                broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_LOADING",
                        chatEntity.targetQuanziGroup.getGroupId(), chatEntity.msgSend.id, resultCode);
            }
        }
    };

    private CallBackDelivery callBackDeliver;
    /**
     * Field initializers run in textual order, so mUploadCallback is already assigned here; moving
     * this line above it would pass null.
     */
    private ChatFileUpload fileUpload = new ChatFileUpload(mUploadCallback);
    private boolean isSending;

    /**
     * Callable from any thread; the entity is only processed once this thread has been started and
     * reaches the take in run.
     */
    public void sendNewMessage(RedirectManager.ChatEntity chatEntity) {
        pendingSendChats.add(chatEntity);
    }

    @Override
    public void run() {
        while (!isDestroyed) {
            RedirectManager.ChatEntity entity = null;
            try {
                // If the wait is interrupted, the loop exits only when isDestroyed is already
                // true; otherwise it goes back to waiting.
                entity = pendingSendChats.take();
            } catch (InterruptedException e) {
                if (isDestroyed) {
                    return;
                }
                continue;
            }
            isSending = true;
            // Any exception is caught here so one failing entity leaves the loop running for the
            // rest; that message stays in whatever state it reached.
            try {
                if (entity.isRedirect) {
                    redirectMsg(entity);
                } else {
                    sendMsg(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isSending = false;
        }
    }

    private void redirectMsg(RedirectManager.ChatEntity entity) {
        Chat c = entity.msgSend;
        QuanZiGroup targetGroup = entity.targetQuanziGroup;
        // Must run before sendPrepare: it inserts the new row and sets c.id, which sendPrepare's
        // update relies on.
        redirectPrepare(c, targetGroup);
        sendPrepare(entity);
    }

    /**
     * Mutates c in place for the target group: sender info is reset for the current user, chatid
     * is zeroed until the server assigns one, extended text becomes plain text taken from its
     * extension (content is kept when getTxtExt returns null), and link messages are flagged
     * through remark. A new row is then saved and its generated id copied into c.id so later
     * updates hit that row.
     */
    public static void redirectPrepare(Chat c, QuanZiGroup targetGroup) {
        ChatHelper.setSendChatWithCurrentUserInfo(c, targetGroup);
        c.chatid = 0;
        if (c.contenttype == Chat.TYPE_TEXT_EXT) {

            c.contenttype = 1;
            c.remark = null;
            Chat.TextMessageExt txtExt = c.getTxtExt();
            if (txtExt != null) {
                c.content = txtExt.text;
            }

        } else if (c.contenttype == Chat.TYPE_TEXT_LINK) {
            c.remark = "showLink";
        }

        // 设置发送时间
        c.sendTime = System.currentTimeMillis();
        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(c, targetGroup.getGroupId());
        m.save();
        c.id = m.getId();
        targetGroup.saveOrUpdateLastChatMessageInfo(c);
    }

    private void sendMsg(RedirectManager.ChatEntity entity) {
        sendPrepare(entity);
    }

    /**
     * Updates rather than inserts, so chat.id must already name a saved row. A group marked
     * deleted is revived here, and only in that case a refresh notice with its id is broadcast.
     */
    private void sendPrepare(RedirectManager.ChatEntity entity) {
        Chat chat = entity.msgSend;
        QuanZiGroup quanZiGroup = entity.targetQuanziGroup;
        chat.sendState = 1;
        chat.groupId = quanZiGroup.getGroupId();
        chat.sendTime = System.currentTimeMillis();
        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, quanZiGroup.getGroupId());
        //更新发送状态
        m.update(m.getId());
        //更新Group为正常
        boolean isDelete = quanZiGroup.isDeleted();
        quanZiGroup.setDeleted(false);
        quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
        if (isDelete) {
            Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
            intent.putExtra("noticeType", 5);
            intent.putExtra("groupId", quanZiGroup.getGroupId());
            MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
        }
        // 开始发送消息
        QuanziListHelper.startSendMsg(quanZiGroup.getGroupId());
        // The default branch posts directly, so a content type missing from this switch is sent
        // without any upload.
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
                requestSend(entity);
                break;
            case Chat.TYPE_PIC:
            case Chat.TYPE_VOICE:
            case Chat.TYPE_COMMON_FILE:
            case Chat.TYPE_VIDEO_FILE:
                // An http url means the file is already on the server, e.g. a forwarded picture,
                // so it is posted at once; a local path is uploaded first.
                if (BaseUtils.isHttpUrl(chat.fileurl)) {
                    requestSend(entity);
                } else {
                    uploadFile(entity);
                }
                break;
            case Chat.TYPE_VIDEO:
                if (BaseUtils.isHttpUrl(chat.fileurl)) {
                    requestSend(entity);
                } else {
                    // Local videos are cropped before upload; the crop runs on its own thread, so
                    // this call returns at once.
                    processCropVideo(entity);
                }
                break;
            default:
                requestSend(entity);
                break;
        }
    }

    private void requestSend(RedirectManager.ChatEntity entity) {
        Chat chat = entity.msgSend;
        QuanZiGroup quanZiGroup = entity.targetQuanziGroup;
        generateChatRequest(chat, quanZiGroup, entity.isRedirect);
    }

    private void uploadFile(final RedirectManager.ChatEntity entity) {
        fileUpload.addToList(entity);
    }

    /**
     * Builds the server request: the endpoint and the resource-url form both depend on whether the
     * group is a company group, and the content is always AES-encrypted before serializing.
     */
    private static void generateChatRequest(final Chat chat, final QuanZiGroup quanZiGroup, boolean isRedirect) {
        Request083 req = new Request083();
        req.isForward = isRedirect;
        req.userId = MyApplication.getApplication().getUserId_2();
        req.type = chat.contenttype;
        req.isOriginal = chat.isoriginal;
        req.groupId = quanZiGroup.getGroupId();
        req.groupName = quanZiGroup.getCreateName();
        req.fileName = ResServer.getAbsResUrl(chat.fileurl, !quanZiGroup.isCompany());

        if (chat.contenttype == Chat.TYPE_TEXT_LINK) {
            // Link content is stored as JSON; only its url is sent, and if parsing yields null the
            // raw content is encrypted instead.
            LinkModel linkModel = GsonUtils.fromJson(chat.content, LinkModel.class);
            String s = null == linkModel ? chat.content : linkModel.url;
            req.content = AESOperator.getInstance().encrypt(s);
        } else {
            req.content = AESOperator.getInstance().encrypt(chat.content);
        }
        String url = Servers.server_network_group;
        if (!quanZiGroup.isCompany()) {
            url = CommonServer.server_network_group;
        }

        String requestString = GsonUtils.toJson(req);
        LogUtil.e("文件上传参数：" + requestString);
        sendChatRequest(url, quanZiGroup.getGroupId(), chat, requestString, true, quanZiGroup.isCompany());
    }

    /**
     * Result codes handed to onMessageSendFail: -1 for an empty body, -2 for a body that does not
     * parse, otherwise the server's own non-zero code.
     */
    public static void sendChatRequest(String url, final long groupId, final Chat chat, String requestString, final boolean isRedirect, final boolean isCompanyGroup) {
        MyHttpUtils.post(MyApplication.getContext(), url, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (TextUtils.isEmpty(result)) {
                    onMessageSendFail(groupId, chat, -1);
                } else {

                    LogUtil.i("文件上传 响应 ：" + result);
                    Response083 resp = GsonUtils.fromJson(result,
                            Response083.class);
                    if (resp == null) {
                        onMessageSendFail(groupId, chat, -2);
                    } else if (resp.code == 0) {

                        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
                        // For videos the server url replaces the local one and remark holds file
                        // info whose last field depends on isRedirect; for pictures the previous
                        // fileurl is moved into remark before being overwritten.
                        if (Chat.TYPE_VIDEO == chat.contenttype) {
                            if (!isRedirect) {
                                m.setFileurl(resp.resultMap.fileurl);
                                m.setRemark(GsonUtils.toJson(new Chat.FileInfo(0L, 0L, 2)));
                            } else {
                                m.setFileurl(resp.resultMap.fileurl);
                                m.setRemark(GsonUtils.toJson(new Chat.FileInfo(0L, 0L, 4)));
                            }
                        } else if (Chat.TYPE_PIC == chat.contenttype) {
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

                        //更新发送状态
                        m.update(m.getId());

                        // onMessageSendOK rebuilds the row from chat and updates it again, so it
                        // also writes the server's chatid and date.
                        onMessageSendOK(groupId, chat, resp.resultMap, resp.code);
                        MessagePuller.checkLostMsg(chat.groupId, resp.resultMap.chatid, resp.resultMap.prevChatId, isCompanyGroup);
                    } else {
                        if (resp.code == 1) {
                            // Code 1 clears all stored messages of the group before the failure is
                            // reported; code 5 also shows the server's message. Every non-zero
                            // code ends as a failure.
                            QuanZiController.clearQuanZiMessageByGroupId(groupId);
                        }
                        if (resp.code == 5) {
                            ToastUtil.showShort(resp.message);
                        }
                        onMessageSendFail(groupId, chat, resp.code);
                    }
                }
            }
        });
    }

    /**
     * The broadcast carries the local row id as dbChatId, so listeners can find the message before
     * it has a server chatid.
     */
    public static void onMessageSendFail(final long groupId, final Chat chat, final int resultCode) {
        FileUpload.failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
        broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL",
                groupId, chat.id, resultCode);
    }

    public static void onMessageSendOK(final long groupId, final Chat chat, final Response083.ResultMap1 resultMap, final int resultCode) {
        chat.sendState = 2;
        chat.chatid = resultMap.chatid;
        // A positive createms wins and is formatted into createdate; with createms 0 the server's
        // createdate string is used as is.
        if (resultMap.createms > 0) {
            chat.createms = resultMap.createms;
            chat.createdate = DateUtil.dateToString(resultMap.createms);
        } else {
            chat.createdate = resultMap.createdate;
        }

        // Pictures keep their current fileurl in remark before the server url below replaces it;
        // the url is only replaced when the server returns a non-empty one.
        if (Chat.TYPE_VIDEO == chat.contenttype || Chat.TYPE_VIDEO_FILE == chat.contenttype) {
            chat.remark = GsonUtils.toJson(new Chat.FileInfo(0L, 0L, 2));
        } else if (Chat.TYPE_PIC == chat.contenttype) {
            chat.remark = chat.fileurl;
        }
        if (!TextUtils.isEmpty(resultMap.fileurl))
            chat.fileurl = resultMap.fileurl;

        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
        //更新发送状态
        m.update(m.getId());

        // The group is reloaded from the controller rather than taken from the request; if it no
        // longer exists only the message row is updated.
        QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
        if (q != null) {
            q.setDeleted(false);
            q.saveOrUpdateLastChatMessageInfo(chat);
        }

        broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS",
                groupId, chat.id, resultCode);
    }

    /**
     * Local broadcast only, so receivers must be registered with the same LocalBroadcastManager
     * and read the extras groupId, dbChatId and mResultcode.
     */
    private static void broadcastRefreshGroupInfo(String action, long groupId, long dbChatId, int resultCode) {
        Intent intent = new Intent(action);
        intent.putExtra("groupId", groupId);
        intent.putExtra("dbChatId", dbChatId);
        intent.putExtra("mResultcode", resultCode);
        MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
    }

    private void processCropVideo(final RedirectManager.ChatEntity entity) {
        final Chat message = entity.msgSend;
        final QuanZiGroup quanZiGroup = entity.targetQuanziGroup;
        final QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(message, quanZiGroup.getGroupId());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A file already ending in _crop.mp4 has been cropped, so it is uploaded
                // unchanged.
                if (message.fileurl.endsWith("_crop.mp4")) {
                    uploadFile(entity);
                } else {
                    //裁剪视频
                    String output = message.fileurl.substring(0, message.fileurl.length() - 4);
                    output = output + "_crop.mp4";

                    int width = 480;
                    // Target size is 480 by 360.
                    int height = 1440 / 4;
                    boolean flag;
                    long beforeTime = System.currentTimeMillis();
                    synchronized (mSyncO) {
                        flag = FfmpegUtils.cropVideoFile(message.fileurl, output, width, height, 0, 140);
                    }
                    Log.d("MessageSender", "crop time:" + String.valueOf(System.currentTimeMillis() - beforeTime));
                    // On success the original file is deleted and the row points at the cropped
                    // copy; on failure the original is uploaded unchanged.
                    if (flag) {
                        File oriFile = new File(message.fileurl);
                        oriFile.delete();
                        message.fileurl = output;
                        message.localFileUrl = output;
                        m.setFileurl(output);
                        m.update(m.getId());
                    }
                    quanZiGroup.saveOrUpdateLastChatMessageInfo(message);
                    uploadFile(entity);
                }
            }
        }).start();
    }

    /**
     * whichState 502 means the upload finished, 500 that it failed, 501 that it is still running;
     * resultCode is passed on to the broadcasts.
     */
    public interface UploadCallBack {
        void onFileUploadFinished(int whichState, RedirectManager.ChatEntity chatEntity, int resultCode);
    }
}
