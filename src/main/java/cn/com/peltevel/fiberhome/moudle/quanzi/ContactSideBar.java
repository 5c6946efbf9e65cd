/*
 * Draws a vertical column of section labels, centred among 27 evenly spaced slots, and reports
 * which label a touch lands on. onDraw computes the slot height and top padding.
 * dispatchTouchEvent reuses those values to turn a touch's y into an index, so before the first
 * draw every touch maps to index 0. A press greys the background and reports the label. Release or
 * cancel clears the background and reports null. A list of one or no labels is neither drawn nor
 * reported.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.contacts.SideBar;
import cn.com.peltevel.fiberhome.util.BaseUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactSideBar extends View {

    /**
     * The height is always split into this many slots, whatever the list size.
     */
    public static final  int                                           INDEX_MAX_COUNT              = 27;//设置允许出现的字母数上限

    private              SideBar.OnTouchingLetterChangedListener       onTouchingLetterChangedListener;

    private Paint mPaint;
    /**
     * Index of the label last reported, or -1 when none is selected.
     */
    private int         choose;
    public  int         mSideBarMinMargin;
    public  List<String> mSectionList;
    private int sectionPaddingTop;
    private int perSectionHeight;

    public ContactSideBar(Context context) {
        this(context, null);
        initView(context);
    }

    public ContactSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSectionList = new ArrayList<>();
        mPaint = new Paint();
        choose = -1;
        initView(context);
    }

    private void initView(Context context){

        mPaint.setAntiAlias(true);
        mPaint.setTextSize(BaseUtils.sp(12));
        mPaint.setColor(getResources().getColor(R.color.side_bar_text));
        mSideBarMinMargin = BaseUtils.dip(8);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSectionList == null || mSectionList.size() <= 1) {
            return;
        }
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        int arraySize = mSectionList.size();

        // Example: height 540 gives slots of 20. Five labels give padding (27-5)*20/2 = 220, so
        // the labels sit in the middle of the bar.
        perSectionHeight = height / INDEX_MAX_COUNT;
        sectionPaddingTop = (INDEX_MAX_COUNT - arraySize) * perSectionHeight / 2;

        for (int i = 0; i < arraySize; i++) {
            float xPos, yPos;
            xPos = (width - mPaint.measureText(mSectionList.get(i))) / 2;
            // yPos is the text baseline at the bottom of slot i. In the example above the
            // baselines run from 240 to 320.
            yPos = sectionPaddingTop + perSectionHeight * (i + 1);
            canvas.drawText(mSectionList.get(i), xPos, yPos, mPaint);
        }
    }

    public void setData(List<String> section) {
        mSectionList = section;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        int sizeChoose = 0;
        // perSectionHeight stays 0 until onDraw has run, and this guard avoids dividing by it.
        if (perSectionHeight != 0) {
            // The inverse of onDraw's layout. In the example, y = 250 gives floor((250-220)/20) =
            // 1, the second label.
            sizeChoose = (int) Math.floor((y - sectionPaddingTop) / (float) perSectionHeight);
        }
        switch (action) {
            // Only a press selects a label. Moves fall through the switch, so dragging does not
            // change the selection.
            case MotionEvent.ACTION_DOWN:
                setBackgroundResource(R.color.gray_bg);
                if (oldChoose != sizeChoose) {
                    // Touches in the top or bottom padding give indexes outside the list and are
                    // ignored.
                    if (mSectionList.size() > 1 && sizeChoose >= 0 && sizeChoose < mSectionList.size()) {
                        if (onTouchingLetterChangedListener != null) {
                            onTouchingLetterChangedListener.onTouchingLetterChanged(mSectionList.get(sizeChoose));
                        }
                        choose = sizeChoose;
                    }

                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setBackgroundResource(R.color.transparent);
                // null is reported only when a label was selected, so a release after a touch that
                // missed every label reports nothing.
                if (choose != -1) {
                    choose = -1;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(null);
                    }
                }
                break;
        }
        // Consumes every event so the bar gets the rest of the gesture.
        return true;
    }

    public void setOnTouchingLetterChangedListener(SideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }
}
