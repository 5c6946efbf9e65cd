package cn.com.peltevel.opensource.autobanner;

import android.content.Context;
import android.view.View;

/**
 * Makes one page of an AutoBanner and shows an item on it.
 */
public interface Holder<T> {
    View createView(Context context);

    void updateUI(Context context, int position, T data);
}
