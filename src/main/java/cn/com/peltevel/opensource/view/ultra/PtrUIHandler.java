package cn.com.peltevel.opensource.view.ultra;

/**
 * Told of each step of a pull-to-refresh, to show it (PtrClassicDefaultHeader).
 */
public interface PtrUIHandler {
    /** While pulled: whether letting go now would refresh. */
    void onUIPositionChange(PtrFrameLayout frame, boolean overThreshold);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);
}
