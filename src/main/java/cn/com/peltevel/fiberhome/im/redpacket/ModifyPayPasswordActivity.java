/*
 * Screen for entering the current pay password as the first step of changing it. initView restyles
 * the shared title bar with a Cancel text on the left and a next-step text on the right. The right
 * text stays disabled until PayPsdInputView reports a complete entry. A forgot link opens
 * PhoneActivity.
 */
package cn.com.peltevel.fiberhome.im.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.PhoneActivity;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.widget.PayPsdInputView;

/**
 * 修改支付密码
 */
public class ModifyPayPasswordActivity extends BaseActivity {

    public static void toActivity(Activity activity) {
        Intent intent = new Intent(activity, ModifyPayPasswordActivity.class);
        activity.startActivity(intent);
    }

    private PayPsdInputView mPsdInputView;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_modify_pay_password;
    }

    @Override
    protected void initView() {
        titleView.setBackgroundColor(Color.WHITE);
        titleView.getTitleView().setTextColor(0xFF333333);
        // The existing left menus are removed first so the Cancel text replaces the default back
        // menu instead of sitting beside it.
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
            public void onClick(View view) {
                DialogUtil.showPayPasswordError(ModifyPayPasswordActivity.this);
            }
        }, "下一步");
        // Must follow addRightText, because setButtonEnabled reaches the right text through
        // getTextRight.
        setButtonEnabled(false);
        mPsdInputView = (PayPsdInputView) findViewById(R.id.input_view);
        // An empty comparison password is passed, and only inputFinished acts here.
        mPsdInputView.setComparePassword("", new PayPsdInputView.onPasswordListener() {
            @Override
            public void onDifference(String oldPsd, String newPsd) {

            }

            @Override
            public void onEqual(String psd) {

            }

            @Override
            public void inputFinished(String inputPsd) {
                // Nothing in this screen calls setButtonEnabled(false) after this point, so once
                // enabled the right text stays enabled.
                setButtonEnabled(true);
            }
        });
        findViewById(R.id.forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneActivity.toActivity(ModifyPayPasswordActivity.this, 3);
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Switches the enabled state and the colour together, dark 0xFF333333 when enabled and light
     * 0xFFCCCCCC when disabled, so the look shows whether the text can be tapped.
     */
    private void setButtonEnabled(boolean isEnabled) {
        if (isEnabled) {
            titleView.getTextRight().setEnabled(true);
            titleView.getTextRight().setTextColor(0xFF333333);
        } else {
            titleView.getTextRight().setEnabled(false);
            titleView.getTextRight().setTextColor(0xFFCCCCCC);
        }
    }
    
}
