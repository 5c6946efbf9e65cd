package cn.com.peltevel.fiberhome.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text folded to a few lines with an ellipsis; a tap unfolds it, and folds it again only
 * when canFoldAgain is set. The callback runs after each change of height.
 */
public class FolderTextView extends TextView {

    private static final int FOLD_LINES = 3;

    public interface MyCallback {
        void callback();
    }

    private boolean folded = true;
    private boolean canFoldAgain = true;
    private MyCallback callBack;

    public FolderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(FOLD_LINES);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!folded && !canFoldAgain) {
                    return;
                }
                folded = !folded;
                setMaxLines(folded ? FOLD_LINES : Integer.MAX_VALUE);
                if (callBack != null) {
                    callBack.callback();
                }
            }
        });
    }

    public void setCanFoldAgain(boolean canFoldAgain) {
        this.canFoldAgain = canFoldAgain;
    }

    public void setCallBack(MyCallback callBack) {
        this.callBack = callBack;
    }
}
