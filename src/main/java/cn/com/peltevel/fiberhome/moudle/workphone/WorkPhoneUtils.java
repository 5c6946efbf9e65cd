package cn.com.peltevel.fiberhome.moudle.workphone;

import android.content.Context;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.RequestContants;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.CommonRequest;
import cn.com.peltevel.fiberhome.http.response.Response161;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

/**
 * The free business-call record of the user: the seconds left this month (APP161), cached
 * until reset, and the caller number the record names.
 */
public class WorkPhoneUtils {

    public interface LeftTimeCallback {
        void callback(long leftTime);
    }

    /** Seconds left, or -1 when not fetched since the last reset. */
    private static long leftTime = -1;

    /**
     * Answers from the cache, else asks the server; a null callback only refreshes the cache.
     * Without a logged-in user (the preload at start) there is no record to ask for.
     */
    public static void getLeftTime(Context context, final LeftTimeCallback callback) {
        if (callback == null && MyApplication.getApplication().getUserToken().isEmpty()) {
            return;
        }
        if (leftTime >= 0) {
            if (callback != null) {
                callback.callback(leftTime);
            }
            return;
        }
        CommonRequest request = new CommonRequest();
        request.msgId = RequestContants.APP161;
        new YQNetWork(MyApplication.getApplication(), Servers.server_network_call).postRequest(false, true, request, new YQNetCallBack<Response161>() {
            @Override
            public void onSuccess(Response161 result) {
                if (result.resultMap != null && result.resultMap.record != null) {
                    leftTime = result.resultMap.record.lefttime;
                    PreferenceUtils.setPrefString(MyApplication.getApplication(), "work_phone_mobile", result.resultMap.record.mobile);
                } else {
                    leftTime = 0;
                }
                if (callback != null) {
                    callback.callback(leftTime);
                }
            }
        });
    }

    /** Forgets the cached time, so that the next getLeftTime asks the server. */
    public static void resetLeftTime() {
        leftTime = -1;
    }

    /** Fetches the record anew (the time left and the caller number), after a login. */
    public static void updateContactNumber() {
        resetLeftTime();
        getLeftTime(MyApplication.getApplication(), null);
    }

    /** The missed call last seen ("caller time"), as the call list marks it read. */
    public static String getLastMissCall(Context context) {
        return PreferenceUtils.getPrefString(context, "last_miss_call", "");
    }
}
