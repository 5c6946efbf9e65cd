package cn.com.peltevel.fiberhome.common.videoplayer;

import android.view.Surface;

/**
 * A player of one local video file drawn on a surface.
 */
public interface IMediaPlayerControl {

    int STATE_IDLE = 0;
    /** Prepared: ready to start. */
    int STATE_PREPARED = 1;
    int STATE_PLAYING = 2;
    int STATE_PAUSED = 3;
    /** Played to the end. */
    int STATE_COMPLETED = 4;

    interface IPlayerListener {
        void onStateChanged(int state);

        void onError(int error);

        void onVideoSizeChanged(int width, int height);

        void onBufferingUpdate(int percent);
    }

    void setListener(IPlayerListener listener);

    void setSurface(Surface surface);

    void setDataSource(String path);

    void prepare();

    void start();

    void pause();

    void stop();

    void release();

    boolean isPlaying();
}
