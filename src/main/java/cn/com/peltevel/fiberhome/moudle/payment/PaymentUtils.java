/*
 * Runs an Alipay payment for an order in three steps. alipay posts an ORDER_PAY request to the
 * shop server, decrypts the returned order string with AESOperator, and hands it to the Alipay
 * PayTask inside an AsyncRunnable posted to BGTaskExecutors. When payV2 returns its map, the
 * resultStatus value decides the callback's success flag. Only status "9000" also triggers
 * checkAlipayResult, which posts the signed Alipay response back to the shop server through
 * postSilent. The callback fires before that validation is sent, so its success flag reflects the
 * status from payV2 alone.
 */
package cn.com.peltevel.fiberhome.moudle.payment;

import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class PaymentUtils {

    public static void alipay(final String orderNo, final BaseActivity activity, final PaymentCallBack callBack) {
        YQNetWork yqNetWork = new YQNetWork(activity, Servers.server_network_shop);
        PayOrderRequest payOrderRequest = new PayOrderRequest();
        payOrderRequest.orderId = orderNo;
        yqNetWork.postRequest(payOrderRequest, new YQNetCallBack<PayResponse>() {
            @Override
            public void onSuccess(PayResponse response) {
                super.onSuccess(response);
                // orderInfo is final so the task below can read it; the decrypted text goes
                // unchanged to payV2.
                final String orderInfo = AESOperator.getInstance().decrypt(response.resultMap.result);
                BGTaskExecutors.executors().post(new AsyncRunnable<Map<String, String>>() {
                    @Override
                    public void postForeground(Map<String, String> result) {
                        // resultStatus picks the success flag, and result is both passed to the
                        // callback and parsed by checkAlipayResult.
                        String status = result.get("resultStatus");
                        String resultStr = result.get("result");
                        String resultInfo = result.get("memo");
                        // A null callBack is allowed; a "9000" status is still sent for validation
                        // below.
                        if (callBack != null) {
                            if ("9000".equals(status)) {
                                callBack.onResult(true, resultStr);
                            } else {
                                callBack.onResult(false, resultStr);
                            }
                        }

                        if ("9000".equals(status)) {
                            checkAlipayResult(activity, resultStr);
                        }
                    }

                    // The map returned here by payV2 is the one postForeground reads.
                    @Override
                    public Map<String, String> run() {
                        PayTask payTask = new PayTask(activity);
                        return payTask.payV2(orderInfo, true);
                    }
                });
            }

            // Maps the raw JSON reply onto PayResponse so onSuccess can read resultMap.
            @Override
            public PayResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, PayResponse.class);
            }
        });
    }

    /**
     * Parses the result string into PayResult, so it must be JSON with
     * alipay_trade_app_pay_response, sign and sign_type keys; the sign is URL-encoded as UTF-8
     * before sending. The reply handler only calls the base onSuccess, so the outcome changes
     * nothing here.
     */
    private static void checkAlipayResult(BaseActivity activity, String result) {
        YQNetWork yqNetWork = new YQNetWork(activity, Servers.server_network_shop);
        PayResult payResult = GsonUtils.fromJson(result, PayResult.class);
        PayResultValidateRequest validateRequest = new PayResultValidateRequest();
        validateRequest.alipayResult = payResult.alipay_trade_app_pay_response;
        try {
            validateRequest.sign = URLEncoder.encode(payResult.sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        validateRequest.signType = payResult.sign_type;
        yqNetWork.postSilent(validateRequest, new YQNetCallBack() {
            @Override
            public void onSuccess(BaseResponse response) {
                super.onSuccess(response);
            }
        });
    }

    /**
     * Gson target for the result string from payV2; field names must match the JSON keys exactly.
     */
    public static class PayResult {
        public JsonObject alipay_trade_app_pay_response;
        public String sign;
        public String sign_type;
    }
}
