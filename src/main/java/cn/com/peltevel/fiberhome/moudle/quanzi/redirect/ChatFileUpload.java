/*
 * Queues forwarded chat messages that carry a picture, voice clip, video or file and uploads them
 * to OSS one at a time, reporting each stage through an UploadCallBack. addToList enqueues an
 * entity and starts send when nothing is in flight. send takes the next entity and dispatches by
 * content type to sendImage or sendFile, which build an OSS object path and hand off to
 * fileUpload. Upload callbacks go through sendFileUploadCallback, whose codes 500 (failure) and
 * 502 (done) call send again, so the queue drains in order. For videos, a cover thumbnail is
 * uploaded as a second step before completion is reported.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.redirect;

import android.graphics.Bitmap;
import android.os.Environment;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.type.YqSize;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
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
     * True while an entity's upload chain is running; addToList only starts send when this is
     * false.
     */
    private boolean isSending;
    private ConcurrentLinkedQueue<RedirectManager.ChatEntity> pendingFileChats =
            new ConcurrentLinkedQueue<RedirectManager.ChatEntity>();
    /**
     * Receives progress (501), failure (500) and completion (502) codes; may be null, in which
     * case only the queue advancing still happens.
     */
    private ChatSender.UploadCallBack mCallback;

    public ChatFileUpload(ChatSender.UploadCallBack mDeliver) {
        mCallback = mDeliver;
    }


    /**
     * Synchronized with send, so the offer and the isSending check cannot interleave with a poll
     * and leave an entity waiting while idle.
     */
    public synchronized void addToList(RedirectManager.ChatEntity c) {
        pendingFileChats.offer(c);
        if (!isSending) {
            send();
        }
    }

    public synchronized void send() {
        // Cleared first so that an empty queue leaves the uploader idle, letting the next
        // addToList restart it.
        isSending = false;
        RedirectManager.ChatEntity entity = pendingFileChats.poll();
        if (entity != null) {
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
     * Keeps the file's extension in the OSS name, e.g. "clip.mp4" under type "video" becomes
     * "chat/<groupId>/video/<seq>.mp4", using the message's own groupId. A missing local file
     * reports 500, which moves on to the next entity.
     */
    private void sendFile(RedirectManager.ChatEntity entity, String type) {
        Chat c = entity.msgSend;
        String localUrl = c.fileurl;
        File sendfile = new File(c.fileurl);
        if (sendfile.exists()) {
            String filename = sendfile.getName();
            String suffix = "";
            // lastIndexOf takes only the final extension, so "a.tar.gz" gives ".gz"; a name with
            // no dot gives an empty suffix.
            int index = filename.lastIndexOf(".");
            if (index != -1) {
                suffix = filename.substring(index);
            }
            String ossname = getChatFileOssPath(c.groupId, type, suffix);
            fileUpload(entity, ossname, localUrl, false);
        } else {
            sendFileUploadCallback(500, entity, -3);
        }
    }


    public static boolean isGifType(String filename) {
        boolean ret = false;
        // get file suffix
        String suffix = ImageUtil.getPicSuffixFromFileName(filename);
        // The comparison ignores case, so ".GIF" and ".gif" both count as GIF.
        if (suffix.toLowerCase().equals(".gif")) {
            ret = true;
        }
        return ret;
    }

    public static String getChatFileOssPath(long groupId, String typeFolderName, String suffix) {
        // For example, groupId 42, folder "voice" and suffix ".amr" give "chat/42/voice/" followed
        // by FileUpload.get20SeqNum() and ".amr".
        return "chat/" + groupId + "/" + typeFolderName + "/" + FileUpload.get20SeqNum() + suffix;
    }

    public static String getPicFileOssPath(long groupId, String suffix) {
        return getChatFileOssPath(groupId, "images", suffix);
    }

    public static String getSaveTmpPicFilePath(String suffix) {
        // Temporary files sit directly in the external storage root and use the same
        // sequence-number naming as the OSS paths.
        return Environment.getExternalStorageDirectory() + "/" + FileUpload.get20SeqNum() + suffix;
    }

    /**
     * Maps contentType 2 to "images", 9 to "files", and 4 or 14 to "video"; any other value
     * returns an empty string.
     */
    public static String getUploadFileOssPath(long groupId, int contentType, String suffix) {
        String ret = "";
        if (contentType == 2) {
            ret = ChatFileUpload.getChatFileOssPath(groupId, "images", suffix);
        } else if (contentType == 9) {
            ret = ChatFileUpload.getChatFileOssPath(groupId, "files", suffix);
        } else if (contentType == 4 || contentType == 14) {
            ret = ChatFileUpload.getChatFileOssPath(groupId, "video", suffix);
        }
        return ret;
    }

    /**
     * GIFs are uploaded unchanged. Other pictures are decoded with rotation corrected and written
     * to a temporary file, which fileUpload deletes afterwards. Non-original pictures are also
     * scaled to fit half the screen size.
     */
    private void sendImage(RedirectManager.ChatEntity entity) {
        boolean isTempFile = false;

        Chat c = entity.msgSend;
        long targetGroupId = entity.targetQuanziGroup.getGroupId();
        String picurl = c.fileurl;
        File sendfile = new File(picurl);
        if (sendfile.exists()) {
            String suffix = ImageUtil.getPicSuffixFromFileName(picurl);
            // Unlike sendFile, the path uses the target group's id, and the suffix comes from the
            // original picture even when a re-encoded temporary file is uploaded.
            String ossname = getPicFileOssPath(targetGroupId, suffix);

            if (isGifType(picurl)) {
                // do nothing
            } else {
                if (!c.isoriginal) {
                    // 截取成缩略图
                    Bitmap bitmap = VolleyImageUtil.getScaledBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath(), ScreenUtils.getScreenWidth(MyApplication.getApplication()) / 2, ScreenUtils.getScreenHeight(MyApplication.getApplication()) / 2);
                    if (bitmap != null) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // The chat records the scaled bitmap's size, not the source size, before
                        // the upload starts.
                        FileUpload.setChatPicWidthAndHeight(width, height, c);
                        // 保存成新的图片
                        String picurlnew = getSaveTmpPicFilePath(suffix);
                        ImageUtil.saveImage(bitmap, picurlnew, suffix);
                        picurl = picurlnew;
                        isTempFile = true;
                    } else {
                        // 出错回调
                        sendFileUploadCallback(500, entity, -3);
                        return;
                    }
                } else {
                    // 原图
                    Bitmap bitmap = VolleyImageUtil.getBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath());
                    // If decoding the original fails, the source file is uploaded as-is and is not
                    // deleted afterwards.
                    if (bitmap != null) {
                        // 保存成新的旋转了的图片
                        String picurlnew = getSaveTmpPicFilePath(suffix);
                        ImageUtil.saveImage(bitmap, picurlnew, suffix);
                        picurl = picurlnew;
                        isTempFile = true;
                    }
                }
            }

            fileUpload(entity, ossname, picurl, isTempFile);

        } else {
            sendFileUploadCallback(500, entity, -3);
        }
    }

    /**
     * The listener is told first, then the next entity is started for 500 or 502. Progress code
     * 501 never advances the queue, because the upload is still running.
     */
    private void sendFileUploadCallback(int procesCode, RedirectManager.ChatEntity entity, int resultCode) {
        if (mCallback != null) {
            mCallback.onFileUploadFinished(procesCode, entity, resultCode);
        }
        // 500: 失败, 502: 完成, 继续发送下一个
        if (procesCode == 500 || procesCode == 502) {
            send();
        }
    }

    /**
     * Company groups upload to Servers.ossBucket and all others to CommonServer.ossBucket. Only
     * video and common-file messages get progress reports.
     */
    public void fileUpload(final RedirectManager.ChatEntity entity, final String ossPath, final String localPath, final boolean deleteAfterSend) {

        final Chat c = entity.msgSend;
        //判断是否为企业的群组
        final boolean isTargetCompany = entity.targetQuanziGroup.isCompany();
        //文件上传
        String bucket;
        if (isTargetCompany) {
            bucket = Servers.ossBucket;
        } else {
            bucket = CommonServer.ossBucket;
        }
        OSSAndroidUpload.upload(bucket, ossPath,
                localPath, new OSSProgressCallback<PutObjectRequest>() {
                    private float lastProgress = 0;

                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        if (Chat.TYPE_VIDEO == c.contenttype
                                || Chat.TYPE_VIDEO_FILE == c.contenttype
                                || Chat.TYPE_COMMON_FILE == c.contenttype) {
                            QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(c, c.groupId);
                            // For example, 300 of 1000 bytes gives 30. A report needs progress
                            // above 2 and at least 3 points past the last report, so after 30, a
                            // value of 32 is skipped and 33 is reported.
                            int progress = (int) (100 * currentSize / totalSize);
                            if (progress > 2 && !(progress - lastProgress < 3)) {
                                lastProgress = progress;
                                // Progress is saved as FileInfo JSON in the local message's remark
                                // before the listener is told, so a reader of the stored message
                                // sees the same numbers.
                                m.setRemark(new Gson().toJson(new Chat.FileInfo(totalSize, currentSize, 1)));
                                m.update(m.getId());
                                sendFileUploadCallback(501, entity, 99);
                            }
                        }
                    }
                }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        if (clientExcepion != null) {
                            clientExcepion.printStackTrace();
                        }
                        // The temporary file is removed on failure too, so failed image sends
                        // leave nothing in external storage.
                        if (deleteAfterSend) {
                            FileUtil.deleteFile(localPath);
                        }
                        sendFileUploadCallback(500, entity, -3);
                    }

                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // 删除临时文件
                        if (deleteAfterSend) {
                            File file = new File(localPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        // 视频要保存视频截图封面
                        if (c.contenttype == Chat.TYPE_VIDEO || c.contenttype == Chat.TYPE_VIDEO_FILE) {
                            sendVideoThumnailCover(entity, ossPath);
                        } else {
                            // 发送消息
                            entity.msgSend.fileurl = ossPath;
                            sendFileUploadCallback(502, entity, -3);
                        }
                    }
                });
    }

    private void sendVideoThumnailCover(final RedirectManager.ChatEntity entity, final String ossName) {
        final Chat c = entity.msgSend;
        final boolean isTargetCompany = entity.targetQuanziGroup.isCompany();
        // The cover frame must be read from the local video before c.fileurl is overwritten with
        // the OSS name, after which the local path is no longer known here.
        final Bitmap coverImg = VideoUtils.getVideoPic(c.fileurl);
        // 视频的oss地址
        c.fileurl = ossName;
        // 缩略图为null(视频截图失败)
        Bitmap thumImg = coverImg;
        // If frame extraction fails, the video is reported as done with no cover.
        if (coverImg != null) {
            // 缩略图
            YqSize thumSize;
            // Video files use BitmapUtil.getThumSize, while other videos use a fixed 480x360. The
            // frame is shrunk only when it is wider than the target, e.g. a 1920x1080 frame
            // becomes 480x360 without keeping its aspect ratio.
            if (c.contenttype == Chat.TYPE_VIDEO_FILE) {
                thumSize = BitmapUtil.getThumSize(coverImg.getWidth(), coverImg.getHeight());
            } else {
                thumSize = new YqSize(480, 360);
            }
            if (thumSize.width < coverImg.getWidth()) {
                thumImg = Bitmap.createScaledBitmap(coverImg, thumSize.width, thumSize.height, true);
            }
            // 在本地保存一个封面的缩略图
            final String suffix = ".jpeg";
            // The cover is always saved locally as JPEG and is deleted after its upload either
            // succeeds or fails.
            final String picurl = getSaveTmpPicFilePath(suffix);
            ImageUtil.saveImage(thumImg, picurl, suffix);

            // 封面图的oss名称
            final String picOssname = getPicFileOssPath(c.groupId, suffix);
            //文件上传
            String bucket;
            if (isTargetCompany) {
                bucket = Servers.ossBucket;
            } else {
                bucket = CommonServer.ossBucket;
            }
            OSSAndroidUpload.upload(bucket, picOssname, picurl,
                    new OSSProgressCallback<PutObjectRequest>() {
                        @Override
                        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

                        }
                    }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException
                                serviceException) {
                            FileUtil.deleteFile(picurl);
                            // A failed cover upload still reports 502, so the video message goes
                            // out without a cover.
                            sendFileUploadCallback(502, entity, -3);
                        }

                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            // If content does not parse as VideoInfo, a zero-filled one is used,
                            // so the cover URL is still attached.
                            Chat.VideoInfo videoInfo = GsonUtils.fromJson(c.content, Chat.VideoInfo.class);
                            if (videoInfo == null) {
                                videoInfo = new Chat.VideoInfo(0, 0, 0, 0);
                            }
                            // The second argument is true for non-company groups, matching the
                            // bucket choice made above.
                            videoInfo.coverThumnail = ResServer.getAbsResUrl(picOssname, !isTargetCompany ? true : false);
                            c.content = GsonUtils.toJson(videoInfo);
                            FileUtil.deleteFile(picurl);
                            sendFileUploadCallback(502, entity, -3);
                        }
                    });
        } else {
            // 发失败的信息
            sendFileUploadCallback(502, entity, -3);
        }
    }

}
