/*
 * A radio button that can draw a red bar centred under its text. setLine switches the bar on or
 * off and calls invalidate, and onDraw paints the bar after the normal button drawing. Both
 * constructors run init, so the paint and bar sizes are set before the first draw.
 */
package cn.com.peltevel.fiberhome.moudle.party.studyexam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cn.com.peltevel.fiberhome.util.BaseUtils;

public class RedRadioButton extends RadioButton {

    private int lineHeight;
    private boolean showLine;
    private int lineLength;
    private Paint linePaint;

    public RedRadioButton(Context context) {
        super(context);
        init();
    }

    public RedRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setLine(boolean show) {
        showLine = show;
        invalidate();
    }

    private void init() {
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#ed5452"));
        // The bar is 3dp high and 30dp wide, converted to pixels once at creation.
        lineHeight = BaseUtils.dip(3);
        lineLength = BaseUtils.dip(30);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showLine) {
            // Centres the bar on the bottom edge. Example: a 200px-wide, 90px-high view with a
            // 90px bar 9px high gives leftPadding 55 and the rect 55,81 to 145,90.
            int leftPadding = (getWidth() - lineLength) / 2;
            Rect rect = new Rect(leftPadding, getHeight() - lineHeight, getWidth() - leftPadding, getHeight());
            canvas.drawRect(rect, linePaint);
        }
    }
}
