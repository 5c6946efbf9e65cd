/*
 * Briefly flashes the layout's background to draw attention to it. startBgAnimation runs a 600 ms
 * colour animation, and stopBgAnimation cancels it and clears the colour.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.com.peltevel.fiberhome.moudle.quanzi.chat.BaseChatItemViewGroup;

/** 有通知类型的消息，背景显示提醒 比如@ */
public class ChatBgRemindLayout extends LinearLayout {

	private static final BaseChatItemViewGroup.ColorEvaluator colorEvaluator = new BaseChatItemViewGroup.ColorEvaluator();

	private ValueAnimator anim;

	public ChatBgRemindLayout(Context context) {
		this(context, null);
	}

	public ChatBgRemindLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startBgAnimation() {
		// Cancels any flash still running, so two animators never write the background at once.
		stopBgAnimation();
		// Runs from transparent to grey with alpha 0x33 and back to transparent, so the layout
		// ends clear.
		anim = ValueAnimator.ofObject(colorEvaluator, 0, 0x33bbbbbb, 0);
		anim.setDuration(600);
		anim.start();
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int currentValue = (Integer) animation.getAnimatedValue();
				setBackgroundColor(currentValue);
			}
		});
	}

	public void stopBgAnimation() {
		if (anim != null) {
			anim.cancel();
			anim = null;
			setBackgroundColor(0);
		}
	}

}
