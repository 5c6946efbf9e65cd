/*
 * Presents a pay-password entry screen whose title bar has a cancel item on the left and a
 * completion text on the right. The completion text starts disabled and greyed, and becomes
 * enabled once the PayPsdInputView reports a finished entry. Tapping it clears the entered digits,
 * sets RESULT_OK and closes the screen. The launcher packs phone, type and code into the Intent,
 * and initData reads them back under the same keys.
 */
package cn.com.peltevel.fiberhome.im.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.widget.PayPsdInputView;

public class SetPayPasswordActivity extends BaseActivity {

    private PayPsdInputView mPsdInputView;
    private String mPhone;
    private int mType;
    private String mCode;

    /**
     * The extra keys here must match those read in initData; the result argument is stored under
     * "code".
     */
    public static void toActivity(Activity context, String phone, String result, int type) {
        Intent intent = new Intent(context, SetPayPasswordActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("type", type);
        intent.putExtra("code", result);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_set_pay_password;
    }

    @Override
    protected void initView() {
        titleView.setBackgroundColor(Color.WHITE);
        titleView.getTitleView().setTextColor(0xff333333);
        titleView.removeAllLeftMenu(false);
        titleView.addLeftTextMenu(this, R.string.cancel, 10, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.setDivider(false);
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the entered digits, then reports RESULT_OK with no data and closes.
                mPsdInputView.cleanPsd();
                setResult(RESULT_OK);
                finish();
            }
        }, "完成");
        // Runs after addRightText, so the completion text starts disabled until input is finished.
        setButtonEnabled(false);
        mPsdInputView = (PayPsdInputView) findViewById(R.id.input_view);
        // Compares against an empty string; only inputFinished acts, while the difference and
        // equality callbacks do nothing.
        mPsdInputView.setComparePassword("", new PayPsdInputView.onPasswordListener() {
            @Override
            public void onDifference(String oldPsd, String newPsd) {

            }

            @Override
            public void onEqual(String psd) {

            }

            @Override
            public void inputFinished(String inputPsd) {
                setButtonEnabled(true);
                ToastUtil.showPswSuccess(SetPayPasswordActivity.this, "");
            }
        });
    }

    @Override
    protected void initData() {
        mPhone = getIntent().getStringExtra("phone");
        // Defaults to 0 when the launcher passed no type.
        mType = getIntent().getIntExtra("type", 0);
        mCode = getIntent().getStringExtra("code");
        Log.i("===dev==", "phone: " + mPhone + " | type: " + mType);
    }

    private void setButtonEnabled(boolean isEnabled) {
        // Enabled uses dark text 0xFF333333 and disabled uses light grey 0xFFcccccc, so the colour
        // tracks whether the text can be tapped.
        if (isEnabled) {
            titleView.getTextRight().setEnabled(true);
            titleView.getTextRight().setTextColor(0xFF333333);
        } else {
            titleView.getTextRight().setEnabled(false);
            titleView.getTextRight().setTextColor(0xFFcccccc);
        }
    }
}
