/* Stand-in for XCLCharts (org.xclcharts.chart.DountChart): a ring chart, slices in proportion to their shares around a hole, with text in the middle and an optional legend below. */
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.renderer.XChart;

import java.util.ArrayList;
import java.util.List;

public class DountChart extends XChart {
    private List<PieData> mData = new ArrayList<>();
    private String mCenterText = "";
    private float mInnerRadius = 0.8f;
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DountChart() {
        mInnerPaint.setColor(0xFFFFFFFF);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextPaint.setTextSize(28);
    }

    public void setDataSource(List<PieData> data) {
        mData = data == null ? new ArrayList<PieData>() : new ArrayList<>(data);
    }

    public void setCenterText(String text) {
        mCenterText = text == null ? "" : text;
    }

    public Paint getCenterTextPaint() {
        return mCenterTextPaint;
    }

    public Paint getInnerPaint() {
        return mInnerPaint;
    }

    /** The hole's radius as a share of the outer radius. */
    public void setInnerRadius(float ratio) {
        mInnerRadius = ratio;
    }

    @Override
    protected boolean renderPlot(Canvas canvas) {
        RectF area = plotArea();
        float legendH = getPlotLegend().isShow() ? mCenterTextPaint.getTextSize() * 1.5f : 0;
        float r = Math.min(area.width(), area.height() - legendH) / 2;
        if (r <= 0) return false;
        float cx = area.centerX(), cy = area.top + r;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        double total = 0;
        for (PieData d : mData) total += Math.max(0, d.getPercentage());
        float start = -90;
        for (PieData d : mData) {
            if (total <= 0 || d.getPercentage() <= 0) continue;
            // A slice here is its share of the sum of the positive percentages, so the slices
            // always fill the ring. In XCLCharts a slice sweeps its percentage of 100 out of 360
            // degrees.
            float sweep = (float) (360 * d.getPercentage() / total);
            mSlicePaint.setColor(d.getSliceColor());
            canvas.drawArc(oval, start, sweep, true, mSlicePaint);
            start += sweep;
        }
        canvas.drawCircle(cx, cy, r * mInnerRadius, mInnerPaint);
        String[] lines = mCenterText.split("\n");
        float lh = mCenterTextPaint.getTextSize() * 1.2f;
        float y = cy - lh * (lines.length - 1) / 2 + mCenterTextPaint.getTextSize() / 3;
        for (String line : lines) {
            canvas.drawText(line, cx, y, mCenterTextPaint);
            y += lh;
        }
        if (legendH > 0) {
            float x = area.left, ly = cy + r + legendH;
            for (PieData d : mData) {
                mSlicePaint.setColor(d.getSliceColor());
                float s = mCenterTextPaint.getTextSize();
                canvas.drawRect(x, ly - s, x + s, ly, mSlicePaint);
                x += s * 1.3f;
                canvas.drawText(d.getKey(), x + mCenterTextPaint.measureText(d.getKey()) / 2, ly, mCenterTextPaint);
                x += mCenterTextPaint.measureText(d.getKey()) + s;
            }
        }
        return true;
    }
}
