/*
 * Sends every outgoing chat message for one conversation, fixed at construction, by building a
 * Hyphenate EMMessage, tagging it with a custom type and JSON content, and handing it to the
 * instance sendMessage dispatcher. The dispatcher routes by the local type that
 * EaseMsgHelper.convertMsgType2Local derives. Images, voice, files and videos are compressed or
 * cropped with FFmpeg where needed, then uploaded to OSS, and the upload result is written back
 * into the message before the static sendMessage passes it to the chat manager. Other types are
 * sent at once. While a file is uploading the message is saved locally as INPROGRESS, and a failed
 * upload marks it FAIL. The static helpers set the chat type, status callback and sender JSON on
 * each message and post an EventBus event so message lists redraw; sign-in messages are saved only
 * after a server request succeeds, followed by a CMD notice.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.type.YqSize;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestSign;
import cn.com.peltevel.fiberhome.http.response.Response083;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.im.bean.Content;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.bean.LocationInfo;
import cn.com.peltevel.fiberhome.im.chat.viewholder.SignAjustManager;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.FfmpegUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ImageUtil;
import cn.com.peltevel.fiberhome.util.ImageUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.VideoUtils;
import cn.com.peltevel.fiberhome.util.VolleyImageUtil;
import cn.com.peltevel.fiberhome.util.YQOssUpload;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one conversation: username and chat_type are applied to every message it
 * builds or sends.
 */
public class MessageSendController {
    /**
     * Used as the recipient of every created message, as the group id looked up and posted when
     * signing in, and as the conversation segment of every OSS object key.
     */
    private String username;
    /**
     * Passed to updateMsg: 2 makes messages GroupChat, 3 makes them ChatRoom, and any other value
     * leaves the chat type EMMessage was created with.
     */
    private int chat_type;
    /**
     * Status callback attached to messages sent or saved through instance methods; when null,
     * updateMsg attaches none.
     */
    private EMCallBack mCallback;

    /**
     * Lock held around each FFmpeg crop, in both proceedCropVideo and cropReplyVideo, so crops
     * started by this instance run one at a time even though each is posted to the background
     * executor.
     */
    private final Object syncO = new Object();

    public MessageSendController(String username, int chat_type, EMCallBack Callback) {
        this.mCallback = Callback;
        this.username = username;
        this.chat_type = chat_type;
    }

    public void sendTextMessage(String content) {
        sendMessage(getTextMessage(content));
    }

    public EMMessage getTextMessage(String content) {
        return EMMessage.createTxtSendMessage(content, username);
    }

    public void sendVoiceMessage(String filePath, int length) {
        sendMessage(getVoiceMessage(filePath, length));
    }

    public EMMessage getVoiceMessage(String filePath, int length) {
        // Voice is sent as a text message with a placeholder body; the path and length live in
        // custom type 3, which sendMessage routes to proceedUploadRes so the audio file is
        // uploaded before the message goes out.
        EMMessage msg = getTextMessage("[语音]");
        EaseMsgHelper.VoiceInfo info = new EaseMsgHelper.VoiceInfo();
        info.localPath = filePath;
        info.voiceLength = length;
        EaseMsgHelper.setMsgCustomAttr(msg, 3, info);
        return msg;
    }

    public void sendReplyMessage(EMMessage msg, Content info) {
        // Tagging the caller's message with type 25 makes sendMessage take the proceedReply
        // branch, which uploads any reply media first.
        EaseMsgHelper.setMsgCustomAttr(msg, 25, info);
        sendMessage(msg);
    }

    //本地单张图片消息发送走的是
    public final void sendImageMsg(EaseMsgHelper.ImageInfo imageInfo) {
        // Initial size: the file's pixel size is converted to dip and passed through
        // BaseUtils.calcImageSize; for non-GIF images proceedUploadImage later overwrites width
        // and height with the decoded bitmap's size.
        EMMessage message = EMMessage.createTxtSendMessage("[图片]", username);
        int[] whOptions = ImageUtils.getImageWidthAndHeight(imageInfo.localPath);
        int[] result = BaseUtils.calcImageSize(BaseUtils.pxToDip(whOptions[0]), BaseUtils.pxToDip(whOptions[1]));
        imageInfo.width = result[0];
        imageInfo.height = result[1];
        EaseMsgHelper.setMsgCustomAttr(message, 2, imageInfo);
        sendMessage(message);
    }

    //本地多张图片发送走的是这里
    public final void sendImagesMessage(List<LocalMedia> imgList) {
        // Each picked media item becomes its own image message, built and dispatched in list
        // order.
        for (LocalMedia lm : imgList) {
            EaseMsgHelper.ImageInfo imageInfo = new EaseMsgHelper.ImageInfo();
            imageInfo.localPath = lm.path;
            imageInfo.isOriginal = lm.isOriginal;
            sendImageMsg(imageInfo);
        }
    }

    public EMMessage getLocationMessage(double latitude, double longitude, String locationAddress) {
        return EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, username);
    }

    public void sendLocationMessage(double latitude, double longitude, String locationAddress) {
        sendMessage(getLocationMessage(latitude, longitude, locationAddress));
    }

    public void sendVideoMessage(EaseMsgHelper.VideosInfo videosInfo) {
        String txt = "[视频]";
        // Long videos get the "[视频]" body and type 14, which sendMessage uploads as is; short
        // videos get "[小视频]" and type 4, which sendMessage crops before uploading.
        if (!videosInfo.isLongVideo) {
            txt = "[小视频]";
        }
        EMMessage message = EMMessage.createTxtSendMessage(txt, username);
        // Thumbnail size comes from the first-frame bitmap of VideoUtils.getVideoPic;
        // proceedUploadVideoThumbnail replaces these values with the size of the thumbnail it
        // actually uploads.
        videosInfo.thumWidth = VideoUtils.getVideoPic(videosInfo.localPath).getWidth();
        videosInfo.thumHeight = VideoUtils.getVideoPic(videosInfo.localPath).getHeight();
        EaseMsgHelper.setMsgCustomAttr(message, videosInfo.isLongVideo ? 14 : 4, videosInfo);
        sendMessage(message);
    }

    public void sendFileMessage(EaseMsgHelper.FileInfo fileInfo) {
        EMMessage message = EMMessage.createTxtSendMessage("[文件]", username);
        // Type 9 is uploaded by proceedUploadRes under a files/ key with a generated name that
        // keeps the original extension.
        EaseMsgHelper.setMsgCustomAttr(message, 9, fileInfo);
        sendMessage(message);
    }

    public void sendCustomEmotionMsg(EaseMsgHelper.EmotionInfo info) {
        String text = "[表情]";
        // Example: des "abc_smile" gives the body "[smile]"; a des with no underscore has indexOf
        // -1, so substring(0) keeps the whole string. A null or empty des keeps the default body.
        if (null != info && !TextUtils.isEmpty(info.des)) {
            StringBuffer buffer = new StringBuffer("[");
            String tmpDes = info.des.substring(info.des.indexOf("_") + 1);
            buffer.append(tmpDes).append("]");
            text = buffer.toString();
        }
        EMMessage msg = getTextMessage(text);
        // Type 12 is set directly rather than through setMsgCustomAttr; the whole EmotionInfo is
        // serialized as the content, and type 12 falls to the dispatcher's default branch unless
        // convertMsgType2Local maps it elsewhere.
        msg.setAttribute("msg_custom_type", 12);
        msg.setAttribute("msg_custom_content", GsonUtils.toJson(info));
        sendMessage(msg);
    }

    public void sendSignMsg(final EMMessage msg, final LocationInfo info) {
        // A null message returns before any network request is made.
        if (msg == null) return;
        sendSign(info, new YQNetCallBack<Response083>() {
            @Override
            public void onSuccess(Response083 result) {
                // Only a response carrying resultMap counts as success; any other result ends here
                // with nothing saved or sent.
                if (result != null && result.resultMap != null) {
                    UserInfo userInfo = MyApplication.getApplication().getUserInfo();
                    // signTime is stamped only when jobstatus changes to 1, so a repeat sign-in
                    // keeps the earlier time.
                    if (userInfo.jobstatus != 1) {
                        userInfo.signTime = System.currentTimeMillis();
                    }
                    userInfo.jobstatus = 1;
                    MyApplication.getApplication().setUserInfo(userInfo);

                    // The server id is stored in info before serializing, so the saved message
                    // carries it.
                    info.signRespId = result.resultMap.id; //服务器返回
                    msg.setAttribute("msg_custom_type", 6);
                    msg.setAttribute("msg_custom_content", GsonUtils.toJson(info));
                    // Passing a null callback sets the chat type and sender JSON but no status
                    // callback. The message is then marked SUCCESS and saved locally instead of
                    // going through the chat manager's send; other members learn of the sign-in
                    // from the CMD message sent afterwards.
                    updateMsg(msg, chat_type, null);
                    msg.setStatus(EMMessage.Status.SUCCESS);
                    EMClient.getInstance().chatManager().saveMessage(msg);
                    SignAjustManager.newInst().addSign(msg.getMsgId());
                    refreshUi(msg);
                    //发送cmd
                    sendSignCmdMsg(info);
                }
            }

            @Override
            public Response083 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response083.class);
            }

            // Failure is only logged; the message stays as the caller left it and no CMD is sent.
            @Override
            public void onError(int errorCode, String msg) {
                Log.e("=====", "签到失败：" + msg);
            }
        });

    }

    public void sendSignCmdMsg(LocationInfo info) {
        UserInfo userInfo = MyApplication.getApplication().getUserInfo();
        // Example content: signing in at 9:05 gives "09:05  " followed by the user's name and then
        // the address with no separator; an empty address is replaced by the fixed fallback text.
        String signTime = DateUtil.format(new Date(System.currentTimeMillis()), "HH:mm");
        String s = (TextUtils.isEmpty(info.address) ? "在未知地点签到啦！" : info.address);
        String content = signTime + "  " + userInfo.name + s;
        // The CMD message is dispatched through sendMessage(EMMessage) like any other message.
        EMMessage cmdMsg = getCmdMessage("CMD_ACTION_SIGN", username, content);
        sendMessage(cmdMsg);
    }

    public void sendAtReadMsg(EMMessage msg, EMCallBack mCallback) {
        // Unlike the static sendMessage, there is no network check, chat type setting or UI
        // refresh here; only the caller's callback and the sender JSON are set before sending.
        msg.setMessageStatusCallback(mCallback);
        msg.setAttribute("msg_user_ext", generateUserInfo());
        EMClient.getInstance().chatManager().sendMessage(msg);
    }

    public EMMessage getCmdMessage(String action, String to, String params) {
        // The action string travels in the CMD body and the free-form params string in
        // msg_custom_content; the chat type is set later by updateMsg when the message is sent
        // through sendMessage.
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
        msg.setTo(to);
        msg.addBody(cmdBody);
        msg.setAttribute("msg_user_ext", generateUserInfo());
        msg.setAttribute("msg_custom_content", params);
        return msg;
    }

    public final void sendRedPacketMsg(EaseMsgHelper.RedPacketInfo info) {
        // The body is the fixed prefix followed by info.content, and the message is tagged type
        // 31.
        EMMessage message = getTextMessage("[积分红包]" + info.content);
        EaseMsgHelper.setMsgCustomAttr(message, 31, info);
        sendMessage(message);
    }

    public final void sendRedPacketNoticeMsg(final EMMessage redPacketMsg, double jifen) {
        // Reads the packet's RedPacketInfo from the received red-packet message, so that message
        // must carry such content.
        EaseMsgHelper.RedPacketInfo info = EaseMsgHelper.getCustomContent(redPacketMsg, EaseMsgHelper.RedPacketInfo.class);
        EaseMsgHelper.RedPacketNoticeInfo ifo = new EaseMsgHelper.RedPacketNoticeInfo();
        ifo.id = info.id;
        // The packet owner is the sender of the packet message; ownerName is looked up in the
        // local user cache and stays unset when that user is unknown.
        ifo.ownerId = redPacketMsg.getFrom();
        EmUser user = EmUserHelper.getInstance().getUserById(ifo.ownerId);
        if (null != user) {
            ifo.ownerName = user.getUserName();
        }
        ifo.userId = EMClient.getInstance().getCurrentUser();
        ifo.userName = MyApplication.getInstance().getUserInfo().name;

        EMMessage message = getTextMessage("[积分红包通知]");
        // The notice is saved locally as SUCCESS and is never sent as a chat message itself.
        message.setStatus(EMMessage.Status.SUCCESS);
        EaseMsgHelper.setMsgCustomAttr(message, 32, ifo);
        saveMessage(message);

        // The CMD notice goes out only when the current user is not the packet's sender, so
        // opening your own packet notifies no one.
        if (!EMClient.getInstance().getCurrentUser().equals(redPacketMsg.getFrom())) {
            EMMessage cmdMsg = getCmdMessage("CMD_ACTION_RED_PACKET_NOTICE", username, GsonUtils.toJson(ifo));
            sendMessage(cmdMsg);
        }
        // Finally the received amount and status 1 are written back into the original packet
        // message.
        updateRedPacketMsg(redPacketMsg, jifen, 1);
    }

    public void updateRedPacketMsg(EMMessage redPacketMsg, double jifen, int status) {
        // Read-modify-write of the packet's custom content; updateMessage persists it and posts a
        // refresh that carries the message id.
        EaseMsgHelper.RedPacketInfo info = EaseMsgHelper.getCustomContent(redPacketMsg, EaseMsgHelper.RedPacketInfo.class);
        info.jifen = jifen;
        info.status = status;
        redPacketMsg.setAttribute("msg_custom_content", GsonUtils.toJson(info));
        updateMessage(redPacketMsg, redPacketMsg.getMsgId());
    }

    public void sendMsgRecallNotice(String msgId) {
        // Recall notice: a CMD message whose params string is the id of the recalled message.
        EMMessage cmdMsg = getCmdMessage("CMD_ACTION_RECALL", username, msgId);
        sendMessage(cmdMsg);
    }

    //自定义消息发送走的是
    public void sendMessage(EMMessage message) {
        // Routes by local type: 2 (from sendImageMsg) is re-encoded and uploaded; 3, 9 and 14
        // (voice, file, long video) are uploaded as is; 4 (short video) is cropped and then
        // uploaded; 25 (reply) goes to proceedReply; anything else is sent immediately.
        final int type = EaseMsgHelper.convertMsgType2Local(message);
        switch (type) {
            //图片时走的是这个
            case 2:
                proceedUploadImage(message);
                break;

            case 3:
            case 9:
            case 14:
                proceedUploadRes(message);
                break;

            case 4:
                // Type 4 is saved as INPROGRESS with progress 1 before the crop starts, so it
                // shows in the list during cropping; proceedUploadRes then skips its own save for
                // type 4.
                message.setProgress(1);
                message.setStatus(EMMessage.Status.INPROGRESS);
                saveMessage(message);
                EaseMsgHelper.VideosInfo info = EaseMsgHelper.getCustomContent(message, EaseMsgHelper.VideosInfo.class);
                // A path ending in "_crop.mp4" is the name proceedCropVideo gives its output, so
                // an already-cropped video goes straight to upload.
                if (!info.localPath.endsWith("_crop.mp4")) {
                    proceedCropVideo(message);
                } else {
                    proceedUploadRes(message);
                }
                break;

            case 25:
                proceedReply(message);
                break;

            default:
                sendMessage(message, chat_type, mCallback);
                break;
        }
    }

    public void saveMessage(EMMessage message) {
        // Instance shortcut that saves with this controller's chat type and callback.
        saveMessage(message, chat_type, mCallback);
    }

    private void sendSign(LocationInfo li, final YQNetCallBack<Response083> callBack) {
        // The group is looked up locally by username. When it is not a group, the method logs and
        // returns without calling callBack, so neither onSuccess nor onError runs.
        EMGroup group = EMClient.getInstance().groupManager().getGroup(username);
        if (group == null ) {
            Log.e("=====", "不是群组");
        } else {
            RequestSign req = new RequestSign();
            req.msgId = "SIGN_HUANXIN";
            req.userName = MyApplication.getApplication().getUserInfo().name;
            req.userId = MyApplication.getApplication().getUserInfo().id;
            req.groupId = username;
            req.latitude = li.lat;
            req.longitude = li.lon;
            req.position = li.address;
            req.city = li.city;
            req.province = li.province;
            req.country = li.country;
            // The device IMEI is encrypted with AESOperator before it is placed in the request.
            req.imei = AESOperator.getInstance().encrypt(SystemUtils.getIMEI(MyApplication.getApplication()));
            String url =  Servers.server_network_huanxin  ;
            YQNetWork yqNetWork = new YQNetWork(MyApplication.getApplication(), url);
            yqNetWork.postRequest(req, callBack);
        }
    }

    /**
     * Builds the OSS key under chat/<username>/ from the local file name. Example: type 2 with
     * "IMG_1.PNG" becomes images/<get20SeqNum()>.png; "a.gif" keeps ".gif"; any other extension
     * becomes ".jpeg". Types 4 and 14 keep the original file name under video/, and unlisted types
     * return the bare file name.
     */
    private String getOssName(int type, String path) {
        File sendFile = new File(path);
        String filename = sendFile.getName();
        switch (type) {
            case 2:
                String pictype = filename.substring(filename.lastIndexOf("."));
                String suffix = ".jpeg";
                if (null != pictype && pictype.toLowerCase().equals(".png")) {
                    suffix = ".png";
                } else if (null != pictype && pictype.toLowerCase().equals(".gif")) {
                    filename = "chat/" + username + "/" + "images/" + BaseUtils.get20SeqNum() + ".gif";
                    break;
                }
                filename = "chat/" + username + "/" + "images/" + BaseUtils.get20SeqNum() + suffix;
                break;

            case 4:
            case 14:
                filename = "chat/" + username + "/video/" + filename;
                break;

            case 3:
                // File.getName already contains no separator, so lastPathName equals filename. If
                // the prefix passes BaseUtils.is20SeqNumPath, "X.amr" is kept as voice/X.amr;
                // otherwise "rec.amr" becomes voice/<get20SeqNum()>.amr.
                String lastPathName = filename.substring(filename.lastIndexOf(File.separator) + 1);
                String lastFilePrefix = lastPathName.substring(0, lastPathName.lastIndexOf("."));
                boolean isUnique = BaseUtils.is20SeqNumPath(lastFilePrefix);
                filename = isUnique ? ("chat/" + username + "/voice/" + lastPathName) :
                        ("chat/" + username + "/" + "voice/" + BaseUtils.get20SeqNum() + filename.substring(filename.lastIndexOf(".")));
                break;

            case 9:
                // Example: "report.pdf" becomes files/<get20SeqNum()>.pdf, and a name with no dot
                // such as "README" becomes files/<get20SeqNum()> with no extension.
                suffix = "";
                int index = filename.lastIndexOf(".");
                if (index != -1) {
                    suffix = filename.substring(index);
                }
                filename = "chat/" + username + "/" + "files/" + BaseUtils.get20SeqNum() + suffix;
                break;
            default:
                break;
        }
        return filename;
    }

    /**
     * Same key scheme as getOssName but keyed by the reply's reType: cases 4 and 5 go under
     * video/, there is no files case, and any other type returns the bare file name.
     */
    private String getReplyOssName(int type, String path) {
        File sendFile = new File(path);
        String filename = sendFile.getName();
        switch (type) {
            case 2:
                String pictype = filename.substring(filename.lastIndexOf("."));
                String suffix = ".jpeg";
                if (null != pictype && pictype.toLowerCase().equals(".png")) {
                    suffix = ".png";
                } else if (null != pictype && pictype.toLowerCase().equals(".gif")) {
                    filename = "chat/" + username + "/" + "images/" + BaseUtils.get20SeqNum() + ".gif";
                    break;
                }
                filename = "chat/" + username + "/" + "images/" + BaseUtils.get20SeqNum() + suffix;
                break;

            case 4:
            case 5:
                filename = "chat/" + username + "/video/" + filename;
                break;

            case 3:
                String lastPathName = filename.substring(filename.lastIndexOf(File.separator) + 1);
                String lastFilePrefix = lastPathName.substring(0, lastPathName.lastIndexOf("."));
                boolean isUnique = BaseUtils.is20SeqNumPath(lastFilePrefix);
                filename = isUnique ? ("chat/" + username + "/voice/" + lastPathName) :
                        ("chat/" + username + "/" + "voice/" + BaseUtils.get20SeqNum() + filename.substring(filename.lastIndexOf(".")));
                break;
        }
        return filename;
    }

    /**
     * Every upload in this class uses the bucket from Servers.ossBucket.
     */
    private String getBucket() {
        String bucket;
        bucket = Servers.ossBucket;
        return bucket;
    }

    /**
     * Decodes the image, at most half the screen size unless isOriginal is set, with rotation
     * adjusted. It writes a re-encoded copy to the external storage root, records the bitmap size
     * in the content, and uploads the copy with delete set to true. It returns silently when the
     * content is missing, the file is absent or decoding fails.
     */
    private void proceedImgFile(final EMMessage chat) {
        final EaseMsgHelper.ImageInfo info = EaseMsgHelper.getCustomContent(chat, EaseMsgHelper.ImageInfo.class);
        if (info == null) {
            Log.e("==========", "自定义消息不存在！");
            return;
        }

        File sendfile = new File(info.localPath);
        if (!sendfile.exists()) {
            Log.e("==========", "文件不存在！");
            return;
        }
        final String filename = sendfile.getName();
        // The suffix is chosen as in getOssName: ".png" and ".gif" are kept and anything else
        // becomes ".jpeg".
        String pictype = filename.substring(filename.lastIndexOf("."));
        String suffix = ".jpeg";
        if (pictype.toLowerCase().equals(".png")) {
            suffix = ".png";
        } else if (pictype.toLowerCase().equals(".gif")) {
            suffix = ".gif";
        }
        Bitmap bitmap;
        if (!info.isOriginal) {
            //是否为原图，默认不是原图，进行压缩处理
            bitmap = VolleyImageUtil.getScaledBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath(), ScreenUtils.getScreenWidth(MyApplication.getApplication().getYQContext()) / 2, ScreenUtils.getScreenHeight(MyApplication.getApplication().getYQContext()) / 2);
        } else {
            bitmap = VolleyImageUtil.getBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath());
        }
        if (null != bitmap) {
            info.width = bitmap.getWidth();
            info.height = bitmap.getHeight();
        } else {
            return;
        }
        String picurlnew = Environment.getExternalStorageDirectory() + "/" + BaseUtils.get20SeqNum() + suffix;
        ImageUtil.saveImage(bitmap, picurlnew, suffix);
        chat.setAttribute("msg_custom_content", GsonUtils.toJson(info));
        proceedUploadRes(chat, picurlnew, true);
    }


    /**
     * Prepares a type 2 message before upload. A GIF is uploaded from its original path; any other
     * image is decoded and re-saved as a temporary copy, which the upload listener deletes
     * afterwards.
     */
    private void proceedUploadImage(final EMMessage chat) {
        final EaseMsgHelper.ImageInfo info = EaseMsgHelper.getCustomContent(chat, EaseMsgHelper.ImageInfo.class);
        if (info == null) {
            Log.e("===UploadImage", "自定义消息不存在！");
            return;
        }
        File sendfile = new File(info.localPath);
        if (!sendfile.exists()) {
            Log.e("===UploadImage", "文件不存在！");
            return;
        }
        final String filename = sendfile.getName();
        String pictype = filename.substring(filename.lastIndexOf("."));
        boolean isDelete = false;//上传oss成功后，删除此临时文件
        String path = info.localPath;
        // GIFs skip this block, so their width and height stay as sendImageMsg set them and their
        // original file is never deleted.
        if (!pictype.toLowerCase().equals(".gif")) {
            String suffix = ".jpeg";
            if (pictype.toLowerCase().equals(".png")) {
                suffix = ".png";
            }
            Bitmap bitmap;
            if (!info.isOriginal) {
                //是否为原图，默认不是原图，进行压缩处理
                bitmap = VolleyImageUtil.getScaledBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath(), ScreenUtils.getScreenWidth(MyApplication.getApplication().getYQContext()) / 2, ScreenUtils.getScreenHeight(MyApplication.getApplication().getYQContext()) / 2);
            } else {
                // Original-size images are decoded with getBitmap, which has no rotation
                // adjustment, unlike the compressed branch and proceedImgFile.
                bitmap = VolleyImageUtil.getBitmap(sendfile.getAbsoluteFile().getAbsolutePath());
            }

            // If decoding fails, the method returns with the message neither saved nor sent.
            if (null == bitmap) {
                return;
            }
            info.width = bitmap.getWidth();
            info.height = bitmap.getHeight();

            // The re-encoded copy goes to the external storage root under a generated name, and
            // the custom content is rewritten so the stored size matches the uploaded image.
            path = Environment.getExternalStorageDirectory() + "/" + BaseUtils.get20SeqNum() + suffix;
            ImageUtil.saveImage(bitmap, path, suffix);
            chat.setAttribute("msg_custom_content", GsonUtils.toJson(info));
            isDelete = true;
        }
        proceedUploadRes(chat, path, isDelete);
    }

    private void proceedUploadRes(EMMessage chat) {
        // Reads the content as the base ResInfo only to get localPath, then uploads that original
        // file without deleting it.
        EaseMsgHelper.ResInfo info = GsonUtils.fromJson(EaseMsgHelper.getCustomContent(chat), EaseMsgHelper.ResInfo.class);
        proceedUploadRes(chat, info.localPath, false);
    }

    /**
     * Uploads path to OSS. On success it stores the object name in the message and then either
     * uploads a video thumbnail or sends the message; on failure it marks the message FAIL. When
     * isDelete is set, the local file is removed on either outcome.
     */
    private void proceedUploadRes(final EMMessage chat, String path, final boolean isDelete) {
        int type2Local = EaseMsgHelper.convertMsgType2Local(chat);
        // Type 4 was already saved by sendMessage. Type 14 starts at progress 1 and every other
        // type at 0; this save is what makes the pending message appear.
        if (4 != type2Local) {
            chat.setProgress(14 == type2Local ? 1 : 0);
            chat.setStatus(EMMessage.Status.INPROGRESS);
            saveMessage(chat); //此时显示圆圈
        }

        String bucket = getBucket();
        // The OSS key is chosen from the raw msg_custom_type attribute (default 0), while the
        // progress save above uses convertMsgType2Local.
        final int type = chat.getIntAttribute("msg_custom_type", 0);
        YQOssUpload.upload(bucket, getOssName(type, path), path, new YQOssUpload.UploadListener() {
            @Override
            public void onSuccess(String localPath, String ossName) {
                if (isDelete) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // Re-reads the content as its concrete subtype so that fields such as the image
                // size survive when it is serialized back.
                EaseMsgHelper.ResInfo info = getResInfo(chat);
                // Stores the object name exactly as the listener reports it, whereas thumbnail
                // URLs below are made absolute through ResServer.
                info.remoteUrl = ossName;
                chat.setAttribute("msg_custom_content", GsonUtils.toJson(info));
                MessageSendController.updateMessage(chat);
                // Video messages (4 and 14) are not sent yet; proceedUploadVideoThumbnail uploads
                // the thumbnail first and then sends the message.
                if (type == 4 || type == 14) {
                    proceedUploadVideoThumbnail(chat);
                } else {
                    MessageSendController.sendMessage(chat, chat_type, mCallback);
                }
            }

            @Override
            public void onFailure(String localPath, String errorMsg) {
                if (isDelete) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // The FAIL status is persisted through updateMessage; the message is not sent and
                // no retry is started here.
                chat.setStatus(EMMessage.Status.FAIL);
                MessageSendController.updateMessage(chat);
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                // Progress is recorded only for videos and only above 2 percent, using integer
                // percent: 20 of 1000 bytes gives 2 and is skipped, while 30 of 1000 gives 3 and
                // is stored with a per-message refresh.
                if (currentSize * 100 / totalSize > 2L && (4 == type || 14 == type)) {
                    chat.setProgress((int) (currentSize * 100 / totalSize));
                    MessageSendController.updateMessage(chat, chat.getMsgId());
                }
            }
        });
    }

    private EaseMsgHelper.ResInfo getResInfo(EMMessage chat) {
        // Types without a case fall back to the base ResInfo class.
        Class clazz = EaseMsgHelper.ResInfo.class;
        int type = EaseMsgHelper.convertMsgType2Local(chat);
        switch (type) {
            case 2:
                clazz = EaseMsgHelper.ImageInfo.class;
                break;
            case 3:
                clazz = EaseMsgHelper.VoiceInfo.class;
                break;
            case 4:
            case 14:
                clazz = EaseMsgHelper.VideosInfo.class;
                break;
            case 9:
                clazz = EaseMsgHelper.FileInfo.class;
                break;
        }
        return (EaseMsgHelper.ResInfo) GsonUtils.fromJson(EaseMsgHelper.getCustomContent(chat), clazz);
    }

    private void proceedUploadVideoThumbnail(final EMMessage chat) {
        final int type = chat.getIntAttribute("msg_custom_type", 0);
        final EaseMsgHelper.VideosInfo info = GsonUtils.fromJson(EaseMsgHelper.getCustomContent(chat), EaseMsgHelper.VideosInfo.class);
        Bitmap coverImg = VideoUtils.getVideoPic(info.localPath);
        Bitmap thumImg = coverImg;
        YqSize thumSize;
        // Type 14 sizes the thumbnail with BitmapUtil.getThumSize from the cover's size; other
        // videos use a fixed 480 by 360, the same size the crop produces.
        if (type == 14) {
            thumSize = BitmapUtil.getThumSize(coverImg.getWidth(), coverImg.getHeight());
        } else {
            thumSize = new YqSize(480, 360);
        }
        // The cover is scaled only when the target is narrower than it; otherwise the full cover
        // is saved, but thumWidth and thumHeight still record thumSize.
        if (thumSize.width < coverImg.getWidth()) {
            thumImg = Bitmap.createScaledBitmap(coverImg, thumSize.width, thumSize.height, true);
        }
        String suffix = ".jpeg";
        String picurl = Environment.getExternalStorageDirectory() + "/" + BaseUtils.get20SeqNum() + suffix;
        ImageUtil.saveImage(thumImg, picurl, suffix);

        info.thumWidth = thumSize.width;
        info.thumHeight = thumSize.height;
        info.localThumPath = picurl;
        // The thumbnail's OSS key uses a fresh get20SeqNum value, separate from the name of the
        // local JPEG.
        final String picOssname = "chat/" + username + "/" + "images/" + BaseUtils.get20SeqNum() + suffix;  //oss路径
        final String bucket = getBucket();
        YQOssUpload.upload(bucket, picOssname, picurl, new YQOssUpload.UploadListener() {

            @Override
            public void onSuccess(String localPath, String ossName) {
                // The absolute thumbnail URL, the local path and the size are all written into the
                // content before the message is finally sent.
                info.remoteThumUrl = ResServer.getAbsResUrl(picOssname, false);
                chat.setAttribute("msg_custom_content", GsonUtils.toJson(info));
                MessageSendController.updateMessage(chat);
                MessageSendController.sendMessage(chat, chat_type, mCallback);
            }

            @Override
            public void onFailure(String localPath, String errorMsg) {
                // A thumbnail failure marks the whole message FAIL even though the video itself
                // was uploaded.
                chat.setStatus(EMMessage.Status.FAIL);
                MessageSendController.updateMessage(chat);
            }

            // Thumbnail upload progress is not reported.
            @Override
            public void onProgress(long currentSize, long totalSize) {

            }
        });
    }


    /**
     * Crops a type 4 video as an AsyncRunnable: run produces the path to upload, and
     * postForeground passes it to proceedUploadRes without deleting it.
     */
    private void proceedCropVideo(final EMMessage chat) {
        BGTaskExecutors.executors().post(new AsyncRunnable<String>() {
            @Override
            public void postForeground(String result) {
                proceedUploadRes(chat, result, false);
            }

            @Override
            public String run() {
                final EaseMsgHelper.VideosInfo info = EaseMsgHelper.getCustomContent(chat, EaseMsgHelper.VideosInfo.class);
                // Example: "/x/clip.mp4" becomes "/x/clip_crop.mp4"; the last four characters are
                // dropped before the suffix is added.
                String output = info.localPath.substring(0, info.localPath.length() - 4) + "_crop.mp4";
                int width = 480;
                int height = 360;

                long beforeTime = System.currentTimeMillis(); //记录程序开始时间

                boolean cropSuccess;
                // Holding syncO keeps this crop from overlapping another crop started by this
                // instance.
                synchronized (syncO) {
                    cropSuccess = FfmpegUtils.cropVideoFile(info.localPath, output, width, height, 0, 140);
                }

                Log.d("proceedCropVideo", "crop time:" + String.valueOf(System.currentTimeMillis() - beforeTime));
                // On success the original file is deleted and the cropped path takes its place; on
                // failure the original path is kept and uploaded uncropped.
                if (cropSuccess) {
                    File oriFile = new File(info.localPath);
                    oriFile.delete();
                    info.localPath = output;
                }

                // The content is rewritten in both cases, and the returned path is whatever
                // localPath ends up as.
                chat.setAttribute("msg_custom_content", GsonUtils.toJson(info));
                return info.localPath;
            }
        });
    }

    /**
     * Routes a reply message according to its reply media before sending it.
     */
    private void proceedReply(final EMMessage chat) {
        Content content = EaseMsgHelper.getCustomContent(chat, Content.class);
        // Missing content is only logged; the message is neither saved nor sent.
        if (content == null) {
            Log.e("==========", "自定义消息不存在！");
        }
        else {
            Content.Reply reply = content.getResReply();
            // A reply without media is sent directly.
            if (null == reply) {
                sendMessage(chat, chat_type, mCallback);
            }
            else if (reply.reType == Content.Reply.REPLY_TYPE_VIDEO) {
               // Already-cropped reply videos skip cropping, as in sendMessage.
               if (reply.media.localPath.endsWith("_crop.mp4")) {
                   uploadReplyRes(content, reply, chat);
               }
               else {
                   cropReplyVideo(chat, content, reply);
               }
            }
            else {
                uploadReplyRes(content, reply, chat);
            }
        }
    }

    /**
     * Crops a reply video in the background and then uploads it without saving again, because run
     * has already saved the message as in progress.
     */
    private void cropReplyVideo(final EMMessage chat, final Content content, final Content.Reply reply) {
        BGTaskExecutors.executors().post(new AsyncRunnable<Boolean>() {
            @Override
            public void postForeground(Boolean result) {
                uploadReplyRes(content, reply, chat ,false);
            }

            @Override
            public Boolean run() {
                // The in-progress save happens inside run, which is why postForeground calls
                // uploadReplyRes with save set to false.
                inProgressAndSaveMsg(chat);

                String output = reply.media.localPath.substring(0, reply.media.localPath.length() - 4) + "_crop.mp4";
                int width = 480;
                int height = 360;

                long beforeTime = System.currentTimeMillis(); //记录程序开始时间

                boolean cropSuccess;
                synchronized (syncO) {
                    cropSuccess = FfmpegUtils.cropVideoFile(reply.media.localPath, output, width, height, 0, 140);
                }

                Log.d("proceedCropVideo", "crop time:" + String.valueOf(System.currentTimeMillis() - beforeTime));
                if (cropSuccess) {
                    File oriFile = new File(reply.media.localPath);
                    oriFile.delete();
                    reply.media.localPath = output;
                }
                // resetResReply is called after media is changed so the serialized content carries
                // the new local path.
                content.resetResReply(reply);

                chat.setAttribute("msg_custom_content", GsonUtils.toJson(content));
                MessageSendController.updateMessage(chat);
                return cropSuccess;
            }
        });
    }

    /**
     * Progress 0 and INPROGRESS are saved so the pending reply shows in the list.
     */
    private void inProgressAndSaveMsg(EMMessage chat) {
        chat.setProgress(0);
        chat.setStatus(EMMessage.Status.INPROGRESS);
        saveMessage(chat); //此时显示圆圈
    }

    /**
     * The default path saves the message as in progress before uploading.
     */
    private void uploadReplyRes(Content content, Content.Reply reply, EMMessage chat) {
        uploadReplyRes(content, reply, chat, true);
    }

    private void uploadReplyRes(final Content content, final Content.Reply reply, final EMMessage chat, boolean save) {
        if(save) {
            inProgressAndSaveMsg(chat);
        }

        boolean isDelete = false;
        final Content.ReplyMedia replyMedia = reply.media;
        String path = replyMedia.localPath;
        // Only picture replies are preprocessed through proceedImgFile; every other reply type is
        // uploaded from localPath as is.
        if (reply.reType == Content.Reply.REPLY_TYPE_PIC) {
            ProceedImg proceedImg = proceedImgFile(replyMedia);
            path = proceedImg.path;
            isDelete = proceedImg.delete;
        }

        // The OSS key is built from the reply type, see getReplyOssName.
        String ossName = getReplyOssName(reply.reType, path);
        final boolean delete = isDelete;
        YQOssUpload.upload(getBucket(), ossName, path, new YQOssUpload.UploadListener() {
            @Override
            public void onSuccess(String localPath, String ossName) {
                if (delete) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                // Unlike proceedUploadRes, the media url is stored as an absolute URL built by
                // ResServer.
                replyMedia.url = ResServer.getAbsResUrl(ossName, false);
                content.resetResReply(reply);
                chat.setAttribute("msg_custom_content", GsonUtils.toJson(content));
                MessageSendController.updateMessage(chat);
                //接下来上传缩略图
                if (reply.reType == Content.Reply.REPLY_TYPE_VIDEO || reply.reType == Content.Reply.REPLY_TYPE_VIDEO_FILE) {
                    proceedUploadReplyVideoThumbnail(chat, content, reply);
                } else {
                    MessageSendController.sendMessage(chat, chat_type, mCallback);
                }
            }

            @Override
            public void onFailure(String localPath, String errorMsg) {
                if (delete) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                chat.setStatus(EMMessage.Status.FAIL);
                MessageSendController.updateMessage(chat);
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                // Same integer-percent rule as proceedUploadRes: only video replies, and only
                // above 2 percent.
                if (currentSize * 100 / totalSize > 2L && (reply.reType == Content.Reply.REPLY_TYPE_VIDEO
                        || reply.reType == Content.Reply.REPLY_TYPE_VIDEO_FILE)) {
                    chat.setProgress((int) (currentSize * 100 / totalSize));
                    MessageSendController.updateMessage(chat);
                }
            }
        });
    }


    /**
     * Uploads a reply video's thumbnail, then sends the message with its absolute URL.
     */
    private void proceedUploadReplyVideoThumbnail(final EMMessage chat, final Content content, final Content.Reply reply) {
        final Content.ReplyMedia videoInfo = reply.media;
        Bitmap coverImg = VideoUtils.getVideoPic(videoInfo.localPath);
        Bitmap thumImg = coverImg;
        YqSize thumSize;
        // VIDEO_FILE replies size the thumbnail with BitmapUtil.getThumSize; plain VIDEO replies
        // use a fixed 480 by 360.
        if (reply.reType == Content.Reply.REPLY_TYPE_VIDEO_FILE) {
            thumSize = BitmapUtil.getThumSize(coverImg.getWidth(), coverImg.getHeight());
        } else {
            thumSize = new YqSize(480, 360);
        }
        if (thumSize.width < coverImg.getWidth()) {
            thumImg = Bitmap.createScaledBitmap(coverImg, thumSize.width, thumSize.height, true);
        }
        String suffix = ".jpeg";
        String picurl = Environment.getExternalStorageDirectory() + "/" + BaseUtils.get20SeqNum()  + suffix;
        ImageUtil.saveImage(thumImg, picurl, suffix);
        final String picOssname = "chat/" + username + "/" + "images/" + BaseUtils.get20SeqNum() + suffix;  //oss路径

        // Only the local thumbnail path is stored in the media; the thumbnail size is not
        // recorded, unlike VideosInfo.
        videoInfo.coverThumbnail = picurl;
        String bucket = getBucket();
        YQOssUpload.upload(bucket, picOssname, picurl, new YQOssUpload.UploadListener() {
            @Override
            public void onSuccess(String localPath, String ossName) {
                videoInfo.remoteThumUrl = ResServer.getAbsResUrl(picOssname, false);
                content.resetResReply(reply);
                chat.setAttribute("msg_custom_content", GsonUtils.toJson(content));
                MessageSendController.updateMessage(chat);
                MessageSendController.sendMessage(chat, chat_type, mCallback);
            }

            @Override
            public void onFailure(String localPath, String errorMsg) {
                chat.setStatus(EMMessage.Status.FAIL);
                MessageSendController.updateMessage(chat);
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {

            }
        });
    }

    /**
     * Returns the path to upload for a picture reply and whether it is a temporary copy. A missing
     * file, a GIF or a failed decode leaves the original path with delete set to false.
     */
    private ProceedImg proceedImgFile(Content.ReplyMedia imgInfo) {
        File sendfile = new File(imgInfo.localPath);
        String filename = sendfile.getName();
        String path = imgInfo.localPath;
        ProceedImg proceedImg = new ProceedImg();
        boolean isDelete = false;
        if (sendfile.exists()) {
            String pictype = filename.substring(filename.lastIndexOf("."));
            if (!pictype.toLowerCase().equals(".gif")) {
                String suffix = ".jpeg";
                if (pictype.toLowerCase().equals(".png")) {
                    suffix = ".png";
                }
                if (!imgInfo.isOriginal) {
                    //是否为原图，默认不是原图，进行压缩处理
                    Bitmap bitmap = VolleyImageUtil.getScaledBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath(), ScreenUtils.getScreenWidth(MyApplication.getApplication().getYQContext()) / 2, ScreenUtils.getScreenHeight(MyApplication.getApplication().getYQContext()) / 2);
                    if (null != bitmap) {
                        // Only the compressed branch records w and h; the original-size branch
                        // re-encodes without updating the size.
                        imgInfo.h = bitmap.getHeight();
                        imgInfo.w = bitmap.getWidth();
                        path = Environment.getExternalStorageDirectory() + "/" + BaseUtils.get20SeqNum() + suffix;
                        ImageUtil.saveImage(bitmap, path, suffix);
                        isDelete = true;
                    }
                }
                else {
                    Bitmap bitmap = VolleyImageUtil.getBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath());
                    if (null != bitmap) {
                        String picurlnew = Environment.getExternalStorageDirectory() + "/" + BaseUtils.get20SeqNum() + suffix;
                        ImageUtil.saveImage(bitmap, picurlnew, suffix);
                        path = picurlnew;
                        isDelete = true;
                    }
                }
            }
        }
       proceedImg.path = path;
        proceedImg.delete = isDelete;
        return proceedImg;
    }

    /**
     * Without a network the message is marked FAIL and stored through saveMessage rather than
     * sent; otherwise its fields are set first, it is handed to the chat manager, and the lists
     * are refreshed.
     */
    public static void sendMessage(EMMessage message, int chat_type, @Nullable EMCallBack mCallback) {
        if (!NetUtils.hasNetwork(MyApplication.getApplication())) {
            message.setStatus(EMMessage.Status.FAIL);
            saveMessage(message, chat_type, mCallback);
        } else {
            updateMsg(message, chat_type, mCallback);
            EMClient.getInstance().chatManager().sendMessage(message);  //走到服务器下发
            refreshUi(message);
        }
    }

    /**
     * Persists changes to an already stored message and posts a plain list refresh.
     */
    public static void updateMessage(EMMessage message) {
        EMClient.getInstance().chatManager().updateMessage(message);
        refreshUi(message);
    }

    /**
     * Same as updateMessage(EMMessage), but the posted event carries msgId.
     */
    public static void updateMessage(EMMessage message, String msgId) {
        EMClient.getInstance().chatManager().updateMessage(message);
        refreshUi(message, msgId);
    }

    /**
     * Sets the message fields and stores it locally without sending, then refreshes the lists.
     */
    public static void saveMessage(EMMessage message, int chat_type, @Nullable EMCallBack mCallback) {
        updateMsg(message, chat_type, mCallback);
        EMClient.getInstance().chatManager().saveMessage(message);
        refreshUi(message);
    }

    /**
     * Applies the per-send fields; a null message is ignored.
     */
    private static void updateMsg(EMMessage message, int chat_type, @Nullable EMCallBack mCallback) {
        if (message != null) {
            if (chat_type == 2)
                message.setChatType(EMMessage.ChatType.GroupChat);
            else if (chat_type == 3)
                message.setChatType(EMMessage.ChatType.ChatRoom);
            if (mCallback != null) {
                message.setMessageStatusCallback(mCallback);
            }
            message.setAttribute("msg_user_ext", generateUserInfo());
            // Every message handled here gets em_force_notification; local type 7 also gets
            // em_ignore_notification.
            message.setAttribute("em_force_notification", true);
            if (EaseMsgHelper.convertMsgType2Local(message) == 7) {
                message.setAttribute("em_ignore_notification", true);
            }
        }
    }

    /**
     * Posts a list-update event, then refreshes the conversation list for the message's recipient.
     */
    private static void refreshUi(EMMessage message) {
        EventBus.getDefault().post(new Event.UpdateMessageListEvent());
        EaseConversationHelper.refreshQuanziList(message.getTo());
    }

    private static void refreshUi(EMMessage message, String msgId) {
        EventBus.getDefault().post(new Event.UpdateMessageListEvent(msgId));
        EaseConversationHelper.refreshQuanziList(message.getTo());
    }

    /**
     * For callers that have only the target id and no message.
     */
    public static void refreshUi(String targetUser) {
        EventBus.getDefault().post(new Event.UpdateMessageListEvent());
        EaseConversationHelper.refreshQuanziList(targetUser);
    }

    /**
     * Example result: {"userId":…,"userName":…}, with "userPic" added only when txpic is
     * non-empty; a JSONException leaves the empty string.
     */
    private static String generateUserInfo() {
        JSONObject obj = new JSONObject();
        String s = "";
        try {
            obj.put("userId", MyApplication.getApplication().getUserInfo().id);
            obj.put("userName", MyApplication.getApplication().getUserInfo().name);
            if (!TextUtils.isEmpty(MyApplication.getApplication().getUserInfo().txpic)) {
                obj.put("userPic", MyApplication.getApplication().getUserInfo().txpic);
            }
            s = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Result of proceedImgFile: the path to upload, and whether that file is a temporary copy that
     * the upload listener deletes afterwards.
     */
    private class ProceedImg {
        boolean delete;
        String path;// 图片本地地址
    }
    //删除便捷消息
    public void deleteEMmsg(EMMessage deleteMsg) {
        // Removes the message only from the local conversation for username; no recall CMD is sent
        // here, which sendMsgRecallNotice does separately.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username);
        conversation.removeMessage(deleteMsg.getMsgId());
    }
}
