/*
 * Binds a video chat message to a row. It inflates a left or right layout by flag, shows upload
 * progress or a play state, and fills a cover image. The cover comes from the image LRU cache,
 * from a server thumbnail loaded with Glide, or from a frame taken on a background thread from the
 * local file or remote URL, which is then cached under the same key. Clicking a sent message plays
 * the video when a local or downloaded copy exists. Otherwise it first downloads the video into
 * ChatPlayVideoActivity.VIDEO_PATH, showing progress. The click listeners read the currently bound
 * message when the event fires.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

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
import cn.com.peltevel.fiberhome.common.loadimage.ImageLoader;
import cn.com.peltevel.fiberhome.common.videoplayer.FileUtils;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.chat.ChatPlayVideoActivity;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoStateView;
import cn.com.peltevel.fiberhome.util.FfmpegUtils;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.chat.EMMessage;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;

/**
 * 视频消息ViewHolder
 */
public class VideoMsgViewHolder extends MsgViewHolderWrapper {

    /**
     * Shows either a percentage, while the video uploads or downloads, or the finished state with
     * a play button.
     */
    private ChatVideoStateView viewVideoState;
    /**
     * Takes both the click that plays the video and the long press that reports the message.
     */
    private View                layCover;
    private ImageView imgCover;

    public VideoMsgViewHolder(int flag, View itemView, int width, MsgViewListener listener) {
        super(flag, itemView, width, listener);
    }

    public VideoMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int width, MsgViewListener listener) {
        super(inflater, parent, flag, width, listener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // The layout is chosen by side; any flag other than FLAG_LEFT or FLAG_RIGHT makes this
        // return null.
        if (flag == FLAG_LEFT) {
            return inflater.inflate(R.layout.recylcer_quanzi_chat_video_l, contentView, false);
        } else if (flag == FLAG_RIGHT) {
            return inflater.inflate(R.layout.recylcer_quanzi_chat_video_r, contentView, false);
        }
        return null;
    }

    @Override
    protected void initView() {
        super.initView();
        layCover = view.findViewById(R.id.lay_cover);
        imgCover = (ImageView) view.findViewById(R.id.img_cover);
        viewVideoState = (ChatVideoStateView) view.findViewById(R.id.view_video_state);
        // 关闭视频类型进度条
        if (imgLoading != null) {
            imgLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        // 长按消息回调
        layCover.setOnLongClickListener(onVideOnLongClickListener);
        // 点击播放视频
        layCover.setOnClickListener(onVideClickListener);

        EMMessage mVideoMsg = getMsgObj();
        // The cover is reset to black only when a different message is bound. Rebinding the same
        // message keeps its cover, and the drawable set here later serves as the Glide
        // placeholder.
        if (!mVideoMsg.equals(getOldMsgObj())) {
            imgCover.setImageResource(android.R.color.black);
        }
        EaseMsgHelper.VideosInfo videosInfo = EaseMsgHelper.getCustomContent(mVideoMsg, EaseMsgHelper.VideosInfo.class);

        // Received messages and sent ones with SUCCESS status go straight to the play state; only
        // outgoing unfinished messages show progress.
        if (mVideoMsg.direct() == EMMessage.Direct.RECEIVE || mVideoMsg.status().equals(EMMessage.Status.SUCCESS)) {
            viewVideoState.setHasPlayBtn(true);
            viewVideoState.showSuccess();
        } else {
            // 上传时显示上传进度
            if (mVideoMsg.progress() < 100) {
                viewVideoState.setCurrPercent(mVideoMsg.progress());
            } else {
                viewVideoState.setHasPlayBtn(true);
                viewVideoState.showSuccess();
            }
        }

        String localPath = videosInfo.localPath;
        String remoteUrl = videosInfo.remoteUrl;
        String remoteThumUrl = videosInfo.remoteThumUrl;

        String picUrl;
        // A local file is preferred, and the chosen path is both the cache key and the source for
        // frame extraction.
        if (FileUtil.isFileExist(localPath)) {
            picUrl = localPath;
        } else {
            picUrl = ResServer.getAbsResUrl(remoteUrl, false);
        }

        // 展示封面
        Bitmap cacheCover = ImageLoader.getInstance().getBitmapFromLruCache(picUrl);
        if (cacheCover != null) {
            imgCover.setImageBitmap(cacheCover);
        } else if (TextUtils.isEmpty(remoteThumUrl)) {
            showThumnail(imgCover, mVideoMsg, picUrl);
        } else {
            // Loads a server-resized thumbnail at PicMsgViewHolder.dip160 by dip120, keeping the
            // current cover as placeholder until it arrives.
            Glide.with(getContext())
                    .load(OSSAndroidUpload.getThumbnailResourceUrl(remoteThumUrl, PicMsgViewHolder.dip160, PicMsgViewHolder.dip120))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(imgCover.getDrawable())
                    .into(imgCover);
        }
    }

    // 截图
    private void showThumnail(final ImageView imageView, final EMMessage msg, final String path) {
        // run() executes off the UI thread, and its result is handed to postForeground.
        BGTaskExecutors.executors().post(new AsyncRunnable<Bitmap>() {
            @Override
            public void postForeground(Bitmap result) {
                // The holder may have been rebound while extraction ran, so the result is applied
                // only if it still shows the same message. A stale result is still cached by
                // run().
                if (msg != null
                        && msg.equals(getMsgObj())) {
                    if (result != null) {
                        imageView.setImageBitmap(result);
                    } else {
                        imageView.setImageResource(android.R.color.black);
                    }
                }
            }

            @Override
            public Bitmap run() {
                // The cache is checked again because another bind of the same path may have filled
                // it meanwhile.
                Bitmap mBitmap = ImageLoader.getInstance().getBitmapFromLruCache(path);
                if (mBitmap == null) {
                    int kind = MediaStore.Video.Thumbnails.MINI_KIND;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // Remote sources use the overload that takes a header map; local paths are
                        // passed directly.
                        if (path.toLowerCase(Locale.getDefault()).startsWith("http"))
                            retriever.setDataSource(path, new HashMap());
                        else
                            retriever.setDataSource(path);
                        // The time is in microseconds, so this takes a frame half a millisecond
                        // into the video.
                        mBitmap = retriever.getFrameAtTime(500L);
                    } catch (Exception ex) {
                        // A failure leaves mBitmap null, and postForeground then shows a black
                        // cover.
                        ex.printStackTrace();
                    } finally {
                        try {
                            // Release sits in finally so the retriever is freed even when
                            // setDataSource throws.
                            retriever.release();
                        } catch (Exception ex) {
                            // Ignore failures while cleaning up.
                        }
                    }
                    if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && mBitmap != null)
                        mBitmap = ThumbnailUtils.extractThumbnail(mBitmap, PicMsgViewHolder.dip160, PicMsgViewHolder.dip120, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                    // Cropping is done only for local files and only when
                    // FfmpegUtils.isFfmpegLoaded is set.
                    if (mBitmap != null && !path.toLowerCase(Locale.getDefault()).startsWith("http")
                            && FfmpegUtils.isFfmpegLoaded) {// 移除缩略图的黑边
                        int sw = mBitmap.getWidth();
                        // Example: width 480 gives sh 360 and sy (640 - 360) / 2 = 140. The crop
                        // then keeps rows 140 to 499, and only if the bitmap is at least 500
                        // pixels tall.
                        int sh = sw * 3 / 4;
                        int sy = (sw * 4 / 3 - sh) / 2;
                        // This guard keeps the crop rectangle inside the bitmap, which
                        // Bitmap.createBitmap requires.
                        if (sh < mBitmap.getHeight() && sy + sh <= mBitmap.getHeight()) {
                            mBitmap = Bitmap.createBitmap(mBitmap, 0, sy, sw, sh);
                        }
                    }
                    // Only a non-null frame is cached, so a failed extraction is retried on the
                    // next bind.
                    if (mBitmap != null)
                        ImageLoader.getInstance().addBitmapToLruCache(path, mBitmap);
                }
                return mBitmap;
            }
        });
    }

    // 长按消息回调
    View.OnLongClickListener onVideOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click follows it.
            if (msgViewListener != null) msgViewListener.onMsgLongClick(getMsgObj());
            return true;
        }
    };

    // 点击播放视频
    View.OnClickListener onVideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 判断消息是否发送成功
            final EMMessage message = getMsgObj();
            // Playing is only offered when the message status is SUCCESS; any other status shows a
            // toast instead.
            if (message.status() == EMMessage.Status.SUCCESS) {
                EaseMsgHelper.VideosInfo videosInfo = EaseMsgHelper.getCustomContent(message, EaseMsgHelper.VideosInfo.class);
                String localPath = videosInfo.localPath;
                String remoteUrl = videosInfo.remoteUrl;
                String videoName = FileUtils.getFileName(remoteUrl);
                // This is the same file that downloadVideo saves to, so a finished download is
                // found here next time.
                String downPath = ChatPlayVideoActivity.VIDEO_PATH + videoName;
                // 判断文件是否存在,存在跳转,不存在则下载
                if (!FileUtil.isFileExist(localPath) && !FileUtil.isFileExist(downPath)) {
                    downloadVideo(message, videosInfo);
                } else {
                    // getContext() must be an Activity for this cast, here and in downloadVideo.
                    ChatPlayVideoActivity.intoPlayVideo((Activity) getContext(), message);
                }
            } else {
                ToastUtil.showShort("消息发送中");
            }
        }
    };

    private void downloadVideo(final EMMessage message, final EaseMsgHelper.VideosInfo videosInfo) {

        final String remoteUrl = videosInfo.remoteUrl;
        final String videoName = FileUtils.getFileName(remoteUrl);

        // 本地保存路径
        final File saveFile = new File(ChatPlayVideoActivity.VIDEO_PATH, videoName);
        // 下载视频
        String url = ResServer.getAbsResUrl(remoteUrl, false);
        MyHttpUtils.downloadFile(url, new FileCallBack(ChatPlayVideoActivity.VIDEO_PATH, videoName) {
            @Override
            public void inProgress(final float progress, long total, int id) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback reports a fraction, so 0.42 becomes 42 percent; it is
                        // posted to the UI thread before touching the view.
                        viewVideoState.setCurrPercent((int) (progress * 100));
                    }
                });
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.e("==onError==", "error: " + e.getMessage());
                // Deleting the partial file keeps the click check from treating it as a finished
                // download.
                if (saveFile.exists()) {
                    saveFile.delete();
                }
            }

            @Override
            public void onResponse(File response, int id) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 跳转到视频播放界面
                        ChatPlayVideoActivity.intoPlayVideo((Activity) getContext(), message);

                        viewVideoState.showSuccess();
                    }
                });
            }
        });

    }

}
