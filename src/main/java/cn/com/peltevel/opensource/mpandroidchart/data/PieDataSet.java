/*
 * Holds the slices of one pie and how they are drawn. The entry list is kept as given, or replaced
 * by a new empty list for null. Colours repeat over the slices by index, and the gap between
 * slices is held within 0 to 20 dp.
 */
package cn.com.peltevel.opensource.mpandroidchart.data;

import cn.com.peltevel.opensource.mpandroidchart.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie with their colours (used in turn), the gap between slices and how far a
 * selected slice stands out (both in dp).
 */
public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<Integer>();
    private boolean drawValues = true;
    private boolean drawIcons = true;
    private float sliceSpace;
    private float selectionShift = 18f;
    private MPPointF iconsOffset = new MPPointF(0, 0);

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<PieEntry>() : entries;
        this.label = label;
        // Starts with one default colour so getColor has a value before setColors is called.
        colors.add(0xFF8CEAFF);
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        // The index wraps around the colour list: with three colours, slice 4 gets colour 4 % 3 =
        // 1. An empty list falls back to the default colour, which also keeps the modulo from
        // dividing by zero.
        return colors.isEmpty() ? 0xFF8CEAFF : colors.get(index % colors.size());
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /** Icons are drawn only for entries that carry one; these entries carry none. */
    public void setDrawIcons(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }

    public boolean isDrawIconsEnabled() {
        return drawIcons;
    }

    public void setIconsOffset(MPPointF offset) {
        this.iconsOffset = offset;
    }

    public MPPointF getIconsOffset() {
        return iconsOffset;
    }

    public void setSliceSpace(float dp) {
        // Clamps the gap to 0 through 20, so -5 becomes 0 and 30 becomes 20.
        this.sliceSpace = Math.max(0f, Math.min(20f, dp));
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float dp) {
        this.selectionShift = dp;
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
