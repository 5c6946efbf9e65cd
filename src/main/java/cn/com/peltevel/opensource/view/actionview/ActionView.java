/*
 * Draws a line icon scaled into the largest centred square inside the padding, and can blend from
 * one icon to another. The plain setAction replaces the lines at once. The animated setAction
 * interpolates each coordinate over 300 ms while turning the canvas, invalidating on each frame.
 * Both write the lines and rotation fields that onDraw reads.
 */
package cn.com.peltevel.opensource.view.actionview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.com.peltevel.opensource.view.actionview.action.Action;

/**
 * Draws an Action (lines in 0..1 coordinates) inside its padding, in one colour. setAction with an
 * animation morphs the lines from the old action to the new one while turning the view half a turn
 * (0 clockwise, 1 counter-clockwise).
 */
public class ActionView extends View {
    public static final int ROTATE_CLOCKWISE = 0;
    public static final int ROTATE_COUNTER_CLOCKWISE = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] lines;
    private float rotation;

    public ActionView(Context context) {
        this(context, null);
    }

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setAction(Action action) {
        lines = action.getLineData().clone();
        rotation = 0;
        invalidate();
    }

    public void setAction(Action action, final int animation) {
        final float[] from = lines;
        final float[] to = action.getLineData();
        // Blending needs a previous icon with the same number of coordinates; otherwise the new
        // icon is set at once with no rotation.
        if (from == null || from.length != to.length) {
            setAction(action);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float f = (Float) a.getAnimatedValue();
                float[] now = new float[to.length];
                for (int i = 0; i < to.length; i++) {
                    // Linear blend of each coordinate: at f 0.5, a value going from 0.2 to 0.8 is
                    // 0.5.
                    now[i] = from[i] + (to[i] - from[i]) * f;
                }
                lines = now;
                // The turn grows to 180 degrees, negated for counter-clockwise, and is set back to
                // 0 on the last frame so the resting icon is drawn unrotated.
                rotation = (f == 1f ? 0f : 180f * f) * (animation == ROTATE_COUNTER_CLOCKWISE ? -1 : 1);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lines == null) {
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        // The stroke scales with the square: a 48 px square gives 4 px, and it is never thinner
        // than 2 px.
        paint.setStrokeWidth(Math.max(2f, size / 12f));
        float left = getPaddingLeft() + (w - size) / 2f;
        float top = getPaddingTop() + (h - size) / 2f;
        canvas.save();
        canvas.rotate(rotation, getWidth() / 2f, getHeight() / 2f);
        // Each group of four values is one line; a trailing group of fewer than four values is not
        // drawn.
        for (int i = 0; i + 3 < lines.length; i += 4) {
            canvas.drawLine(left + lines[i] * size, top + lines[i + 1] * size,
                    left + lines[i + 2] * size, top + lines[i + 3] * size, paint);
        }
        canvas.restore();
    }
}
