/* Stand-in for XCLCharts (org.xclcharts.chart.PieData): one slice, its key, label, share and colour. */
package org.xclcharts.chart;

public class PieData {
    private final String mKey, mLabel;
    private final double mPercentage;
    private final int mColor;

    public PieData(String key, String label, double percentage, int color) {
        mKey = key;
        mLabel = label;
        mPercentage = percentage;
        mColor = color;
    }

    public String getKey() {
        return mKey;
    }

    public String getLabel() {
        return mLabel;
    }

    public double getPercentage() {
        return mPercentage;
    }

    public int getSliceColor() {
        return mColor;
    }
}
