/*
 * Draws a round progress indicator: an orange disk, with the part not yet done covered by a white
 * wedge inset by a border. setPercent stores the value and invalidates, and onDraw turns it into
 * angles. A value of 0 shows a white inner circle with an orange radius line to the top.
 */
package cn.com.peltevel.fiberhome.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.util.BaseUtils;

/**
 * 圆形进度的imageview
 */
public class CircleProgressImage extends View {

	/**
	 * 画背景的画笔
	 */
	private Paint bgPaint;
	/**
	 * 画进度的画笔
	 */
	private Paint percentPaint;
	/**
	 * 绘制时控制扇形的范围
	 */
	private RectF arcRect;

	/**
	 * 进度的百分比
	 */
	private int percent;
	/**
	 * 外环宽度
	 */
	private int border;

	public CircleProgressImage(Context context) {
		super(context);
		init();
	}

	public CircleProgressImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleProgressImage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Percent starts at 2, so a fresh view already shows a small orange sliver before any
	 * setPercent call.
	 */
	private void init() {
		bgPaint = new Paint();
		percentPaint = new Paint();
		arcRect = new RectF();
		percent = 2;

		bgPaint.setColor(getResources().getColor(R.color.orange_text));
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setStrokeWidth(3);
		bgPaint.setAntiAlias(true);

		percentPaint.setColor(getResources().getColor(R.color.white));
		percentPaint.setStyle(Paint.Style.FILL);
		percentPaint.setAntiAlias(true);

		// The border is the ring of orange left visible around the white wedge.
		border = BaseUtils.dip(2);
	}

	/**
	 * No range check is made; values above 100 give a negative sweep, and onDraw works in whole
	 * degrees.
	 */
	public void setPercent(int percent) {
		this.percent = percent;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Center and radius come from getWidth() only, so the view is expected to be square; a
		// taller view leaves empty space below.
		super.onDraw(canvas);
		// 画背景
		canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2, bgPaint);
		// 画进度
		// 如果是0% 则画一个白色的圆就可以了
		if (0 == percent) {
			// The white circle is inset by the border and leaves an orange ring. The line uses the
			// 3px stroke width set in init.
			canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2 - border, percentPaint);
			canvas.drawLine(getWidth() / 2, getHeight() / 2, getWidth() / 2, 0, bgPaint);
		} else {
			// The wedge uses the same border inset as the zero case, so the orange ring width
			// stays the same.
			arcRect.left = 0 + border;
			arcRect.right = getWidth() - border;
			arcRect.top = 0 + border;
			arcRect.bottom = getHeight() - border;
			// 计算扇形范围
			int startAngle = percent * 360 / 100 - 90;
			// Example: percent 25 gives startAngle 0 (3 o'clock) and sweep 270. The white covers
			// clockwise back to 12 o'clock, leaving the 12-to-3 quarter orange. Percent 100 gives
			// sweep 0, so the disk is all orange. Integer division truncates: 33 gives 118
			// degrees.
			int sweepAngle = 360 - (percent * 360 / 100);
			canvas.drawArc(arcRect, startAngle, sweepAngle, true, percentPaint);
		}
	}
}
