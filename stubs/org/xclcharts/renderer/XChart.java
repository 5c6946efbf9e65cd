/* Stand-in for XCLCharts (org.xclcharts.renderer.XChart): a chart's range, padding, background and legend; subclasses draw the plot. */
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.renderer.plot.PlotLegend;

public abstract class XChart {
    protected float mWidth, mHeight;
    protected float mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
    private boolean mApplyBackground;
    private final Paint mBackgroundPaint = new Paint();
    private final PlotLegend mPlotLegend = new PlotLegend();
    private boolean mScaleEnabled = true, mPanEnabled = true;

    public void setChartRange(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackground = apply;
    }

    public void setBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
    }

    public PlotLegend getPlotLegend() {
        return mPlotLegend;
    }

    public void disableScale() {
        mScaleEnabled = false;
    }

    public void disablePanMode() {
        mPanEnabled = false;
    }

    public boolean isScaleEnabled() {
        return mScaleEnabled;
    }

    public boolean isPanEnabled() {
        return mPanEnabled;
    }

    /** The plot area: the range less the padding. */
    protected RectF plotArea() {
        return new RectF(mPaddingLeft, mPaddingTop, mWidth - mPaddingRight, mHeight - mPaddingBottom);
    }

    public boolean render(Canvas canvas) {
        if (mApplyBackground) canvas.drawRect(0, 0, mWidth, mHeight, mBackgroundPaint);
        return renderPlot(canvas);
    }

    protected abstract boolean renderPlot(Canvas canvas);
}
