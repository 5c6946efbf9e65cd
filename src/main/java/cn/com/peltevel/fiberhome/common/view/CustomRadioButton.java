package cn.com.peltevel.fiberhome.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cn.com.peltevel.fiberhome.util.BaseUtils;

/**
 * A RadioButton that can draw a red bar centred along its bottom edge. setLine turns the bar on or
 * off and invalidates, and onDraw paints it over the normal button drawing.
 */
public class CustomRadioButton extends RadioButton {

    private Paint linePaint;
    private boolean showLine;
    private int lineHeight;
    private int lineLength;

    public CustomRadioButton(Context context) {
        super(context);
        init();
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setLine(boolean showLine) {
        this.showLine = showLine;
        invalidate();
    }

    /**
     * The bar size is fixed here in dip, so every instance draws the same bar regardless of its
     * own size.
     */
    private void init() {
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#D70000"));
        lineHeight = BaseUtils.dip(2);
        lineLength = BaseUtils.dip(28);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is drawn after the normal content, so it sits on top of any background at the
        // bottom edge.
        super.onDraw(canvas);
        if (showLine) {
            // Example: if lineLength were 56 px and the width 100 px, leftMargin is 22 and the bar
            // spans 22 to 78. A width below lineLength gives a negative margin, so the bar is
            // wider than the view and is clipped.
            int leftMargin = (getWidth() - lineLength) / 2;
            Rect rect = new Rect(leftMargin, getHeight() - lineHeight, getWidth() - leftMargin, getHeight());
            canvas.drawRect(rect, linePaint);
        }
    }

}
