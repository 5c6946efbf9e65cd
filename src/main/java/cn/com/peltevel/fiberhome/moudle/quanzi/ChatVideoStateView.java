/*
 * Draws the state of a chat video over its cover, always on a dark translucent disc: a clockwise
 * progress ring with the percent while the video downloads, a cross on error, and a play triangle
 * on success. setCurrPercent, showError and showSuccess set the state and visibility, then redraw.
 * All sizes follow from the view's smaller side, so the drawing scales with the view.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * State of a chat video over its cover: a ring filling up while it downloads (with the percent),
 * a play button once it is there, a cross when the download failed.
 */
public class ChatVideoStateView extends View {

	private static final int STATE_PROGRESS = 0;
	private static final int STATE_SUCCESS = 1;
	private static final int STATE_ERROR = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final Path path = new Path();
	private int percent;
	/**
	 * A new view starts in the success state and shows the play button until a download begins.
	 */
	private int state = STATE_SUCCESS;
	private boolean hasPlayBtn = true;

	public ChatVideoStateView(Context context) {
		this(context, null);
	}

	public ChatVideoStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrPercent(int percent) {
		// The percent is clamped to the range 0 to 100, so the arc never sweeps more than one full
		// turn.
		this.percent = Math.max(0, Math.min(100, percent));
		state = STATE_PROGRESS;
		setVisibility(VISIBLE);
		invalidate();
	}

	public void setHasPlayBtn(boolean hasPlayBtn) {
		this.hasPlayBtn = hasPlayBtn;
		invalidate();
	}

	public void showError() {
		state = STATE_ERROR;
		setVisibility(VISIBLE);
		invalidate();
	}

	public void showSuccess() {
		state = STATE_SUCCESS;
		percent = 100;
		// Without a play button there is nothing to show on success, so the view is hidden.
		setVisibility(hasPlayBtn ? VISIBLE : GONE);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The disc radius is 80% of half the smaller side, and the stroke is an eighth of that; a
		// 100 by 100 view gives r = 40 and a stroke of 5.
		float r = Math.min(getWidth(), getHeight()) / 2f * 0.8f;
		float stroke = r / 8;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x88000000);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(stroke);
		if (state == STATE_PROGRESS) {
			paint.setStyle(Paint.Style.STROKE);
			// The arc's box is inset by one stroke, so the ring stays inside the disc.
			oval.set(cx - r + stroke, cy - r + stroke, cx + r - stroke, cy + r - stroke);
			// The arc starts at 12 o'clock (-90 degrees); 25 percent sweeps 90 degrees.
			canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(r * 0.6f);
			paint.setTextAlign(Paint.Align.CENTER);
			// drawText places the baseline, so it is moved down by 0.2r to bring the digits near
			// the vertical centre.
			canvas.drawText(percent + "%", cx, cy + r * 0.2f, paint);
		} else if (state == STATE_ERROR) {
			float d = r * 0.45f;
			canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
			canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
		} else if (hasPlayBtn) {
			float d = r * 0.45f;
			path.reset();
			// The triangle points right and is shifted left by 0.7d on its back edge, so it looks
			// centred.
			path.moveTo(cx - d * 0.7f, cy - d);
			path.lineTo(cx + d, cy);
			path.lineTo(cx - d * 0.7f, cy + d);
			path.close();
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(path, paint);
		}
	}
}
