/*
 * Keeps one pie data set together with how its values are written on the slices: a formatter, a
 * text size in sp and a text colour. getYValueSum gives the total of every slice value.
 */
package cn.com.peltevel.opensource.mpandroidchart.data;

import cn.com.peltevel.opensource.mpandroidchart.formatter.PercentFormatter;

/**
 * The data of a pie chart: one data set, and how its values are written on the slices.
 */
public class PieData {
    private final PieDataSet dataSet;
    private PercentFormatter valueFormatter;
    private float valueTextSize = 13f;
    /**
     * Opaque black, written as ARGB.
     */
    private int valueTextColor = 0xFF000000;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /**
     * Adds each entry's value in list order, so an empty set gives 0 and a negative value lowers
     * the total; for example, slices of 30, 50 and 20 give 100.
     */
    public float getYValueSum() {
        float sum = 0;
        for (PieEntry e : dataSet.getEntries()) {
            sum += e.getValue();
        }
        return sum;
    }

    public void setValueFormatter(PercentFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public PercentFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueTextSize(float sp) {
        this.valueTextSize = sp;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
