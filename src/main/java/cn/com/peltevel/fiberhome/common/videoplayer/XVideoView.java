package cn.com.peltevel.fiberhome.common.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that knows whether it was paused or stopped (see VideoPlayerManager).
 */
public class XVideoView extends VideoView {

    private VideoState state = VideoState.INIT;

    public XVideoView(Context context) {
        super(context);
    }

    public XVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start() {
        super.start();
        state = VideoState.PLAYING;
    }

    @Override
    public void pause() {
        super.pause();
        state = VideoState.PAUSED;
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        state = VideoState.STOPPED;
    }

    public boolean isPause() {
        return state == VideoState.PAUSED;
    }

    /** Started and not stopped since (playing, paused or at its end). */
    public boolean isInPlaybackState() {
        return state == VideoState.PLAYING || state == VideoState.PAUSED;
    }
}
