/*
 * Shows or hides the whole overlay. show and hide change its visibility first and then tell the
 * one registered listener, so the listener sees the new state.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.liveplayer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The player's control overlay; it tells a listener when it shows and hides.
 */
public class NEVideoControlLayout extends FrameLayout {

    public interface ChangeVisibleListener {
        void onShown();

        void onHidden();
    }

    private ChangeVisibleListener changeVisibleListener;

    public NEVideoControlLayout(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier listener; with null, show and hide only change visibility.
     */
    public void setChangeVisibleListener(ChangeVisibleListener listener) {
        changeVisibleListener = listener;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        if (changeVisibleListener != null) {
            changeVisibleListener.onShown();
        }
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden overlay also gives up its room in the layout.
        setVisibility(View.GONE);
        if (changeVisibleListener != null) {
            changeVisibleListener.onHidden();
        }
    }
}
