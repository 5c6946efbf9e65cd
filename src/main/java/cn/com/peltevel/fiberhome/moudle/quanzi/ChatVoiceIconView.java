/*
 * Shows a voice-message icon as a frame animation, choosing the left or right variant once from a
 * layout attribute when the view is built. The constructor leaves the animation stopped on its
 * first frame. startPlay runs it, and stopPlay halts it and rewinds to that frame. Both cast
 * whatever drawable the view holds to AnimationDrawable.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.peltevel.R;

public class ChatVoiceIconView extends ImageView {

	private boolean isLeft;

	public ChatVoiceIconView(Context context) {
		this(context, null);
	}

	public ChatVoiceIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.ChatMessage);
		// Reads the first attribute of the ChatMessage styleable; when the layout sets none, the
		// view falls back to the left-side animation.
		isLeft = ta.getBoolean(0, true);
		ta.recycle();
		if (isLeft) {
			setImageResource(R.drawable.voice_left_anim);
		} else {
			setImageResource(R.drawable.voice_right_anim);
		}

		AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable.selectDrawable(0);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void startPlay() {
		AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
		animationDrawable.start();
	}

	public void stopPlay() {
		AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
		animationDrawable.stop();
		animationDrawable.selectDrawable(0);
	}
}
