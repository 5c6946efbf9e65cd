/*
 * Hides or shows the soft keyboard through InputMethodManager. The Activity-based methods act on
 * the currently focused view and do nothing when nothing has focus; closeKeybord, hideKeyboard and
 * hideSoftInput behave the same.
 */
package cn.com.peltevel.fiberhome.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void closeKeybord(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            imm(activity).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        closeKeybord(activity);
    }

    public static void hideSoftInput(Activity activity) {
        closeKeybord(activity);
    }

    public static void closeKeybordByEditText(EditText editText, Context context) {
        // Uses the EditText's own window token, so it works whether or not that field has focus.
        imm(context).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            imm(activity).showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftKeyboard(View view) {
        // Requests focus first, since the keyboard is shown for the focused view.
        view.requestFocus();
        imm(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
