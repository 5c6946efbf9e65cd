/*
 * Uploads the files of queued group chat messages to OSS one at a time, then posts each message to
 * the group server. The outcome is recorded in the local database and reported through
 * CallBackDelivery. addToList enqueues a Chat and starts send when idle. send takes the next Chat
 * and branches by content type into sendImage, sendVoice, sendVideo or sendCommonFile. Each builds
 * an OSS object key and calls UploadAPP083, or goes straight to sendFileInternal for an http URL
 * or a missing local image. The upload and request callbacks call send again when a message
 * finishes or fails, so the queue drains in order. isCompanyGroup selects the bucket, the host and
 * the URL form.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.type.YqSize;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request083;
import cn.com.peltevel.fiberhome.http.response.Response083;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ImageUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.VideoUtils;
import cn.com.peltevel.fiberhome.util.VolleyImageUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileUpload {
    /**
     * Read and written under the instance lock in addToList and send; it becomes true when send
     * takes a Chat and false when a later send call finds the queue empty.
     */
    private boolean isSending; // 表示是否正在发送文件
    /**
     * A thread-safe queue; chats leave it in the order they were added.
     */
    private ConcurrentLinkedQueue<Chat> pendingFileChats = new ConcurrentLinkedQueue<>();// 等待发送的Chat的队列
    private CallBackDelivery mDeliver;
    /**
     * Selects Servers or CommonServer for both the OSS bucket and the post host, and sets the flag
     * passed to ResServer.getAbsResUrl.
     */
    private boolean isCompanyGroup; // 是否是公司群组，true：是; false:不是，则是个人空间群组

    public FileUpload(CallBackDelivery deliver, boolean isCompanyGroup) {
        this.mDeliver = deliver;
        this.isCompanyGroup = isCompanyGroup;
    }

    public synchronized void addToList(Chat c) {
        pendingFileChats.offer(c);
        // A chain starts only when idle; otherwise the running chain's final send() picks this
        // chat up later.
        if (!isSending) {// not sending, so it's idle.
            send();
        }
    }

    public synchronized void send() {
        // Reset first so that an empty queue leaves the uploader idle and the next addToList
        // restarts it.
        isSending = false;
        Chat c = pendingFileChats.poll();
        if (c != null) {
            isSending = true;
            // TYPE_VIDEO and TYPE_VIDEO_FILE share one path; each branch finishes asynchronously
            // and ends by calling send() again.
            switch (c.contenttype) {
                case Chat.TYPE_PIC: // image
                    sendImage(c);
                    break;
                case Chat.TYPE_VOICE: // voice
                    sendVoice(c);
                    break;
                case Chat.TYPE_VIDEO: // short video chat
                case Chat.TYPE_VIDEO_FILE:// sign video
                    sendVideo(c);
                    break;
                case Chat.TYPE_COMMON_FILE:// common file
                    sendCommonFile(c);
                    break;
                default:
                    break;
            }

        }
    }

    // send image to the group
    private void sendImage(Chat c) {
        String picurl = c.fileurl;
        String ossname = null;
        File sendfile = new File(c.fileurl);
        String filename = sendfile.getName();

        boolean isTempFile = false;
        // A missing local file means fileurl already names a file on the server, so the else
        // branch sends it without uploading.
        if (sendfile.exists()) {// the file is existed in local host.
            // The suffix keeps the dot and is lowercased for the checks below, e.g. "a.GIF" gives
            // ".GIF" and matches ".gif"; a name with no dot gives null.
            String pictype = filename.lastIndexOf(".") == -1 ? null : (String) filename.subSequence(filename.lastIndexOf("."), filename.length());
            if (pictype != null && pictype.toLowerCase().equals(".gif")) {
                // GIFs are uploaded as they are, without decoding or re-saving; for group 42 the
                // key is "chat/42/images/" plus a 20-digit sequence plus ".gif".
                ossname = "chat/" + c.groupId + "/images/" + get20SeqNum() + ".gif"; // chat/groupid/images/timestampRandom.gif
            } else {
                // Any suffix other than .gif or .png, including none, is saved and uploaded as
                // JPEG.
                String suffix = ".jpeg";
                if (pictype != null && pictype.toLowerCase().equals(".png")) {
                    suffix = ".png";
                }
                ossname = "chat/" + c.groupId + "/images/" + get20SeqNum() + suffix; // chat/groupid/images/timestampRandom.jpeg
                // Non-original images are decoded with rotation corrected and scaled to about half
                // the screen size, and their new width and height are written into the chat
                // content.
                if (!c.isoriginal) {// compress the image
                    // 按正确的方向压缩一个图片到内存
                    Bitmap bitmap = VolleyImageUtil.getScaledBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath(), ScreenUtils.getScreenWidth(MyApplication.getApplication()) / 2,
                            ScreenUtils.getScreenHeight(MyApplication.getApplication()) / 2);
                    // A decode failure ends this chat: it is marked failed (state 3), reported
                    // with result -3, and send() moves on to the next chat.
                    if (bitmap == null) {
                        failRequestAndMakeReqestAgainLogic(c.groupId, c, 3);
                        deliveryCallBack(3, c.groupId, c.id, -3);
                        send();
                        return;
                    }
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // 更新照片的宽和高
                    setChatPicWidthAndHeight(width, height, c);
                    // 将把通常化过的图片保存在新的地址
                    String picurlnew = Environment.getExternalStorageDirectory() + "/" + get20SeqNum() + suffix;
                    ImageUtil.saveImage(bitmap, picurlnew, suffix);
                    picurl = picurlnew;
                    isTempFile = true;
                } else {
                    // 照片按正确的方向旋转，并上传
                    Bitmap bitmap = VolleyImageUtil.getBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath());
                    // If decoding the original fails, the source file itself is uploaded instead.
                    if (bitmap != null) {
                        // 将把通常化过的图片保存在新的地址
                        String picurlnew = Environment.getExternalStorageDirectory() + "/" + get20SeqNum() + suffix;
                        ImageUtil.saveImage(bitmap, picurlnew, suffix);
                        picurl = picurlnew;
                        isTempFile = true;
                    }
                }
            }
        } else {// the file is not existed in local host, it is stored in report server.
            // just send fileInfo to server without uploading the file.
            sendFileInternal(c, c.fileurl);
            return;
        }
        if (BaseUtils.isHttpUrl(picurl)) { // 图片链接
            // just send fileInfo to server without uploading the file.
            sendFileInternal(c, picurl);
        } else {
            // send图片到OSS， 然后send消息
            UploadAPP083(c, ossname, picurl, isTempFile);
        }
        return;
    }

    // send voice to the group
    private void sendVoice(final Chat c) {
        String picurl = c.fileurl;
        String ossname = null;
        File sendfile = new File(c.fileurl);
        String filename = sendfile.getName();

        // getName returns no separators, so lastIndexOf gives -1 and lastPathName is the whole
        // file name.
        String lastPathName = filename.substring(filename.lastIndexOf(File.separator) + 1);

        // Precondition: the voice file name must contain a dot, or substring(0, -1) throws.
        String lastFilePrefix = lastPathName.substring(0, lastPathName.lastIndexOf("."));
        // A 20-character prefix is taken as a name already made by get20SeqNum and reused as the
        // key. Any other name gets a fresh sequence that keeps only the original extension, e.g.
        // "rec.amr" becomes a 20-digit name plus ".amr".
        boolean isUnique = is20SeqNumPath(lastFilePrefix);

        if (isUnique) {
            ossname = "chat/" + c.groupId + "/voice/" + lastPathName;
        } else {
            ossname = "chat/" + c.groupId + "/voice/" + get20SeqNum() + filename.substring(filename.lastIndexOf("."));
        }

        if (BaseUtils.isHttpUrl(picurl)) { // 链接
            sendFileInternal(c, picurl);
            return;
        } else {
            // send语音到OSS， 然后send消息
            UploadAPP083(c, ossname, picurl, false);
        }
    }

    private boolean is20SeqNumPath(String lastFilePrefix) {
        boolean ret = false;
        // Only the length is checked, not that the characters are digits, so any 20-character
        // prefix counts.
        if (TextUtils.isEmpty(lastFilePrefix) || lastFilePrefix.length() != 20) {
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    // send video_chat to the group
    private void sendVideo(final Chat c) {
        final String picurl = c.fileurl;
        String ossname = null;
        File sendfile = new File(c.fileurl);
        String filename = sendfile.getName();

        // Unlike images and files, the video key reuses the local file name, e.g. "clip.mp4"
        // becomes chat/42/video/clip.mp4.
        ossname = "chat/" + c.groupId + "/video/" + filename;
        if (BaseUtils.isHttpUrl(picurl)) { // 链接
            sendFileInternal(c, picurl);
            return;
        } else {
            // send视频到OSS， 然后send消息
            UploadAPP083(c, ossname, picurl, false);
        }
    }

    /**
     * 上传视频缩略图并重置chat的content
     * @param c
     * @param ossName
     */
    private void sendVideoThumnailCover(final Chat c, final String ossName) {// 发送缩略图
        // If no frame can be taken, the message is sent with no cover.
        Bitmap coverImg = VideoUtils.getVideoPic(c.fileurl);
        if (coverImg == null) {
            sendFileInternal(c, ossName);
            return;
        }
        Bitmap thumImg = coverImg;

        YqSize ys;
        // Long videos (TYPE_VIDEO_FILE) get their size from BitmapUtil.getThumSize; short videos
        // use a fixed 480x360.
        if (c.contenttype == Chat.TYPE_VIDEO_FILE) {
            ys = BitmapUtil.getThumSize(coverImg.getWidth(), coverImg.getHeight());
        } else {
            ys = new YqSize(480, 360);
        }

        // Only the width is compared, so a frame no wider than the target keeps its own size; e.g.
        // a 320-wide frame is not scaled.
        if (ys.width < coverImg.getWidth()) {
            thumImg = Bitmap.createScaledBitmap(coverImg, ys.width, ys.height, true);
        }
        String suffix = ".jpeg";
        final String picurl = Environment.getExternalStorageDirectory() + "/" + get20SeqNum() + suffix;
        ImageUtil.saveImage(thumImg, picurl, suffix);
        // upload to OSS
        final String picOssname = "chat/" + c.groupId + "/images/" + get20SeqNum() + suffix;

        OSSAndroidUpload.upload(isCompanyGroup ? Servers.ossBucket : CommonServer.ossBucket, picOssname, picurl, new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            // A failed cover upload still sends the video message, just without a cover URL.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                sendFileInternal(c, ossName);
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Content that does not parse as VideoInfo is replaced by a zeroed one, so only
                // the cover URL is set in that case.
                Chat.VideoInfo videoInfo = GsonUtils.fromJson(c.content, Chat.VideoInfo.class);
                if (videoInfo == null) {
                    videoInfo = new Chat.VideoInfo(0, 0, 0, 0);
                }
                // The cover is stored as an absolute URL; the second argument is true for
                // personal-space groups.
                videoInfo.coverThumnail = ResServer.getAbsResUrl(picOssname, isCompanyGroup ? false : true);
                c.content = GsonUtils.toJson(videoInfo);
                // ossName is the video's key, not the cover's key.
                sendFileInternal(c, ossName);
            }
        });
    }

    // send common file to the group
    private void sendCommonFile(final Chat c) {
        final String picurl = c.fileurl;
        String ossname = null;
        File sendfile = new File(c.fileurl);
        String filename = sendfile.getName();
        String suffix = "";
        // The suffix keeps the dot, e.g. "report.pdf" gives a 20-digit name plus ".pdf" under
        // chat/42/files/, and "README" gives a key with no extension.
        int index = filename.lastIndexOf(".");
        if (index != -1) {// exist
            suffix = filename.substring(index);
        }
        ossname = "chat/" + c.groupId + "/files/" + get20SeqNum() + suffix;
        // send文件到OSS， 然后send消息
        UploadAPP083(c, ossname, picurl, false);
    }

    public static void setChatPicWidthAndHeight(int width, int height, Chat chat) {
        if (chat == null) {
            return;
        }
        // Only picture messages are changed; for other types content stays as it is.
        if (chat.contenttype == Chat.TYPE_PIC) {
            Chat.ImageInfo imageInfo = null;
            if (TextUtils.isEmpty(chat.content)) {
                imageInfo = new Chat.ImageInfo();
                imageInfo.width = width;
                imageInfo.height = height;
            } else {
                imageInfo = GsonUtils.fromJson(chat.content, Chat.ImageInfo.class);
                // If the existing content does not parse, content is left as it was rather than
                // overwritten with a bare size.
                if (imageInfo != null) {
                    imageInfo.width = width;
                    imageInfo.height = height;
                }
            }
            if (imageInfo != null) {
                chat.content = GsonUtils.toJson(imageInfo);
            }
        }
    }

    /**
     * 发送文件, 如图片、语音
     *
     * @param chat
     * @param fileName
     */
    private void sendFileInternal(final Chat chat, String fileName) {
        // 构建请求
        Request083 request = new Request083();
        request.userId = MyApplication.getApplication().getUserId_2();
        // A null or empty name leaves request.fileName unset.
        if (fileName != null && fileName.length() > 0) {
            request.fileName = ResServer.getAbsResUrl(fileName, isCompanyGroup ? false : true);
        }
        request.type = chat.contenttype;
        request.groupId = chat.groupId;
        request.isOriginal = chat.isoriginal;

        // 填充群组名称信息
        QuanZiGroup qg = QuanZiController.getQuanZiGoup(chat.groupId);
        if (qg != null)
            request.groupName = qg.getCreateName();

        // Only the content is encrypted; the other fields go out as plain JSON.
        request.content = AESOperator.getInstance().encrypt(chat.content);
        final Gson gson = new Gson();
        // 将构建好的对象，转化为JSon串
        final String requestString = gson.toJson(request);
        String hostUrl = isCompanyGroup ? Servers.server_network_group : CommonServer.server_network_group;
        MyHttpUtils.post(MyApplication.getContext(), hostUrl, requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                // This case calls send() itself and returns, so the shared send() at the end runs
                // only once.
                if (result == null) {
                    failRequestAndMakeReqestAgainLogic(chat.groupId, chat, 3);
                    deliveryCallBack(3, chat.groupId, chat.id, -3);
                    send();
                    return;
                }
                String response = result;
                // An empty body fails the chat with result -1.
                if (TextUtils.isEmpty(response)) {
                    failRequestAndMakeReqestAgainLogic(chat.groupId, chat, 3);
                    deliveryCallBack(3, chat.groupId, chat.id, -1);
                } else {
                    try {
                        // 将返回结果转化为Response对象
                        Response083 resp = gson.fromJson(response, Response083.class);
                        // Code 0 means success; any other code fails the chat and reports
                        // resp.code as the result.
                        if (resp.code == 0)// send成功
                        {
                            chat.chatid = resp.resultMap.chatid;
                            // The server's millisecond time is used when positive; otherwise the
                            // server's createdate string is copied as is.
                            if (resp.resultMap.createms > 0) {
                                chat.createdate = DateUtil.dateToString(resp.resultMap.createms);
                            } else {
                                chat.createdate = resp.resultMap.createdate;
                            }

                            chat.sendState = 2;
                            if (Chat.TYPE_VIDEO == chat.contenttype || Chat.TYPE_VIDEO_FILE == chat.contenttype) {
                                chat.remark = GsonUtils.toJson(new Chat.FileInfo(0, 0, 2));
                            } else if (Chat.TYPE_PIC == chat.contenttype) {
                                // The local path is saved into remark before fileurl is
                                // overwritten with the server URL two lines below; swapping the
                                // order would lose the local path.
                                chat.remark = chat.fileurl;
                            }
                            chat.fileurl = resp.resultMap.fileurl;
                            // The row is updated by the database id set when the message was first
                            // saved.
                            QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, chat.groupId);
                            m.update(m.getId());
                            QuanZiGroup q = QuanZiController.getQuanZiGoup(chat.groupId);
                            if (q != null) {
                                q.saveOrUpdateLastChatMessageInfo(chat);
                            }
                            deliveryCallBack(2, chat.groupId, chat.id, resp.code);
                            MessagePuller.checkLostMsg(chat.groupId, resp.resultMap.chatid, resp.resultMap.prevChatId, isCompanyGroup);
                        } else {// fail
                            // Code 1 also deletes all local messages of the group, and code 5
                            // shows the server's message as a toast, before the common failure
                            // handling.
                            if (resp.code == 1) {
                                // 后台把数据被转移到了归档数据库，这里要把本地数据也清空
                                QuanZiController.clearQuanZiMessageByGroupId(chat.groupId);
                            } else if (resp.code == 5) {
                                ToastUtil.showShort(resp.message);
                            }
                            failRequestAndMakeReqestAgainLogic(chat.groupId, chat, 3);
                            deliveryCallBack(3, chat.groupId, chat.id, resp.code);
                        }
                    } catch (Exception e) {
                        // 异常处理
                        e.printStackTrace();
                        // Parse errors and missing response fields land here, and the chat is
                        // reported with result -2.
                        failRequestAndMakeReqestAgainLogic(chat.groupId, chat, 3);
                        deliveryCallBack(3, chat.groupId, chat.id, -2);
                    }
                }
                // Continues the queue after every outcome except a null result, which has already
                // done so.
                send();
            }
        });
    }

    private void deliveryCallBack(int processcode, long groupId, long dbChatId, int resultCode) {
        // Without a deliverer, the outcome is only written to the database.
        if (mDeliver != null) {
            mDeliver.deliver(processcode, groupId, dbChatId, resultCode);
        }
    }

    /**
     * 将消息标记为发送结果状态并更新数据库
     *
     * @param groupId
     * @param resultState
     */
    public static void failRequestAndMakeReqestAgainLogic(long groupId, Chat chat, int resultState) {
        // Stores the given state (every caller here passes 3), then writes the row back by its
        // database id and refreshes the group's last-message info. Only short videos (TYPE_VIDEO,
        // not TYPE_VIDEO_FILE) also get FileInfo(0, 0, 3) in remark.
        chat.sendState = resultState;
        // 发送短视频消息
        if (Chat.TYPE_VIDEO == chat.contenttype) {
            chat.remark = GsonUtils.toJson(new Chat.FileInfo(0, 0, 3));
        }
        // 更新到数据库
        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
        m.update(m.getId());
        // 更新最后一条消息
        QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
        if (q != null) {
            q.saveOrUpdateLastChatMessageInfo(chat);
        }
    }

    /**
     * 17 timestamp digits plus a random number from 100 to 999, which always has three digits,
     * make 20 characters, the length that is20SeqNumPath looks for.
     */
    public static String get20SeqNum() {
        String ret = "";
        ret = getDateTimeSeq();
        Random rand = new Random();
        int r = rand.nextInt(900) + 100;
        ret = ret + r;
        return ret;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateTimeSeq() {
        String time = "";
        // Includes milliseconds; a new formatter is built on each call and uses the default time
        // zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        time = formatter.format(new Date());
        return time;
    }

    /**
     * Uploads the local file at picurl to the bucket for this group kind under the key picname. On
     * success it deletes the file if deleteAfterSend is set, then sends the message, going through
     * the cover step for videos. On failure it marks the chat failed and moves on.
     */
    public void UploadAPP083(final Chat c, String picname, String picurl, final boolean deleteAfterSend) {
        String bucket = isCompanyGroup ? Servers.ossBucket : CommonServer.ossBucket;
        OSSAndroidUpload.upload(bucket, picname, picurl,
                new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        // Only short videos record upload progress.
                        if (Chat.TYPE_VIDEO == c.contenttype) {
                            QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(c, c.groupId);
                            // Progress is stored only above 2 percent. E.g. 30 of 1000 bytes gives
                            // 3, so remark becomes FileInfo(1000, 30, 1) and process code 1 with
                            // result 99 is reported. Each later callback stores progress again.
                            if (100 * currentSize / totalSize > 2) {
                                m.setRemark(new Gson().toJson(new Chat.FileInfo(totalSize, currentSize, 1)));
                                m.update(m.getId());
                                deliveryCallBack(1, c.groupId, c.id, 99);
                            }
                        }
                    }
                }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        if (deleteAfterSend) {
                            File file = new File(picurl);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        if (c.contenttype == Chat.TYPE_VIDEO || c.contenttype == Chat.TYPE_VIDEO_FILE) {
                            // Videos have a cover uploaded before the message itself is posted.
                            sendVideoThumnailCover(c, picname);
                        } else {
                            sendFileInternal(c, picname);
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        if (clientExcepion != null) {
                            clientExcepion.printStackTrace();
                        }
                        // A failed upload marks the chat with state 3, reports result -3 and
                        // continues with the next chat.
                        failRequestAndMakeReqestAgainLogic(c.groupId, c, 3);
                        deliveryCallBack(3, c.groupId, c.id, -3);
                        send();
                    }
                });
    }
}
