/*
 * Turns user actions into chat messages for one group, saves each one locally, uploads any
 * attached media to object storage, and then hands the message to a MessageSendingQueue that
 * delivers it. Each public send method builds a Chat with buildMsg, saves it with saveMessage so
 * it gets a database id, notifies the listener, and then either queues it with send or routes it
 * through checkSendFile or proceedReply. Media goes through optional image re-encoding or video
 * cropping, then an upload whose callback replaces the local path with a remote URL, and for
 * videos a second thumbnail upload, before send is reached. Upload failures set sendState to 3 and
 * report a failed finish, while the queue reports back through the SendingCallBack methods, which
 * save the message and pass the event to the listener on the main thread. After release the queue
 * is gone, so any later send marks its message failed.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.network.YQNetContext;
import cn.com.peltevel.fiberhome.common.type.YqSize;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.Content;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.FfmpegUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ImageUtil;
import cn.com.peltevel.fiberhome.util.ImageUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.VideoUtils;
import cn.com.peltevel.fiberhome.util.VolleyImageUtil;
import cn.com.peltevel.fiberhome.util.YQOssUpload;

import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 管理消息发送，上传
 */

public class MessageSendController implements SendingCallBack{

    /**
     * May be null at any time: release clears it, so every notification checks it, and runnables
     * posted to the main thread check it again when they run.
     */
    private MessageSendListener messageSendListener;
    /**
     * Created in the constructor, started as a thread by the first send, destroyed and set to null
     * by release.
     */
    private MessageSendingQueue sendingQueue;
    private YQNetContext context;
    private final QuanZiGroup quanZiGroup;
    private UserInfo userInfo;
    /**
     * Lock held around each ffmpeg crop, so crops started by proceedCropVideo and cropReplyVideo
     * on background tasks run one at a time.
     */
    private final Object syncO = new Object();

    /**
     * The queue gets this controller as its SendingCallBack, but its thread is not started until
     * send adds the first message.
     */
    public MessageSendController(@NonNull YQNetContext context, @NonNull QuanZiGroup quanZiGroup, UserInfo userInfo, MessageSendListener messageSendListener){
        this.context = context;
        this.quanZiGroup = quanZiGroup;
        this.userInfo = userInfo;
        this.messageSendListener = messageSendListener;
        sendingQueue = new MessageSendingQueue(userInfo,context,quanZiGroup,this);
    }

    public void setMessageSendListener(MessageSendListener messageSendListener){
        this.messageSendListener = messageSendListener;
    }

    /**
     * Entry point for reply messages, used by sendReply and resend. Without a resource reply the
     * message is queued at once. A video reply is cropped first unless its path already ends with
     * "_crop.mp4", which is the marker that an earlier crop succeeded, so a resend after a crop
     * skips it.
     */
    private void proceedReply(final Chat chat){
        Content content = chat.getReplyContent();
        final Content.Reply reply = content.getResReply();
        if(reply!=null) {
            if(reply.reType == Content.Reply.REPLY_TYPE_VIDEO){
                if(reply.media.localPath.endsWith("_crop.mp4")){
                    uploadReplyRes(reply,chat);
                }else{
                    cropReplyVideo(chat,reply);
                }
            }else{
                uploadReplyRes(reply,chat);
            }
        }else{
            send(chat);
        }
    }

    /**
     * Crops on a background task and uploads in postForeground whatever the crop result, so a
     * failed crop still uploads the original file.
     */
    private void cropReplyVideo(final Chat chat, final Content.Reply reply) {
        BGTaskExecutors.executors().post(new AsyncRunnable<Boolean>() {

            @Override
            public void postForeground(Boolean result) {
                uploadReplyRes(reply,chat);
            }

            @Override
            public Boolean run() {
                // Removes the last four characters and appends the suffix, for example "/v/a.mp4"
                // becomes "/v/a_crop.mp4".
                String output = reply.media.localPath.substring(0, reply.media.localPath.length() - 4);
                output += "_crop.mp4";
                int width = 480;
                // 1440 / 4 gives a height of 360, so the target size is 480 by 360.
                int height = 1440 / 4;
                long beforeTime = System.currentTimeMillis();
                boolean cropSuccess;
                synchronized (syncO) {
                    cropSuccess = FfmpegUtils.cropVideoFile(reply.media.localPath, output, width, height, 0, 140);
                }
                Log.d("proceedCropVideo", "crop time:" + String.valueOf(System.currentTimeMillis() - beforeTime));
                // Only a successful crop deletes the source and switches the reply to the cropped
                // file; otherwise the original path stays in place.
                if(cropSuccess){
                    File oriFile = new File(reply.media.localPath);
                    oriFile.delete();
                    reply.media.localPath = output;
                }
                // Hands the changed reply content back to the chat before saving; each later save
                // of a reply repeats this pair of calls.
                chat.setReplyContent(chat.getReplyContent());
                saveMessage(chat);
                return cropSuccess;
            }
        });

    }

    /**
     * Uploads a reply's media file. Pictures first pass through proceedImgFile, which may write a
     * re-encoded temporary copy; in that case the copy is deleted after the upload, whether it
     * succeeds or fails. On success the remote URL goes into the media and into chat.fileurl, and
     * videos go on to a thumbnail upload before sending.
     */
    private void uploadReplyRes(final Content.Reply reply, final Chat chat) {
        final boolean isDelete;
        boolean delete = false;
        final Content.ReplyMedia replyMedia = reply.media;
        String path = replyMedia.localPath;
        if(reply.reType == Content.Reply.REPLY_TYPE_PIC){
            ProceedImg proceedImg = proceedImgFile(replyMedia);
            path = proceedImg.path;
            delete = proceedImg.delete;
        }
        String ossName = getReplyOssName(reply.reType,path);
        // Copied into a final local so the anonymous listener can read it.
        isDelete = delete;
        YQOssUpload.upload(getBucket(),ossName,path,new YQOssUpload.UploadListener() {
            @Override
            public void onSuccess(String localPath, String ossName) {
                if(isDelete) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // The second argument is true for non-company groups, the same split that
                // getBucket uses to pick the bucket.
                replyMedia.url = ResServer.getAbsResUrl(ossName,!quanZiGroup.isCompany());
                chat.fileurl = replyMedia.url;
                chat.setReplyContent(chat.getReplyContent());
                saveMessage(chat);
                if(reply.reType==Content.Reply.REPLY_TYPE_VIDEO || reply.reType==Content.Reply.REPLY_TYPE_VIDEO_FILE){
                    proceedUploadReplyVideoThumbnail(chat,reply);
                }else {
                    send(chat);
                }
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                // Integer percentage with a threshold of 2, and videos only: 30 of 1000 bytes
                // gives 3 and is reported, while 20 of 1000 gives 2 and is not. buildMsg starts
                // video messages at 2 of 100, so progress only moves past that starting value.
                if (100 * currentSize / totalSize > 2 && (reply.reType==Content.Reply.REPLY_TYPE_VIDEO||reply.reType==Content.Reply.REPLY_TYPE_VIDEO_FILE)) {
                    // Progress goes into chat.remark, not the reply's remark, as FileInfo(total,
                    // current, 1).
                    chat.remark = GsonUtils.toJson(new Chat.FileInfo(totalSize, currentSize, 1));
                    saveMessage(chat);
                    if (messageSendListener!=null) {
                        BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (messageSendListener!=null) {
                                    messageSendListener.onMessageFileUploading(chat);
                                }
                            }
                        });

                    }
                }
            }

            @Override
            public void onFailure(String localPath, String errorMsg) {
                if(isDelete) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // 3 is the state this class sets on every failure path before reporting an
                // unsuccessful finish.
                chat.sendState = 3;
                if (reply.reType==Content.Reply.REPLY_TYPE_VIDEO || reply.reType==Content.Reply.REPLY_TYPE_VIDEO_FILE) {
                    // A failed video reply stores FileInfo(0, 0, 3) in the reply's own remark.
                    reply.remark = GsonUtils.toJson(new Chat.FileInfo(0, 0, 3));
                }
                chat.setReplyContent(chat.getReplyContent());
                saveMessage(chat);
                // Called directly on the upload callback's thread rather than posted to the main
                // thread.
                if (messageSendListener!=null) {
                    messageSendListener.onMessageFinished(chat,false);
                }
            }
        });

    }

    /**
     * Makes a cover thumbnail for a video reply from a frame of the local video, writes it as a
     * JPEG in the external storage root, and uploads it under chat/<groupId>/images/ with a fresh
     * sequence name. The reply is sent only after this upload succeeds.
     */
    private void proceedUploadReplyVideoThumbnail(final Chat chat, final Content.Reply reply) {

        final Content.ReplyMedia videoInfo = reply.media;
        Bitmap coverImg = VideoUtils.getVideoPic(videoInfo.localPath);
        Bitmap thumImg = coverImg;
        YqSize thumSize = null;
        // Video files get a size from BitmapUtil.getThumSize; other video replies use a fixed 480
        // by 360.
        if(reply.reType==Content.Reply.REPLY_TYPE_VIDEO_FILE) {
            thumSize = BitmapUtil.getThumSize(coverImg.getWidth(),coverImg.getHeight());
        }else{
            thumSize = new YqSize(480,360);
        }
        // Scales only when the target is narrower than the frame: a 1920-wide frame is scaled to
        // 480 by 360, while a 320-wide frame is uploaded as it is.
        if (thumSize.width < coverImg.getWidth()) {
            thumImg = Bitmap.createScaledBitmap(coverImg, thumSize.width, thumSize.height, true);
        }
        final String suffix = ".jpeg";
        String picurl = Environment.getExternalStorageDirectory() + "/" + BaseUtils.get20SeqNum() + suffix;
        ImageUtil.saveImage(thumImg, picurl, suffix);
        final String picOssname = "chat/" + chat.groupId + "/images/" + BaseUtils.get20SeqNum() + suffix;
        String bucket = getBucket();
        YQOssUpload.upload(bucket, picOssname, picurl, new YQOssUpload.UploadListener() {

            @Override
            public void onProgress(long currentSize, long totalSize) {
            }

            @Override
            public void onSuccess(String localPath, String ossName) {
                // Stores the remote cover URL on the reply media, then saves and queues the
                // message.
                videoInfo.coverThumbnail = ResServer.getAbsResUrl(picOssname,!quanZiGroup.isCompany());
                chat.setReplyContent(chat.getReplyContent());
                saveMessage(chat);
                send(chat);
            }

            @Override
            public void onFailure(String localPath, String errorMsg) {
                chat.sendState = 3;
                chat.setReplyContent(chat.getReplyContent());
                saveMessage(chat);
                if (messageSendListener != null) {
                    messageSendListener.onMessageFinished(chat, false);
                }
            }
        });

    }

    /**
     * Result of proceedImgFile: the path to upload and whether that path is a temporary copy to
     * delete after the upload.
     */
    private class ProceedImg {
        String path;
        boolean delete;
    }

    /**
     * Prepares a reply picture for upload. A missing file or a GIF keeps the original path with
     * delete false. Otherwise the image is decoded with rotation applied, scaled to half the
     * screen size unless marked original, and re-encoded to a new file. If decoding returns null,
     * the original path is used.
     */
    private ProceedImg proceedImgFile(Content.ReplyMedia imgInfo) {
        File sendfile = new File(imgInfo.localPath);
        String filename = sendfile.getName();
        String path = imgInfo.localPath;
        ProceedImg proceedImg = new ProceedImg();
        boolean isDelete = false;
        if(sendfile.exists()) {
            // Takes the extension including the dot, for example ".PNG" from "a.PNG", and compares
            // it in lower case.
            String pictype = filename.substring(filename.lastIndexOf("."));

            if(!pictype.toLowerCase().equals(".gif")) {
                // PNG files keep the PNG format, and every other non-GIF format is re-encoded as
                // JPEG.
                String suffix = ".jpeg";
                if(pictype.toLowerCase().equals(".png")) {
                    suffix = ".png";
                }
                Bitmap bitmap = null;
                if(!imgInfo.isOriginal) {
                    bitmap = VolleyImageUtil.getScaledBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath(), ScreenUtils.getScreenWidth(context.getYQContext())/2, ScreenUtils.getScreenHeight(context.getYQContext())/2);

                    if(bitmap!=null) {
                        // Replaces the dip-based size that sendReply stored with the pixel size of
                        // the scaled bitmap.
                        imgInfo.h = bitmap.getHeight();;
                        imgInfo.w = bitmap.getWidth();
                        String picurlnew = Environment.getExternalStorageDirectory() + "/" + BaseUtils.get20SeqNum() + suffix;
                        ImageUtil.saveImage(bitmap, picurlnew, suffix);
                        path = picurlnew;
                        isDelete = true;
                    }
                } else {
                    bitmap = VolleyImageUtil.getBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath());
                    if(bitmap!=null) {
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
     * Prepares a picture message for upload. It works like proceedImgFile, but a failed scaled
     * decode marks the message failed and stops there. If the local file no longer exists, the
     * message is queued without an upload.
     */
    private void proceedUploadImage(final Chat chat) {
        String picurl = chat.fileurl;
        boolean isTempFile = false;
        File sendfile = new File(chat.fileurl);
        String filename = sendfile.getName();
        if(sendfile.exists()) {
            String pictype = filename.substring(filename.lastIndexOf("."));

            if(!pictype.toLowerCase().equals(".gif")) {
                String suffix = ".jpeg";
                if(pictype.toLowerCase().equals(".png")) {
                    suffix = ".png";
                }
                Bitmap bitmap = null;
                if(!chat.isoriginal) {
                    bitmap = VolleyImageUtil.getScaledBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath(), ScreenUtils.getScreenWidth(context.getYQContext())/2, ScreenUtils.getScreenHeight(context.getYQContext())/2);

                    if(bitmap==null) {
                        chat.sendState = 3;
                        saveMessage(chat);
                        if(messageSendListener!=null){
                            messageSendListener.onMessageFinished(chat,false);
                        }
                        return;
                    }
                    int width =bitmap.getWidth();
                    int height =bitmap.getHeight();
                    Chat.ImageInfo info;
                    // With empty content a new ImageInfo is made; otherwise the stored JSON is
                    // parsed and only its width and height are overwritten, so other fields are
                    // kept.
                    if(TextUtils.isEmpty(chat.content)){
                        info = new Chat.ImageInfo();
                        info.width = width;
                        info.height = height;
                    }else{
                        info = GsonUtils.fromJson(chat.content, Chat.ImageInfo.class);
                        if(info!=null) {
                            info.width = width;
                            info.height = height;
                        }
                    }
                    chat.content = GsonUtils.toJson(info);
                    String picurlnew = Environment.getExternalStorageDirectory() + "/" + BaseUtils.get20SeqNum() + suffix;
                    ImageUtil.saveImage(bitmap, picurlnew, suffix);
                    picurl = picurlnew;
                    isTempFile = true;
                } else {
                    bitmap = VolleyImageUtil.getBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath());
                    if(bitmap!=null) {
                        String picurlnew = Environment.getExternalStorageDirectory() + "/" + BaseUtils.get20SeqNum() + suffix;
                        ImageUtil.saveImage(bitmap, picurlnew, suffix);
                        picurl = picurlnew;
                        isTempFile = true;
                    }
                }
            }
            // The temp flag makes proceedUploadRes delete a re-encoded copy after the upload, but
            // never the user's original file.
            proceedUploadRes(chat,picurl,isTempFile);
        }else{
            send(chat);
        }
    }

    /**
     * Uploads a message's file under the key from getOssName. On success fileurl becomes the
     * remote URL while localFileUrl keeps the local path, which proceedUploadVideoThumbnail still
     * reads. Videos then upload a thumbnail, and every other type is queued.
     */
    private void proceedUploadRes(final Chat chat, String picurl,final boolean isDelete) {
        String bucket = getBucket();
        YQOssUpload.upload(bucket,getOssName(chat,picurl), picurl, new YQOssUpload.UploadListener() {

            @Override
            public void onSuccess(String localPath, String ossName) {
                if(isDelete) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // Saving the remote URL means a later resend can send the message without
                // uploading again, provided this URL passes the BaseUtils.isHttpUrl check in
                // checkSendFile.
                chat.fileurl = ResServer.getAbsResUrl(ossName,!quanZiGroup.isCompany());
                saveMessage(chat);
                if(chat.contenttype==Chat.TYPE_VIDEO || chat.contenttype==Chat.TYPE_VIDEO_FILE){
                    proceedUploadVideoThumbnail(chat);
                }else {
                    send(chat);
                }
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                // Same rule of more than 2 percent and video types only as the reply upload: 25 of
                // 1000 gives 2 and is skipped.
                if (100 * currentSize / totalSize > 2 && (Chat.TYPE_VIDEO==chat.contenttype||Chat.TYPE_VIDEO_FILE==chat.contenttype)) {
                    chat.remark = GsonUtils.toJson(new Chat.FileInfo(totalSize, currentSize, 1));
                    saveMessage(chat);
                    if (messageSendListener!=null) {
                        BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (messageSendListener!=null) {
                                    messageSendListener.onMessageFileUploading(chat);
                                }
                            }
                        });

                    }
                }
            }

            @Override
            public void onFailure(String localPath, String errorMsg) {
                if(isDelete) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                chat.sendState = 3;
                if(Chat.TYPE_VIDEO == chat.contenttype || Chat.TYPE_VIDEO_FILE == chat.contenttype) {
                    // Failed video messages record FileInfo(0, 0, 3) as their upload status.
                    chat.remark = GsonUtils.toJson(new Chat.FileInfo(0, 0, 3));
                }
                saveMessage(chat);
                if (messageSendListener!=null) {
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (messageSendListener!=null) {
                                messageSendListener.onMessageFinished(chat,false);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Reads the frame from localFileUrl because fileurl already holds the remote URL at this
     * point. Sizing and scaling follow the same rules as the reply thumbnail.
     */
    private void proceedUploadVideoThumbnail(final Chat chat) {
        Bitmap coverImg = VideoUtils.getVideoPic(chat.localFileUrl);
        Bitmap thumImg = coverImg;
        YqSize thumSize = null;
        if(chat.contenttype==Chat.TYPE_VIDEO_FILE) {
            thumSize = BitmapUtil.getThumSize(coverImg.getWidth(),coverImg.getHeight());
        }else{
            thumSize = new YqSize(480,360);
        }
        if (thumSize.width < coverImg.getWidth()) {
            thumImg = Bitmap.createScaledBitmap(coverImg, thumSize.width, thumSize.height, true);
        }
        final String suffix = ".jpeg";
        String picurl = Environment.getExternalStorageDirectory() + "/" + BaseUtils.get20SeqNum() + suffix;
        ImageUtil.saveImage(thumImg, picurl, suffix);
        final String picOssname = "chat/" + chat.groupId + "/images/" + BaseUtils.get20SeqNum() + suffix;
        String bucket = getBucket();
        YQOssUpload.upload(bucket, picOssname, picurl, new YQOssUpload.UploadListener() {

            @Override
            public void onProgress(long currentSize, long totalSize) {
            }

            @Override
            public void onSuccess(String localPath, String ossName) {
                // If content does not parse, a VideoInfo of zeros is created, so the cover URL is
                // still stored.
                Chat.VideoInfo videoInfo = GsonUtils.fromJson(chat.content, Chat.VideoInfo.class);
                if(videoInfo==null){
                    videoInfo = new Chat.VideoInfo(0,0,0,0);
                }
                // The ternary yields the same value as !quanZiGroup.isCompany().
                videoInfo.coverThumnail = ResServer.getAbsResUrl(picOssname,!quanZiGroup.isCompany()?true:false);
                chat.content = GsonUtils.toJson(videoInfo);
                saveMessage(chat);
                send(chat);
            }

            @Override
            public void onFailure(String localPath, String errorMsg) {
                chat.sendState = 3;
                saveMessage(chat);
                if (messageSendListener!=null) {
                    BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (messageSendListener!=null) {
                                messageSendListener.onMessageFinished(chat,false);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Crops a video message on a background task, then uploads chat.fileurl, which is the cropped
     * file on success or the original otherwise. The delete flag is false, so the uploaded file is
     * kept.
     */
    private void proceedCropVideo(final Chat chat){
        BGTaskExecutors.executors().post(new AsyncRunnable<Boolean>() {

            @Override
            public void postForeground(Boolean result) {
                proceedUploadRes(chat,chat.fileurl,false);
            }

            @Override
            public Boolean run() {
                String output = chat.fileurl.substring(0, chat.fileurl.length() - 4);
                output += "_crop.mp4";
                int width = 480;
                int height = 1440 / 4;
                long beforeTime = System.currentTimeMillis();
                boolean cropSuccess;
                synchronized (syncO) {
                    cropSuccess = FfmpegUtils.cropVideoFile(chat.fileurl, output, width, height, 0, 140);
                }
                Log.d("proceedCropVideo", "crop time:" + String.valueOf(System.currentTimeMillis() - beforeTime));
                if(cropSuccess){
                    File oriFile = new File(chat.fileurl);
                    oriFile.delete();
                    // Both paths move to the cropped file, so the later thumbnail step reads the
                    // cropped video.
                    chat.fileurl = output;
                    chat.localFileUrl = output;
                }
                // Saving the new path keeps the "_crop.mp4" marker, so a resend goes straight to
                // the upload.
                saveMessage(chat);
                return cropSuccess;
            }
        });
    }


    /**
     * Sends a message's file through the right preparation step for its content type. A fileurl
     * that passes BaseUtils.isHttpUrl is treated as already uploaded and queued at once, and so is
     * any type not listed here.
     */
    private void checkSendFile(final Chat chat) {
        if(!BaseUtils.isHttpUrl(chat.fileurl)) {
            switch (chat.contenttype) {
                case Chat.TYPE_PIC:
                    proceedUploadImage(chat);
                    break;
                case Chat.TYPE_VOICE:
                case Chat.TYPE_COMMON_FILE:
                case Chat.TYPE_VIDEO_FILE:
                    proceedUploadRes(chat, chat.fileurl, false);
                    break;
                case Chat.TYPE_VIDEO:
                    // The "_crop.mp4" suffix is the sign that this video was already cropped.
                    if(!chat.fileurl.endsWith("_crop.mp4")) {
                        proceedCropVideo(chat);
                    }else{
                        proceedUploadRes(chat,chat.fileurl,false);
                    }
                    break;
                default:
                    send(chat);
                    break;
            }
        }else{
            send(chat);
        }
    }

    /**
     * Builds the storage key for a reply file from the reply type code. Codes 2 and 3 follow the
     * picture and voice rules of getOssName, with the group id taken from quanZiGroup. Codes 4 and
     * 5 keep the file name under "/video/", and any other code returns the bare file name.
     */
    private String getReplyOssName(int type, String path) {
        File sendFile = new File(path);
        String filename = sendFile.getName();

        switch (type) {
            case 2:
                String pictype = filename.substring(filename.lastIndexOf("."));

                if (pictype !=null && pictype.toLowerCase().equals(".gif")) {
                    filename = "chat/" + quanZiGroup.getGroupId() + "/images/" + BaseUtils.get20SeqNum() + ".gif";
                } else {
                    String suffix = ".jpeg";
                    if (pictype!=null&&pictype.toLowerCase().equals(".png")) {
                        suffix = ".png";
                    }
                    filename = "chat/" + quanZiGroup.getGroupId() + "/images/" + BaseUtils.get20SeqNum() + suffix;
                }
                break;
            case 3:
                // The name from getName has no separator, so lastIndexOf gives -1 and the
                // substring starts at 0, keeping the whole name.
                String lastPathName = filename.substring(filename.lastIndexOf(File.separator)+1);
                String lastFilePrefix = lastPathName.substring(0,lastPathName.lastIndexOf("."));
                boolean isUnique = BaseUtils.is20SeqNumPath(lastFilePrefix);
                // A voice file whose name prefix passes BaseUtils.is20SeqNumPath keeps its name;
                // otherwise "rec.amr" becomes "chat/<groupId>/voice/<new seq>.amr".
                filename = isUnique?"chat/" + quanZiGroup.getGroupId() + "/voice/" +lastPathName:"chat/" + quanZiGroup.getGroupId() + "/voice/" + BaseUtils.get20SeqNum()+filename.substring(filename.lastIndexOf("."));
                break;
            case 4:
            case 5:
                filename = "chat/" + quanZiGroup.getGroupId() + "/video/"+filename;
                break;
        }
        return filename;
    }


    /**
     * Builds the storage key for a message file under "chat/<groupId>/". Pictures and common files
     * get a new sequence name, and videos keep their file name. Types not listed return the bare
     * file name.
     */
    private String getOssName(Chat chat, String path) {
        File sendFile = new File(path);
        String filename = sendFile.getName();
        switch (chat.contenttype) {
            case Chat.TYPE_PIC:
                String pictype = filename.substring(filename.lastIndexOf("."));

                if (pictype !=null && pictype.toLowerCase().equals(".gif")) {
                    filename = "chat/" + chat.groupId + "/images/" + BaseUtils.get20SeqNum() + ".gif";
                } else {
                    String suffix = ".jpeg";
                    if (pictype!=null&&pictype.toLowerCase().equals(".png")) {
                        suffix = ".png";
                    }
                    filename = "chat/" + chat.groupId + "/images/" + BaseUtils.get20SeqNum() + suffix;
                }
                break;
            case Chat.TYPE_VOICE:
                String lastPathName = filename.substring(filename.lastIndexOf(File.separator)+1);
                String lastFilePrefix = lastPathName.substring(0,lastPathName.lastIndexOf("."));
                boolean isUnique = BaseUtils.is20SeqNumPath(lastFilePrefix);
                filename = isUnique?"chat/" + chat.groupId + "/voice/" +lastPathName:"chat/" + chat.groupId + "/voice/" + BaseUtils.get20SeqNum()+filename.substring(filename.lastIndexOf("."));
                break;
            case Chat.TYPE_VIDEO:
            case Chat.TYPE_VIDEO_FILE:
                filename = "chat/" + chat.groupId + "/video/"+filename;
                break;
            case Chat.TYPE_COMMON_FILE:
                // Common files keep their extension, for example "doc.pdf" becomes "<seq>.pdf"; a
                // name without a dot gets no extension.
                String suffix = "";
                int index = filename.lastIndexOf(".");
                if(index!=-1){
                    suffix = filename.substring(index);
                }
                filename = "chat/" + chat.groupId + "/files/"+BaseUtils.get20SeqNum()+suffix;
                break;
        }
        return filename;
    }

    /**
     * Company groups upload to Servers.ossBucket and all others to CommonServer.ossBucket,
     * matching the flag passed to ResServer.getAbsResUrl.
     */
    private String getBucket() {
        String bucket;
        if(quanZiGroup.isCompany()){
            bucket = Servers.ossBucket;
        }else {
            bucket = CommonServer.ossBucket;
        }
        return bucket;
    }

    /**
     * Final step for every path. It logs the analytics event, brings back a group flagged deleted,
     * and adds the message to the queue. After release the queue is null, so the message is marked
     * failed instead.
     */
    private void send(Chat chat) {
        logEvent(chat);
        checkDeleteState();
        if(sendingQueue!=null) {
            sendingQueue.add(chat);
            // A Thread can be started only once, so start is called only while the queue is still
            // in state NEW, which is on the first message.
            if (sendingQueue.getState() == Thread.State.NEW) {
                sendingQueue.start();
            }
        }else{
            chat.sendState = 3;
            saveMessage(chat);
            if(messageSendListener!=null) {
                messageSendListener.onMessageFinished(chat,false);
            }
        }
    }

    /**
     * Sends one TCAgent event per content type. Types without a case of their own share a generic
     * event that carries the numeric type.
     */
    private void logEvent(Chat chat) {
        switch (chat.contenttype){
            case Chat.TYPE_TEXT:
            case Chat.TYPE_TEXT_EXT:
            case Chat.TYPE_TEXT_LINK:
                TCAgent.onEvent(context.getYQContext(), "文字", "文字 ");
                break;
            case Chat.TYPE_PIC:
                TCAgent.onEvent(context.getYQContext(),"图片","图片");
                break;
            case Chat.TYPE_VOICE:
                TCAgent.onEvent(context.getYQContext(),"语音","语音 ");
                break;
            case Chat.TYPE_VIDEO:
                TCAgent.onEvent(context.getYQContext(),"小视频","小视频 ");
                break;
            case Chat.TYPE_LOCATION:
                TCAgent.onEvent(context.getYQContext(),"位置","位置 ");
                break;
            case Chat.TYPE_SHARE:
                TCAgent.onEvent(context.getYQContext(),"分享资讯或活动","分享资讯或活动 ");
                break;
            default:
                TCAgent.onEvent(context.getYQContext(),"发送消息","消息类型="+chat.contenttype);
                break;
        }
    }

    /**
     * Sending into a group flagged deleted clears the flag and writes the group back by its id.
     */
    private void checkDeleteState() {
        if(quanZiGroup.isDeleted()){
            quanZiGroup.setDeleted(false);
            quanZiGroup.update(quanZiGroup.getId());
        }
    }

    /**
     * Creates an unsaved Chat with sendState 0 and id 0, so the first saveMessage inserts it.
     * fileurl and localFileUrl both start as filePath. The timestamp has millisecond precision.
     */
    private final Chat buildMsg(int type, String content, String filePath, String remark,boolean isOriginal) {
        Chat tmpChat = new Chat();
        tmpChat.userid = Long.parseLong(userInfo.id);
        tmpChat.username = userInfo.getName();

        if(quanZiGroup.getType()==QuanZiGroup.TYPE_FILE_HELP) {
            // File-helper groups use a fixed avatar path instead of the user's.
            tmpChat.txpic = "user/app.png";
        } else {
            tmpChat.txpic = userInfo.getTxpic();
        }
        tmpChat.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        tmpChat.groupId = quanZiGroup.getGroupId();
        tmpChat.contenttype = type;
        tmpChat.content = content;
        tmpChat.fileurl = filePath;
        tmpChat.localFileUrl = filePath;
        tmpChat.jobstatus = userInfo.jobstatus;
        tmpChat.sendState = 0;
        tmpChat.remark = remark;
        tmpChat.isoriginal = isOriginal;
        // For type code 4 the remark is replaced by FileInfo(100, 2, 1), a starting progress of 2
        // out of 100 that sits on the upload reporting threshold.
        if(type == 4) {
            tmpChat.remark = GsonUtils.toJson(new Chat.FileInfo(100, 2, 1));
        }
        return tmpChat;
    }

    /**
     * Inserts the message while chat.id is 0 or less and writes the new id back to the chat, so
     * each later save updates the same row. It also refreshes the group's last-message info. It
     * runs on the caller's, background and upload-callback threads.
     */
    private QuanZiChatMessage saveMessage(Chat chat) {
        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat,quanZiGroup.getGroupId());
        if (chat.id > 0) {
            m.update(chat.id);
        } else {
            m.save();
            chat.id = m.getId();
        }
        quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
        return m;
    }

    /**
     * Sends a video from a local path with empty content; checkSendFile crops it before uploading.
     */
    public final void sendVideo(String info){
        Chat chat = buildMsg(4,"",info,null,false);
        saveMessage(chat);
        if(messageSendListener!=null){
            messageSendListener.onMessageCreated(chat);
        }
        checkSendFile(chat);
    }

    /**
     * Text-like messages carry no file, so they skip upload. The caller's atRemark is stored as
     * the remark.
     */
    public final void sendText(int type,String text,String atRemark){
        final Chat chat = buildMsg(type, text, "", atRemark,false);
        saveMessage(chat);
        if(messageSendListener!=null){
            messageSendListener.onMessageCreated(chat);
        }
        send(chat);
    }

    /**
     * Stores the location as JSON content under type code 6 and sends it without an upload.
     */
    public final void sendSign(Chat.LocationInfo locationInfo){
        Chat chat = buildMsg(6, GsonUtils.toJson(locationInfo),"","",false);
        saveMessage(chat);
        if(messageSendListener!=null){
            messageSendListener.onMessageCreated(chat);
        }
        send(chat);
    }

    /**
     * Same as sendSign but with type code 5.
     */
    public final void sendLocation(Chat.LocationInfo locationInfo){
        Chat chat = buildMsg(5, GsonUtils.toJson(locationInfo),"","",false);
        saveMessage(chat);
        if(messageSendListener!=null){
            messageSendListener.onMessageCreated(chat);
        }
        send(chat);
    }

    /**
     * The duration is stored as the content string, for example 12 becomes "12".
     */
    public final void sendVoice(String path,int duration){
        Chat chat = buildMsg(3, duration+"",path,"",false);
        saveMessage(chat);
        if(messageSendListener!=null){
            messageSendListener.onMessageCreated(chat);
        }
        checkSendFile(chat);
    }

    /**
     * The stored size is the pixel size converted to dip and then passed through
     * BaseUtils.calcImageSize. All of this runs on the caller's thread.
     */
    public final void sendImage(String imagePath) {
        int[] whOptions = ImageUtils.getImageWidthAndHeight(imagePath);
        int[] result = BaseUtils.calcImageSize(BaseUtils.pxToDip(whOptions[0]),BaseUtils.pxToDip(whOptions[1]));
        Chat chat = buildMsg(2, GsonUtils.toJson(new Chat.ImageInfo(result[0],result[1])), imagePath,"",false);
        saveMessage(chat);
        if(messageSendListener!=null){
            messageSendListener.onMessageCreated(chat);
        }
        checkSendFile(chat);
    }

    /**
     * Builds and saves every message on a background task, then on the foreground notifies the
     * listener once with the whole list before starting each message's upload. Each image keeps
     * its own isOriginal flag.
     */
    public final void sendImages(final List<LocalMedia> imgList){
        BGTaskExecutors.executors().post(new AsyncRunnable<List<Chat>>() {

            @Override
            public void postForeground(List<Chat> chats) {
                if(messageSendListener!=null){
                    messageSendListener.onMessageCreated(chats);
                }
                for (final Chat chat : chats) {
                    checkSendFile(chat);
                }
            }

            @Override
            public List<Chat> run() {
                List<Chat> chats = new ArrayList<>();
                for (LocalMedia lm : imgList) {
                    int[] whOptions = ImageUtils.getImageWidthAndHeight(lm.path);
                    int[] result = BaseUtils.calcImageSize(BaseUtils.pxToDip(whOptions[0]),BaseUtils.pxToDip(whOptions[1]));
                    Chat.ImageInfo ii = new Chat.ImageInfo(result[0],result[1]);
                    Chat chat = buildMsg(2, GsonUtils.toJson(ii), lm.path,"",lm.isOriginal);
                    saveMessage(chat);
                    chats.add(chat);
                }
                return chats;
            }
        });
    }

    public final void sendVideoFile(LocalMedia info){
        Bitmap videoPic = VideoUtils.getVideoPic(info.path);
        // The width and height come from a frame of the video, and the duration and size from the
        // LocalMedia.
        Chat chat = buildMsg(14, GsonUtils.toJson(new Chat.VideoInfo(videoPic.getWidth(),videoPic.getHeight(),info.duration,info.size)),info.path,"",false);
        saveMessage(chat);
        if(messageSendListener!=null){
            messageSendListener.onMessageCreated(chat);
        }
        checkSendFile(chat);
    }

    /**
     * The url is stored as the file path, but the message goes straight to send, so it is never
     * uploaded here.
     */
    public final void sendEmotion(Chat.EmotionInfo emotionInfo,String url){
        Chat chat = buildMsg(12, GsonUtils.toJson(emotionInfo),url,"",false);
        saveMessage(chat);
        if(messageSendListener!=null){
            messageSendListener.onMessageCreated(chat);
        }
        send(chat);
    }

    /**
     * Sends a file message; checkSendFile uploads it under "/files/" with a fresh sequence name.
     */
    public final void sendFile(Chat.CommonFileInfo fileInfo,String path){
        Chat chat = buildMsg(9, GsonUtils.toJson(fileInfo),path,"",false);
        saveMessage(chat);
        if(messageSendListener!=null){
            messageSendListener.onMessageCreated(chat);
        }
        checkSendFile(chat);
    }

    /**
     * Sets the display size of each picture reply before saving, then builds a message of type
     * code 25 with empty content and no file and attaches the reply content. proceedReply then
     * handles cropping and uploads.
     */
    public final void sendReply(Content content){
        for(Content.Reply r:content.replys){
            if(r.reType==Content.Reply.REPLY_TYPE_PIC){
                Content.ReplyMedia img = r.media;
                int[] whOptions = ImageUtils.getImageWidthAndHeight(img.localPath);
                int[] result = BaseUtils.calcImageSize(BaseUtils.pxToDip(whOptions[0]),BaseUtils.pxToDip(whOptions[1]));
                img.w = result[0];
                img.h = result[1];
            }
        }
        Chat chat = buildMsg(25,"","","",false);
        chat.setReplyContent(content);
        saveMessage(chat);
        if(messageSendListener!=null){
            messageSendListener.onMessageCreated(chat);
        }
        proceedReply(chat);
    }

    /**
     * Resets the state to 0, saves it, and runs the same route as the first send. Replies go
     * through proceedReply, messages without a file go to send, and the rest go through
     * checkSendFile, where an already uploaded URL is sent without uploading again.
     */
    public final void resend(final Chat chat){
        chat.sendState = 0;
        saveMessage(chat);
        if(chat.contenttype == Chat.TYPE_REPLY){
            proceedReply(chat);
        }else if (TextUtils.isEmpty(chat.fileurl)) {
            send(chat);
        } else {
            checkSendFile(chat);
        }
    }


    /**
     * Clearing the listener turns pending main-thread notifications into no-ops. A nulled queue
     * makes every later send fail.
     */
    public final void release(){
        if(sendingQueue!=null) {
            sendingQueue.destroy();
            sendingQueue = null;
        }
        messageSendListener = null;
    }

    /**
     * Called by the queue: saves the delivered message, then reports a successful finish on the
     * main thread.
     */
    @Override
    public void onSuccess(final Chat chat) {
        saveMessage(chat);
        BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
            @Override
            public void run() {
                if(messageSendListener!=null){
                    messageSendListener.onMessageFinished(chat,true);
                }
            }
        });

    }

    /**
     * Saves the message as the queue left it, then reports an unsuccessful finish on the main
     * thread.
     */
    @Override
    public void onFail(final Chat chat) {
        saveMessage(chat);
        BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
            @Override
            public void run() {
                if(messageSendListener!=null){
                    messageSendListener.onMessageFinished(chat,false);
                }
            }
        });
    }

    /**
     * Saves the message when the queue begins delivering it, then tells the listener on the main
     * thread.
     */
    @Override
    public void onStart(final Chat chat) {
        saveMessage(chat);
        BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
            @Override
            public void run() {
                if(messageSendListener!=null){
                    messageSendListener.onMessageStart(chat);
                }
            }
        });
    }

    /**
     * Only passes the event to the listener on the main thread; no message is saved.
     */
    @Override
    public void onKickOut() {
        BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
            @Override
            public void run() {
                if(messageSendListener!=null){
                    messageSendListener.onKickOut();
                }
            }
        });
    }

    /**
     * Returns this controller's toString(); the queue's getCurrentState is called only while the
     * queue still exists.
     */
    public String getCurrentState() {
        if(sendingQueue!=null){
            sendingQueue.getCurrentState();
        }
        return toString();
    }
}
