/*
 * Paints a translucent black panel behind the text, shaped to sit inside a chat bubble: square top
 * corners, rounded bottom corners and an empty strip on the tail side. onSizeChanged rebuilds the
 * shape, and onDraw fills it before the text is drawn.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.util.BaseUtils;

public class ChatMessageMapTextView extends TextView {

	private final Path backgroundPath = new Path();
	private final Paint paint = new Paint();

	private int cornerRadius;
	private int cockRadius;
	private boolean isLeft;

	private int mWidth;
	private int mHeight;

	public ChatMessageMapTextView(Context context) {
		this(context, null);
	}

	public ChatMessageMapTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChatMessage);
		// Uses the same ChatMessage attribute indices as the image bubble, but the corner defaults
		// to 6dp.
		cornerRadius = (int) ta.getDimension(2, BaseUtils.dip(6));
		cockRadius = (int) ta.getDimension(3, BaseUtils.dip(2));
		isLeft = ta.getBoolean(0, true);
		ta.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		if (isLeft) {
			backgroundPath.reset();
			// On the left side the shape starts at x = cockRadius, leaving the tail column
			// uncovered. With w=100, h=40, corner 6 and tail 2, it runs (2,0) to (100,0), down to
			// (100,34), curves to (94,40), runs to (8,40) and curves to (2,34).
			backgroundPath.moveTo(cockRadius, 0);
			backgroundPath.lineTo(mWidth, 0);
			backgroundPath.lineTo(mWidth, mHeight - cornerRadius);
			backgroundPath.quadTo(mWidth, mHeight, mWidth - cornerRadius, mHeight);
			backgroundPath.lineTo(cockRadius + cornerRadius, mHeight);
			backgroundPath.quadTo(cockRadius, mHeight, cockRadius, mHeight - cornerRadius);
			backgroundPath.close();
		} else {
			backgroundPath.reset();
			backgroundPath.moveTo(0, 0);
			backgroundPath.lineTo(mWidth - cockRadius, 0);
			backgroundPath.lineTo(mWidth - cockRadius, mHeight - cornerRadius);
			backgroundPath.quadTo(mWidth - cockRadius, mHeight, mWidth - cockRadius - cornerRadius, mHeight);
			backgroundPath.lineTo(cornerRadius, mHeight);
			backgroundPath.quadTo(0, mHeight, 0, mHeight - cornerRadius);
			backgroundPath.close();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setAntiAlias(true);// 抗锯齿
		paint.setStyle(Paint.Style.FILL);// 实心
		// Alpha 0x99 lets what lies beneath show through; super.onDraw runs afterwards so the text
		// sits on top.
		paint.setColor(0x99000000);// 画笔颜色
		canvas.drawPath(backgroundPath, paint);
		super.onDraw(canvas);
	}

}
