package cn.com.peltevel.fiberhome.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A header container whose content may change height (folded text); updateHeight re-measures it.
 */
public class MyLinearLayout extends LinearLayout {

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateHeight() {
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }
}
