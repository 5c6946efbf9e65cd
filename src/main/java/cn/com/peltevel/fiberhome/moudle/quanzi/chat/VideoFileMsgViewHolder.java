/*
 * Binds a chat message that carries a video to a cover view: it sizes the cover from JSON video
 * info in the message content and reflects the download state stored as JSON in the message
 * remark. It fills the cover from an in-memory bitmap cache, a remote cover image, or a frame read
 * from the video on a background task. A click plays the video when a local file exists, and
 * otherwise asks the listener to download it, with a confirmation first on non-wifi networks. Each
 * call to updateDisplay rebinds all of this state for the current message.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.common.loadimage.GlideWrapper;
import cn.com.peltevel.fiberhome.common.loadimage.ImageLoader;
import cn.com.peltevel.fiberhome.common.type.YqSize;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatPlayVideoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoStateView;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.VideoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class VideoFileMsgViewHolder extends MsgViewHolderWrapper {


    ImageView imgCover;
    View layCover;
    ChatVideoStateView viewVideoState;

    /**
     * Display size of the cover, computed from the video's width and height on each bind and
     * captured by the background thumbnail task.
     */
    private YqSize thumSize;

    /**
     * Remote cover image address from the video info; reset to null on every bind so a previous
     * message's cover is never reused.
     */
    private String coverUrl;
    private TextView videoDuration;
    private TextView videoSize;

    private Chat.VideoInfo videoInfo;

    public VideoFileMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);
    }

    public VideoFileMsgViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int flag, int sizeLevel, MsgViewListener msgViewListener) {
        super(layoutInflater, parent, flag, sizeLevel, msgViewListener);
    }

    /**
     * Returning true consumes the long press, so the click listener does not also fire on release.
     */
    View.OnLongClickListener onVideOnLongClickListener = new View.OnLongClickListener() {


        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };

    View.OnClickListener onVideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A local copy counts only when localFileUrl is non-empty and the file exists;
            // otherwise the click goes to the download flow instead of playback.
            final Chat msg = getMsgObj();
            String sdPath = msg.localFileUrl;
            boolean exist = false;
            if (!TextUtils.isEmpty(sdPath)) {
                File ff = new File(sdPath);
                if (ff.exists()) {
                    exist = true;
                }
            }
            if (exist) {
                ChatPlayVideoActivity.intoPlayVideo((Activity) getContext(), msg);
            } else {
                downloadAndPlay(msg);
            }
        }
    };

    /**
     * With no network only an error dialog is shown. On a non-wifi network the download starts
     * only after the user confirms. On wifi it starts at once.
     */
    private void downloadAndPlay(final Chat msg) {
        if (!NetUtils.hasNetwork(getContext())) {
            CommonDialog.newIns(getContext()).setContentText("网络不稳定，下载失败，请稍后重试").setOneBtnText("确定").show();
        } else if (!NetUtils.isWifi(getContext())) {
            CommonDialog.newIns(getContext()).setContentText("您当前处于非wifi网络，文件较大是否继续下载？")
                    .setCancelText("取消").setComfirmText("确定")
                    .setComfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            downloadFile(msg);
                        }
                    }).show();

        } else {
            downloadFile(msg);
        }
    }

    /**
     * The download itself is left to the listener; without a listener the request is dropped.
     */
    private void downloadFile(Chat msg) {
        if (msgViewListener != null) {
            msgViewListener.onDownloadFile(msg);
        }
    }

    @Override
    protected View inflateLayout(LayoutInflater layoutInflater) {
        // Picks the left or right layout by flag; any other flag yields null.
        if (flag == FLAG_LEFT) {
            return layoutInflater.inflate(R.layout.recylcer_quanzi_chat_video_file_l, contentView, false);
        } else if (flag == FLAG_RIGHT) {
            return layoutInflater.inflate(R.layout.recylcer_quanzi_chat_video_file_r, contentView, false);
        }
        return null;
    }

    @Override
    protected void initView() {
        super.initView();
        layCover = view.findViewById(R.id.lay_cover);
        imgCover = (ImageView) view.findViewById(R.id.img_cover);
        viewVideoState = (ChatVideoStateView) view.findViewById(R.id.view_video_state);
        // The shared loading indicator is hidden because this view reports progress through
        // viewVideoState instead.
        if (null != imgLoading) {
            imgLoading.setVisibility(View.GONE);
        }
        videoSize = (TextView) view.findViewById(R.id.video_size);
        videoDuration = (TextView) view.findViewById(R.id.video_duration);

    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        layCover.setOnLongClickListener(onVideOnLongClickListener);
        layCover.setOnClickListener(onVideClickListener);
        Chat msg = getMsgObj();

        // The cover is cleared to black only when a different message is bound, so rebinding the
        // same message does not flash.
        if (!msg.equals(getOldMsgObj())) {
            imgCover.setImageResource(android.R.color.black);
        }
        coverUrl = null;
        // Malformed or empty content gives a null videoInfo, which leaves the cover size, size
        // text and duration text from the previous bind untouched.
        videoInfo = GsonUtils.fromJson(msg.content, Chat.VideoInfo.class);
        if (null != videoInfo) {
            thumSize = BitmapUtil.getThumSize(videoInfo.w, videoInfo.h);
            ViewGroup.LayoutParams lp = imgCover.getLayoutParams();
            lp.width = thumSize.width;
            lp.height = thumSize.height;
            imgCover.setLayoutParams(lp);
            videoSize.setText(VideoUtils.getVideoSize(videoInfo.size));
            videoDuration.setText(VideoUtils.getVideoDuration(videoInfo.duration));
            coverUrl = videoInfo.coverThumnail;
        }

        if (!TextUtils.isEmpty(msg.remark)) {
            LogUtil.d("视频下载");
            Chat.FileInfo finfo = GsonUtils.fromJson(msg.remark, Chat.FileInfo.class);
            if (null != finfo) {
                if (1 == finfo.state) { // 下载中
                    LogUtil.d("下载中..设置进度");
                    // Progress is a whole percent, for example current 30 and total 120 give 30 *
                    // 100 / 120 = 25. A zero total makes the float division infinite or NaN, which
                    // the int cast turns into Integer.MAX_VALUE or 0.
                    viewVideoState.setCurrPercent((int) (finfo.current * 100f / finfo.total));
                } else if (2 == finfo.state) { // 下载完成
                    LogUtil.d("下载完成。 showSuccessByAnim");
                    viewVideoState.showSuccess();
                    // After one completed-download bind the state is rewritten to 4 and saved, so
                    // later binds only show success without writing to the database again.
                    finfo.state = 4;
                    msg.remark = GsonUtils.toJson(finfo);
                    QuanZiChatMessage sceMsg = Chat.convertToQuanZiChatMessage(msg, msg.groupId);
                    sceMsg.update(sceMsg.getId());// 自动更新到数据库
                } else if (3 == finfo.state) { // 下载出错
                    viewVideoState.showError();
                } else if (4 == finfo.state) { // 下载结束
                    viewVideoState.showSuccess();
                }
            } else {
                // A remark that does not parse is shown as an error.
                viewVideoState.showError();
            }
        } else {
            LogUtil.d("conent 为空  ");
            viewVideoState.showSuccess();
        }

        String coverTempUrl = null;

        // Send states 2 and 4 or above resolve fileurl against the server, with the company-group
        // flag passed inverted. All other states use fileurl as a local path.
        if (msg.sendState == 2 || msg.sendState >= 4) {
            // 服务器地址
            coverTempUrl = ResServer.getAbsResUrl(msg.fileurl, !isCompanyGroup);
        } else {
            // 本地地址
            coverTempUrl = msg.fileurl;
        }
        // A cache hit here only works when coverTempUrl equals the path the background task cached
        // under, which is the case when no downloaded copy exists.
        Bitmap bitmap = ImageLoader.getInstance().getBitmapFromLruCache(coverTempUrl);
        if (null != bitmap) {
            imgCover.setImageBitmap(bitmap);
        } else {
            if (!TextUtils.isEmpty(msg.fileurl)) {
                String localPath = null;
                // Takes the text after the last slash, for example "a/b/v.mp4" gives "v.mp4". A
                // URL with no slash gives lastIndexOf -1, so the whole string is kept.
                String videoName = msg.fileurl.substring(msg.fileurl.lastIndexOf("/") + 1);
                boolean hasLocalFile = ChatVideoRecordActivity.isDownloadedVideo(videoName);
                if (hasLocalFile) {
                    try {
                        File file = new File(ChatVideoRecordActivity.getChatVideoSavePath(), videoName);
                        localPath = file.getAbsolutePath();
                    } catch (Exception e) {
                        localPath = coverTempUrl;
                    }
                } else {
                    localPath = coverTempUrl;
                }
                // A remote cover image is preferred only while no local file is recorded.
                // Otherwise a frame is read from the video.
                if (TextUtils.isEmpty(msg.localFileUrl) && !TextUtils.isEmpty(coverUrl)) {

                    GlideWrapper.with(getContext())
                            .load(coverUrl)
                            .crossFade()
                            .centerCrop()
                            .into(imgCover);
                } else {
                    showThumnail(imgCover, msg, localPath);
                }
            }
        }
    }

    private void showThumnail(final ImageView imageView, final Chat msg, final String path) {

        // The size is copied now because thumSize may change if the holder is rebound before the
        // task runs.
        final YqSize size = thumSize;
        BGTaskExecutors.executors().post(new AsyncRunnable<Bitmap>() {
            @Override
            public Bitmap run() {
                Bitmap bitmap = ImageLoader.getInstance().getBitmapFromLruCache(path);
                if (null == bitmap) {
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    try {
                        // The "http" prefix also matches "https". Network sources use the
                        // header-map overload with no headers.
                        if (path.toLowerCase(Locale.getDefault()).startsWith("http")) {
                            media.setDataSource(path, new HashMap<String, String>());

                        } else {
                            media.setDataSource(path);
                        }
                        // Reads a frame near 500 microseconds into the video. Any failure leaves
                        // bitmap null.
                        bitmap = media.getFrameAtTime(500);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // Release runs even after a failed extraction. A failure in
                            // release is ignored so it cannot discard a frame already obtained.
                            media.release();
                        } catch (Exception e) {
                        }
                    }
                }
                // A zero or negative target size makes createScaledBitmap throw
                // IllegalArgumentException. The unscaled frame is then kept.
                if (null != bitmap && null != size) {
                    try {
                        bitmap = Bitmap.createScaledBitmap(bitmap, size.width, size.height, true);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                if (null != bitmap) {
                    // The bitmap is cached under the source path, so later binds that use the same
                    // path skip extraction.
                    ImageLoader.getInstance().addBitmapToLruCache(path, bitmap);
                }
                return bitmap;
            }

            @Override
            public void postForeground(Bitmap result) {
                // The result is applied only if the holder still shows the same message, so a
                // recycled holder does not get another message's frame. A null result paints the
                // cover black.
                if (null != msg && msg.equals(getMsgObj())) {
                    if (null != result) {
                        imageView.setImageBitmap(result);
                    } else {
                        imageView.setImageResource(android.R.color.black);
                    }
                }
            }
        });

    }

}
