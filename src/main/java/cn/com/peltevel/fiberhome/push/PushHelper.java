/*
 * Helpers around the push client id kept in the "regId" preference, which GetuiIntentService
 * writes when the Getui SDK reports an id. updateCid sends that id together with the current user
 * id to the user server in a silent POST. getGetuiPushCid reads the stored id and asks the Getui
 * SDK only when none is stored. Until an id has arrived, updateCid sends nothing.
 */
package cn.com.peltevel.fiberhome.push;

import android.content.Context;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetContext;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.REQ_SET_USER_CID;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import com.igexin.sdk.PushManager;

public class PushHelper {


    /**
     * Both checks fail silently: no logged-in user id, or no stored client id yet, means no
     * request is made.
     */
    public static void updateCid(YQNetContext context) {
        String userId = MyApplication.getApplication().getUserId_2();
        if (!TextUtils.isEmpty(userId)) {
            String prefString = PreferenceUtils.getPrefString(context.getYQContext(), "regId", "");
            if (!TextUtils.isEmpty(prefString)) {
                REQ_SET_USER_CID reqSetUserCid = new REQ_SET_USER_CID();
                reqSetUserCid.userId = userId;
                reqSetUserCid.registrationId = prefString;

                YQNetWork network = new YQNetWork(context, CommonServer.server_network_user);
                // The callback only logs the response code or the error code; nothing is retried
                // or stored.
                YQNetCallBack callBack = new YQNetCallBack() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        if(result != null){
                            LogUtil.error("response:" + String.valueOf(result.code));
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.error("error code:" + String.valueOf(code));
                    }
                };
                network.postSilent(reqSetUserCid, callBack);
            }

        }
    }

    /**
     * 获取个推ClientID，sharepreference没有id则从个推SDK获取
     * @param context
     * @return 个推ClientID
     */
    public static String getGetuiPushCid(Context context) {
        // Starts as "" so that a push type other than Getui returns an empty string rather than
        // null.
        String clientId = "";
        if (YqPushManager.getPushType() == YqPushManager.PUSH_TYPE_GETUI) {
            // The default here is null, and TextUtils.isEmpty treats a missing key and an empty
            // value alike, so both fall through to the SDK query.
            clientId = PreferenceUtils.getPrefString(context, "regId", null);
            if (TextUtils.isEmpty(clientId)) {
                // 通过个推获取
                clientId = PushManager.getInstance().getClientid(context.getApplicationContext());
            }
        }
        return clientId;
    }

}
