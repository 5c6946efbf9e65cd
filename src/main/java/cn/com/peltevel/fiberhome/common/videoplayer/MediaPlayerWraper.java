/*
 * Wraps an Android MediaPlayer behind IMediaPlayerControl, tracking its own playing state and
 * reporting state changes, errors, video size and buffering to one listener. The expected order is
 * setDataSource, prepare, then start. prepare is asynchronous, so a start asked for before it
 * finishes is remembered and run from onPrepared. player() creates the MediaPlayer lazily, so
 * after release the next call builds a fresh one with the stored surface.
 */
package cn.com.peltevel.fiberhome.common.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

/**
 * IMediaPlayerControl over Android's MediaPlayer. Preparing runs in the background; a start asked
 * for before it ends waits for it. A released player is made anew when it is used again.
 */
public class MediaPlayerWraper implements IMediaPlayerControl, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnBufferingUpdateListener {

    private final Context context;
    private MediaPlayer player;
    private Surface surface;
    private IPlayerListener listener;
    private int state = STATE_IDLE;
    private boolean prepared;
    private boolean startWhenPrepared;

    public MediaPlayerWraper(Context context) {
        // The application context is kept so the wrapper holds no screen.
        this.context = context.getApplicationContext();
    }

    private MediaPlayer player() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnBufferingUpdateListener(this);
            // A surface that was set while no player existed is applied here.
            if (surface != null) {
                player.setSurface(surface);
            }
        }
        return player;
    }

    private void setState(int newState) {
        state = newState;
        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }

    @Override
    public void setListener(IPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void setDataSource(String path) {
        MediaPlayer mp = player();
        // reset returns the player to idle so a new source can be set. The flags are cleared too,
        // so a start left over from the previous video does not fire.
        mp.reset();
        prepared = false;
        startWhenPrepared = false;
        state = STATE_IDLE;
        try {
            mp.setDataSource(context, android.net.Uri.parse(path.startsWith("/") ? "file://" + path : path));
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
            }
        }
    }

    @Override
    public void prepare() {
        try {
            // prepareAsync throws IllegalStateException when the player is not in a state that
            // allows preparing, such as when no source is set; the listener gets that as an error.
            player().prepareAsync();
        } catch (IllegalStateException e) {
            if (listener != null) {
                listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
            }
        }
    }

    @Override
    public void start() {
        // Trace: setDataSource, prepare, then start sets the flag. onPrepared then calls start
        // again, which now plays and reports PLAYING.
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        player().start();
        setState(STATE_PLAYING);
    }

    @Override
    public void pause() {
        if (prepared && player != null && player.isPlaying()) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    @Override
    public void stop() {
        if (prepared && player != null) {
            player.stop();
            // A stopped MediaPlayer must be prepared again before it can start, so prepared is
            // cleared and a later start waits for that.
            prepared = false;
            setState(STATE_IDLE);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        state = STATE_IDLE;
    }

    @Override
    public boolean isPlaying() {
        return prepared && player != null && state == STATE_PLAYING && player.isPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        setState(STATE_PREPARED);
        if (startWhenPrepared && state != STATE_PLAYING) {
            start();
        }
        startWhenPrepared = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        state = STATE_IDLE;
        if (listener != null) {
            listener.onError(what);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }
}
