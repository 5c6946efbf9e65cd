package cn.com.peltevel.fiberhome.moudle.login;

import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.im.EaseMobImHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.moudle.register_login.NewLoginActivity;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import com.netease.nim.uikit.NimUIKit;

/**
 * Leaving the account from places that are not login screens.
 */
public class LoginHelper {

    /** The session has expired: everything closes and the login screen opens. */
    public static void gotoLoginActivity() {
        NewLoginActivity.logoutTokenExpired(MyApplication.getContext(), null);
    }

    /**
     * Logs out while the app is in the background, with nothing shown: no auto login, no token, no
     * IM sessions or notifications, no screens; the next start opens the login screen.
     */
    public static void logoutSilent() {
        PreferenceUtils.setPrefBoolean(MyApplication.getContext(), "isAutoLogin", false);
        UserInfo userinfo = MyApplication.getApplication().getUserInfo();
        if (userinfo != null) {
            userinfo.isOnLine = false;
            userinfo.usertoken = null;
            MyApplication.getApplication().setUserInfo(userinfo);
        }
        NotificationCenter.removeAllNotification();
        NimUIKit.logout();
        EaseMobImHelper.getInstance().logoutEaseMob();
        ActivityCollector.finishAll();
    }
}
