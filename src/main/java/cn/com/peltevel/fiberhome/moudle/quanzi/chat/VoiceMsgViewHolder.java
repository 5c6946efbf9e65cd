/*
 * Binds one voice-message row of the group chat list, laid out left or right according to flag,
 * and wires its tap to the shared VoiceControl singleton. updateDisplay sets the duration text,
 * the bubble width and the unread dot from the bound Chat. A tap either starts this message, which
 * stops any other message first, or stops it if it is the one playing, and it clears the message's
 * unread state. The row's own VoicePlayListener switches the icon animation and the pressed bubble
 * background as VoiceControl reports start and stop.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVoiceIconView;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.util.BaseUtils;

import de.greenrobot.event.EventBus;

public class VoiceMsgViewHolder extends MsgViewHolderWrapper {

	/**
	 * imgUnread is looked up only for left rows and stays null on right rows.
	 */
	View layVoice, imgUnread;
	View viewVoiceLength;
	ChatVoiceIconView imgVoice;
	TextView txVoiceLength;

	public VoiceMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
		super(flag, view, sizeLevel, msgViewListener);
	}

	public VoiceMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int sizeLevel, MsgViewListener msgViewListener) {
		super(inflater, parent, flag, sizeLevel, msgViewListener);
	}

	@Override
	protected View inflateLayout(LayoutInflater inflater) {
		// FLAG_LEFT and FLAG_RIGHT select the layout; any other flag yields null.
		return flag == FLAG_LEFT ? inflater.inflate(R.layout.recylcer_quanzi_chat_voice_l, contentView, false) : flag == FLAG_RIGHT ? inflater.inflate(
				R.layout.recylcer_quanzi_chat_voice_r, contentView, false) : null;
	}

	@Override
	protected void initView() {
		super.initView();
		layVoice = view.findViewById(R.id.lay_voice);
		viewVoiceLength = view.findViewById(R.id.view_voice_length);
		imgVoice = (ChatVoiceIconView) view.findViewById(R.id.img_voice);
		txVoiceLength = (TextView) view.findViewById(R.id.tx_voice_length);
		if (flag == FLAG_LEFT) {
			imgUnread = view.findViewById(R.id.img_unread);
		}
	}

	@Override
	public void updateDisplay() {
		super.updateDisplay();
		layVoice.setOnClickListener(voiceClickListener);
		layVoice.setOnLongClickListener(voiceLongClickListener);
		Chat msg = getMsgObj();
		// content holds the duration in seconds as text, e.g. "12" shows as 12''.
		txVoiceLength.setText(msg.content + "''");
		imgVoice.setTag(msg);
		LinearLayout.LayoutParams lpLayVoiceL = (LinearLayout.LayoutParams) viewVoiceLength.getLayoutParams();
		int mTimeL = 0;
		// Non-numeric content leaves 0, which gives the minimum width.
		try {
			mTimeL = Integer.parseInt(msg.content);
		} catch (NumberFormatException e) {
		}
		// bubble width grows with the voice length in seconds
		float mAllowSecRange = 120;
		// Width is dip(30 + 120 * seconds / 60). For example, 15 s gives dip(60) and 60 s gives
		// dip(150); there is no upper clamp, so 120 s gives dip(270).
		float f = mTimeL / 60.0f;
		lpLayVoiceL.width = BaseUtils.dip((int) (30 + mAllowSecRange * f));
		viewVoiceLength.setLayoutParams(lpLayVoiceL);
		if (flag == FLAG_LEFT) {
			// freshState 2 shows the unread dot.
			imgUnread.setVisibility(2 == msg.freshState ? View.VISIBLE : View.GONE);
		}
	}

	View.OnClickListener voiceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Chat msg = getMsgObj();
			// Toggles playback. The explicit stopVoice sends onStop to the previously registered
			// row listener before this row's listener is passed in.
			if (!VoiceControl.myControl().checkSoundMsg(msg)) {
				VoiceControl.myControl().stopVoice();
				VoiceControl.myControl().startVoice(msg, isCompanyGroup, voicePlayListener);
			} else {
				VoiceControl.myControl().stopVoice();
			}
			// Only the first tap on an unread message resets it to 0, writes that through
			// QuanZiController and posts RefreshChatState on the EventBus.
			if (msg.freshState == 2) {
				msg.freshState = 0;
				if (imgUnread != null) {
					imgUnread.setVisibility(View.GONE);
				}
				QuanZiController.updateChatMessageState(msg.id, 0);
				EventBus.getDefault().post(new Event.RefreshChatState(msg));
			}
		}
	};
	
	View.OnLongClickListener voiceLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View arg0) {
			if (msgViewListener != null)
				msgViewListener.onMsgLongClick(getMsgObj());
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	};
	
	/**
	 * Passed to VoiceControl on each tap. Only onStart and onStop change the row; pause, resume,
	 * completion and progress are ignored.
	 */
	private VoiceControl.VoicePlayListener voicePlayListener = new VoiceControl.VoicePlayListener() {
		
		@Override
		public void onStop() {
			imgVoice.stopPlay();
			if (flag == FLAG_RIGHT) {
				layVoice.setBackgroundResource(R.drawable.bubble_blue_right);
			} else {
				layVoice.setBackgroundResource(R.drawable.bubble_grey);
			}
		}

		@Override
		public void onStart() {
			imgVoice.startPlay();
			if (flag == FLAG_RIGHT) {
				layVoice.setBackgroundResource(R.drawable.bubble_blue_right_press);
			} else {
				layVoice.setBackgroundResource(R.drawable.bubble_grey_press);
			}
		}

		@Override
		public void onResume() {
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onComplete() {
		}

		@Override
		public void onProgressUpdate(int currentTime) {
		}
	};

	/**
	 * Same visual change as the listener's onStart and onStop, available to callers outside the
	 * playback callbacks.
	 */
	public void startVoiceAnim() {
		imgVoice.startPlay();
		if (flag == FLAG_RIGHT) {
			layVoice.setBackgroundResource(R.drawable.bubble_blue_right_press);
		} else {
			layVoice.setBackgroundResource(R.drawable.bubble_grey_press);
		}
	}

	public void stopVoiceAnim() {
		imgVoice.stopPlay();
		if (flag == FLAG_RIGHT) {
			layVoice.setBackgroundResource(R.drawable.bubble_blue_right);
		} else {
			layVoice.setBackgroundResource(R.drawable.bubble_grey);
		}
	}

}
