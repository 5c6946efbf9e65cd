/*
 * Shows the detail of one paid dues record, from one of two sources. Started with an orderId, it
 * fetches the order from the server and fills the views in the callback. Started with a Dues
 * object and a receiving side, it fills the same views straight from the intent. Both paths catch
 * any exception while filling, so bad data leaves the later views blank instead of crashing.
 */
package cn.com.peltevel.fiberhome.moudle.party.partymembershipdues;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_PARTY_FEE_DETAIL;
import cn.com.peltevel.fiberhome.http.response.GetPartyFeeDetailResponse;
import cn.com.peltevel.fiberhome.util.GsonUtils;

public class PartyPayDetailActivity extends BaseActivity {
    private TextView tv_month_tips;//月份应缴党费
    private Dues dues;
    private TextView tv_money;
    private TextView tv_month;
    private TextView tv_source;
    private TextView tv_type;
    private TextView tv_time;

    /**
     * Launch variant for a known order; initData sees the non-empty orderId and goes to the
     * server.
     */
    public static void start(Context context, String orderId){
        Intent starter = new Intent(context, PartyPayDetailActivity.class);
        starter.putExtra("orderId",orderId);
        context.startActivity(starter);
    }

    /**
     * Launch variant from a list row. Dues is passed as a Serializable extra, and receiveSide is
     * shown as the source.
     */
    public static void start(Context context, Dues dues, String receiveSide){
        Intent starter = new Intent(context, PartyPayDetailActivity.class);
        starter.putExtra("dues",dues);
        starter.putExtra("receiveSide",receiveSide);
        context.startActivity(starter);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_party_payinfo_detail;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        tv_month_tips = getViewById(R.id.tv_month_tips);
        tv_money = getViewById(R.id.tv_money);
        tv_month = getViewById(R.id.tv_month);
        tv_source = getViewById(R.id.tv_source);
        tv_type = getViewById(R.id.tv_type);
        tv_time = getViewById(R.id.tv_time);

    }

    @Override
    protected void initData() {
        String orderId = getIntent().getStringExtra("orderId");
        // An orderId takes precedence. Only when it is absent or empty does initData read the dues
        // extra.
        if (!TextUtils.isEmpty(orderId))
            requestData(orderId);
        else{
            try {
                dues = (Dues) getIntent().getSerializableExtra("dues");
                tv_money.setText("¥ " + dues.money);
                // The text shouldpaydate must have the year at characters 0–3 and the month at
                // 5–6. Integer.valueOf drops a leading zero, so a month part "03" shows as
                // "3月份应缴党费". A shorter string throws here and skips every view after the money.
                tv_month_tips.setText(Integer.valueOf(dues.shouldpaydate.substring(5, 7)) + "月份应缴党费");
                tv_month.setText(dues.shouldpaydate.substring(0,4) + "/" + dues.shouldpaydate.substring(5, 7));
                tv_source.setText(getIntent().getStringExtra("receiveSide"));
                // payway is text here and is parsed to an int. Only value 1 sets the type label;
                // any other number leaves it empty, and non-numeric text throws and leaves the
                // time unset.
                if (Integer.parseInt(dues.payway) == 1)
                    tv_type.setText("支付宝");
                tv_time.setText(dues.paydate);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    private void requestData(String orderId) {
        showLoadingDialog();


        GET_PARTY_FEE_DETAIL request = new GET_PARTY_FEE_DETAIL();
        request.orderId = orderId;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_party, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<GetPartyFeeDetailResponse>() {
            @Override
            public void onSuccess(GetPartyFeeDetailResponse response) {
                try {
                    // The server's month string is cut at characters 5–6 for the tip, but the next
                    // lines show it in full as the month value.
                    tv_month_tips.setText(Integer.valueOf(response.resultMap.orderDetail.month.substring(5, 7)) + "月份应缴党费");
                    tv_money.setText("¥ " + response.resultMap.orderDetail.realprice);
                    tv_month.setText(response.resultMap.orderDetail.month);
                    tv_source.setText(response.resultMap.orderDetail.receiveside);
                    // In the server response payway is already an int; as on the local path, only
                    // 1 sets a label.
                    if (response.resultMap.orderDetail.payway == 1)
                        tv_type.setText("支付宝");
                    tv_time.setText(response.resultMap.orderDetail.paydate);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public GetPartyFeeDetailResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, GetPartyFeeDetailResponse.class);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

}
