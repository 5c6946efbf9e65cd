package cn.com.peltevel.opensource.view.ultra;

import android.view.View;

/**
 * Says whether a pull may start now, and runs the refresh once a pull is released far enough.
 */
public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
