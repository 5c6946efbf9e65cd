/*
 * Keeps the typed digits in the EditText itself and only changes how they look. onDraw, which does
 * not call super, paints six boxes and the digits. A text watcher redraws on each change and
 * reports the code when the length reaches six.
 */
package cn.com.peltevel.fiberhome.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry of the six-digit code sent by SMS, drawn as one box a digit; the listener gets the code
 * as soon as the last digit is typed.
 */
public class IdentifyCodeInputTextView extends EditText {

    private static final int LENGTH = 6;

    public interface ICTextViewCompleteListener {
        void onComplete(String identifyCode);
    }

    private ICTextViewCompleteListener completeListener;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IdentifyCodeInputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter caps input at six characters, so the listener fires on reaching six; deleting
        // a digit and typing again fires it anew.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(Color.TRANSPARENT);
        float density = getResources().getDisplayMetrics().density;
        // The minimum height of 48 dp keeps room for the boxes, whose size follows the view's
        // height.
        setMinHeight((int) (48 * density));
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        textPaint.setColor(0xFF333333);
        textPaint.setTextSize(22 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidate();
                if (s.length() == LENGTH && completeListener != null) {
                    completeListener.onComplete(s.toString());
                }
            }
        });
    }

    public void setICTextViewCompleteListener(ICTextViewCompleteListener listener) {
        completeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / LENGTH;
        // Each box is 80% of its cell but at most 90% of the height: width 360 and height 120 give
        // cells of 60 and boxes of 48, with the top at 36.
        float size = Math.min(cell * 0.8f, getHeight() * 0.9f);
        float top = (getHeight() - size) / 2;
        CharSequence text = getText();
        for (int i = 0; i < LENGTH; i++) {
            float cx = cell * i + cell / 2;
            // The box for the next digit is highlighted while focused; with all six typed, none
            // is.
            boxPaint.setColor(i == text.length() && isFocused() ? 0xFF1E88E5 : 0xFFBBBBBB);
            canvas.drawRect(cx - size / 2, top, cx + size / 2, top + size, boxPaint);
            if (i < text.length()) {
                // Offsetting by half of descent plus ascent centres the glyphs vertically in the
                // box.
                canvas.drawText(String.valueOf(text.charAt(i)), cx,
                        getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
        }
    }
}
