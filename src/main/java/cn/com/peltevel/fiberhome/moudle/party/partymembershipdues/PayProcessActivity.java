/*
 * Waits up to five seconds for a payment result after Alipay returns. A Handler ticks once a
 * second, updating the countdown text and querying the shop server with the order id. It moves to
 * PayProcessSuccessActivity either when a query reports flag true or when the count reaches zero.
 * Going back stops the ticking and returns to PartyDuesActivity.
 */
package cn.com.peltevel.fiberhome.moudle.party.partymembershipdues;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayProcessActivity extends BaseActivity {
    private TextView time;
    /**
     * Seconds left on screen; each tick lowers it by one.
     */
    private  int second = 5;
    private String orderId;
    /**
     * Each message with what == 1 is one tick, and each tick schedules the next one until the
     * count reaches zero. Starting from 5, the server is queried five times.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                second--;
                time.setText(String.valueOf(second));
                checkResult();
                // At zero the success page opens whatever the query results were, and no further
                // tick is scheduled.
                if(second==0){
                    IntentUtil.goToActivity(PayProcessActivity.this,PayProcessSuccessActivity.class);
                    finish();
                }else{
                    handler.sendEmptyMessageDelayed(1,1000);
                }
            }
        }
    };

    /**
     * The order id from Alipay is carried under "orderId" and used in every result query.
     */
    public static void start(Context context,String orderId){
        Intent starter=new Intent(context,PayProcessActivity.class);
        starter.putExtra("orderId",orderId);
        context.startActivity(starter);
    }
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_pay_process;
    }

    @Override
    protected void initView() {
        titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        time = (TextView) findViewById(R.id.time);

    }

    @Override
    protected void initData() {
        orderId=getIntent().getStringExtra("orderId");
        time.setText(String.valueOf(second));
        // Starts the first tick one second after the initial value is shown.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * 查询订单支付结果，已支付则跳转到成功页
     */
    private void checkResult(){
        // If building the JSON fails, the request is still sent with whatever fields were added
        // before the error.
        JSONObject obj = new JSONObject();
        try {
            obj.put("msgId", "PARTY_FEE_RESULT_CHECK");
            obj.put("userId", MyApplication.getApplication().getUserId_2());
            obj.put("orderId",orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyHttpUtils.post(context, Servers.server_network_shop, obj.toString(),
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        if(result!=null){
                            CheckResponse response= GsonUtils.fromJson(result,CheckResponse.class);
                            // A paid order is one with code 0 and a non-null resultMap whose flag
                            // is true. Any other reply leaves the countdown running.
                            if (response!=null&&response.code==0&&response.resultMap!=null){
                                if(response.resultMap.flag){
                                    // Removing pending ticks stops the countdown from opening the
                                    // success page a second time.
                                    handler.removeMessages(1);
                                    IntentUtil.goToActivity(PayProcessActivity.this,PayProcessSuccessActivity.class);
                                    finish();
                                }
                            }
                        }
                    }
                });
    }
    @Override
    public void onBackPressed() {
        // Stops the countdown before leaving, so no later tick opens the success page.
        handler.removeMessages(1);
        Intent intent = new Intent(this, PartyDuesActivity.class);
        // With CLEAR_TOP, an existing PartyDuesActivity in the task is brought forward and the
        // activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Shape of the result-check reply; flag true means the order has been paid.
     */
    public static class CheckResponse extends BaseResponse{
        public ResultMap resultMap;
        public static class ResultMap{
            public boolean flag;
        }
    }
}
