package cn.com.peltevel.opensource.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView of the observable-scroll family; its callers read its scroll position.
 */
public class ObservableScrollView extends ScrollView {
    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
