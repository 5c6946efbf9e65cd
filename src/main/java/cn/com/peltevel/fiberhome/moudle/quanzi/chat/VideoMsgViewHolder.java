/*
 * Displays a chat message that carries a video, and lets the user download it and play it. A JSON
 * Chat.FileInfo kept in the message's remark drives the state overlay. The cover comes from the
 * bitmap LRU cache, from a remote cover image through Glide, or from a frame pulled from the video
 * in a task posted to BGTaskExecutors. A tap resends, plays or downloads the video. Download
 * callbacks write the state into remark and sendState and persist it through
 * QuanZiChatMessage.update. They call updateDisplay only while this holder still shows the same
 * message.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.common.loadimage.GlideWrapper;
import cn.com.peltevel.fiberhome.common.loadimage.ImageLoader;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatPlayVideoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoStateView;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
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

/**
 * 视频
 */
public class VideoMsgViewHolder extends MsgViewHolderWrapper {

    private View layCover;
    private ImageView imgCover;
    private ChatVideoStateView viewVideoState;

    public VideoMsgViewHolder(int flag, View view, int chatItemSizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, chatItemSizeLevel, msgViewListener);
    }

    public VideoMsgViewHolder(LayoutInflater inflater, ViewGroup container, int flag, int chatItemSizeLevel, MsgViewListener msgViewListener) {
        super(inflater, container, flag, chatItemSizeLevel, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Any flag other than FLAG_LEFT or FLAG_RIGHT yields a null layout.
        return flag == FLAG_LEFT ? inflater.inflate(R.layout.recylcer_quanzi_chat_video_l, contentView, false) : flag == FLAG_RIGHT ? inflater.inflate(R.layout.recylcer_quanzi_chat_video_r, contentView, false) : null;
    }

    @Override
    protected void initView() {
        super.initView();
        layCover = view.findViewById(R.id.lay_cover);
        imgCover = (ImageView) view.findViewById(R.id.img_cover);
        viewVideoState = (ChatVideoStateView) view.findViewById(R.id.view_video_state);
        // The generic loading image is hidden because viewVideoState shows the progress and result
        // of the video download.
        if (imgLoading != null) {
            imgLoading.setVisibility(View.GONE);
        }
    }

    //预留的视频最大宽度
    static int width = BaseUtils.dip(200);
    /**
     * Size in dp for the ThumbnailUtils.extractThumbnail step in showThumnail, which runs only
     * when kind equals MICRO_KIND.
     */
    static int height = BaseUtils.dip(150);

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        // The listeners are set again on every bind, so they always act on the message returned by
        // getMsgObj at the time of the click.
        layCover.setOnLongClickListener(onVideOnLongClickListener);
        layCover.setOnClickListener(onVideClickListener);
        Chat msg = getMsgObj();
        // The cover is cleared to black only when the bound message changed, so a progress rebind
        // of the same message keeps its image.
        if (!msg.equals(getOldMsgObj())) {
            imgCover.setImageResource(android.R.color.black);
        }
        //判断是不是正在下载
        if (!TextUtils.isEmpty(msg.remark)) {
            LogUtil.d("视频下载");
            // A remark that does not parse into a FileInfo is shown as an error.
            Chat.FileInfo fileInfo = GsonUtils.fromJson(msg.remark, Chat.FileInfo.class);
            if (fileInfo != null) {
                // The percentage is current * 100 / total in float, e.g. current 45 and total 100
                // gives 45. A total of 0 gives NaN or infinity, which the int cast turns into 0 or
                // Integer.MAX_VALUE.
                if (1 == fileInfo.state) {  //下载中..
                    LogUtil.d("下载中..设置进度");
                    //进度
                    viewVideoState.setCurrPercent((int) ((fileInfo.current * 100.0f) / fileInfo.total));
                } else if (2 == fileInfo.state) { //下载完成。
                    LogUtil.d("下载完成。 showSuccessByAnim");
                    viewVideoState.showSuccess();
                    // State 2 plays the success display once and is then rewritten to 4 and saved,
                    // so later binds only show the finished state.
                    fileInfo.state = 4;
                    msg.remark = GsonUtils.toJson(fileInfo);
                    QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(msg, msg.groupId);
                    m.update(m.getId());
                } else if (3 == fileInfo.state) {  //下载错误
                    viewVideoState.showError();
                } else if (4 == fileInfo.state) {//表示下载ok
                    viewVideoState.showSuccess();
                }
            } else {
                viewVideoState.showError();
            }

        } else {
            // A message with no remark is treated as already downloaded.
            LogUtil.d("conent 为空  ");
            //表示下载ok
            viewVideoState.showSuccess();
        }

        //封面图，判断本地视频是否已经下载了
        String fileUrl;
        // sendState 2 or at least 4 uses the absolute server URL from ResServer; other states use
        // fileurl unchanged. The result is the key for the cache lookup below.
        if (msg.sendState == 2 || msg.sendState >= 4) {
            fileUrl = ResServer.getAbsResUrl(msg.fileurl, !isCompanyGroup);
        } else {
            fileUrl = msg.fileurl;
        }

        Bitmap bitmap = ImageLoader.getInstance().getBitmapFromLruCache(fileUrl);
        if (bitmap != null) {
            imgCover.setImageBitmap(bitmap);
        } else if (!TextUtils.isEmpty(msg.fileurl)) {
            // The video name is the text after the last '/', e.g. "a/b/c.mp4" gives "c.mp4". A URL
            // with no slash gives the whole string, because lastIndexOf returns -1.
            String videoName = msg.fileurl.substring(msg.fileurl.lastIndexOf("/") + 1);
            boolean isdownload = ChatVideoRecordActivity.isDownloadedVideo(videoName);
            if (isdownload) {
                // If building the local path throws, fileUrl keeps the value chosen above.
                try {
                    File mFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), videoName);
                    fileUrl = mFile.getAbsolutePath();
                } catch (Exception e) {
                    // 保持使用远程地址
                }
            }
            //优先使用封面图
            String coverThumnail = null;
            Chat.VideoInfo videoInfo = GsonUtils.fromJson(msg.content, Chat.VideoInfo.class);
            if (videoInfo != null) {
                coverThumnail = videoInfo.coverThumnail;
            }
            // The remote cover image is used only when the message has no local file path.
            // Otherwise a frame is taken from fileUrl, which may now point to the downloaded copy.
            if (TextUtils.isEmpty(msg.localFileUrl) && !TextUtils.isEmpty(coverThumnail)) {
                GlideWrapper.with(getContext())
                        .load(coverThumnail)
                        .crossFade()
                        .centerCrop()
                        .into(imgCover);
            } else {
                showThumnail(imgCover, msg, fileUrl);
            }
        }
    }

    /**
     * 异步加载视频缩略图
     *
     * @param imageView
     * @param msg
     * @param path
     */
    private void showThumnail(final ImageView imageView, final Chat msg, final String path) {
        // The bitmap returned by run is handed to postForeground.
        BGTaskExecutors.executors().post(new AsyncRunnable<Bitmap>() {
            @Override
            public void postForeground(Bitmap result) {
                // The holder may have been rebound to another message while the frame was loading,
                // so a stale result is dropped.
                if (msg == null || !msg.equals(getMsgObj())) {
                    return;
                }
                if (result != null) {
                    imageView.setImageBitmap(result);
                } else {
                    imageView.setImageResource(android.R.color.black);
                }
            }

            @Override
            public Bitmap run() {
                // The cache is checked again because another task may have filled it for the same
                // path.
                Bitmap bitmap = ImageLoader.getInstance().getBitmapFromLruCache(path);
                if (bitmap == null)  {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    int kind = MediaStore.Images.Thumbnails.MINI_KIND;
                    try {
                        // Paths starting with http use the overload that takes a header map, here
                        // empty. Any other path is opened as a local file.
                        if (path.toLowerCase(Locale.getDefault()).startsWith("http")) {
                            retriever.setDataSource(path, new HashMap<String, String>());
                        } else
                            retriever.setDataSource(path);
                        // getFrameAtTime takes microseconds, so this asks for a frame close to the
                        // start of the video.
                        bitmap = retriever.getFrameAtTime(500);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // The retriever is released whether or not the frame was read. A
                            // failure while releasing is ignored.
                            retriever.release();
                        } catch (Exception ex) {
                            // Ignore failures while cleaning up.
                        }
                    }
                    if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null)
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                                width,
                                height,
                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    //截图
                    if (bitmap != null && !path.toLowerCase(Locale.getDefault()).startsWith("http")) {
                        // Local frames are cropped only when FfmpegUtils.isFfmpegLoaded is set.
                        // The crop is 4:3, with h = w * 3 / 4 and top y = (w * 4 / 3 - h) / 2. For
                        // w = 480 this gives h = 360 and y = (640 - 360) / 2 = 140. The crop needs
                        // the bitmap to be at least 500 high, and is skipped otherwise.
                        if(FfmpegUtils.isFfmpegLoaded) {
                            int w = bitmap.getWidth();
                            int h = w * 3 / 4;
                            int y = (w * 4 / 3 - h) / 2;
                            if (y + h <= bitmap.getHeight())
                                bitmap = Bitmap.createBitmap(bitmap, 0, y, w, h);
                        }
                    }
                    //添加到LruCache中
                    if (bitmap != null) {
                        // The frame is cached under the same path it was read from.
                        ImageLoader.getInstance().addBitmapToLruCache(path, bitmap);
                    }
                }
                return bitmap;
            }
        });

    }

    View.OnLongClickListener onVideOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            // Returning true consumes the long press, so the click listener is not also fired.
            return true;
        }
    };

    View.OnClickListener onVideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Chat msg = getMsgObj();
            final String videoPath = msg.localFileUrl;
            // sendState 3 leads to a resend instead of playback or download.
            if (msg.sendState == 3) {
                if (msgViewListener != null) {
                    msgViewListener.onMsgResend(msg);
                }
            } else if (!TextUtils.isEmpty(videoPath)) {
                File mVideoFile = new File(videoPath);
                // A stored path whose file no longer exists starts the download again.
                if (mVideoFile.exists()) {
                    ChatPlayVideoActivity.intoPlayVideo((Activity) getContext(), msg);
                } else {
                    requestDownFile(msg.groupId, msg, false);
                }
            } else {
                requestDownFile(msg.groupId, msg, false);
            }

        }
    };

    //--下载文件
    private void requestDownFile(long groupId, Chat chat, boolean isOpen) {
        String mVideoName = chat.fileurl.substring(chat.fileurl
                .lastIndexOf("/") + 1);
        // saveFile has the same folder and name as the FileCallBack target. The finished file is
        // renamed to it, and on error it is deleted.
        final File saveFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);
        String url = ResServer.getAbsResUrl(chat.fileurl, !isCompanyGroup);
        MyHttpUtils.downloadFile(url, new FileCallBack(ChatVideoRecordActivity.getChatVideoSavePath().getAbsolutePath(),
                mVideoName) {

            // Progress from the last update that was written. It starts at 0 for each download.
            private float lastProgress = 0;

            @Override
            public void onBefore(Request request, int id) {
                // Marks the message as downloading before any bytes arrive. Setting sendState 4
                // makes updateDisplay resolve the absolute URL.
                super.onBefore(request, id);
                //刷新ui
                chat.remark = GsonUtils.toJson(new Chat.FileInfo(100, 2, 1));
                chat.sendState = 4;
                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
                m.update(m.getId());
                // The redraw happens only when this holder still shows the message being
                // downloaded.
                if (chat.equals(getMsgObj())) {
                    updateDisplay();
                }
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // Progress is raised to at least 0.03, and an update is written only when it has
                // grown by 0.03 or more. For example, after 0.10, a value of 0.12 is skipped and
                // 0.13 is written. This limits database writes and rebinds.
                if (progress < 0.03f) {
                    progress = 0.03F;
                }
                if (progress - lastProgress < 0.03F) {
                    return;
                }
                lastProgress = progress;
                //视频下载中
                chat.remark = GsonUtils.toJson(new Chat.FileInfo(100, (int) (100 * progress), 1));
                chat.sendState = 4;
                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
                m.update(m.getId());
                if (chat.equals(getMsgObj())) {
                    updateDisplay();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failure stores sendState 5 and an error FileInfo. It refreshes the group's
                // last message info and deletes any partial file.
                chat.sendState = 5;
                //错误啦
                chat.remark = GsonUtils.toJson(new Chat.FileInfo(0, 0, 3));
                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, chat.groupId);
                m.update(m.getId());
                QuanZiGroup q = QuanZiController.getQuanZiGoup(chat.groupId);
                if (q != null) {
                    q.saveOrUpdateLastChatMessageInfo(chat);
                }
                saveFile.delete();
                if (chat.equals(getMsgObj())) {
                    updateDisplay();
                }
            }

            @Override
            public void onResponse(File response, int id) {
                // Success stores sendState 6 with a FileInfo that updateDisplay will show once and
                // then save as state 4.
                chat.sendState = 6;
                chat.remark = GsonUtils.toJson(new Chat.FileInfo(0, 0, 2));
                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
                //下载完成
                if (response.exists()) {
                    // The file is moved into saveFile only if the callback's file exists.
                    // localFileUrl is set to saveFile either way.
                    response.renameTo(saveFile);
                }
                chat.localFileUrl = saveFile.getAbsolutePath();
                m.setLocalFileUrl(saveFile.getAbsolutePath());
                m.update(m.getId());
                QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
                if (q != null) {
                    q.saveOrUpdateLastChatMessageInfo(chat);
                }
                // The event lets other screens refresh their view of this message.
                EventBus.getDefault().post(new Event.RefreshChatState(chat));
                if (chat.equals(getMsgObj())) {
                    // Playback starts on its own only if this holder still shows the message.
                    updateDisplay();
                    //直接播放
                    ChatPlayVideoActivity.intoPlayVideo((Activity) getContext(), chat);

                }
            }
        });
    }

}
