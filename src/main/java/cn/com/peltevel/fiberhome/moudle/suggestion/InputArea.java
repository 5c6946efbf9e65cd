/*
 * A dialog for typing a comment, with an emoji panel, a length counter and a send button. The
 * constructor builds the views and listeners; onStart posts a task that focuses the field and
 * forces the soft keyboard, and dismiss hides the keyboard before closing. Send and dismissal both
 * hand the current text to InputCallBack, and text passed back in as cache to a new dialog is
 * restored into the field. The emoji panel is sized to the keyboard height, which is measured on
 * layout changes and kept in a static field shared by every instance.
 */
package cn.com.peltevel.fiberhome.moudle.suggestion;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmojiIconDatas;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmojiUtils;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.EmjCollectionView;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

public class InputArea extends Dialog {
    private EditText commentInput;
    private ImageView faceIcon;
    private Button sendBTN;
    private ImageView img;
    private TextView textLength;
    private EmjCollectionView emjCollectionView;
    private View contentView;
    private View faceLayout;
    /**
     * The send button is enabled only while the text length is between 1 and maxLength inclusive.
     */
    private int maxLength;
    private boolean isInputShow;
    private InputCallBack inputCallBack;
    private String cache;
    /**
     * Static, so a height measured by one dialog is reused by later ones; 0 means no height has
     * been loaded or measured yet.
     */
    private static int KEYBORD_HEIGHT = 0;

    public InputArea(@NonNull Context context, String cache, int maxLength, InputCallBack inputCallBack) {
        super(context, R.style.input_dialog);
        this.maxLength = maxLength;
        this.inputCallBack = inputCallBack;
        this.cache = cache;
        setContentView(R.layout.layout_input);
        initView();
        // This fires on every dismissal, including one started by a touch in onTouchEvent, and
        // passes the text as it stands at that moment.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (inputCallBack != null) {
                    inputCallBack.onDismiss(InputArea.this, commentInput.getText().toString());
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posting the work through showSoftInput lets it run after the dialog's views are
        // attached, when the field can take focus.
        showSoftInput();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss, while the field still has a window token;
        // hideSoftInput does nothing once the token is null.
        hideSoftInput();
        super.dismiss();
    }

    protected void initView() {
        commentInput = (EditText) findViewById(R.id.ed_comment_content);
        commentInput.requestFocus();
        faceLayout = findViewById(R.id.lay_comment_face);
        faceIcon = (ImageView) findViewById(R.id.face_icon);
        sendBTN = (Button) findViewById(R.id.btn_send);
        img = (ImageView) findViewById(R.id.comment_img);
        textLength = (TextView) findViewById(R.id.text_input_length);
        textLength.setText("0/" + maxLength);
        emjCollectionView = (EmjCollectionView) findViewById(R.id.layout_emj_collection);
        contentView = findViewById(R.id.content);
        emjCollectionView.setOnEmojiconClickedListener(new EmjCollectionView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(EmojiIconDatas.EmojiIcon emojicon) {
                // The emoji span is inserted at the cursor position, so typing can continue after
                // it.
                SpannableStringBuilder builder = EmojiUtils.getEmotionContent(getContext(), commentInput, emojicon.emojiName);
                int index = commentInput.getSelectionStart();
                Editable editable = commentInput.getText();
                editable.insert(index, builder);
            }

            @Override
            public void onEmojiconBackspaceClicked() {
                // Backspace is simulated as a DEL key-down event sent to the field, so the text
                // before the cursor is deleted the way the keyboard's own delete key would delete
                // it.
                KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                commentInput.dispatchKeyEvent(event);
            }
        });
        sendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputCallBack != null) {
                    inputCallBack.onSendInput(InputArea.this, commentInput.getText().toString());
                }
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With maxLength 140, lengths 0 and 141 disable send, lengths 1 to 140 enable it,
                // and the counter shows "141/140" in the over-limit case.
                if (s.length() > 0 && s.length() <= maxLength) {
                    sendBTN.setEnabled(true);
                } else {
                    sendBTN.setEnabled(false);
                }
                textLength.setText(s.length() + "/" + maxLength);
            }
        });

        faceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the panel is hidden, the keyboard is hidden at once and the panel appears
                // 100 ms later, in the space the keyboard leaves. When the panel is already
                // visible, only the keyboard is hidden.
                if (contentView.getVisibility() == View.GONE) {
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
                //表情面板延迟显示，同时隐藏软键盘
                hideSoftInput();
            }
        });

        //根据输入键盘的高度自适应面板大小
        final View rootView = findViewById(R.id.root_view);
        //从本地读取键盘高度，不用每次都从新计算
        if (KEYBORD_HEIGHT == 0) {
            // The height is read from preferences under "sp_min_other_board_height", defaulting to
            // 250dp converted to pixels, and only when the static field is still 0.
            KEYBORD_HEIGHT = PreferenceUtils.getPrefInt(getContext(), "sp_min_other_board_height", BaseUtils.dipToPx(250));
        }
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                rootView.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = rootView.getRootView().getHeight();
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;
                // The keyboard counts as shown only when more than a third of the screen is
                // hidden. For example, with screenHeight 1920 and r.bottom 1000, the difference is
                // 920, which is above 640, so the panel is set to 920. Smaller gaps are ignored,
                // so they never resize the panel.
                boolean visible = heightDifference > screenHeight / 3;
                if (visible && KEYBORD_HEIGHT != heightDifference) {
                    KEYBORD_HEIGHT = heightDifference;
                    updateFaceLayout(KEYBORD_HEIGHT);
                }
            }
        });
        // This applies the stored or default height at once, before any layout has been measured.
        updateFaceLayout(KEYBORD_HEIGHT);
        if (!TextUtils.isEmpty(cache)) {
            // setText triggers afterTextChanged, so the counter and send button match the restored
            // text.
            commentInput.setText(cache);
        }
    }

    /**
     * 表情键盘高度根据键盘高度自适应
     */
    private void updateFaceLayout(int height) {
        // The cast requires the panel's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.height = height;
        contentView.setLayoutParams(layoutParams);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event that reaches the dialog itself closes it, which in turn triggers the
        // dismiss callback.
        dismiss();
        return super.onTouchEvent(event);
    }

    /**
     * SHOW_FORCED asks the input method to show the keyboard even though the focus was set by code
     * rather than by a tap from the user.
     */
    private Runnable showInputTask = new Runnable() {
        @Override
        public void run() {
            commentInput.requestFocus();
            commentInput.performClick();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
            isInputShow = true;
        }
    };
    /**
     * Runs the same steps as hideSoftInput, packaged as a Runnable.
     */
    private Runnable hideInputTask = new Runnable() {
        @Override
        public void run() {
            View view = commentInput;
            commentInput.clearFocus();
            if (view.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        0);
                isInputShow = false;
            }
        }
    };

    private void showSoftInput() {
        commentInput.post(showInputTask);
    }

    private void hideSoftInput() {
        View view = commentInput;
        commentInput.clearFocus();
        if (view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
            isInputShow = false;
        }
    }

    public void clearComment() {
        // Clearing the text runs the watcher, which resets the counter to "0/maxLength" and
        // disables send.
        commentInput.getText().clear();
    }

    /**
     * Returns the dialog already shown, so the caller can later call clearComment or dismiss on
     * it.
     */
    public static InputArea openInputArea(Context ctx, String cache, int maxLength, InputCallBack inputCallBack) {
        InputArea inputArea = new InputArea(ctx, cache, maxLength, inputCallBack);
        inputArea.show();
        return inputArea;
    }

    /**
     * onSendInput receives the text when send is tapped and leaves the dialog open; onDismiss
     * receives the text left in the field when the dialog closes.
     */
    public interface InputCallBack {
        void onSendInput(InputArea inputArea, String content);

        void onDismiss(InputArea inputArea, String cache);
    }
}
