/*
 * Clips an image into a chat-bubble shape: rounded corners on the far side and a small pointed
 * tail at the top of the speaker's side, with an optional grey outline. onSizeChanged rebuilds the
 * path for each new size, and onDraw strokes and clips with it before the image is drawn.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.util.BaseUtils;

public class ChatMessageImageView extends ImageView {

	private final Path clipPath = new Path();
	private final Paint paint = new Paint();

	private boolean isLeft = true;
	private boolean hasBorder = false;
	/**
	 * Every path point is inset by 3 px, matching the 3 px stroke in onDraw, so the outline stays
	 * inside the view.
	 */
	private final int borderWidthSize = 3;
	private int cornerRadius;
	private int cockRadius;

	private int mWidth;
	private int mHeight;

	public ChatMessageImageView(Context context) {
		this(context, null);
	}

	public ChatMessageImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChatMessage);
		// Attributes are read by index into the ChatMessage styleable, so its order must stay
		// side, border, corner radius, tail width. The corner defaults to 25dp and the tail to
		// 2dp.
		isLeft = ta.getBoolean(0, true);
		hasBorder = ta.getBoolean(1, false);
		cornerRadius = (int) ta.getDimension(2, BaseUtils.dip(25));
		cockRadius = (int) ta.getDimension(3, BaseUtils.dip(2));
		ta.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		// Left bubble traced with w=200, h=200, corner 50 and tail 4 px: the top runs from (3,3)
		// to (147,3), curves to (197,53), goes down to (197,147), curves to (147,197), runs along
		// the bottom to (57,197), and curves up to (7,147). It then climbs the inset left edge to
		// (7,19) and curves back out to (3,3), which forms the tail.
		if (isLeft) {
			clipPath.reset();
			clipPath.moveTo(borderWidthSize, borderWidthSize);
			clipPath.lineTo(mWidth - cornerRadius - borderWidthSize, borderWidthSize);
			clipPath.quadTo(mWidth - borderWidthSize, borderWidthSize, mWidth - borderWidthSize, cornerRadius + borderWidthSize);
			clipPath.lineTo(mWidth - borderWidthSize, mHeight - cornerRadius - borderWidthSize);
			clipPath.quadTo(mWidth - borderWidthSize, mHeight - borderWidthSize, mWidth - cornerRadius - borderWidthSize, mHeight - borderWidthSize);
			clipPath.lineTo(cockRadius + cornerRadius + borderWidthSize, mHeight - borderWidthSize);
			clipPath.quadTo(cockRadius + borderWidthSize, mHeight - borderWidthSize, cockRadius + borderWidthSize, mHeight - cornerRadius - borderWidthSize);
			clipPath.lineTo(cockRadius + borderWidthSize, cockRadius * 4 + borderWidthSize);
			clipPath.quadTo(cockRadius + borderWidthSize, borderWidthSize, borderWidthSize, borderWidthSize);
			clipPath.close();
		} else {
			clipPath.reset();
			clipPath.moveTo(mWidth - borderWidthSize, borderWidthSize);
			clipPath.lineTo(cornerRadius + borderWidthSize, borderWidthSize);
			clipPath.quadTo(borderWidthSize, borderWidthSize, borderWidthSize, cornerRadius + borderWidthSize);
			clipPath.lineTo(borderWidthSize, mHeight - cornerRadius - borderWidthSize);
			clipPath.quadTo(borderWidthSize, mHeight - borderWidthSize, cornerRadius + borderWidthSize, mHeight - borderWidthSize);
			clipPath.lineTo(mWidth - cockRadius - cornerRadius - borderWidthSize, mHeight - borderWidthSize);
			clipPath.quadTo(mWidth - cockRadius - borderWidthSize, mHeight - borderWidthSize, mWidth - cockRadius - borderWidthSize, mHeight - cornerRadius
					- borderWidthSize);
			clipPath.lineTo(mWidth - cockRadius - borderWidthSize, cockRadius * 4 + borderWidthSize);
			clipPath.quadTo(mWidth - cockRadius - borderWidthSize, borderWidthSize, mWidth - borderWidthSize, borderWidthSize);
			clipPath.close();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// On Meizu devices below API 21 the image is drawn with no clipping and no border.
		if ("Meizu".equals(Build.BRAND) && Build.VERSION.SDK_INT < 21) {
			super.onDraw(canvas);
		} else {
			paint.setAntiAlias(true);// 抗锯齿
			paint.setStrokeWidth(3);// 画笔宽度
			paint.setStyle(Paint.Style.STROKE);// 空心
			paint.setColor(0xFFBBBBBB);// 画笔颜色
			// The border is stroked before clipping; the image then covers the stroke's inner
			// half, so only the outer half stays visible.
			if (hasBorder) {
				canvas.drawPath(this.clipPath, paint);
			}
			canvas.clipPath(this.clipPath);
			super.onDraw(canvas);
		}
	}
}
