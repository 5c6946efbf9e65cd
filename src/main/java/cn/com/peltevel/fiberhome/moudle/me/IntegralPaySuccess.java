/*
 * Shows a receipt for a point purchase built from the extras IntegralBuyActivity puts in the
 * bundle: amount paid, points, payment method label and payment time. The "complete" menu returns
 * RESULT_OK, which makes the buying screen finish as well.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;

public class IntegralPaySuccess extends BaseActivity {
    private View rightMenu;

    private double payMoney;
    private int integral;
    private String payway;
    private String payTime;

    private TextView text0;
    private TextView text1;
    private TextView text2;
    private TextView text3;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_integral_paysuccess;
    }

    @Override
    protected void initView() {
        // Missing numeric extras fall back to 0, and missing strings come back as null.
        payMoney = getIntent().getDoubleExtra("payMoney", 0);
        integral = getIntent().getIntExtra("integral", 0);
        payway = getIntent().getStringExtra("payway");
        payTime = getIntent().getStringExtra("payTime");

        rightMenu = titleView.createRightTextMenu(this, R.string.complete, R.color.right_menu_text_color, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK tells IntegralBuyActivity, which started this screen for a result, to
                // close itself too.
                setResult(RESULT_OK);
                finish();
            }
        });
        titleView.addRightMenu(rightMenu);

        text0 = (TextView) findViewById(R.id.text0);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);

        text0.setText(payMoney+"元");
        text1.setText(integral+"积分");
        text2.setText(payway);
        text3.setText(payTime);



    }

    @Override
    protected void initData() {

    }
}
