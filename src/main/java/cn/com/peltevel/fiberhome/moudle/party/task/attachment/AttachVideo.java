/*
 * Shows a video attachment as a cover frame with a duration label and a play button, and plays the
 * video when tapped. setAttachBean takes a cached cover by remote URL if there is one. Otherwise
 * it reads the duration from JSON content and has showThumbnail pull a frame on a background task,
 * from the downloaded copy when it exists. A click plays the copy in ChatVideoRecordActivity's
 * save folder if it is there. If not, it downloads the file there first with a progress overlay
 * and then opens ChatPlayVideoActivity. Either way, getKnowLedgeList reports the view when a
 * TaskDetailActivity is on top.
 */
package cn.com.peltevel.fiberhome.moudle.party.task.attachment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.loadimage.ImageLoader;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.TASK_ATTACH_VIEW;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.im.chat.ChatPlayVideoActivity;
import cn.com.peltevel.fiberhome.moudle.activity.detail.SizeAdjustImageView;
import cn.com.peltevel.fiberhome.moudle.party.task.AttachPreviewModel;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskDetailActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskUserInfo;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoStateView;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.FfmpegUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.VideoUtils;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;

public class AttachVideo extends FrameLayout implements View.OnClickListener {
    private SizeAdjustImageView imageView;
    private Attachment attachBean;
    private TextView tv_duration;
    private ImageView playIV;
    /**
     * Download progress overlay. It is visible only while dowloadAndPlay is running and takes the
     * play button's place.
     */
    private ChatVideoStateView stateView;
    private TaskUserInfo taskUserInfo;
    public void setTaskUserInfo(TaskUserInfo taskUserInfo){
        this.taskUserInfo = taskUserInfo;
    }
    public AttachVideo(Context context) {
        super(context);
        init(context);
    }

    public AttachVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AttachVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.attach_video, this);
        imageView = (SizeAdjustImageView) findViewById(R.id.image_holder);
        tv_duration = (TextView) findViewById(R.id.tv_duration);
        playIV = (ImageView) findViewById(R.id.play_btn);
        stateView = (ChatVideoStateView) findViewById(R.id.dowload_state);

    }

    @Override
    public void onClick(View v) {
        // A null URL makes the click do nothing at all, including the view report.
        String url = attachBean.newsActivity.fileUrl;
        if (url != null) {
            // The local name is the text after the last slash; for example, a URL ending in
            // /v/abc.mp4 gives abc.mp4. A URL with no slash keeps its whole text, because
            // lastIndexOf returns -1 and adding 1 gives 0.
            String localUrl = url.substring(url.lastIndexOf("/") + 1);
            File loacalFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), localUrl);
            if (loacalFile.exists()) {
                AttachPreviewModel taskVideModel = new AttachPreviewModel();
                taskVideModel.url = attachBean.newsActivity.fileUrl;
                taskVideModel.localUrl = loacalFile.getAbsolutePath();
                taskVideModel.content = attachBean.content;
                taskVideModel.attachId = attachBean.attachId;
                if (taskUserInfo != null) {
                    taskVideModel.userName = taskUserInfo.userName;
                    taskVideModel.userPic = taskUserInfo.userPic;
                    taskVideModel.userId = taskUserInfo.userId;
                }
                // The cast requires the view to have been inflated with an Activity context.
                ChatPlayVideoActivity.intoPlayVideo((Activity) getContext(), taskVideModel);
                getKnowLedgeList(attachBean.attachId);
            } else {
                dowloadAndPlay(loacalFile);
                // The view is reported when the download starts, not when playback begins, so a
                // failed download still counts as a view.
                getKnowLedgeList(attachBean.attachId);
            }
        }
    }

    /**
     * Target size for ThumbnailUtils.extractThumbnail, converted once when the class loads.
     */
    static int width = BaseUtils.dip(259);
    static int height = BaseUtils.dip(151);

    /**
     * Downloads the video and, once it arrives, opens the player, swapping the play button for the
     * progress overlay while the download runs.
     */
    private void dowloadAndPlay(final File localFile) {
        stateView.setVisibility(View.VISIBLE);
        playIV.setVisibility(View.GONE);
        // The name is derived the same way as in onClick, so the downloaded file lands at the same
        // path as localFile.
        final String filename = attachBean.newsActivity.fileUrl.substring(attachBean.newsActivity.fileUrl.lastIndexOf("/") + 1);
        MyHttpUtils.downloadFile(ResServer.getAbsResUrl(attachBean.newsActivity.fileUrl, false), new FileCallBack(ChatVideoRecordActivity.getChatVideoSavePath().getAbsolutePath(), filename) {

            @Override
            public void onResponse(File file, int id) {
                if (file.exists()) {
                    // The player opens only when renameTo reports success. Otherwise the overlay
                    // stays up and the play button stays hidden.
                    boolean succese = file.renameTo(localFile);
                    if (succese) {
                        // If updating the views throws, the method returns without starting
                        // playback.
                        try {
                            stateView.setVisibility(GONE);
                            playIV.setVisibility(VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        AttachPreviewModel taskVideModel = new AttachPreviewModel();
                        taskVideModel.url = attachBean.newsActivity.fileUrl;
                        taskVideModel.localUrl = localFile.getAbsolutePath();
                        taskVideModel.content = attachBean.content;
                        taskVideModel.attachId = attachBean.attachId;
                        if(taskUserInfo != null) {
                            taskVideModel.userName = taskUserInfo.userName;
                            taskVideModel.userPic = taskUserInfo.userPic;
                            taskVideModel.userId = taskUserInfo.userId;
                        }
                        ChatPlayVideoActivity.intoPlayVideo((Activity) getContext(), taskVideModel);
                    }
                }
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Starts the overlay at 3 percent so it never shows an empty bar while the request
                // is being set up.
                stateView.setCurrPercent(3);
            }

            // Progress last drawn for this download. It belongs to the callback instance, so each
            // download starts again from 0.
            private float lastProgress = 0;

            @Override
            public void inProgress(float v, long l, int id) {
                // Values below 0.03 are raised to 0.03. An update smaller than 3 points since the
                // last drawn one is skipped, which limits redraws. Example: with 0.10 drawn, 0.12
                // is skipped and 0.15 draws 15.
                if(v < 0.03f)v = 0.03f;
                if (v - lastProgress < 0.03f) {
                    return;
                }
                lastProgress = v;
                try {
                    // The fraction becomes a whole percent by truncation; for example, 0.456 gives
                    // 45.
                    stateView.setCurrPercent((int) (lastProgress * 100));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                try {
                    // On failure the overlay shows its error state and the play button stays
                    // hidden.
                    stateView.showError();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    public void setAttachBean(Attachment attachBean) {
        this.attachBean = attachBean;
        if (attachBean != null ) {
            String remoteUrl = attachBean.newsActivity.fileUrl;
            // A cover cached under the remote URL is used at once. In that case the duration label
            // is not updated from the JSON content.
            Bitmap cacheCover = ImageLoader.getInstance().getBitmapFromLruCache(remoteUrl);
            if (cacheCover != null) {
                imageView.setImageBitmap(cacheCover);
            } else {
                if (!TextUtils.isEmpty(remoteUrl)) {
                    // The duration is read from newsActivity.content first and then from the
                    // attachment's own content. When both have a positive duration, the second one
                    // decides the label.
                    if (!TextUtils.isEmpty(attachBean.newsActivity.content)) {
                        Chat.VideoInfo videoInfo = GsonUtils.fromJson(attachBean.newsActivity.content, Chat.VideoInfo.class);
                        if (videoInfo != null && videoInfo.duration > 0) {
                            tv_duration.setText(VideoUtils.formatVideoDuration(videoInfo.duration));
                        }
                    }
                    if (!TextUtils.isEmpty(attachBean.content)) {
                        Chat.VideoInfo videoInfo = GsonUtils.fromJson(attachBean.content, Chat.VideoInfo.class);
                        if (videoInfo != null && videoInfo.duration > 0) {
                            tv_duration.setText(VideoUtils.formatVideoDuration(videoInfo.duration));
                        }
                    }
                    String mVideoNameL = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
                    String mFileUrlL;
                    // A frame is taken from the downloaded copy when ChatVideoRecordActivity
                    // reports it is present, and from the remote URL otherwise.
                    boolean isDownloaded = ChatVideoRecordActivity.isDownloadedVideo(mVideoNameL);
                    if (isDownloaded) {
                        try {
                            File mFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoNameL);
                            mFileUrlL = mFile.getAbsolutePath();
                        } catch (Exception e) {
                            mFileUrlL = remoteUrl;
                        }
                    } else {
                        mFileUrlL = remoteUrl;
                    }

                    // An empty remote URL skips the thumbnail, so the view keeps whatever image it
                    // already had.
                    showThumbnail(imageView, attachBean, mFileUrlL);
                }
            }
        }
    }

    /**
     * Tags the view with the attachment and builds a frame bitmap for the path through
     * BGTaskExecutors. The bitmap returned by run() is what postForeground receives to display.
     */
    public static void showThumbnail(final ImageView imageView, final Attachment attachBean, final String path) {
        imageView.setTag(attachBean);
        BGTaskExecutors.executors().post(new AsyncRunnable<Bitmap>() {

            @Override
            public void postForeground(Bitmap bitmap) {
                // Views can be rebound before the frame is ready; a result whose attachment no
                // longer matches the view's tag is dropped.
                if (attachBean != null && attachBean.equals(imageView.getTag())) {
                    if (bitmap != null) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setImageBitmap(bitmap);
                    } else {
                        // When no frame could be read, the cover falls back to plain black.
                        imageView.setImageResource(android.R.color.black);
                    }
                }
            }

            @Override
            public Bitmap run() {
                // Bitmaps are cached by the exact path given, so a local copy and the remote URL
                // keep separate entries.
                Bitmap bitmap = ImageLoader.getInstance().getBitmapFromLruCache(path);
                if (bitmap == null) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    int kind = MediaStore.Video.Thumbnails.MINI_KIND;
                    try {
                        // Any path starting with http, which includes https, is read as a network
                        // source with empty headers; anything else is read as a local file path.
                        if (path.toLowerCase(Locale.getDefault()).startsWith("http")) {
                            retriever.setDataSource(path, new HashMap<String, String>());
                        } else {
                            retriever.setDataSource(path);
                        }
                        // Takes the frame nearest 500 microseconds into the video. Any exception
                        // leaves bitmap null.
                        bitmap = retriever.getFrameAtTime(500);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // The retriever is released even when reading fails, and a failure
                            // while releasing is ignored.
                            retriever.release();
                        } catch (Exception ignored) {
                        }
                    }
                    if (kind == MediaStore.Video.Thumbnails.MICRO_KIND) {
                        if (bitmap != null) {
                            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        }
                    }
                    // For local files, when FfmpegUtils.isFfmpegLoaded is true, a 4:3 band is cut
                    // out with an offset from the top. Example: width 400 gives h 300 and otherH
                    // (533 - 300) / 2 = 116, so rows 116 to 415 are kept if the frame is at least
                    // 416 pixels tall. Otherwise it stays uncropped.
                    if (bitmap != null && !path.toLowerCase(Locale.getDefault()).startsWith("http")) {
                        if (FfmpegUtils.isFfmpegLoaded) {
                            int w = bitmap.getWidth();
                            int h = w * 3 / 4;
                            int otherH = (w * 4 / 3 - h) / 2;
                            if(otherH + h <= bitmap.getHeight()) {
                                bitmap = Bitmap.createBitmap(bitmap, 0, otherH, w, h);
                            }
                        }
                    }
                    // Only frames that were actually read are cached, so a failure is tried again
                    // on the next bind.
                    if (bitmap != null)
                        ImageLoader.getInstance().addBitmapToLruCache(path, bitmap);
                }
                return bitmap;
            }
        });

    }

    /**
     * Reports a TASK_ATTACH_VIEW for the attach id only while a TaskDetailActivity is on top of
     * ActivityCollector. The parsed reply is not used, and errors go to the default callback
     * handling.
     */
    private void getKnowLedgeList(String attachId) {
        if(ActivityCollector.getTop() instanceof TaskDetailActivity) {
            TASK_ATTACH_VIEW request = new TASK_ATTACH_VIEW();
            request.attachId = attachId;
            YQNetWork yqNetWork = new YQNetWork((BaseActivity) ActivityCollector.getTop(), Servers.server_network_task, false);
            yqNetWork.postRequest(true, true, request, new YQNetCallBack<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse baseResponse) {

                }

                @Override
                public void onError(int errorCode, String failue) {
                    super.onError(errorCode, failue);
                }

                @Override
                public void onFinish() {

                }

                @Override
                public BaseResponse parse(String jsonStr) {
                    return GsonUtils.fromJson(jsonStr, BaseResponse.class);
                }
            });
        }
    }
}
