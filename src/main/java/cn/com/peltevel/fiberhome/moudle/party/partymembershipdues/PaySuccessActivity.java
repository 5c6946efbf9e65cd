/*
 * Shows a payment receipt (amount, recipient, pay way and month) built entirely from the intent
 * extras set by start(). Both the back button and the "完成" text button act like the back key and
 * return to PartyDuesActivity.
 */
package cn.com.peltevel.fiberhome.moudle.party.partymembershipdues;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;

public class PaySuccessActivity extends BaseActivity {
    private TextView tv_price, tv_beneficiary, tv_paytype, tv_month;

    /**
     * Each value is stored under its own key, and initData reads them back under the same keys.
     */
    public static void start(Context context, String money, String receiveSide, int payWay, String month) {
        Intent starter = new Intent(context, PaySuccessActivity.class);
        starter.putExtra("money", money);
        starter.putExtra("receiveSide", receiveSide);
        starter.putExtra("payWay", payWay);
        starter.putExtra("month", month);
        context.startActivity(starter);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_party_pay_success;
    }

    @Override
    protected void initView() {
        titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right-hand "完成" button finishes the flow the same way as back.
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, "完成");
        tv_price = getViewById(R.id.tv_price);
        tv_beneficiary = getViewById(R.id.tv_beneficiary);
        tv_paytype = getViewById(R.id.tv_paytype);
        tv_month = getViewById(R.id.tv_month);
    }

    @Override
    protected void initData() {
        tv_price.setText(getIntent().getStringExtra("money"));
        tv_beneficiary.setText(getIntent().getStringExtra("receiveSide"));
        // 1 = 支付宝
        int payWay = getIntent().getIntExtra("payWay", 1);
        // Only a pay way of 1 sets a label. Any other value leaves tv_paytype with whatever text
        // the layout gives it; when the extra is missing, the default of 1 applies.
        if (payWay == 1) {
            tv_paytype.setText("支付宝");
        }
        tv_month.setText(getIntent().getStringExtra("month"));
    }

    @Override
    public void onBackPressed() {
        // Returns to the dues list instead of the previous screen; CLEAR_TOP finishes the pages
        // above an existing PartyDuesActivity.
        Intent intent = new Intent(this, PartyDuesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
