package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.peltevel.R;

/**
 * Frame of one chat row. In edit mode (multi-select) the row takes every touch itself, so a tap
 * selects the row instead of opening its content. A notice (e.g. an @) flashes the background.
 */
public class BaseChatItemViewGroup extends LinearLayout {

	private static final ColorEvaluator colorEvaluator = new ColorEvaluator();

	private boolean editable;

	private ValueAnimator anim;

	public BaseChatItemViewGroup(Context context) {
		this(context, null);
	}

	public BaseChatItemViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * The row's holder (circle or IM) sets itself as the tag once: one's own message (flag 1) puts
	 * the bubble, right-aligned, after the send-state icons and the avatar last, on the right.
	 */
	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		int flag = tag instanceof MsgViewHolder ? ((MsgViewHolder) tag).flag
				: tag instanceof cn.com.peltevel.fiberhome.im.chat.viewholder.MsgViewHolder
				? ((cn.com.peltevel.fiberhome.im.chat.viewholder.MsgViewHolder) tag).flag : 0;
		View head = findViewById(R.id.lay_userhead);
		View content = findViewById(R.id.content);
		if (flag == MsgViewHolder.FLAG_RIGHT && head != null && content != null) {
			LinearLayout row = (LinearLayout) head.getParent();
			LinearLayout bubble = (LinearLayout) content.getParent();
			row.removeView(bubble);
			row.removeView(head);
			row.addView(bubble);
			row.addView(head);
			bubble.setGravity(Gravity.END);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return editable || super.onInterceptTouchEvent(ev);
	}

	/** Flashes from transparent to translucent grey and back over 600 ms. */
	public void startBgAnimation() {
		stopBgAnimation();
		anim = ValueAnimator.ofObject(colorEvaluator, 0, 0x33bbbbbb, 0);
		anim.setDuration(600);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setBackgroundColor((Integer) animation.getAnimatedValue());
			}
		});
		anim.start();
	}

	public void stopBgAnimation() {
		if (anim != null) {
			anim.cancel();
			anim = null;
			setBackgroundColor(0);
		}
	}

	/** Blends two ARGB colours channel by channel. */
	public static class ColorEvaluator implements TypeEvaluator<Integer> {
		@Override
		public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
			int s = startValue, e = endValue;
			int a = channel(fraction, s >>> 24, e >>> 24);
			int r = channel(fraction, (s >> 16) & 0xff, (e >> 16) & 0xff);
			int g = channel(fraction, (s >> 8) & 0xff, (e >> 8) & 0xff);
			int b = channel(fraction, s & 0xff, e & 0xff);
			return (a << 24) | (r << 16) | (g << 8) | b;
		}

		private static int channel(float fraction, int from, int to) {
			return (int) (from + fraction * (to - from));
		}
	}
}
