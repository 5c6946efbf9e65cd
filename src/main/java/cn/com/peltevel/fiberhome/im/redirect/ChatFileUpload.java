/*
 * Uploads the attachments of outgoing chat messages to OSS one message at a time. addToList queues
 * a ChatEntity and starts send when nothing is in flight. send dispatches by content type to
 * sendImage or sendFile, which build an object path under chat/groupId/folder and call fileUpload.
 * Each finished upload reports through sendFileUploadCallback, where codes 500 and 502 call send
 * again; that call is what starts the next queued message. Videos get a second upload of a cover
 * thumbnail before 502 is reported, and the bucket depends on whether the target group is a
 * company.
 */
package cn.com.peltevel.fiberhome.im.redirect;

import android.graphics.Bitmap;
import android.os.Environment;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.type.YqSize;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.im.redirect.RedirectManager.ChatEntity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.FileUpload;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ImageUtil;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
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
import java.util.concurrent.ConcurrentLinkedQueue;

public class ChatFileUpload {
    /**
     * Becomes true when send takes an entity and returns to false when a completion re-enters send
     * and finds the queue empty.
     */
    private boolean isSending; //当前是否正在发送中
    private ConcurrentLinkedQueue<ChatEntity> pendingFileChats = new ConcurrentLinkedQueue<>();//所有待发送的信息

    private ChatSender.UploadCallBack mCallback;

    public ChatFileUpload(ChatSender.UploadCallBack deliver) {
        this.mCallback = deliver;
    }

    /**
     * Synchronized with send so that queuing and the isSending check are atomic. While an upload
     * is in flight the entry just waits, and the completion chain picks it up.
     */
    public synchronized void addToList(ChatEntity c) {
        pendingFileChats.offer(c);
        if (!isSending) {
            send();
        }
    }

    /**
     * Clearing the flag first means an empty queue leaves isSending false, so the next addToList
     * restarts the chain.
     */
    public synchronized void send(){
        isSending = false;
        ChatEntity entity = pendingFileChats.poll();
        if(entity != null){
            Chat c = entity.msgSend;
            isSending = true;
            switch (c.contenttype) {
                case Chat.TYPE_PIC:
                    sendImage(entity);
                    break;
                case Chat.TYPE_VOICE:
                    sendFile(entity, "voice");
                    break;
                case Chat.TYPE_VIDEO:
                case Chat.TYPE_VIDEO_FILE:
                    sendFile(entity, "video");
                    break;
                case Chat.TYPE_COMMON_FILE:
                    sendFile(entity, "files");
                    break;
            }
        }

    }

    /**
     * The suffix includes the last dot: "clip.mp4" gives ".mp4" and the path
     * chat/groupId/video/seq.mp4, while a name with no dot gets no suffix. The group id comes from
     * the chat itself here, whereas sendImage uses the target group. A missing file reports 500
     * with -3, which moves on to the next entry.
     */
    private void  sendFile(ChatEntity entity, String ossfolderPath) {
        Chat c = entity.msgSend;
        String localUrl = c.fileurl;
        File sendfile = new File(c.fileurl);
        if (sendfile.exists()) {
            String filename = sendfile.getName();
            String suffix = "";
            int index = filename.lastIndexOf(".");
            if (index != -1) {
                suffix = filename.substring(index);
            }

            String ossname = getChatFileOssPath(c.groupId, ossfolderPath, suffix);
            fileUpload(entity, ossname, localUrl, false);
        } else {
            sendFileUploadCallback(500, entity, -3);
        }
    }

    /**
     * The comparison ignores case, so "photo.GIF" counts as a GIF.
     */
    public static boolean isGifType(String picurl) {
        boolean ret = false;
        String suffix = ImageUtil.getPicSuffixFromFileName(picurl);
        if (suffix.toLowerCase().equals(".gif")) {
            ret = true;
        }
        return ret;
    }

    /**
     * Example: group 12, folder "files" and suffix ".pdf" give chat/12/files/ followed by the
     * FileUpload.get20SeqNum value and ".pdf".
     */
    public static String getChatFileOssPath(long groupId, String ossfolderPath, String suffix) {
        return "chat" + "/" + groupId + "/" + ossfolderPath + "/" + FileUpload.get20SeqNum() + suffix;
    }

    public static String getPicFileOssPath(long groupId, String suffix) {
        return getChatFileOssPath(groupId, "images", suffix);
    }

    /**
     * Temporary re-encoded images go in the root of external storage under a sequence-number name;
     * fileUpload deletes them once the upload ends.
     */
    public static String getSaveTmpPicFilePath(String suffix) {
        return Environment.getExternalStorageDirectory() + "/" + FileUpload.get20SeqNum() + suffix;
    }

    /**
     * Maps content types to folders: 2 gives images, 9 gives files, and 4 or 14 give video. Any
     * other type returns an empty string.
     */
    public static String getUploadFileOssPath(long groupId, int contentType, String suffix) {
        String ret = "";
        if (contentType == 2) {
            ret = getChatFileOssPath(groupId, "images", suffix);
        } else if (contentType == 9) {
            ret = getChatFileOssPath(groupId, "files", suffix);
        } else if (contentType == 4 || contentType == 14) {
            ret = getChatFileOssPath(groupId, "video", suffix);
        }

        return ret;
    }

    /**
     * GIFs are uploaded untouched. Other non-original images are decoded with half the screen
     * width and height as size bounds, their width and height are recorded on the chat, and they
     * are saved to a temp file. A failed decode reports 500 with -3. Original images are
     * re-decoded with rotation adjusted and re-saved at full size; if that decode fails, the
     * source file is uploaded as is.
     */
    private void sendImage(ChatEntity entity) {
        boolean isTempFile = false;
        Chat c = entity.msgSend;
        long targetGroupId = entity.targetQuanziGroup.getGroupId();
        String picurl = c.fileurl;
        File sendfile = new File(picurl);

        if (sendfile.exists()) {
            String suffix = ImageUtil.getPicSuffixFromFileName(picurl);
            String ossname = getPicFileOssPath(targetGroupId, suffix);
            if (!isGifType(picurl)) { //gif 不压缩
                if (!c.isoriginal) {
                    Bitmap bitmap = VolleyImageUtil.getScaledBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath(), ScreenUtils.getScreenWidth(MyApplication.getApplication()) / 2, ScreenUtils.getScreenHeight(MyApplication.getApplication()) / 2);
                    if (bitmap == null) {
                        //发送失败信号
                        sendFileUploadCallback(500, entity, -3);
                        return;
                    }
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    FileUpload.setChatPicWidthAndHeight(width, height, c);
                    String picurlnew = getSaveTmpPicFilePath(suffix);
                    ImageUtil.saveImage(bitmap, picurlnew, suffix);
                    picurl = picurlnew;
                    isTempFile = true;
                }
                else {
                    Bitmap bitmap = VolleyImageUtil.getBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath());
                    if (bitmap != null) {
                        String picurlnew = getSaveTmpPicFilePath(suffix);
                        ImageUtil.saveImage(bitmap, picurlnew, suffix);
                        picurl = picurlnew;
                        isTempFile = true;
                    }
                }

            }

            // isTempFile makes fileUpload delete only the re-encoded copy after success or failure,
            // never the user's own file.
            fileUpload(entity, ossname, picurl, isTempFile);
        } else {
            sendFileUploadCallback(500, entity, -3);
        }
    }

    /**
     * Every report reaches mCallback when one is set. Codes 500 and 502 end the current entity and
     * start the next through send, even with no callback. Code 501 is a progress report and does
     * not advance the queue.
     */
    private void sendFileUploadCallback(int procesCode, ChatEntity entity, int resultCode) {
        if (mCallback != null) {
            mCallback.onFileUploadFinished(procesCode, entity, resultCode);
        }
        if (procesCode == 500 || procesCode == 502) {
            send();
        }
    }

    /**
     * Company groups upload to Servers.ossBucket and all others to CommonServer.ossBucket.
     * deleteAfterSend is true only for temp copies made by sendImage.
     */
    public void fileUpload(final ChatEntity entity, final String ossPath, final String localPath, final boolean deleteAfterSend) {
        final Chat c = entity.msgSend;
        boolean isTargetCompany = entity.targetQuanziGroup.isCompany();
        String bucket;
        if(isTargetCompany) {
            bucket = Servers.ossBucket;
        }
        else {
            bucket = CommonServer.ossBucket;
        }
        OSSAndroidUpload.upload(bucket, ossPath, localPath, new OSSProgressCallback<PutObjectRequest>() {
            private float lastProgress = 0;
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Progress is stored only for the video, video-file and common-file types; images
                // and voice report nothing until they finish.
                if (Chat.TYPE_VIDEO == c.contenttype || Chat.TYPE_VIDEO_FILE == c.contenttype || Chat.TYPE_COMMON_FILE == c.contenttype) {
                    QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(c, c.groupId);
                    // The multiply runs in long arithmetic before the cast: 3,000,000 of
                    // 10,000,000 bytes gives 30. A report is made only above 2 and at least 3
                    // points past the last one, so after 30 the values 31 and 32 are skipped and
                    // 33 is reported with the row's remark updated.
                    int progress = (int) (100 * currentSize / totalSize);
                    if (progress > 2 && !(progress - lastProgress < 3F)) {
                        lastProgress = progress;
                        m.setRemark(new Gson().toJson(new Chat.FileInfo(totalSize, currentSize, 1)));
                        m.update(m.getId());

                        sendFileUploadCallback(501, entity, 99);
                    }
                }
            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                                  ServiceException serviceException) {
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                if (deleteAfterSend) {
                    FileUtil.deleteFile(localPath);
                }

                sendFileUploadCallback(500, entity, -3);
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (deleteAfterSend) {
                    File f = new File(localPath);
                    if (f.exists()) {
                        f.delete();
                    }
                }

                // fileurl still holds the local path at this point, which sendVideoThumnailCover
                // needs to extract a frame. Other types swap in the OSS path before reporting 502.
                if (c.contenttype == Chat.TYPE_VIDEO || c.contenttype == Chat.TYPE_VIDEO_FILE) { //文件传完。要传封面
                    sendVideoThumnailCover(entity, ossPath);
                } else {
                    entity.msgSend.fileurl = ossPath;
                    sendFileUploadCallback(502, entity, -3);
                }

            }
        });
    }

    /**
     * Extracts a frame from the local video, then sets fileurl to the OSS path. With no frame, 502
     * is reported and the message goes without a cover. Video-file covers are sized by BitmapUtil
     * from the frame, while other videos target 480x360. The frame is scaled only when the target
     * width is smaller, so narrow frames keep their size. The cover is saved as a temporary JPEG
     * and uploaded to the images folder of the same bucket. Failure still reports 502, and the
     * temp file is deleted on success or failure.
     */
    private void sendVideoThumnailCover(final ChatEntity entity, String ossName) {
        final Chat c = entity.msgSend;
        boolean isTargetCompany = entity.targetQuanziGroup.isCompany();

        Bitmap coverImg = VideoUtils.getVideoPic(c.fileurl);
        c.fileurl = ossName;
        final Bitmap thumImg;
        if (coverImg == null) {
            sendFileUploadCallback(502, entity, -3);
        } else {
            YqSize thumSize;
            if (c.contenttype == Chat.TYPE_VIDEO_FILE) {
                thumSize = BitmapUtil.getThumSize(coverImg.getWidth(), coverImg.getHeight());
            } else {
                thumSize = new YqSize(480, 360);
            }
            if (thumSize.width < coverImg.getWidth()) {
                thumImg = Bitmap.createScaledBitmap(coverImg, thumSize.width, thumSize.height, true);
            }
            else {
                thumImg = coverImg;
            }

            final String picurl = getSaveTmpPicFilePath(".jpeg");
            String suffix = ".jpeg";
            ImageUtil.saveImage(thumImg, picurl, suffix);
            final String picOssname = getPicFileOssPath(c.groupId, suffix);

            String bucket;
            if(isTargetCompany) {
                bucket = Servers.ossBucket;
            }
            else {
                bucket = CommonServer.ossBucket;
            }

            //上传封面图
            OSSAndroidUpload.upload(bucket, picOssname, picurl, new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

                }
            }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    FileUtil.deleteFile(picurl);

                    sendFileUploadCallback(502, entity, -3);
                }

                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {//封面传完
                    // Content that does not parse becomes a zeroed VideoInfo, so the cover URL is
                    // still attached. The second argument to getAbsResUrl mirrors the bucket
                    // choice made above.
                    Chat.VideoInfo videoInfo = GsonUtils.fromJson(c.content, Chat.VideoInfo.class);
                    if (videoInfo == null) {
                        videoInfo = new Chat.VideoInfo(0, 0, 0, 0);
                    }
                    videoInfo.coverThumnail = ResServer.getAbsResUrl(picOssname, !isTargetCompany);
                    c.content = GsonUtils.toJson(videoInfo);

                    FileUtil.deleteFile(picurl);
                    sendFileUploadCallback(502, entity, -3);
                }
            });
        }
    }
}
