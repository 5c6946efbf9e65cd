package cn.com.peltevel.fiberhome.common.videoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;

/**
 * The video player of a news detail: laid over the page (a child of its root FrameLayout) at the
 * place of the video, with a cover and play button (layout_play, img_play, video_duration,
 * video_size), a loading view and the playback controls. Leaving Wi-Fi while playing pauses it
 * and shows the play button again, so that the page asks before using mobile data.
 */
public class MyVideoView extends FrameLayout {

    public interface IOnCompletionListener {
        void onCompletion();
    }

    public interface IOnErrorListener {
        void onError(int what);
    }

    /** The playback bar; shown by a tap on the video while enabled. */
    public MediaController mMediaController;

    private final XVideoView videoView;
    private final View layoutPlay;
    private View loadingView;
    private boolean live;
    private boolean prepared;
    private int seekWhenPrepared;
    private int resumePosition;
    private int duration;
    private IOnCompletionListener onCompletionListener;
    private IOnErrorListener onErrorListener;
    private boolean receiverRegistered;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isPlaying() && !NetUtils.isWifi(context)) {
                pause2();
                mMediaController.hide();
                layoutPlay.setVisibility(VISIBLE);
            }
        }
    };

    public MyVideoView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_my_video_view, this, true);
        videoView = (XVideoView) findViewById(R.id.video_view);
        layoutPlay = findViewById(R.id.layout_play);
        loadingView = findViewById(R.id.layout_loading);
        mMediaController = new MediaController(context);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                duration = mp.getDuration();
                if (seekWhenPrepared > 0) {
                    videoView.seekTo(seekWhenPrepared);
                    seekWhenPrepared = 0;
                }
                hideLoading();
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    showLoading();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    hideLoading();
                }
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                hideLoading();
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                hideLoading();
                if (onErrorListener != null) {
                    onErrorListener.onError(what);
                }
                return true;
            }
        });
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receiverRegistered = true;
    }

    /**
     * Puts the player over the page in parent (at its place under the title until the page
     * moves it), showing the cover and play button; a path given is set to play.
     */
    public View updateVideo(String path, ViewGroup parent) {
        if (getParent() != parent) {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUtils.dip(200));
            lp.leftMargin = BaseUtils.dip(12);
            lp.rightMargin = BaseUtils.dip(12);
            lp.topMargin = BaseUtils.dip(110);
            parent.addView(this, lp);
        }
        layoutPlay.setVisibility(VISIBLE);
        hideLoading();
        if (path != null) {
            setVideoPath(path);
        }
        return this;
    }

    public void updateVideoLayout(FrameLayout.LayoutParams params) {
        setLayoutParams(params);
    }

    /** Moves the player to follow the page's video place; full screen stays put. */
    public void updateVideoLayout(int top) {
        if (isFullScreen() || !(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.topMargin = top;
        setLayoutParams(lp);
    }

    public boolean isFullScreen() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A live stream has no length to seek in, so it gets no playback bar. */
    public void setLive(boolean live) {
        this.live = live;
    }

    public void setVideoPath(String path) {
        prepared = false;
        resumePosition = 0;
        videoView.setVideoPath(path);
    }

    /** The view shown while the video loads or buffers. */
    public void initLoading(View loading) {
        loadingView = loading;
    }

    /** Enables the playback bar (tap on the video), except for a live stream. */
    public void setEnable(boolean enable) {
        videoView.setMediaController(enable && !live ? mMediaController : null);
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }

    public void start() {
        layoutPlay.setVisibility(GONE);
        if (resumePosition > 0) {
            videoView.seekTo(resumePosition);
            resumePosition = 0;
        }
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    /**
     * Pauses when the page goes away: the position is kept for the start after it returns, as
     * the video surface may be gone by then.
     */
    public void pause2() {
        resumePosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public boolean isPause() {
        return videoView.isPause();
    }

    public void seekTo(int msec) {
        if (prepared) {
            videoView.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /** Length in milliseconds, known from the time the video was prepared. */
    public int getDuration() {
        return duration;
    }

    /** Length in seconds. */
    public int getVideoDuration() {
        return duration / 1000;
    }

    public void stopPlayback() {
        prepared = false;
        videoView.stopPlayback();
        hideLoading();
        layoutPlay.setVisibility(VISIBLE);
    }

    /** Frees the player; with removeView it also leaves the page. */
    public void release(boolean removeView) {
        videoView.stopPlayback();
        mMediaController.hide();
        if (removeView && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void unRegisterBroadcast() {
        if (receiverRegistered) {
            getContext().unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
    }

    public void setOnCompletionListener(IOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IOnErrorListener listener) {
        onErrorListener = listener;
    }
}
