/*
 * Downloads the video attached to a chat reply into the chat video directory and reflects every
 * stage in the UI and the database. requestDownFile starts the download. Each of its callbacks
 * writes a JSON progress record into chat.remark, sets chat.sendState, persists the message, and
 * then calls updateView. updateView reads the remark back to drive the state view, then chooses a
 * cover: the LRU cache, the reply's cover thumbnail loaded through Glide, or a frame that
 * showThumnail extracts in the background. A finished download is recorded with state 2, and
 * updateView rewrites it to 4 and persists it, so the success handling is written only once.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.reply;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.common.loadimage.GlideWrapper;
import cn.com.peltevel.fiberhome.common.loadimage.ImageLoader;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.Content;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatPlayVideoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoStateView;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.FfmpegUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;

import com.zhy.http.okhttp.callback.FileCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;

public class VideoDownLoadUtils {
    /**
     * Thumbnail size in pixels, converted from 200 by 150 dp; only the MICRO_KIND branch of
     * showThumnail reads these.
     */
    static int width = BaseUtils.dip(200);
    static int height = BaseUtils.dip(150);

    /**
     * 下载
     */
    public static void requestDownFile(final Context context, final long groupId, final Chat chat, Content.Reply reply, final ImageView imgCover,
                                       final ChatVideoStateView videoStateView, final boolean isCompanyGroup) {
        final Content.ReplyMedia replyVideoInfo = reply.media;
        // The local file name is the last path segment of the media URL, so "a/b/v.mp4" gives
        // "v.mp4"; with no slash, lastIndexOf returns -1 and the whole string is kept.
        final String mVideoName = replyVideoInfo.url.substring(replyVideoInfo.url.lastIndexOf("/") + 1);
        final File saveFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);
        // The stored URL is relative, so it is resolved to an absolute one, passing the negation
        // of isCompanyGroup.
        String url = ResServer.getAbsResUrl(replyVideoInfo.url, !isCompanyGroup);
        // The callback writes into the same directory and under the same name as saveFile, so
        // saveFile names the downloaded file's location.
        MyHttpUtils.downloadFile(url, new FileCallBack(ChatVideoRecordActivity.getChatVideoSavePath().getAbsolutePath(), mVideoName) {
            // Last progress fraction written out, used to throttle database writes and view
            // refreshes.
            private float lastProgress = 0;

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Before the request starts, an in-progress record with sendState 4 is persisted
                // and shown, so the row switches to download mode at once.
                chat.remark = GsonUtils.toJson(new Chat.FileInfo(100, 2, 1));
                chat.sendState = 4;
                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
                m.update(m.getId());
                updateView(context, chat, replyVideoInfo, imgCover, videoStateView, isCompanyGroup);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // Progress is clamped to at least 0.03, and updates that are less than 0.03 above
                // the last written value are skipped. For example, after writing 0.03, a value of
                // 0.05 is dropped and 0.06 is written. This keeps database writes to roughly 33
                // per download.
                if (progress < 0.03f) {
                    progress = 0.03f;
                }
                if (progress - lastProgress < 0.03f) {
                    return;
                }
                lastProgress = progress;
                // The fraction is turned into a whole percent by truncation, so 0.456 becomes 45.
                chat.remark = GsonUtils.toJson(new Chat.FileInfo(100, (int) (progress * 100), 1));
                chat.sendState = 4;
                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
                m.update(m.getId());
                updateView(context, chat, replyVideoInfo, imgCover, videoStateView, isCompanyGroup);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the message gets sendState 5 and an error record. Both the message
                // and the group lookup use chat.groupId rather than the groupId parameter.
                chat.sendState = 5;
                chat.remark = GsonUtils.toJson(new Chat.FileInfo(0, 0, 3));
                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, chat.groupId);
                m.update(m.getId());
                QuanZiGroup q = QuanZiController.getQuanZiGoup(chat.groupId);
                // The group's last-message summary is refreshed only when the group exists
                // locally.
                if (q != null) q.saveOrUpdateLastChatMessageInfo(chat);
                // Removes whatever partial file was written at the target path, so
                // isDownloadedVideo will not later treat it as complete.
                saveFile.delete();
                updateView(context, chat, replyVideoInfo, imgCover, videoStateView, isCompanyGroup);
            }

            @Override
            public void onResponse(File response, int id) {
                chat.sendState = 6;
                chat.remark = GsonUtils.toJson(new Chat.FileInfo(0, 0, 2));
                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
                // The result of renameTo is not checked, so localPath is set to saveFile whether
                // or not the move happened.
                if (response.exists()) {
                    response.renameTo(saveFile);
                }
                replyVideoInfo.localPath = saveFile.getAbsolutePath();
                chat.localFileUrl = replyVideoInfo.localPath;
                m.setLocalFileUrl(saveFile.getAbsolutePath());
                m.update(m.getId());
                QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
                if (q != null) q.saveOrUpdateLastChatMessageInfo(chat);
                // Other screens learn of the finished download through the event. The player then
                // opens at once, which requires context to be an Activity, or the cast throws
                // ClassCastException.
                EventBus.getDefault().post(new Event.RefreshChatState(chat));
                ChatPlayVideoActivity.intoPlayVideo((Activity) context, chat);
                updateView(context, chat, replyVideoInfo, imgCover, videoStateView, isCompanyGroup);
            }

        });
    }

    public static void updateView(Context context, Chat chat, Content.ReplyMedia replyVideoInfo, ImageView imgCover, ChatVideoStateView videoStateView,
                                  boolean isCompanyGroup) {
        // An empty remark is treated as a finished item and shown as success.
        if (!TextUtils.isEmpty(chat.remark)) {
            LogUtil.d("视频下载");
            Chat.FileInfo fileInfo = GsonUtils.fromJson(chat.remark, Chat.FileInfo.class);
            if (fileInfo != null) {
                if (1 == fileInfo.state) {
                    LogUtil.d("下载中..设置进度");
                    // The percent is current*100/total; current 45 and total 100 gives 45.
                    videoStateView.setCurrPercent((int) (fileInfo.current * 100f / (float) fileInfo.total));
                    // A message with sendState 2 that has reached its total is finalised to state
                    // 4 and persisted, so later binds take the plain success branch.
                    if (chat.sendState == 2 && fileInfo.current == fileInfo.total) {
                        videoStateView.showSuccess();
                        fileInfo.state = 4;
                        chat.remark = GsonUtils.toJson(fileInfo);
                        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, chat.groupId);
                        m.update(m.getId());
                    }
                } else if (2 == fileInfo.state) {
                    LogUtil.d("下载完成。 showSuccessByAnim");
                    videoStateView.showSuccess();
                    fileInfo.state = 4;
                    chat.remark = GsonUtils.toJson(fileInfo);
                    QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, chat.groupId);
                    m.update(m.getId());
                } else if (3 == fileInfo.state) {
                    videoStateView.showError();
                } else if (4 == fileInfo.state) {
                    videoStateView.showSuccess();
                }
            } else {
                // A remark that does not parse into FileInfo is shown as an error.
                videoStateView.showError();
            }
        } else {
            LogUtil.d("conent 为空  ");
            videoStateView.showSuccess();
        }

        String remoteUrl;
        // For sendState 2 and for 4 and above, the cache key is the absolute URL, which is the
        // form requestDownFile downloads from; for other states the raw url is used.
        if (chat.sendState == 2 || chat.sendState >= 4) {
            remoteUrl = ResServer.getAbsResUrl(replyVideoInfo.url, !isCompanyGroup);
        } else {
            remoteUrl = replyVideoInfo.url;
        }

        Bitmap cacheCover = ImageLoader.getInstance().getBitmapFromLruCache(remoteUrl);
        if (cacheCover != null) {
            imgCover.setImageBitmap(cacheCover);
        } else {
            // The file name comes from the url, falling back to localPath. If both are empty, the
            // method returns and imgCover keeps its previous image.
            final String mVideoNameL;
            if (!TextUtils.isEmpty(replyVideoInfo.url)) {
                mVideoNameL = replyVideoInfo.url.substring(replyVideoInfo.url.lastIndexOf("/") + 1);
            } else if (!TextUtils.isEmpty(replyVideoInfo.localPath)) {
                mVideoNameL = replyVideoInfo.localPath.substring(replyVideoInfo.localPath.lastIndexOf("/") + 1);
            } else {
                return;
            }
            boolean isDownloaded = ChatVideoRecordActivity.isDownloadedVideo(mVideoNameL);
            String mFileUrlL = remoteUrl;
            // Once the video exists locally, the frame is taken from the local file instead of the
            // network.
            if (isDownloaded) {
                try {
                    File mFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoNameL);
                    mFileUrlL = mFile.getAbsolutePath();
                } catch (Exception e) {
                    // keep the remote url
                }
            }

            //展示图片缩略图
            final String coverUrl = replyVideoInfo.coverThumbnail;
            // The cover thumbnail URL is used only while there is no local path. After a download,
            // a frame of the local video is shown instead.
            if (TextUtils.isEmpty(replyVideoInfo.localPath) && !TextUtils.isEmpty(coverUrl)) {
                GlideWrapper.with(context).load(coverUrl).crossFade().centerCrop().into(imgCover);
            } else {
                //展示视频缩略图
                showThumnail(imgCover, mFileUrlL);
            }
        }
    }

    /**
     * 展示视频缩略图
     */
    public static void showThumnail(final ImageView imageView, final String path) {
        // run computes the bitmap, and postForeground receives its result and sets it on the view.
        BGTaskExecutors.executors().post(new AsyncRunnable<Bitmap>() {
            @Override
            public Bitmap run() {
                Bitmap bitmap = ImageLoader.getInstance().getBitmapFromLruCache(path);
                if (bitmap == null) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    int kind = MediaStore.Video.Thumbnails.MINI_KIND;
                    try {
                        // URLs starting with "http" (checked case-insensitively) use the
                        // setDataSource overload that takes headers, here an empty map; anything
                        // else is opened as a file path.
                        String lowerPath = path.toLowerCase(Locale.getDefault());
                        if (lowerPath.startsWith("http")) {
                            retriever.setDataSource(path, new HashMap<String, String>());
                        } else {
                            retriever.setDataSource(path);
                        }
                        // Android takes the time in microseconds, so this asks for a frame near
                        // 0.5 ms into the video.
                        bitmap = retriever.getFrameAtTime(500);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // The retriever is released on every path, and errors from release are
                        // ignored.
                        try {
                            retriever.release();
                        } catch (Exception ex) {
                        }
                    }

                    if (kind == MediaStore.Video.Thumbnails.MICRO_KIND && bitmap != null) {
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }

                    // 4:3裁剪
                    if (bitmap != null && !(path.toLowerCase(Locale.getDefault()).startsWith("http")) && FfmpegUtils.isFfmpegLoaded) {
                        int width = bitmap.getWidth();
                        int height = width * 3 / 4;
                        int Y = (width * 4 / 3 - height) / 2;
                        if (Y + height <= bitmap.getHeight()) {
                            bitmap = Bitmap.createBitmap(bitmap, 0, Y, width, height);
                        }
                    }

                    if (bitmap != null) {
                        // The bitmap is cached under the same path that the check at the top looks
                        // up, so later calls skip extraction.
                        ImageLoader.getInstance().addBitmapToLruCache(path, bitmap);
                    }
                }
                return bitmap;
            }

            @Override
            public void postForeground(Bitmap result) {
                if (result != null) {
                    imageView.setImageBitmap(result);
                } else {
                    // When no frame could be obtained, the view is filled with black instead of
                    // keeping a stale image.
                    imageView.setImageResource(android.R.color.black);
                }
            }
        });
    }
}
