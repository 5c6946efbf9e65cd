/*
 * Draws the index letters in equal-height rows down the view and turns touches into letters.
 * dispatchTouchEvent maps the touch's y position to a row, highlights that row, tints the
 * background and tells the listener when the row changes; lifting or cancelling the touch clears
 * both. mChoose is shared between touch handling and onDraw, which colours the chosen row.
 */
package cn.com.peltevel.fiberhome.moudle.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index at the side of a contact list: touching or sliding over a letter reports it,
 * so the list can jump to its section.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * The default entries: A to Z followed by #, 27 in all.
     */
    public static final String[] DEFAULT_INDEX = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private String[] mIndex = DEFAULT_INDEX;
    /**
     * The row under the finger, or -1 when no row is touched.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint();
    private OnTouchingLetterChangedListener mListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        // 12 scaled pixels, so the letters follow the user's font size setting.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCharIndex(String[] index) {
        // null falls back to the default letters, and the old choice is dropped because it may not
        // exist in the new list.
        mIndex = index == null ? DEFAULT_INDEX : index;
        mChoose = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndex.length == 0) {
            return;
        }
        int height = getHeight();
        int width = getWidth();
        // Each entry gets an equal share of the height; for example, 540 px over 27 entries is 20
        // px per row.
        float single = (float) height / mIndex.length;
        for (int i = 0; i < mIndex.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            float x = (width - mPaint.measureText(mIndex[i])) / 2;
            // The baseline sits half the text size below the row's middle, so the letter is
            // roughly centred: row 2 of 20 px rows with 24 px text lands at 40 + 10 + 12 = 62.
            canvas.drawText(mIndex[i], x, single * i + single / 2 + mPaint.getTextSize() / 2, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mIndex.length == 0) {
            return super.dispatchTouchEvent(event);
        }
        // Uses the same split as drawing: y = 105 in a 540 px view with 27 entries gives 105 / 540
        // * 27 = 5.25, which truncates to row 5, the letter F. A finger well past either edge
        // gives a row outside the list, and the check below skips it.
        int c = (int) (event.getY() / getHeight() * mIndex.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                mChoose = -1;
                invalidate();
                break;
            default:
                setBackgroundColor(Color.parseColor("#22000000"));
                // The listener fires only when the row changes, so sliding within one letter
                // reports it once.
                if (c != mChoose && c >= 0 && c < mIndex.length) {
                    mChoose = c;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(mIndex[c]);
                    }
                    invalidate();
                }
                break;
        }
        // Every event is consumed so the view keeps receiving the moves and the final up of the
        // gesture.
        return true;
    }
}
