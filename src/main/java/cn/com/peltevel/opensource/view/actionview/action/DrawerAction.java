package cn.com.peltevel.opensource.view.actionview.action;

/**
 * Fills lineData with three spans over the same x range, at three heights.
 */
public class DrawerAction extends Action {
    public DrawerAction() {
        lineData = new float[]{0.1375f, 0.29299998f, 0.8625f, 0.29299998f,
                0.1375f, 0.500f, 0.8625f, 0.500f,
                0.1375f, 0.707f, 0.8625f, 0.707f};
    }
}
