package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;

/**
 * The grid of one emotion page; its column count is the page's row.
 */
public class EmotionPageView extends GridView {

    public EmotionPageView(Context context) {
        this(context, null);
    }

    public EmotionPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setSelector(android.R.color.transparent);
        setVerticalScrollBarEnabled(false);
    }
}
