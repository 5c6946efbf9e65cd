/*
 * A ViewPager that answers the ScrollListener edge queries by delegating them to the view of its
 * current page.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.answer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ScrollContent extends ViewPager implements ScrollListener {

    public ScrollContent(Context context) {
        super(context);
    }

    public ScrollContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isScrollTop() {
        // The current page is found by a tag equal to its position index; if no such view exists,
        // or it does not implement ScrollListener, both queries report false.
        View view = findViewWithTag(getCurrentItem());
        boolean result = false;
        if (view instanceof ScrollListener) {
            ScrollListener s = (ScrollListener) view;
            result = s.isScrollTop();
        }
        return result;
    }

    @Override
    public boolean isScrollBottom() {
        View view = findViewWithTag(getCurrentItem());
        boolean result = false;
        if (view instanceof ScrollListener) {
            ScrollListener s = (ScrollListener) view;
            result = s.isScrollBottom();
        }
        return result;
    }
}
