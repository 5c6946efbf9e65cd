package cn.com.peltevel.opensource.view.actionview.action;

/**
 * Uses the same three heights as DrawerAction over a short x range from 0.44 to 0.56.
 */
public class PointAction extends Action {
    public PointAction() {
        lineData = new float[]{0.44f, 0.29299998f, 0.56f, 0.29299998f,
                0.44f, 0.500f, 0.56f, 0.500f,
                0.44f, 0.707f, 0.56f, 0.707f};
    }
}
