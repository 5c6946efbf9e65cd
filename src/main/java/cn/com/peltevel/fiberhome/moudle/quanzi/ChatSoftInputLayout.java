/*
 * A chat input bar that switches its send button, "more" area and text field among send, reply and
 * speak modes. It registers an emotion panel and a "more" panel with the BaseSoftInputLayout base
 * class, which pairs each button with the panel it opens. setChatType(1) swaps the "more" panel
 * for a different layout. The "new" badges on that layout's entries follow boolean flags in the
 * "youqu_sys" shared preferences, and enNewFlag records a click and clears the "more" badge once
 * both the sign and vocation flags are set.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmojiEditText;

public class ChatSoftInputLayout extends BaseSoftInputLayout {

	private Button btnSend;
	private Button btnMore;
	private boolean mSendMode;
	private boolean mReplyMode;
	private boolean mSpeakMode;
	private EmojiEditText editText;
	/**
	 * Preferences that hold the badge flags; every constructor opens the same file.
	 */
	private SharedPreferences sp;
	private View moreView;
	private View btnOther;
	private View otherView;
	private View container;
	private View frame;
	private View btnEmotion;
	private View emotionView;

	public ChatSoftInputLayout(Context context) {
		super(context);
		sp = getContext().getSharedPreferences("youqu_sys", Context.MODE_PRIVATE);
	}

	public ChatSoftInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		sp = getContext().getSharedPreferences("youqu_sys", Context.MODE_PRIVATE);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ChatSoftInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		sp = getContext().getSharedPreferences("youqu_sys", Context.MODE_PRIVATE);
	}

	@Override
	protected void inflateView() {
		// The layout is attached to this view, so findViewById on this and on the inflated layout
		// reach the same children.
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.activity_quanzi_chat, this, true);
		container = layout.findViewById(R.id.more_container);
		frame = layout.findViewById(R.id.root_layout);
		editText = (EmojiEditText) layout.findViewById(R.id.et_sendmessage);
		btnSend = (Button) layout.findViewById(R.id.btn_send);
		btnMore = (Button) findViewById(R.id.btn_more);
		moreView = findViewById(R.id.rl_more);
		setupEmotionView(layout);
		setupOtherView(layout);
	}

	public void setChatType(int chatType) {
		if (chatType == 1) {
			// For chat type 1 the default panel is removed from the container and from the base
			// class lists. The plus layout is registered under the same key 17 for btnOther, so
			// the more button opens it instead, and it starts hidden; other chat types keep the
			// default panel.
			ViewGroup viewGroup = (ViewGroup) container;
			viewGroup.removeView(otherView);
			View plusLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_more_plus, viewGroup, false);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			viewGroup.addView(plusLayout, lp);
			plusLayout.setVisibility(GONE);
			// A badge is shown for each entry whose click flag is unset, and "more_quanzi" is
			// written true only when both flags are set, e.g. sign clicked but vocation not gives
			// false.
			boolean isSignClick = sp.getBoolean("sign_click_quanzi", false);
			if (!isSignClick) {
				showNewFlag(R.id.newflag_sign);
			}
			boolean isVocationClick = sp.getBoolean("vocation_click_quanzi", false);
			if (!isVocationClick) {
				showNewFlag(R.id.newflag_vocation);
			}
			sp.edit().putBoolean("more_quanzi", (!isSignClick || !isVocationClick) ? false : true).apply();
			removeShowView(otherView);
			removeMappingMap(btnOther);
			add2ShowViewList(plusLayout);
			add2MappingMap(btnOther, 17, plusLayout);
		}
	}

	public boolean checkNewFlag(String flagStr) {
		return sp.getBoolean(flagStr, false);
	}

	public void enNewFlag(String flagStr) {
		sp.edit().putBoolean(flagStr, true).apply();
		// Marks one flag, then hides the more badge only once both the sign and vocation flags are
		// true; any other flag name is only stored.
		if (checkNewFlag("sign_click_quanzi") && checkNewFlag("vocation_click_quanzi")) {
			sp.edit().putBoolean("more_quanzi", true).apply();
			findViewById(R.id.newflag_more).setVisibility(GONE);
		}
	}

	public void setSendMode() {
		setSendMode(!TextUtils.isEmpty(editText.getText()));
	}

	/**
	 * Always sets mSendMode; with text the send button replaces the more area, and without text
	 * the more area comes back.
	 */
	public void setSendMode(boolean hasEditContent) {
		mSendMode = true;
		if (hasEditContent) {
			btnSend.setVisibility(View.VISIBLE);
			btnSend.setEnabled(hasEditContent);
			moreView.setVisibility(GONE);
		} else {
			btnSend.setVisibility(GONE);
			moreView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Speak mode takes priority and keeps the send button hidden. In reply mode the send button
	 * and the more area both show whatever the text, and otherwise the text decides as in
	 * setSendMode.
	 */
	public void setReplyMode(boolean isReply) {
		mReplyMode = isReply;
		if (mSpeakMode) {
			setSendMode(false);
		} else {
			if (mReplyMode) {
				btnSend.setVisibility(View.VISIBLE);
				moreView.setVisibility(View.VISIBLE);
			} else {
				setSendMode(!TextUtils.isEmpty(editText.getText()));
			}
		}
	}

	/**
	 * Leaving speak mode reapplies the stored reply mode, so the buttons match any reply state set
	 * while the text field was hidden.
	 */
	public void setSpeakMode(boolean isSpeak) {
		mSpeakMode = isSpeak;
		if (mSpeakMode) {
			editText.setVisibility(View.GONE);
			setSendMode(false);
		} else {
			editText.setVisibility(View.VISIBLE);
			setReplyMode(mReplyMode);
		}
	}

	/***************************** 显示，隐藏控件 ******************************/

	public void showNewFlag(int id) {
		findViewById(id).setVisibility(VISIBLE);
	}

	public void dismissNewFlag(int id) {
		findViewById(id).setVisibility(GONE);
	}

	/***************************** 加载视图资源 ******************************/

	private void setupOtherView(View layout) {
		btnOther = layout.findViewById(R.id.btn_more);
		btnOther.setOnClickListener(this);
		otherView = layout.findViewById(R.id.lay_more);
		// Keys 16 and 17 pair each button with its panel in the base class map, and setChatType
		// reuses 17 when it swaps panels.
		add2ShowViewList(otherView);
		add2MappingMap(btnOther, 17, otherView);
	}

	private void setupEmotionView(View layout) {
		btnEmotion = layout.findViewById(R.id.btn_face_mark);
		btnEmotion.setOnClickListener(this);
		emotionView = layout.findViewById(R.id.emotion_container);
		add2ShowViewList(emotionView);
		add2MappingMap(btnEmotion, 16, emotionView);
	}

	@Override
	public View getContainer() {
		return container;
	}

	@Override
	protected View getFrame() {
		return frame;
	}

	@Override
	public EditText getEditText() {
		return editText;
	}

	@Override
	protected View getBtnKeyBoard() {
		return null;
	}

	@Override
	protected View getBtnEmotion() {
		return btnEmotion;
	}

	public void setOnSendClickListener(OnClickListener onSendClickListener) {
		btnSend.setOnClickListener(onSendClickListener);
	}
}
