package cn.com.peltevel.opensource.view.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A text avatar: a name (or its last characters) on a coloured tile. The tile's colour follows
 * the text, so one name always gets the same colour; it is round unless a corner radius (dp) is
 * given. The text size is in sp (15 by default).
 */
public class AvatarImageView extends View {
    private static final int[] COLORS = {0xFF4FC3F7, 0xFF81C784, 0xFFFFB74D, 0xFFE57373,
            0xFF9575CD, 0xFF4DB6AC, 0xFFF06292, 0xFF7986CB};

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String text = "";
    private float radius = -1;

    public AvatarImageView(Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No tile until a text is set: a bare avatar lets the views under it show.
        bgPaint.setColor(Color.TRANSPARENT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(sp(15));
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        bgPaint.setColor(COLORS[(this.text.hashCode() & 0x7fffffff) % COLORS.length]);
        invalidate();
    }

    public void setText(String text, int textSizeSp, int textColor) {
        textPaint.setTextSize(sp(textSizeSp));
        textPaint.setColor(textColor);
        setText(text);
    }

    public void setText(String text, int textSizeSp, int textColor, int radiusDp) {
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, getResources().getDisplayMetrics());
        setText(text, textSizeSp, textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        float r = radius >= 0 ? radius : Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawRoundRect(rect, r, r, bgPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
