package cn.com.peltevel.opensource.view.actionview.action;

/**
 * Fills lineData with twelve values in three four-value groups, and the third group repeats the
 * first.
 */
public class CloseAction extends Action {
    public CloseAction() {
        lineData = new float[]{0.239375f, 0.239375f, 0.760625f, 0.760625f,
                0.239375f, 0.760625f, 0.760625f, 0.239375f,
                0.239375f, 0.239375f, 0.760625f, 0.760625f};
    }
}
