package cn.com.peltevel.opensource.view.actionview.action;

/**
 * The starts (indexes into Action.lineData) of the lines drawn as one stroke.
 */
public class LineSegment {
    private final int[] starts;

    public LineSegment(int... starts) {
        this.starts = starts;
    }

    public int[] getStarts() {
        return starts;
    }
}
