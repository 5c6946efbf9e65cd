/*
 * Draws a five-stop font size slider across the screen width: a track, five ticks, a label above
 * each in its own size, and a draggable thumb bitmap. onTouchEvent records the raw touch X and the
 * sliding state, then invalidates; onDraw uses that state to place the thumb and report a level
 * from 1 to 5 to the listener. Until the first release the idle thumb sits at the level read from
 * FontSizeManager. The listener must be set before the user touches the view, because onDraw calls
 * it without a null check.
 */
package cn.com.peltevel.fiberhome.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;

public class FontView extends View {
    public static String[] textStr = new String[]{"小", "中", "大", "巨大", "极大"};
    /**
     * 中间那条横线的合适高度
     */
    private int height;
    private Bitmap bitmap;
    private Paint paint = null;
    /**
     * Label sizes in sp, one per textStr entry, from smallest to largest.
     */
    private int[] textSize = new int[]{15, 17, 18, 19, 20};
    private int sreenWidth;
    private int lineMargin;
    private int height_12;
    private int sliderMinLeft;
    private boolean isSliding = false;
    /**
     * Raw screen X of the latest touch, used directly as the thumb's left edge; it matches view
     * coordinates only when the view starts at the screen's left edge.
     */
    private int mMostRecentX;
    private int stopSpacing;
    /**
     * Set to 2 on the first finger lift and never reset, so from then on every idle redraw snaps
     * to the last touch instead of reading FontSizeManager.
     */
    private int type;

    public interface OnChangeListener {
        void onChange(int level);
    }

    private OnChangeListener mListener;

    public FontView(Context context) {
        super(context);
        initView(context);
    }

    public FontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        height = DensityUtils.dip2px(context, 50);
        sreenWidth = ScreenUtils.getScreenWidth(context);
        lineMargin = DensityUtils.dip2px(context, 48);
        height_12 = DensityUtils.dip2px(context, 12);
        paint = new Paint();
        paint.setAntiAlias(true);//去除锯齿
        paint.setColor(Color.parseColor("#999999"));
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_slide);
        bitmap.getWidth();
        //5个小圆点中的间隙，四等分
        stopSpacing = (sreenWidth - lineMargin - lineMargin) / 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#999999"));
        canvas.drawLine(lineMargin, height, sreenWidth - lineMargin, height, paint);
        //五个小点
        for (int i = 0; i < 5; i++) {
            // Tick X for stop i; with the 1080px example the ticks fall at 144, 342, 540, 738 and
            // 936.
            int dis = lineMargin + (sreenWidth - lineMargin - lineMargin) * i / 4;
            canvas.drawLine(dis, height - height_12 / 2, dis, height + height_12 / 2, paint);
        }
        paint.setColor(Color.parseColor("#3d3d3d"));
        //五个文字
        for (int i = 0; i < 5; i++) {
            paint.setTextSize(DensityUtils.sp2px(getContext(), textSize[i]));
            int dis = lineMargin + (sreenWidth - lineMargin - lineMargin) * i / 4;
            //设置文字居中
            int text_width = (int) paint.measureText(textStr[i]);
            // Each label is centred on its tick, with its baseline 24dp above the tick's top end.
            canvas.drawText(textStr[i], dis - text_width / 2, height - height_12 / 2 - DensityUtils.dip2px(getContext(), 24), paint);
        }

        paint.setFilterBitmap(true);//设置位图过滤，此设置用于控制当显示比例和原始大小不成比例时是否用双线性插值法过滤。
        paint.setDither(true);//设置图像抖动处理，用于控制当点密度不够时，是否用以补偿颜色差值进行抖动。
        //小圆点标下文字中间；
        sliderMinLeft = (lineMargin - bitmap.getWidth() / 2);//滑块可到达的最左边位置
        // While dragging, the thumb follows the finger, clamped to the two end stops. A level is
        // reported only at an end or within a quarter of the thumb width of a middle stop; between
        // those zones no callback fires.
        if (isSliding) {
            int left = mMostRecentX;
            if (left <= sliderMinLeft) {
                left = sliderMinLeft;
            } else if (left >= sreenWidth - sliderMinLeft - bitmap.getWidth()) {
                left = sreenWidth - sliderMinLeft - bitmap.getWidth();
            }
            if (left == sliderMinLeft) {//在滑块滑到最左边
                mListener.onChange(1);
            } else if (left >= sliderMinLeft + stopSpacing - bitmap.getWidth() / 4 && left <= sliderMinLeft + stopSpacing + bitmap.getWidth() / 4) {
                mListener.onChange(2);
            } else if (left >= sliderMinLeft + stopSpacing * 2 - bitmap.getWidth() / 4 && left <= sliderMinLeft + stopSpacing * 2 + bitmap.getWidth() / 4) {
                mListener.onChange(3);
            } else if (left >= sliderMinLeft + stopSpacing * 3 - bitmap.getWidth() / 4 && left <= sliderMinLeft + stopSpacing * 3 + bitmap.getWidth() / 4) {
                mListener.onChange(4);
            } else if (left == sreenWidth - sliderMinLeft - bitmap.getWidth()) {
                mListener.onChange(5);
            }
            canvas.drawBitmap(bitmap, left, height - bitmap.getHeight() / 2, null);
        } else {
            if (type != 2) {//type为2,是松开手指时的状态
                int fontSize = FontSizeManager.getIns().getFontSize();
                // Font size values outside 1 to 5 draw no thumb at all.
                switch (fontSize) {
                    case 1:
                        canvas.drawBitmap(bitmap, sliderMinLeft, height - bitmap.getHeight() / 2, null);
                        break;
                    case 2:
                        canvas.drawBitmap(bitmap, sliderMinLeft + stopSpacing, height - bitmap.getHeight() / 2, null);
                        break;
                    case 3:
                        canvas.drawBitmap(bitmap, sliderMinLeft + stopSpacing * 2, height - bitmap.getHeight() / 2, null);
                        break;
                    case 4:
                        canvas.drawBitmap(bitmap, sliderMinLeft + stopSpacing * 3, height - bitmap.getHeight() / 2, null);
                        break;
                    case 5:
                        canvas.drawBitmap(bitmap, sreenWidth - sliderMinLeft - bitmap.getWidth(), height - bitmap.getHeight() / 2, null);
                        break;

                }
            } else {
                // On release the thumb snaps to the nearest stop, with boundaries halfway between
                // ticks and shifted by half the thumb width because left is a left edge. With
                // 198px gaps, a 144px margin and a 60px thumb: below 213 gives level 1, 213 to 410
                // gives 2, 411 to 608 gives 3, 609 to 806 gives 4, and 807 or more gives 5. Every
                // later redraw reports the level again.
                int left = mMostRecentX;
                if (left > 0 && left >= stopSpacing / 2 + lineMargin - bitmap.getWidth() / 2) {
                    if (left >= lineMargin + stopSpacing / 2 + -bitmap.getWidth() / 2 && left < lineMargin + stopSpacing + stopSpacing / 2 - bitmap.getWidth() / 2) {
                        left = sliderMinLeft + stopSpacing;
                        mListener.onChange(2);
                    } else if (left >= lineMargin + stopSpacing + stopSpacing / 2 + -bitmap.getWidth() / 2 && left < lineMargin + stopSpacing * 2 + stopSpacing / 2 - bitmap.getWidth() / 2) {
                        left = sliderMinLeft + stopSpacing * 2;
                        mListener.onChange(3);
                    } else if (left >= lineMargin + stopSpacing * 2 + stopSpacing / 2 + -bitmap.getWidth() / 2 && left < lineMargin + stopSpacing * 3 + stopSpacing / 2 - bitmap.getWidth() / 2) {
                        left = sliderMinLeft + stopSpacing * 3;
                        mListener.onChange(4);
                    } else {
                        left = sreenWidth - sliderMinLeft - bitmap.getWidth();
                        mListener.onChange(5);
                    }
                } else {
                    left = sliderMinLeft;
                    mListener.onChange(1);
                }
                canvas.drawBitmap(bitmap, left, height - bitmap.getHeight() / 2, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down only records X, so a tap without movement goes straight to the release
                // branch and jumps to the nearest stop.
                mMostRecentX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                isSliding = true;
                mMostRecentX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                mMostRecentX = (int) event.getRawX();
                isSliding = false;
                type = 2;
                break;
            default:
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the move and up events keep arriving here.
        return true;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mListener = listener;
    }
}
