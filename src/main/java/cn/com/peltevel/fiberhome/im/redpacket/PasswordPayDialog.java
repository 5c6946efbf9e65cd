/*
 * Wraps a full-width, top-anchored Dialog holding a PayPsdInputView so a caller can collect a pay
 * password. The dialog and its views are built lazily on the first show() and reused afterwards.
 * Each complete entry goes to the OnOperateListener, and the input is then cleared for the next
 * attempt. Showing focuses the input and raises the soft keyboard, dismissing hides the keyboard,
 * and both the close link and the forgot link dismiss the dialog, the forgot link also opening
 * PhoneActivity.
 */
package cn.com.peltevel.fiberhome.im.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.register_login.PhoneActivity;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.widget.PayPsdInputView;

/**
 * 密码支付弹窗
 */
public class PasswordPayDialog implements View.OnClickListener {

    /**
     * Created on the first show() and kept for reuse; it is null before that.
     */
    private Dialog mDialog;
    private Activity mActivity;
    private View mView;
    private PayPsdInputView mInputView;

    /**
     * Receives every completed entry and is called without a null check, so the constructor needs
     * a non-null listener.
     */
    private OnOperateListener mOnOperateListener;

    public interface OnOperateListener {
        void onFinish(String psd);
    }

    public PasswordPayDialog(Activity activity, OnOperateListener onOperateListener) {
        this.mActivity = activity;
        this.mOnOperateListener = onOperateListener;
    }

    public void show() {
        // Built only once; the window is stretched to full width, sized to its content and pinned
        // to the top.
        if (mDialog == null) {
            mDialog = new Dialog(mActivity, R.style.Theme_Light_NoTitle_Dialog);
            Window win = mDialog.getWindow();
            // Zero decor padding lets the MATCH_PARENT width reach the screen edges.
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
            win.setGravity(Gravity.TOP);
            win.setWindowAnimations(R.style.DialogPswWindowStyle);

            // Inflated with a null parent because setContentView attaches it to the dialog below.
            mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_pay_psd_view, null);
            mView.findViewById(R.id.ic_close).setOnClickListener(this);
            mView.findViewById(R.id.forget).setOnClickListener(this);
            mInputView = (PayPsdInputView) mView.findViewById(R.id.input_view);
            mInputView.setComparePassword("", new PayPsdInputView.onPasswordListener() {
                @Override
                public void onDifference(String oldPsd, String newPsd) {
                    Log.i("===pay===", "两次密码输入不同");
                }

                @Override
                public void onEqual(String psd) {
                    Log.i("===pay===", "密码相同");
                }

                @Override
                public void inputFinished(String inputPsd) {
                    Log.i("===pay===", "输入完毕");
                    // The listener runs before the input is cleared, so it receives the full entry
                    // and may dismiss the dialog itself.
                    mOnOperateListener.onFinish(inputPsd);
                    mInputView.cleanPsd();
                }
            });

            mDialog.setContentView(mView);
            // The back key cancels the dialog, but touches outside it do not.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(true);
        }
        // The show and dismiss listeners are attached again on every show(), each time replacing
        // the previous ones.
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface mDialog) {
                // Focus is placed on the input before the keyboard opens so that keystrokes reach
                // it.
                mInputView.requestFocus();
                KeyBoardUtils.showSoftInput(mActivity);
            }
        });
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface mDialog) {
                KeyBoardUtils.hideSoftInput(mActivity);
            }
        });
        mDialog.show();
    }

    public void dismiss() {
        mInputView.cleanPsd();
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_close:
                dismiss();
                break;
            case R.id.forget:
                // Dismissed first so the dialog does not stay over the phone screen.
                dismiss();
                PhoneActivity.toActivity(mActivity, 3);
                break;
        }
    }

}
