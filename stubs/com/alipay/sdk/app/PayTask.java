/* Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): no payment here; every payment answers as a user who cancels (resultStatus "6001"), so nothing is ever paid. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        android.util.Log.i("PayTask", "payment from " + activity.getClass().getSimpleName() + " cancelled");
        return result;
    }
}
