package cn.com.peltevel.opensource.mpandroidchart.components;

/**
 * The chart's legend: a coloured square and the label of each entry, along the bottom.
 */
public class Legend extends ComponentBase {
}
