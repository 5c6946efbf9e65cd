/*
 * Lets the user preview a local video passed in by the caller, then compress it and return it to
 * the caller as a chat attachment. initView builds the player and views, initData loads the media
 * and sizes the views from the video's first frame, and taps on the cover or play button toggle
 * playback on a surface that stays hidden until first play. The send button pauses playback and
 * compresses the video, with a fallback path if compression fails. It then checks the file size
 * and network before it returns the updated media via setResult and closes. The player is released
 * in onDestroy.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.type.YqSize;
import cn.com.peltevel.fiberhome.common.videoplayer.IMediaPlayerControl;
import cn.com.peltevel.fiberhome.common.videoplayer.MediaPlayerWraper;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.FileUpload;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.VideoUtils;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.view.StatusBarCompat;

import com.tendcloud.tenddata.TCAgent;

import java.io.File;

public class VideoBrowseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built in initView and released in stopPlayer from onDestroy; it only gets a surface once the
     * hidden SurfaceView is first shown and its surface is created.
     */
    private IMediaPlayerControl player;
    private SurfaceView surfaceView;
    private ImageView videoCover;
    private ImageView playBtn;
    private TextView sendBtn;
    private ViewGroup bottomLay;

    /**
     * Read from the "mediaFile" extra; its path and size are overwritten with the compressed
     * file's values just before it is handed back to the caller.
     */
    private LocalMedia localMedia;


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_video_browse;
    }

    @Override
    protected void initView() {
        // The title bar may be absent, so its styling is skipped rather than failing.
        if (titleView != null) {
            titleView.setTitle("视频预览");
            titleView.setAlpha(0.8f);
            StatusBarCompat.setTitleStatus(this, 0xFF000000, titleView);
            titleView.getTitleView().setTextColor(Color.parseColor("#ffffff"));
            titleView.setLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getWindow().peekDecorView();
                    onBackPressed();
                }
            });
        }
        surfaceView = (SurfaceView) getViewById(R.id.video_surface);
        // Kept hidden until playback is first requested, so its surface is not created until
        // switchPlayState makes it visible.
        surfaceView.setVisibility(View.GONE);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Hands the new surface to the player; the null check covers a surface created
                // before the player exists.
                if (player != null) {
                    player.setSurface(surfaceHolder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            }
        });
        player = new MediaPlayerWraper(this);
        player.setListener(new IMediaPlayerControl.IPlayerListener() {
            @Override
            public void onStateChanged(int state) {
                // 4: playback ended, 1: ready to play
                if (state == 4) {
                    showTitleAndBottom(true);
                    playBtn.setVisibility(View.VISIBLE);
                } else if (state == 1) {
                    // Playback starts as soon as the player reports it is ready.
                    if (player != null) {
                        player.start();
                    }
                }
            }

            @Override
            public void onError(int error) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height) {

            }

            @Override
            public void onBufferingUpdate(int percent) {

            }
        });

        videoCover = (ImageView) getViewById(R.id.video_cover);
        videoCover.setOnClickListener(this);

        playBtn = (ImageView) getViewById(R.id.video_btn);
        playBtn.setOnClickListener(this);

        sendBtn = (TextView) getViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);

        bottomLay = (ViewGroup) getViewById(R.id.lay_bottom);
    }

    @Override
    protected void initData() {
        // The key must match the one written by intoActivityForResult; if the extra is missing, no
        // cover or sizing is set up.
        localMedia = (LocalMedia) getIntent().getSerializableExtra("mediaFile");
        if (localMedia != null) {
            int screenH = BaseUtils.getScreenHeight(this);
            int screenW = BaseUtils.getScreenWidth(this);

            // The first frame serves both as the cover image and as the source of the video's
            // width and height; a null frame is treated as an unreadable file and closes the
            // screen.
            Bitmap videoBitmap = VideoUtils.getVideoPic(localMedia.path);
            if (videoBitmap == null) {
                ToastUtil.showShort(MyApplication.getContext(), "不能识别的视频文件");
                finish();
            } else {
                int videoH = videoBitmap.getHeight();
                int videoW = videoBitmap.getWidth();
                // Surface and cover get the same computed size, so the playing video exactly
                // covers the thumbnail it replaces.
                YqSize displaySize = BitmapUtil.getDisplaySize(screenW, screenH, videoW, videoH);
                ViewGroup.LayoutParams videoParams = surfaceView.getLayoutParams();
                videoParams.width = displaySize.width;
                videoParams.height = displaySize.height;
                surfaceView.setLayoutParams(videoParams);

                ViewGroup.LayoutParams coverParams = videoCover.getLayoutParams();
                coverParams.width = displaySize.width;
                coverParams.height = displaySize.height;
                videoCover.setLayoutParams(coverParams);

                videoCover.setImageBitmap(videoBitmap);
            }
        }
    }

    /**
     * Starts the preview for a result; the caller reads the returned media from the "video" extra
     * with RESULT_OK.
     */
    public static void intoActivityForResult(@NonNull Activity context, LocalMedia mediaFile, int requestCode) {
        Intent intent = new Intent(context, VideoBrowseActivity.class);
        intent.putExtra("mediaFile", mediaFile);
        context.startActivityForResult(intent, requestCode);

    }


    @Override
    public void finish() {
        super.finish();
        // Disables the exit animation for every close, including the ones that return a result.
        overridePendingTransition(0, 0);
    }

    private void switchPlayState() {
        // Any non-playing state, whether paused, ended or never started, goes through
        // setDataSource and prepare again before start.
        if (player.isPlaying()) {
            player.pause();
            playBtn.setVisibility(View.VISIBLE);
            showTitleAndBottom(true);
        } else {
            // Showing the surface triggers surfaceCreated, which attaches the surface to the
            // player.
            surfaceView.setVisibility(View.VISIBLE);
            player.setDataSource(localMedia.path);
            player.prepare();
            player.start();
            playBtn.setVisibility(View.GONE);
            showTitleAndBottom(false);
        }
    }

    /**
     * Title and bottom bar are hidden together while playing and shown again on pause or end of
     * playback.
     */
    private void showTitleAndBottom(boolean isShow) {
        if (isShow) {
            ViewUtils.setVisible(titleView, true);
            ViewUtils.setVisible(bottomLay, true);
        } else {
            ViewUtils.setVisible(titleView, false);
            ViewUtils.setVisible(bottomLay, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayer();
    }

    /**
     * The player is stopped if it is playing when this runs, and released in any case.
     */
    private void stopPlayer() {
        // Any exception from stop or release is swallowed so the views below are still reset
        // during teardown.
        try {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        surfaceView.setVisibility(View.GONE);
        playBtn.setImageResource(R.drawable.video_play_icon2);
    }

    private void pausePlayer() {
        if (player.isPlaying()) {
            player.pause();
            playBtn.setImageResource(R.drawable.video_play_icon2);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the cover and tapping the play button both toggle playback the same way.
            case R.id.video_cover:
            case R.id.video_btn:
                switchPlayState();
                break;
            case R.id.send_btn:
                // Playback is paused so it does not keep running behind the compression dialog.
                pausePlayer();
                compressAndSend();
                break;
        }
    }

    private void compressAndSend() {
        showLoadingDialog("视频压缩中");
        String filename = localMedia.path;
        // The output name is a fresh sequence number plus the source's extension, e.g. source
        // "/sd/clip.mp4" gives "<chat video dir>/<seq>.mp4".
        final String outputPath = ChatVideoRecordActivity.getChatVideoSavePath() + File.separator + FileUpload.get20SeqNum() + filename.substring(filename.lastIndexOf("."));
        File outputFile = new File(outputPath);
        // A leftover file with this name is removed so sendVideo does not take stale content for
        // the compressed result.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        // From API 18 the asynchronous compressor is tried first, and its failure falls back to
        // synchronous compression on a background executor; older devices go straight to the
        // synchronous path.
        if (Build.VERSION.SDK_INT >= 18) {
            VideoUtils.compressVideo(localMedia.path, outputPath, new VideoUtils.ProgressListener() {
                @Override
                public void onTranscodeProgress(double progress) {

                }

                @Override
                public void onTranscodeCompleted() {
                    dismissLoadingDialog();
                    sendVideo(outputPath);
                }

                @Override
                public void onTranscodeCanceled() {
                    dismissLoadingDialog();
                }

                @Override
                public void onTranscodeFailed(Exception exception) {
                    // Records an analytics event with the device model and error message before
                    // falling back.
                    TCAgent.onEvent(VideoBrowseActivity.this, "mediacodec failed", Build.MODEL + exception.getMessage());
                    LogUtil.error("use ffmpeg to transcode" + exception.getMessage());
                    BGTaskExecutors.executors().post(new AsyncRunnable<Boolean>() {
                        @Override
                        public void postForeground(Boolean result) {
                            // The Boolean result is not consulted; sendVideo judges the outcome
                            // from the output file itself.
                            dismissLoadingDialog();
                            sendVideo(outputPath);
                        }

                        @Override
                        public Boolean run() {
                            return VideoUtils.compressVideoSync(localMedia.path, outputPath);
                        }
                    });
                }
            });
        } else {
            BGTaskExecutors.executors().post(new AsyncRunnable<Boolean>() {
                @Override
                public void postForeground(Boolean result) {
                    dismissLoadingDialog();
                    sendVideo(outputPath);
                }

                @Override
                public Boolean run() {
                    return VideoUtils.compressVideoSync(localMedia.path, outputPath);
                }
            });
        }
    }

    private void sendVideo(String path) {
        // Compression can finish after the activity has been destroyed, in which case no dialog is
        // shown.
        if (isActDestroyed) {
            return;
        }
        final File file = new File(path);
        File oriFile = new File(localMedia.path);
        final long fileSize;
        // If compression produced nothing, or an empty or larger file, the original is copied to
        // the output path and its size is used instead; e.g. a 10 MB source compressed to 12 MB is
        // replaced by a copy, and 10 MB is reported.
        if (!file.exists()) {
            fileSize = oriFile.length();
            FileUtil.copyFile(localMedia.path, path);
        } else if (file.length() > 0 && file.length() <= oriFile.length()) {
            fileSize = file.length();
        } else {
            fileSize = oriFile.length();
            file.delete();
            FileUtil.copyFile(localMedia.path, path);
        }
        // 25 << 20 is 26,214,400 bytes; a file of exactly that size is also refused.
        if (fileSize >= 25 << 20) {
            // 超过25M，弹窗不能发送
            CommonDialog.newIns(this).setContentText("视频大小超过25M，请压缩后再选择发送。").setOneBtnText("确定").show();
        } else {
            CommonDialog comfirmDialog = CommonDialog.newIns(this);
            comfirmDialog.setContentText("视频压缩后文件大小为" + VideoUtils.getVideoSize(fileSize) + "，确定要发送吗？").
                    setCancelText("取消").
                    setComfirmText("发送").
                    setComfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            comfirmDialog.dismiss();
                            // The network is checked only after the user confirms; with no network
                            // an error dialog is shown and the screen stays open.
                            if (!NetUtils.hasNetwork(VideoBrowseActivity.this)) {
                                CommonDialog.newIns(VideoBrowseActivity.this).setContentText("网络不稳定，发送失败，请稍后重试").setOneBtnText("确定").show();
                            } else if (NetUtils.isWifi(VideoBrowseActivity.this)) {
                                setResult(path, fileSize);
                            } else {
                                final CommonDialog networkDialog = CommonDialog.newIns(VideoBrowseActivity.this);

                                networkDialog.setContentText("您当前处于非wifi网络，文件较大是否继续发送？").setCancelText("取消").setCancelClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Cancelling here closes without calling setResult, so the
                                        // caller gets the default cancelled result.
                                        networkDialog.dismiss();
                                        finish();

                                    }
                                }).setComfirmText("确定").setComfirmClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        networkDialog.dismiss();
                                        setResult(path, fileSize);
                                    }
                                }).show();
                            }
                        }
                    }).show();
        }

    }

    /**
     * Overload of Activity.setResult that updates the shared media object with the final file path
     * and size, returns it as RESULT_OK and closes the screen.
     */
    private void setResult(String lastPath, long size) {
        Intent intent = new Intent();
        localMedia.path = lastPath;
        localMedia.size = size;
        intent.putExtra("video", localMedia);
        setResult(RESULT_OK, intent);
        finish();
    }

}
