/*
 * Parses a push payload as JSON into a PushBean and dispatches on its messagetype. Some types show
 * a notification and post an EventBus event, a block of types is handed to the MessageManager
 * singleton, type 11 shows a notice dialog, type 26 shows a dialog on the main thread, and type 18
 * logs the user out to the login screen. Payloads that don't parse, and unlisted types, are
 * dropped with no side effect. GetuiIntentService feeds each decoded payload in here.
 */
package cn.com.peltevel.fiberhome.push;

import android.content.Context;
import android.os.Bundle;

import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.PushBean;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessageManager;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.moudle.register_login.NewLoginActivity;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.NoticeUtil;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import de.greenrobot.event.EventBus;

/**
 * <p>
 * Description: Push消息处理
 */
public class PushDataProcessor {

    /**
     * Takes the raw JSON text of one push message and handles it right away.
     */
    public static void processData(String stringExtra) {
        final PushBean pushBean = GsonUtils.fromJson(stringExtra, PushBean.class);

        // A null bean means nothing could be parsed, so processing stops before any notification
        // or event.
        if (pushBean == null) {
            return;
        }

        switch (pushBean.messagetype) {
            case 1:
            case 2:
                NotificationCenter.showNormalNotification(pushBean);
                // Types 1 and 2 share the notification but post a PushEvent carrying their own
                // number, so subscribers can tell them apart: messagetype 2 posts PushEvent(2).
                if (pushBean.messagetype == 2) {
                    EventBus.getDefault().post(new Event.PushEvent(2));
                } else if (pushBean.messagetype == 1) {
                    EventBus.getDefault().post(new Event.PushEvent(1));
                }
                break;
            case 3:
                // System messages get their own notification style, and EventBus subscribers also
                // get a changeEvent.
                NotificationCenter.showSystemNotification(pushBean);
                EventBus.getDefault().post(new Event.changeEvent(5));
                break;
            case 18:
                // 离职处理
                leaveOfficeMessage(pushBean.notifycontent);
                break;
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
            case 19:
            case 22:
            case 23:
            case 24:
            case 25:
                // These types show nothing here; the whole bean is passed to MessageManager for
                // its own handling.
                MessageManager.getInstance().readMessage(pushBean);
                break;
            case 11:
                NoticeUtil.showNoticeDialog(pushBean);
                break;
            case 16:
                // Types 16, 17, 20 and 21 each show a normal notification but, unlike 1 and 2,
                // post no PushEvent.
                NotificationCenter.showNormalNotification(pushBean);
                break;
            case 17:
                NotificationCenter.showNormalNotification(pushBean);
                break;
            case 20:
                NotificationCenter.showNormalNotification(pushBean);
                break;
            case 21:
                NotificationCenter.showNormalNotification(pushBean);
                break;
            case 26:
                // 积分或宝物提示
                BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showKnowledgeNotice(pushBean.notifycontent, pushBean.point, pushBean.treasure);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 离职处理
     *
     * @param leaveMessage 后台返回的离职信息
     */
    private static void leaveOfficeMessage(String leaveMessage) {
        // The order is: close every open activity, switch off auto-login, clear notifications,
        // mark the cached user offline, then open the login screen.
        Context context = MyApplication.getContext();
        ActivityCollector.finishAll();
        // With isAutoLogin stored as false, the stored session won't be used to sign back in
        // automatically.
        PreferenceUtils.setPrefBoolean(context, "isAutoLogin", false);

        UserInfo userInfo = MyApplication.getApplication().getUserInfo();
        NotificationCenter.removeAllNotification();
        //当前是否离线
        if (userInfo != null) {
            userInfo.isOnLine = false;
            //设置到userinfo
            MyApplication.getApplication().setUserInfo(userInfo);
        }
        Bundle bundle = new Bundle();
        // The login activity receives isLogoutByLeaveOffice=true plus the server's text, so it can
        // show why the user was signed out.
        bundle.putBoolean("isLogoutByLeaveOffice", true);
        bundle.putString("leaveMessage", leaveMessage);
        IntentUtil.goToActivity(context, NewLoginActivity.class, bundle);
    }

}
