/*
 * Defines three lines that share the start point (0.21875, 0.5), as coordinates between 0 and 1,
 * and adds two LineSegment entries.
 */
package cn.com.peltevel.opensource.view.actionview.action;

public class BackAction extends Action {
    public BackAction() {
        lineData = new float[]{0.21875f, 0.5f, 0.52f, 0.2f,
                0.21875f, 0.5f, 0.82f, 0.5f,
                0.21875f, 0.5f, 0.52f, 0.8f};
        lineSegments.add(new LineSegment(0, 8));
        lineSegments.add(new LineSegment(4));
    }
}
