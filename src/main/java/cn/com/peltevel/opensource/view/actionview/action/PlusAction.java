package cn.com.peltevel.opensource.view.actionview.action;

/**
 * Twelve values in three groups: a vertical span, a horizontal span, then the vertical span again.
 */
public class PlusAction extends Action {
    public PlusAction() {
        lineData = new float[]{0.5f, 0.10416669f, 0.5f, 0.8958333f,
                0.104166664f, 0.5f, 0.8958333f, 0.5f,
                0.5f, 0.10416669f, 0.5f, 0.8958333f};
    }
}
