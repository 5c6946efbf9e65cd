/*
 * Switches VideoView between its own aspect-keeping measure and a measure that takes the whole
 * space the parent offers. Changing the mode asks for a new layout, so onMeasure runs again under
 * the new mode.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.liveplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The live player's surface, on Android's VideoView. Scaling mode 0 keeps the video's aspect
 * ratio, 1 fills the view.
 */
public class NEVideoView extends VideoView {

    public static final int VIDEO_SCALING_MODE_FIT = 0;
    public static final int VIDEO_SCALING_MODE_FILL = 1;

    private int scalingMode = VIDEO_SCALING_MODE_FIT;

    public NEVideoView(Context context) {
        super(context);
    }

    public NEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoScalingMode(int mode) {
        scalingMode = mode;
        // Without this layout pass, the view keeps the size measured under the old mode until
        // something else lays it out again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only mode 1 fills. Any other value, known or not, falls through to VideoView's own
        // measure.
        if (scalingMode == VIDEO_SCALING_MODE_FILL) {
            // getDefaultSize with a minimum of 0 takes the spec size for AT_MOST and EXACTLY,
            // whatever the video's aspect ratio; under UNSPECIFIED it gives 0.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
