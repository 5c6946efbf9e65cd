/*
 * An EditText that hands its text to one listener after each edit, and can switch its text and
 * hint between left and centred alignment. The listener field is read on every change, so setting,
 * replacing or clearing it takes effect from the next edit.
 */
package cn.com.peltevel.fiberhome.moudle.contacts;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * Search input that reports each change of its text to one listener.
 */
public class SearchEditText extends EditText {

    public interface OnTextChangeListener {
        void doTextChange(Editable editable);
    }

    private OnTextChangeListener mOnTextChangeListener;

    public SearchEditText(Context context) {
        // Chains to the three-argument constructor, so the text watcher is installed whichever
        // constructor is used.
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        // editTextStyle keeps the platform's normal EditText look when no style is given.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged is passed on; when no listener is set, edits are ignored.
                if (mOnTextChangeListener != null) {
                    mOnTextChangeListener.doTextChange(s);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener, and null turns reporting off.
     */
    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mOnTextChangeListener = listener;
    }

    /** Lines the text and hint up at the left (while typing) or in the middle. */
    public void setIconLeft(boolean iconLeft) {
        setGravity((iconLeft ? Gravity.START : Gravity.CENTER_HORIZONTAL) | Gravity.CENTER_VERTICAL);
    }
}
