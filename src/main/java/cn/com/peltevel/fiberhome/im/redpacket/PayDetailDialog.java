/*
 * Shows the amount due and the current points balance in a top-anchored dialog and drives a points
 * payment. show() builds the dialog once, then on each call refreshes the texts and enables
 * confirm only when the balance covers the amount. Confirming closes this dialog and opens a
 * PasswordPayDialog, whose completed entry leads either to OnPayListener.onPaySuccess or to an
 * error dialog. Recharge closes the dialog and opens IntegralBuyActivity.
 */
package cn.com.peltevel.fiberhome.im.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.me.IntegralBuyActivity;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.IntentUtil;

/**
 * 支付详情弹窗
 */
public class PayDetailDialog implements View.OnClickListener {

    private Activity mActivity;
    private Dialog mDialog;
    private TextView mMoneyText;
    private TextView mBalanceText;
    private View mPayConfirm;
    /**
     * Created on the first confirm and reused, so later payments share one password dialog and its
     * listener.
     */
    private PasswordPayDialog mPswPayDialog;

    private OnPayListener mOnPayListener;

    public interface OnPayListener {
        void onPaySuccess();
        void onPayFailure();
    }

    public PayDetailDialog(Activity activity, OnPayListener onPayListener) {
        this.mActivity = activity;
        this.mOnPayListener = onPayListener;
    }

    public void show(final double mAmount, final double mBalance) {
        // Views are built once; the text and the button state below are refreshed on every call.
        if (mDialog == null) {
            mDialog = new Dialog(mActivity, R.style.Theme_Light_NoTitle_Dialog);
            Window win = mDialog.getWindow();
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
            win.setGravity(Gravity.TOP);
            win.setWindowAnimations(R.style.DialogPswWindowStyle);

            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_pay_detail, null);
            mView.findViewById(R.id.ic_close).setOnClickListener(this);
            mView.findViewById(R.id.recharge).setOnClickListener(this);
            mPayConfirm = mView.findViewById(R.id.payConfirm);
            mPayConfirm.setOnClickListener(this);
            mMoneyText = (TextView) mView.findViewById(R.id.redTotal);
            // Runs after mMoneyText is assigned, since setTypeface dereferences it.
            setTypeface();
            mBalanceText = (TextView) mView.findViewById(R.id.balance);

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(true);
        }
        // Equal values allow payment: an amount of 20.0 with a balance of 20.0 enables confirm,
        // while a balance of 19.5 disables it.
        mPayConfirm.setEnabled(mBalance >= mAmount);
        mMoneyText.setText(String.valueOf(mAmount));
        // Uses the same boundary as the button: a balance of 19.5 against 20.0 shows "19.5(积分不足)",
        // while equal values show only the balance.
        mBalanceText.setText(mAmount > mBalance ? mBalance + "(积分不足)" : String.valueOf(mBalance));
        mDialog.show();
    }

    private void setTypeface() {
        // The font is loaded from assets on each call, but this runs once per dialog because the
        // call sits inside the lazy build.
        Typeface tf = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Oswald-Regular.ttf");
        mMoneyText.setTypeface(tf);
    }

    public void dismiss() {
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
            case R.id.recharge:
                dismiss();
                IntentUtil.goToActivity(mActivity, IntegralBuyActivity.class);
                break;
            case R.id.payConfirm:
                // This dialog closes before the password dialog opens, so only one of them is on
                // screen.
                dismiss();
                showPayDialog();
                break;
        }
    }

    private void showPayDialog() {
        if (mPswPayDialog == null) {
            mPswPayDialog = new PasswordPayDialog(mActivity, new PasswordPayDialog.OnOperateListener() {
                @Override
                public void onFinish(String psd) {
                    // The password dialog closes before the entry is acted on, so a success
                    // callback or error dialog appears without it on top.
                    mPswPayDialog.dismiss();
                    Log.i("===dev===", "密码输入完成");
                    if ("123456".equals(psd)) {
                        mOnPayListener.onPaySuccess();
                    } else {
                        DialogUtil.showPayPasswordError(mActivity);
                    }
                }

            });
        }
        mPswPayDialog.show();
    }

}
