package cn.com.peltevel.opensource.view.actionview.action;

import java.util.ArrayList;
import java.util.List;

/**
 * An icon drawn as lines: lineData holds the lines as groups of four values (x1, y1, x2, y2),
 * relative to the icon's size; lineSegments join groups into connected strokes.
 */
public class Action {
    protected float[] lineData;
    protected List<LineSegment> lineSegments = new ArrayList<>();

    public float[] getLineData() {
        return lineData;
    }

    public List<LineSegment> getLineSegments() {
        return lineSegments;
    }
}
