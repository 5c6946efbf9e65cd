package cn.com.peltevel.opensource.view.ultra;

import android.view.View;

/**
 * The usual test of PtrHandler.checkCanDoRefresh: a pull may start when the content can't scroll
 * up any more.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return content == null || !content.canScrollVertically(-1);
    }
}
