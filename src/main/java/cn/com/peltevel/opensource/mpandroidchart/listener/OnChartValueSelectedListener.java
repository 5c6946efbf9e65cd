package cn.com.peltevel.opensource.mpandroidchart.listener;

import cn.com.peltevel.opensource.mpandroidchart.data.Entry;
import cn.com.peltevel.opensource.mpandroidchart.highlight.Highlight;

/**
 * Told when a value of a chart is selected by a tap, or the selection is cleared.
 */
public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
