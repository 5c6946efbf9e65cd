/*
 * A numeric EditText, limited to LENGTH characters, hides its own text and cursor, so onDraw alone
 * shows how far input has got. onDraw splits the padded width into LENGTH equal boxes and puts a
 * dot in one box per character typed. The TextWatcher set up in the constructor calls the listener
 * once the length reaches LENGTH. setComparePassword must be called first: with no listener
 * nothing is reported, and with an empty compare value only inputFinished is called.
 */
package cn.com.peltevel.fiberhome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The 6-digit pay password field: six boxes, a dot in each digit typed. When the sixth digit is in,
 * the listener gets inputFinished, and onEqual or onDifference against the password given to
 * setComparePassword (when one is given).
 */
public class PayPsdInputView extends EditText {
    /**
     * Caps the input filter and sets the number of boxes drawn, so the text can't have more
     * characters than there are boxes.
     */
    private static final int LENGTH = 6;

    public interface onPasswordListener {
        void onDifference(String oldPsd, String newPsd);

        void onEqual(String psd);

        void inputFinished(String inputPsd);
    }

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private String comparePassword = "";
    private onPasswordListener listener;

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The LengthFilter keeps the text at LENGTH characters or fewer, so afterTextChanged never
        // sees more than LENGTH.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        // Transparent text keeps the typed digits out of sight; only the dots drawn in onDraw show
        // how many there are.
        setTextColor(Color.TRANSPARENT);
        // 48 dp in pixels, e.g. 96 px at density 2.
        setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setColor(Color.parseColor("#cccccc"));
        dotPaint.setColor(Color.parseColor("#333333"));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on each change that leaves exactly LENGTH characters, so deleting a digit
                // and typing it again reports a second time.
                if (s.length() == LENGTH && listener != null) {
                    String psd = s.toString();
                    listener.inputFinished(psd);
                    // A null or empty compare value skips the comparison, which lets the view take
                    // a first entry with only inputFinished.
                    if (comparePassword != null && comparePassword.length() > 0) {
                        if (comparePassword.equals(psd)) {
                            listener.onEqual(psd);
                        } else {
                            listener.onDifference(comparePassword, psd);
                        }
                    }
                }
            }
        });
    }

    public void setComparePassword(String comparePassword, onPasswordListener listener) {
        this.comparePassword = comparePassword;
        this.listener = listener;
    }

    public void cleanPsd() {
        // Emptying the text also goes through the watcher, but length 0 never equals LENGTH, so no
        // callback fires.
        setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width of one box: a 600 px view with 30 px padding on each side gives (600 - 60) / 6 =
        // 90 px.
        float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) LENGTH;
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        int typed = getText() == null ? 0 : getText().length();
        for (int i = 0; i < LENGTH; i++) {
            float left = getPaddingLeft() + i * w;
            // Each box is inset by 1 px, half the 2 px stroke, so its border stays inside its own
            // share and neighbouring borders don't overlap.
            box.set(left + 1, getPaddingTop() + 1, left + w - 1, getPaddingTop() + h - 1);
            canvas.drawRect(box, borderPaint);
            if (i < typed) {
                // The dot radius is an eighth of the box's shorter side, e.g. a 90 by 96 box gives
                // 11.25 px.
                canvas.drawCircle(box.centerX(), box.centerY(), Math.min(w, h) / 8f, dotPaint);
            }
        }
    }
}
