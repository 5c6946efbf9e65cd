/*
 * Shows the dues for one month (from a Dues object) together with the total still owed, and
 * forwards the user to PartyPayInfoActivity to pay. Both objects arrive through start() as
 * Serializable extras.
 */
package cn.com.peltevel.fiberhome.moudle.party.partymembershipdues;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.response.GetPartyFeeInfoResponse;

public class PartyPayMonthActivity extends BaseActivity {
    private TextView tv_month_tips, tv_money, tv_month, tv_source, tv__money_tips, tv_confirm_pay;
    private GetPartyFeeInfoResponse feeInfoResponse;
    private Dues dues;

    /**
     * Both objects go in as Serializable extras under keys that initData reads back.
     */
    public static void start(Context context, GetPartyFeeInfoResponse feeInfoResponse, Dues dues) {
        Intent starter = new Intent(context, PartyPayMonthActivity.class);
        starter.putExtra("feeInfoResponse", feeInfoResponse);
        starter.putExtra("dues", dues);
        context.startActivity(starter);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_party_payinfo_month;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        tv_month_tips = getViewById(R.id.tv_month_tips);
        tv_money = getViewById(R.id.tv_money);
        tv_month = getViewById(R.id.tv_month);
        tv_source = getViewById(R.id.tv_source);
        tv__money_tips = getViewById(R.id.tv__money_tips);
        tv_confirm_pay = getViewById(R.id.tv_confirm_pay);
        // Passes the same fee response on, so the payment screen works on the total shown here.
        tv_confirm_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyPayInfoActivity.start(PartyPayMonthActivity.this,feeInfoResponse);
            }
        });

    }

    @Override
    protected void initData() {
        feeInfoResponse = (GetPartyFeeInfoResponse) getIntent().getSerializableExtra("feeInfoResponse");
        dues = (Dues) getIntent().getSerializableExtra("dues");
        // Any failure while filling the views, such as a short date string, is caught and printed,
        // leaving the remaining views unfilled.
        try {
            if (feeInfoResponse != null && dues != null) {
                // Assumes shouldpaydate begins "yyyy-MM": characters 5 to 7 give the month and 0
                // to 4 give the year. Integer.valueOf drops a leading zero, so "03" is shown as 3.
                tv_month_tips.setText(Integer.valueOf(dues.shouldpaydate.substring(5, 7)) + "月份应缴党费");
                tv_money.setText("¥ " + dues.money);
                tv_month.setText(dues.shouldpaydate.substring(0,4)+"/"+ dues.shouldpaydate.substring(5, 7));
                tv_source.setText(feeInfoResponse.resultMap.receiveSide);
                // The HTML colours the total red and reports how many months shouldPayList holds.
                tv__money_tips.setText(Html.fromHtml("您本次应缴党费(合计)：<font color = #FF4747>¥" + feeInfoResponse.resultMap.shouldPayMoney + "</font>，共" + feeInfoResponse.resultMap.shouldPayList.size() + "个月。请一次缴纳完毕！"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
