/*
 * initVideo registers this object as the NEVideoView's prepare, completion, error and info
 * listener and then starts playback. Every start or restart goes through play, which shows loading
 * and sets the uri; onPrepared and the buffering callbacks hide loading again. The current url,
 * the scaling mode and the paused flag are kept between calls, and the paused flag is what links
 * onActivityPause to onActivityResume.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.liveplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one stream url in an NEVideoView and reports to the PlayerUi: loading while preparing and
 * buffering, completion, errors. A live stream restarts from the start; a paused activity stops
 * the live stream and plays it again on resume.
 */
public class LivePlayerController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    private final Activity activity;
    private final PlayerContract.PlayerUi ui;
    private final NEVideoView videoView;
    private final NEVideoControlLayout controlLayout;
    private String url;
    /**
     * Applied to the view in initVideo and updated by setVideoScalingMode.
     */
    private int scalingMode;
    private final boolean isLive;
    private final boolean isAudio;
    /**
     * Set by onActivityPause and cleared by onActivityResume, so a resume with no pause before it
     * does nothing.
     */
    private boolean paused;

    public LivePlayerController(Activity activity, PlayerContract.PlayerUi ui, NEVideoView videoView,
                                NEVideoControlLayout controlLayout, String url, int scalingMode,
                                boolean isLive, boolean isAudio) {
        this.activity = activity;
        this.ui = ui;
        this.videoView = videoView;
        this.controlLayout = controlLayout;
        this.url = url;
        this.scalingMode = scalingMode;
        this.isLive = isLive;
        this.isAudio = isAudio;
    }

    public void initVideo() {
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        videoView.setVideoScalingMode(scalingMode);
        // When a control layout is passed, the view's own media controller is cleared.
        if (controlLayout != null) {
            videoView.setMediaController(null);
        }
        // The file name is the url's last path segment; a url ending in /room1.flv gives
        // room1.flv.
        ui.setFileName(Uri.parse(url).getLastPathSegment());
        ui.showAudioAnimate(isAudio);
        play(0);
    }

    private void play(int position) {
        ui.showLoading(true);
        videoView.setVideoURI(Uri.parse(url));
        // Seeks only for a positive position, so 0 starts from the beginning without a seek.
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
    }

    public void restart() {
        // Playback stops first, so the view reloads the uri and starts again at position 0.
        videoView.stopPlayback();
        play(0);
    }

    public void seekAndChangeUrl(int position, String newUrl) {
        // The new url is stored before play, so play and any later onError message use it.
        url = newUrl;
        videoView.stopPlayback();
        play(position);
    }

    public void setVideoScalingMode(int mode) {
        scalingMode = mode;
        videoView.setVideoScalingMode(mode);
    }

    public void stopPlayback() {
        videoView.stopPlayback();
    }

    public void onActivityPause() {
        paused = true;
        // A live stream is stopped and, on resume, reloaded with play(0). Any other stream only
        // pauses and later continues from where it stopped.
        if (isLive) {
            videoView.stopPlayback();
        } else {
            videoView.pause();
        }
    }

    public void onActivityResume() {
        if (!paused) {
            return;
        }
        paused = false;
        if (isLive) {
            play(0);
        } else {
            videoView.start();
        }
    }

    public void onActivityDestroy() {
        videoView.stopPlayback();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        ui.showLoading(false);
        // A seek-complete listener is attached on each prepare and passes the event to the ui.
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                ui.onSeekComplete();
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ui.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ui.showLoading(false);
        // Returns the ui's result. Under MediaPlayer's contract, returning false also triggers
        // onCompletion.
        return ui.onError("play error " + what + "/" + extra + ": " + url);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start shows loading. Buffering end or the first rendered frame hides it.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            ui.showLoading(true);
            ui.onBufferingUpdate();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            ui.showLoading(false);
        }
        // Returning false reports the info as not handled.
        return false;
    }
}
