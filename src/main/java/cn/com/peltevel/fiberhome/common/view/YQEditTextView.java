package cn.com.peltevel.fiberhome.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text input (group name, search boxes).
 */
public class YQEditTextView extends EditText {

    public YQEditTextView(Context context) {
        super(context);
    }

    public YQEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
