/*
 * A View that draws one PieDataSet as slices sized to each entry's value, with an optional hole,
 * center text, per-slice labels, and a legend and description along the bottom. Setters only store
 * values; onDraw recomputes the geometry on every frame and stores the pie's bounds in circleBox,
 * which touch handling reads for hit testing. Dragging turns rotationAngle, and a posted fling
 * keeps turning it with decaying speed. A tap without a drag maps the touch angle back to a slice
 * index. animateY grows every slice through phaseY, and spin animates rotationAngle.
 */
package cn.com.peltevel.opensource.mpandroidchart.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.peltevel.opensource.mpandroidchart.animation.Easing;
import cn.com.peltevel.opensource.mpandroidchart.components.Description;
import cn.com.peltevel.opensource.mpandroidchart.components.Legend;
import cn.com.peltevel.opensource.mpandroidchart.data.PieData;
import cn.com.peltevel.opensource.mpandroidchart.data.PieDataSet;
import cn.com.peltevel.opensource.mpandroidchart.data.PieEntry;
import cn.com.peltevel.opensource.mpandroidchart.highlight.Highlight;
import cn.com.peltevel.opensource.mpandroidchart.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * A pie (or doughnut, with a hole) chart drawn on a Canvas. Angles are in degrees, clockwise from
 * three o'clock; the first slice starts at the rotation angle. A tap on a slice selects it (it
 * stands out by the data set's selection shift) and tells the OnChartValueSelectedListener.
 */
public class PieChart extends View {
    /**
     * Pixels per dp, used to turn each dp size here into pixels.
     */
    private final float density;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBox = new RectF();
    private final RectF oval = new RectF();
    private final Legend legend = new Legend();
    private final Description description = new Description();

    private PieData data;
    /**
     * Selected slices, where each Highlight's x is a slice index; null means none.
     */
    private Highlight[] highlighted;
    private OnChartValueSelectedListener listener;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    /**
     * Both radii are percents of the pie radius, e.g. 50 on a 200 px radius gives a 100 px hole.
     */
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private float centerTextSize;
    private boolean drawEntryLabels = true;
    private String noDataText = "No chart data available.";
    /**
     * 270 degrees points to twelve o'clock when angles run clockwise from three o'clock, so the
     * first slice starts at the top.
     */
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private float frictionCoef = 0.9f;
    private float extraLeft, extraTop, extraRight, extraBottom;
    /**
     * Fraction of each slice's sweep that is drawn, from 0 to 1, driven by animateY.
     */
    private float phaseY = 1f;
    /**
     * Angle of the previous touch point, so move events turn into angle differences.
     */
    private float lastTouchAngle;
    /**
     * Degrees turned by the last move event, reused on each frame by the fling.
     */
    private float angularVelocity;
    /**
     * Set once a drag passes the 3 degree threshold, and it keeps the up event from counting as a
     * tap.
     */
    private boolean rotating;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        centerTextSize = 12f * density;
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        // Clamped below 1 so the fling always slows down; 0 stops it on the first frame.
        frictionCoef = Math.max(0f, Math.min(0.999f, coef));
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    /** In dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size * density;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setRotationAngle(float angle) {
        // Java's % keeps the sign, so -30 stays -30; drawing and tap mapping still work because
        // angles wrap.
        rotationAngle = angle % 360f;
        invalidate();
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /** Room kept free around the pie, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left * density;
        extraTop = top * density;
        extraRight = right * density;
        extraBottom = bottom * density;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    public void setData(PieData data) {
        this.data = data;
        // New data drops the selection, since old slice indexes may not match.
        highlighted = null;
        invalidate();
    }

    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public RectF getCircleBox() {
        return circleBox;
    }

    public void highlightValues(Highlight[] highs) {
        // An empty array is stored as null so isHighlighted treats it as no selection.
        highlighted = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    public void highlightValue(float x, float y, int dataSetIndex) {
        // Only x, the slice index, picks the slice; y and dataSetIndex just travel in the
        // Highlight.
        highlightValue(new Highlight(x, y, dataSetIndex), true, true);
    }

    /** null clears the selection; callListener tells the listener of the change. */
    public void highlightValue(Highlight high, boolean callListener, boolean redraw) {
        PieEntry entry = null;
        if (high != null && data != null) {
            // The Highlight's x is truncated to a slice index; an index outside the entries clears
            // the selection and reports nothing selected.
            int index = (int) high.getX();
            List<PieEntry> entries = data.getDataSet().getEntries();
            if (index >= 0 && index < entries.size()) {
                entry = entries.get(index);
            }
        }
        // A single selection replaces any earlier one.
        highlighted = entry == null ? null : new Highlight[]{high};
        if (callListener && listener != null) {
            if (entry == null) {
                listener.onNothingSelected();
            } else {
                listener.onValueSelected(entry, high);
            }
        }
        if (redraw) {
            invalidate();
        }
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                // Each frame redraws with a larger phaseY, so the slices grow from nothing to
                // their full sweep.
                phaseY = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void spin(int durationMillis, float fromAngle, float toAngle, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromAngle, toAngle);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                // Goes through setRotationAngle, so each frame's angle is reduced mod 360 and
                // redrawn.
                setRotationAngle((Float) a.getAnimatedValue());
            }
        });
        animator.start();
    }

    private boolean hasData() {
        // A null data set and an empty entry list both show the no-data text and leave touches to
        // View.
        return data != null && !data.getDataSet().getEntries().isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData()) {
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(12f * density);
            float w = textPaint.measureText(noDataText);
            canvas.drawText(noDataText, (getWidth() - w) / 2f, getHeight() / 2f, textPaint);
            return;
        }
        PieDataSet set = data.getDataSet();
        // The selection shift comes off the radius up front, so a selected slice pushed outward
        // still fits in the view.
        float shift = set.getSelectionShift() * density;
        // A fixed 20 dp strip at the bottom is kept for the legend when it is enabled.
        float legendHeight = legend.isEnabled() ? 20f * density : 0f;
        float left = getPaddingLeft() + extraLeft, top = getPaddingTop() + extraTop;
        float right = getWidth() - getPaddingRight() - extraRight, bottom = getHeight() - getPaddingBottom() - extraBottom - legendHeight;
        // Example: a 400 by 400 px area with a 12 px shift gives a radius of 200 - 12 = 188; a
        // negative result clamps to 0.
        float radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f - shift);
        float cx = (left + right) / 2f, cy = (top + bottom) / 2f;
        circleBox.set(cx - radius, cy - radius, cx + radius, cy + radius);

        List<PieEntry> entries = set.getEntries();
        float total = data.getYValueSum();
        // Turns the slice space from pixels at the rim into degrees (arc length over radius);
        // max(1, radius) avoids dividing by zero for a collapsed pie. Example: 4 px on a 200 px
        // radius is about 1.15 degrees.
        float gap = (float) Math.toDegrees(set.getSliceSpace() * density / Math.max(1f, radius));
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            // Each sweep is the entry's share of the total, times 360 and phaseY; a zero total
            // draws nothing. Example: values 1, 1 and 2 give 90, 90 and 180 degrees at full phase.
            float sweep = total == 0 ? 0 : entries.get(i).getValue() / total * 360f * phaseY;
            if (sweep > 0) {
                slicePaint.setColor(set.getColor(i));
                // A selected slice is drawn with a larger radius, so it stands out by the shift.
                float r = radius + (isHighlighted(i) ? shift : 0f);
                oval.set(cx - r, cy - r, cx + r, cy + r);
                // The gap is split half before and half after the slice, and it is skipped for a
                // lone slice or one narrower than the gap.
                float g = entries.size() > 1 && sweep > gap ? gap : 0f;
                canvas.drawArc(oval, angle + g / 2f, sweep - g, true, slicePaint);
                drawSliceText(canvas, set, entries.get(i), total, cx, cy, radius, angle + sweep / 2f);
            }
            // Advances even for a zero sweep, which adds nothing.
            angle += sweep;
        }
        // The translucent circle is drawn first and the opaque hole over it, so only a ring
        // between the two radii shows.
        if (drawHole) {
            holePaint.setColor(transparentCircleColor);
            holePaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, holePaint);
            holePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, holePaint);
        }
        if (drawCenterText && centerText.length() > 0) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(centerTextSize);
            // The center text wraps at 1.6 times the hole radius, or the pie radius when there is
            // no hole, with at least 1 px.
            int width = (int) Math.max(1, radius * (drawHole ? holeRadius / 100f : 1f) * 1.6f);
            StaticLayout layout = new StaticLayout(centerText, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            // Centers the laid-out text block on the pie center in both directions.
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
        drawLegendAndDescription(canvas, set, entries);
    }

    private void drawSliceText(Canvas canvas, PieDataSet set, PieEntry e, float total, float cx, float cy, float radius, float mid) {
        String text = null;
        if (set.isDrawValuesEnabled()) {
            // Percent mode shows the share of the total, e.g. 25 of 200 as 12.5; a zero total
            // falls back to the raw value.
            float v = usePercentValues && total != 0 ? e.getValue() / total * 100f : e.getValue();
            text = data.getValueFormatter() != null ? data.getValueFormatter().getFormattedValue(v) : String.valueOf(v);
        }
        if (drawEntryLabels && e.getLabel() != null) {
            // When both are shown, the label comes before the value.
            text = text == null ? e.getLabel() : e.getLabel() + " " + text;
        }
        if (text == null) {
            return;
        }
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        // The text sits halfway between the hole edge and the rim, at the slice's middle angle;
        // angles grow clockwise because screen y points down.
        float r = (radius + inner) / 2f;
        double rad = Math.toRadians(mid);
        textPaint.setColor(data.getValueTextColor());
        textPaint.setTextSize(data.getValueTextSize() * density);
        float w = textPaint.measureText(text);
        // Centered horizontally by subtracting half the width; the y is the text baseline.
        canvas.drawText(text, cx + (float) (r * Math.cos(rad)) - w / 2f, cy + (float) (r * Math.sin(rad)), textPaint);
    }

    private void drawLegendAndDescription(Canvas canvas, PieDataSet set, List<PieEntry> entries) {
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(11f * density);
        // The legend and description share one baseline, 6 dp above the bottom padding, inside the
        // strip that onDraw keeps free.
        float base = getHeight() - getPaddingBottom() - 6f * density;
        if (legend.isEnabled()) {
            float x = getPaddingLeft() + 6f * density;
            float box = 8f * density;
            // Legend items run left to right on one line, each a colored square followed by its
            // label, with no wrapping.
            for (int i = 0; i < entries.size(); i++) {
                slicePaint.setColor(set.getColor(i));
                canvas.drawRect(x, base - box, x + box, base, slicePaint);
                x += box + 4f * density;
                String label = entries.get(i).getLabel() == null ? "" : entries.get(i).getLabel();
                canvas.drawText(label, x, base, textPaint);
                x += textPaint.measureText(label) + 10f * density;
            }
        }
        if (description.isEnabled() && description.getText().length() > 0) {
            float w = textPaint.measureText(description.getText());
            // Right-aligned against the right padding.
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - w - 6f * density, base, textPaint);
        }
    }

    private boolean isHighlighted(int index) {
        if (highlighted == null) {
            return false;
        }
        for (Highlight h : highlighted) {
            // Compares the truncated x with the slice index.
            if (h != null && (int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    /** The angle of a point as seen from the pie's centre. */
    private float angleOf(float x, float y) {
        float a = (float) Math.toDegrees(Math.atan2(y - circleBox.centerY(), x - circleBox.centerX()));
        // atan2 gives -180 to 180, and adding 360 then taking % 360 maps it into 0 to 360, e.g.
        // -90 (straight up) becomes 270.
        return (a + 360f) % 360f;
    }

    private final Runnable fling = new Runnable() {
        @Override
        public void run() {
            // Speed shrinks by frictionCoef on each frame; e.g. 10 degrees at 0.9 falls below 0.1
            // after 44 frames.
            angularVelocity *= frictionCoef;
            if (Math.abs(angularVelocity) > 0.1f) {
                setRotationAngle(rotationAngle + angularVelocity);
                // Reposts itself until the speed is tiny; ACTION_DOWN removes it.
                postOnAnimation(this);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!hasData()) {
            // With no data, touches go to View's default handling.
            return super.onTouchEvent(ev);
        }
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(fling);
                lastTouchAngle = angleOf(x, y);
                angularVelocity = 0;
                rotating = false;
                // Returning true claims the gesture, so the move and up events that follow arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rotationEnabled) {
                    float a = angleOf(x, y);
                    float d = a - lastTouchAngle;
                    // Wraps the difference into -180 to 180 so crossing the 0/360 seam is a small
                    // step, e.g. moving from 358 to 2 gives 4, not -356.
                    if (d > 180) d -= 360;
                    if (d < -180) d += 360;
                    // Moves under 3 degrees from the down point are ignored until rotation starts,
                    // so a small jitter still counts as a tap.
                    if (rotating || Math.abs(d) > 3f) {
                        rotating = true;
                        angularVelocity = d;
                        // Updated only while rotating, so before the threshold the difference is
                        // measured from the down point.
                        lastTouchAngle = a;
                        setRotationAngle(rotationAngle + d);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (rotating) {
                    // The fling starts with the last move's step as its speed.
                    postOnAnimation(fling);
                } else if (highlightPerTap) {
                    tapAt(x, y);
                }
                return true;
            default:
                return true;
        }
    }

    private void tapAt(float x, float y) {
        float dx = x - circleBox.centerX(), dy = y - circleBox.centerY();
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        float r = circleBox.width() / 2f;
        // A tap outside the unshifted pie radius or inside the hole clears the selection.
        if (dist > r || (drawHole && dist < r * holeRadius / 100f)) {
            highlightValue(null, true, true);
            return;
        }
        // Turns the touch angle into an offset from the first slice's start, in 0 to 360; e.g. a
        // touch at 300 with rotation 270 gives 30.
        float a = ((angleOf(x, y) - rotationAngle) % 360f + 360f) % 360f;
        List<PieEntry> entries = data.getDataSet().getEntries();
        float total = data.getYValueSum();
        float acc = 0;
        for (int i = 0; i < entries.size(); i++) {
            // Running sweeps at full phase: values 1, 1 and 2 give bounds 90, 180 and 360, so an
            // offset of 30 hits slice 0 and 200 hits slice 2.
            acc += total == 0 ? 0 : entries.get(i).getValue() / total * 360f;
            if (a < acc) {
                // Tapping the selected slice again deselects it.
                if (isHighlighted(i)) {
                    highlightValue(null, true, true);
                } else {
                    // The Highlight carries the slice index as x and the entry's value as y.
                    highlightValue(new Highlight(i, entries.get(i).getValue(), 0), true, true);
                }
                return;
            }
        }
    }
}
