/*
 * Builds the chat input bar on top of BaseSoftInputLayout: inflateView finds the text box and
 * buttons and registers the emotion panel and the "more" panel with the base class, each mapped to
 * the button that opens it. setChatType(1) later swaps the "more" panel for an extended one under
 * the same button. The speak, reply and send mode methods choose between the send button and the
 * "more" button, and remember the speak and reply flags so one mode can restore the other. The
 * "youqu_sys" preferences hold the click flags that decide which "new" badges show.
 */
package cn.com.peltevel.fiberhome.im.view;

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
import cn.com.peltevel.fiberhome.moudle.quanzi.BaseSoftInputLayout;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmojiEditText;

public class ChatSoftInputLayout extends BaseSoftInputLayout {

    private View container;

    private View frame;

    private EmojiEditText editText;

    private View btnEmotion;

    private Button btnSend;

    private View emotionView;

    private View otherView;

    private View moreView;

    private Button btnMore;

    private View btnOther;

    private boolean mSpeakMode, mReplyMode, mSendMode;

    private SharedPreferences sp = getContext().getSharedPreferences("youqu_sys", Context.MODE_PRIVATE);

    public ChatSoftInputLayout(Context context) {
        super(context);

    }

    public ChatSoftInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ChatSoftInputLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflateView() {
        // With attachToRoot true, inflate returns this layout itself, so v.findViewById and
        // this.findViewById search the same tree.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.activity_quanzi_chat_new, this, true);
        container = v.findViewById(R.id.more_container);
        frame = v.findViewById(R.id.root_layout);
        editText = (EmojiEditText) v.findViewById(R.id.et_sendmessage);
        btnSend = (Button) v.findViewById(R.id.btn_send);
        btnMore = (Button) this.findViewById(R.id.btn_more);
        moreView = this.findViewById(R.id.rl_more);
        // These calls fill otherView and btnOther, which setChatType relies on, so setChatType
        // must run only after inflation.
        setupEmotionView(v);
        setupOtherView(v);
    }

    /**
     * 设置聊天房间类型
     * 圈子聊天时用扩展的更多面板替换原有更多面板
     */
    public void setChatType(int chatType) {
        // Only chatType 1 changes the layout; any other value keeps the default "more" panel.
        if (chatType == 1) {
            ViewGroup group = (ViewGroup) container;
            group.removeView(this.otherView);

            // Inflated without attaching so it can be added with MATCH_PARENT width and
            // WRAP_CONTENT height, then kept GONE until opened.
            View view = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_chat_more_plus, group, false);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            group.addView(view, lp);
            view.setVisibility(GONE);
            //更多按钮显示new
            boolean signFlag = sp.getBoolean("sign_click_quanzi", false);
            if (!signFlag) {
                showNewFlag(R.id.newflag_sign);
            }
            boolean vocationFlag = sp.getBoolean("vocation_click_quanzi", false);
            if (!vocationFlag) {
                showNewFlag(R.id.newflag_vocation);
            }
            // True only when both flags are true; e.g. sign clicked but vocation not gives false.
            boolean moreQuanzi = !signFlag || !vocationFlag ? false : true;
            sp.edit().putBoolean("more_quanzi", moreQuanzi).apply();

            // The old panel and its button mapping leave the base class before the new view is
            // registered under the same button and key, so btnOther now opens the extended panel.
            this.removeShowView(this.otherView);
            this.removeMappingMap(btnOther);

            this.add2ShowViewList(view);
            this.add2MappingMap(btnOther, 17, view);
        }
    }

    public boolean checkNewFlag(String key) {
        return sp.getBoolean(key, false);
    }

    /**
     * Once both the sign and vocation flags are true, it also records more_quanzi and hides the
     * newflag_more badge; other keys only store themselves.
     */
    public void enNewFlag(String key) {
        sp.edit().putBoolean(key, true).apply();
        if (checkNewFlag("sign_click_quanzi") && checkNewFlag("vocation_click_quanzi")) {
            sp.edit().putBoolean("more_quanzi", true).apply();
            findViewById(R.id.newflag_more).setVisibility(View.GONE);
        }
    }

    public void setSendMode() {
        setSendMode(!TextUtils.isEmpty(editText.getText()));
    }

    /**
     * With text, the send button replaces the "more" button; without text, the reverse.
     */
    public void setSendMode(boolean hasText) {
        mSendMode = true;
        if (hasText) {
            btnSend.setVisibility(View.VISIBLE);
            btnSend.setEnabled(hasText);
            moreView.setVisibility(View.GONE);
        } else {
            btnSend.setVisibility(View.GONE);
            moreView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Speak mode wins and forces the no-text layout; in reply mode send and "more" show together
     * whatever the text; otherwise the current text decides.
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
     * Leaving speak mode restores the remembered reply mode, which in turn checks the current
     * text.
     */
    public void setSpeakMode(boolean mode) {
        this.mSpeakMode = mode;
        if (mSpeakMode) {
            editText.setVisibility(View.GONE);
            setSendMode(false);
        } else {
            editText.setVisibility(View.VISIBLE);
            setReplyMode(mReplyMode);
        }
    }

    /**
     * The id must exist in this layout, otherwise findViewById returns null and setVisibility
     * fails.
     */
    public void showNewFlag(int viewId) {
        View view = findViewById(viewId);
        view.setVisibility(View.VISIBLE);
    }

    public void dismissNewFlag(int viewId) {
        View view = findViewById(viewId);
        view.setVisibility(View.GONE);
    }

    private void setupOtherView(View view) {
        btnOther = view.findViewById(R.id.btn_more);
        btnOther.setOnClickListener(this);

        otherView = view.findViewById(R.id.lay_more);
        add2ShowViewList(otherView);
        add2MappingMap(btnOther, 17, otherView);
    }

    private void setupEmotionView(View view) {
        btnEmotion = view.findViewById(R.id.btn_face_mark);
        btnEmotion.setOnClickListener(this);

        emotionView = view.findViewById(R.id.emotion_container);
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

    /**
     * Only valid after inflateView has set btnSend.
     */
    public void setOnSendClickListener(OnClickListener listener) {
        btnSend.setOnClickListener(listener);
    }

}
