/* Stand-in for XCLCharts (org.xclcharts.renderer.plot.PlotLegend): whether a chart draws its legend. */
package org.xclcharts.renderer.plot;

public class PlotLegend {
    private boolean mVisible = true;

    public void hide() {
        mVisible = false;
    }

    public boolean isShow() {
        return mVisible;
    }
}
