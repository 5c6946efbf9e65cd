/*
 * Logs a user in through one of four server requests: mail and password, mobile with a password
 * sent as given, mobile with a password hashed here, or mobile with a captcha. On a successful
 * reply it rebuilds the app's logged-in state. Each success path stores the user on MyApplication,
 * writes login details to preferences, installs a LoggedUser and an IRolePermission on
 * UserSession, and points Servers at the company's addresses or at Servers.init(). It then clears
 * static init flags and emotion caches, re-registers the push channel, and signs in to the
 * Hyphenate chat client and, when a token is present, the NIM client. The caller's CallBack hears
 * of success only from the chat login in loginEaseMob, and of failure from either the server
 * request or that chat login.
 */
package cn.com.peltevel.fiberhome.moudle.register_login.control;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetContext;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request006;
import cn.com.peltevel.fiberhome.http.request.Request078;
import cn.com.peltevel.fiberhome.http.request.RequestSetChannelId;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.Response078;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.im.EaseMobImHelper;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.NoDisturbHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.moudle.chat.config.DemoCache;
import cn.com.peltevel.fiberhome.moudle.contacts.ContactListFragment;
import cn.com.peltevel.fiberhome.moudle.contacts.NewContactsActivity;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmotionUtil;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiFragment;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziListHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import cn.com.peltevel.fiberhome.moudle.workphone.WorkPhoneUtils;
import cn.com.peltevel.fiberhome.push.YqPushManager;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MD5;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.VersionUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.util.preference.Preferences;
import com.netease.nim.uikit.common.util.preference.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;
import java.util.List;

public class LoginControl {


    /**
     * Logs in with a mail address under msgId "APP006". The password is Base64-encoded into
     * mailPassword, and the device, OS release, app version and push fields come from the platform
     * and the caller's cid. A failed request reaches callBack.fail with the server message, while
     * callBack.success is only called later by the chat login.
     */
    public static void performLoginEmail(final YQNetContext context, final String account, final String password, String cid, final CallBack callBack) {
        Request006 request = new Request006();
        request.msgId = "APP006";
        request.mail = account;
        String md5Pwd = Base64.encode(password);
        request.mailPassword = md5Pwd;
        request.device = android.os.Build.MODEL;
        request.system = android.os.Build.VERSION.RELEASE;
        request.version = "" + MyApplication.getApplication().versionName;
        request.systemType = "1";
        request.registrationId = cid;
        request.pushType = YqPushManager.getPushType();

        YQNetWork yqNetWork = new YQNetWork(context, CommonServer.server_network_user, false);
        // Reply JSON goes through parse below, which turns it into a ResponseCommon before
        // onSuccess receives it.
        yqNetWork.postRequest(true, false, request, new YQNetCallBack<ResponseCommon>() {
            @Override
            public void onSuccess(ResponseCommon response) {
                final UserInfo user = response.resultMap.userInfo;
                // isNewUser compares against the user still stored on MyApplication, so it must
                // run before setUserInfo below replaces that user.
                boolean isNewUser = isNewUser(context.getYQContext(), user);
                // isWebLogin is cleared only when a known user id is replaced by a different one.
                // For example, a previous "A" and a new "B" set it to false, while a previous null
                // (first login) or the same id leaves it unchanged. The check has to come before
                // currentUserId is overwritten on the next line.
                if (MyApplication.getApplication().currentUserId != null && !user.id.equals(MyApplication.getApplication().currentUserId)) {
                    MyApplication.getApplication().isWebLogin = false;
                }
                MyApplication.getApplication().currentUserId = user.id;

                // The user is marked online before it is handed to MyApplication, so readers of
                // the stored user see it online.
                user.isOnLine = true;
                MyApplication.getApplication().setUserInfo(user);

                // The user's maxlimit from the reply is kept under "quanzilimit".
                PreferenceUtils.setPrefInt(context.getYQContext().getApplicationContext(), "quanzilimit", response.resultMap.userInfo.maxlimit);
                // Only the mail path sets "mailLogin" and keeps the mail address and the password
                // as typed. "md5password" takes the password value returned by the server, and
                // "password" is blanked.
                PreferenceUtils.setPrefBoolean(context.getYQContext().getApplicationContext(), "mailLogin", true);
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "mail", account);
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "mailPassword", password);
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "md5password", user.password);
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "password", "");// 清除保存的密码字段
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "adminId", response.resultMap.adminId + "");// 保存管理员Id
                // The reply's address map is stored as a JSON string under "sign_address_list".
                PreferenceUtils.setPrefString(context.getYQContext(), "sign_address_list", GsonUtils.toJson(response.resultMap.mapAddress));
                // 保存最后一次成功登录的时间
                PreferenceUtils.setPrefLong(context.getYQContext(), "pref_last_login_time", System.currentTimeMillis());
                // A pushType of 0 in the reply leaves the previously saved "pref_push_type" as it
                // was, and any other value overwrites it.
                if (response.resultMap.pushType != 0)
                    PreferenceUtils.setPrefInt(context.getYQContext(), "pref_push_type", response.resultMap.pushType);// 保存PushType

                // 记录登录信息
                final LoggedUser loggedUser = new LoggedUser();
                // On this path the session account is the mobile from the reply, not the mail
                // address typed, and no password is set on LoggedUser.
                loggedUser.account = user.mobile;
                loggedUser.txpic = user.txpic;
                final CompanyInfo companyInfo = response.resultMap.companyInfo;
                loggedUser.companyInfo = companyInfo;
                UserSession.session().setCurrentUser(loggedUser);
                // Permissions are fixed at login time. The anonymous class captures this reply's
                // companyInfo and user, so its answers stay the same until the next login installs
                // a new one.
                UserSession.session().setRolePermission(new IRolePermission() {
                    @Override
                    public boolean addFriend() {
                        // Adding friends is allowed for every user, company or not.
                        return true;
                    }

                    @Override
                    public boolean enterCompany() {
                        // Equal to companyInfo != null together with the user flag tested here
                        // being true. For example, a company present but the flag false gives
                        // false, and a null companyInfo gives false whatever the flag. The three
                        // methods below use the same test.
                        return !(companyInfo == null || !user.isfiberhome);
                    }

                    @Override
                    public boolean enterBusQZ() {
                        return !(companyInfo == null || !user.isfiberhome);
                    }

                    @Override
                    public boolean createWorkQZ() {
                        return !(companyInfo == null || !user.isfiberhome);
                    }

                    @Override
                    public boolean enterMagazine() {
                        return !(companyInfo == null || !user.isfiberhome);
                    }

                });
                // With companyInfo, the server address, OSS address, image service address and
                // bucket all come from the reply. Without it, Servers.init() is called with no
                // arguments.
                if (companyInfo != null) {
                    Servers.initServer(companyInfo.ipaddr, companyInfo.ossaddr, companyInfo.ossimageserviceaddr, companyInfo.bucketname);
                } else {
                    Servers.init();
                }
                // Static init flags and emotion caches from any earlier session are reset before
                // the chat logins start.
                clearInitFlags();
                // 重新设置baiduPushChannelId
                LoginControl.reequestSetBaiduPushChannel(context.getYQContext());

                // This is the only route to callBack.success, which fires after the chat client
                // accepts the login. The chat login uses the password returned in the reply, not
                // the one typed.
                loginEaseMob(user.id, user.password, callBack, context);
                // The NIM login is skipped when the reply has no netoken, and its result never
                // reaches callBack.
                if (!TextUtils.isEmpty(user.getNetoken())) {
                    loginNim(user.getId(), user.getNetoken(), callBack);
                }
                // 是新用户，拉取消息
                if (isNewUser) {
                    // Messages are pulled only when isNewUser returned true, meaning this was not
                    // an auto-login by the same user.
                    MessagePuller.pullMessages(context.getYQContext());
                }
            }

            @Override
            public ResponseCommon parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, ResponseCommon.class);
            }

            @Override
            public void onError(int code, String message) {
                // callBack may be null for server errors; in that case only the base handling
                // runs.
                super.onError(code, message);
                if (callBack != null) {
                    callBack.fail(message);
                }
            }

            @Override
            public void onFinish() {

            }

        });
        // resetLeftTime sits after postRequest and outside the callback, so it is reached once per
        // call whatever the login result is.
        WorkPhoneUtils.resetLeftTime();
    }

    /**
     * Logs in by mobile under msgId "APP129", sending the password exactly as given, without the
     * MD5.md5crypt step that performLogin applies. The success path matches performLoginEmail
     * except for the stored keys and the LoggedUser fields.
     */
    public static void performLoginMD5(final YQNetContext context, final String account, final String password, String cid, final CallBack callBack) {
        Request006 request = new Request006();
        request.msgId = "APP129";
        request.mobile = account;
        request.password = password;
        request.device = android.os.Build.MODEL;
        request.system = android.os.Build.VERSION.RELEASE;
        request.version = "" + MyApplication.getApplication().versionName;
        request.systemType = "1";
        request.registrationId = cid;
        request.pushType = YqPushManager.getPushType();

        YQNetWork yqNetWork = new YQNetWork(context, CommonServer.server_network_user, false);
        yqNetWork.postRequest(true, false, request, new YQNetCallBack<ResponseCommon>() {
            @Override
            public void onSuccess(ResponseCommon response) {
                final UserInfo user = response.resultMap.userInfo;
                // As in the mail path, the new-user check must precede setUserInfo, which replaces
                // the user it compares against.
                boolean isNewUser = isNewUser(context.getYQContext(), user);
                if (MyApplication.getApplication().currentUserId != null && !user.id.equals(MyApplication.getApplication().currentUserId)) {
                    MyApplication.getApplication().isWebLogin = false;
                }
                MyApplication.getApplication().currentUserId = user.id;

                user.isOnLine = true;
                MyApplication.getApplication().setUserInfo(user);

                PreferenceUtils.setPrefInt(context.getYQContext().getApplicationContext(), "quanzilimit", response.resultMap.userInfo.maxlimit);
                // This path writes "username" instead of the mail keys and does not set
                // "mailLogin".
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "username", account);
                // "md5password" here takes the password passed in, whereas the mail and captcha
                // paths store the value from the reply.
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "md5password", password);
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "password", "");// 清除保存的密码字段
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "adminId", response.resultMap.adminId + "");// 保存管理员Id
                PreferenceUtils.setPrefString(context.getYQContext(), "sign_address_list", GsonUtils.toJson(response.resultMap.mapAddress));
                // 保存最后一次成功登录的时间
                PreferenceUtils.setPrefLong(context.getYQContext(), "pref_last_login_time", System.currentTimeMillis());
                if (response.resultMap.pushType != 0)
                    PreferenceUtils.setPrefInt(context.getYQContext(), "pref_push_type", response.resultMap.pushType);// 保存PushType

                // 记录登录信息
                final LoggedUser loggedUser = new LoggedUser();
                // LoggedUser gets the account and password exactly as passed to this method.
                loggedUser.account = account;
                loggedUser.password = password;
                loggedUser.txpic = user.txpic;
                final CompanyInfo companyInfo = response.resultMap.companyInfo;
                loggedUser.companyInfo = companyInfo;
                UserSession.session().setCurrentUser(loggedUser);
                UserSession.session().setRolePermission(new IRolePermission() {
                    @Override
                    public boolean addFriend() {
                        return true;
                    }

                    @Override
                    public boolean enterCompany() {
                        return !(companyInfo == null || !user.isfiberhome);
                    }

                    @Override
                    public boolean enterBusQZ() {
                        return !(companyInfo == null || !user.isfiberhome);
                    }

                    @Override
                    public boolean createWorkQZ() {
                        return !(companyInfo == null || !user.isfiberhome);
                    }

                    @Override
                    public boolean enterMagazine() {
                        return !(companyInfo == null || !user.isfiberhome);
                    }

                });
                // Server selection matches the other paths: the reply's company addresses when
                // present, otherwise Servers.init().
                if (companyInfo != null) {
                    Servers.initServer(companyInfo.ipaddr, companyInfo.ossaddr, companyInfo.ossimageserviceaddr, companyInfo.bucketname);
                } else {
                    Servers.init();
                }
                clearInitFlags();
                //重新设置baiduPushChannelId
                LoginControl.reequestSetBaiduPushChannel(context.getYQContext());

                // The chat login comes last and alone decides callBack.success. It uses
                // user.password from the reply.
                loginEaseMob(user.id, user.password, callBack, context);
                if (!TextUtils.isEmpty(user.getNetoken())) {
                    loginNim(user.getId(), user.getNetoken(), callBack);
                }
                // 是新用户，拉取消息
                if (isNewUser) {
                    MessagePuller.pullMessages(context.getYQContext());
                }
            }

            @Override
            public ResponseCommon parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, ResponseCommon.class);
            }


            @Override
            public void onError(int code, String message) {
                // Server errors reach callBack.fail only when a callBack was supplied.
                super.onError(code, message);
                if (callBack != null) {
                    callBack.fail(message);
                }
            }

            @Override
            public void onFinish() {

            }

        });
        // Reached after posting, whatever the outcome, as in the mail path.
        WorkPhoneUtils.resetLeftTime();
    }

    /**
     * Logs in by mobile and password under msgId "APP129", the same message id as performLoginMD5.
     * The difference is that the password is run through MD5.md5crypt before it is sent. The
     * success path also saves unionInfo locally and keeps the password as typed.
     */
    public static void performLogin(final YQNetContext context, final String account, final String password, String cid, final CallBack callBack) {
        Request006 request = new Request006();
        request.msgId = "APP129";
        request.mobile = account;
        // The hashed value only goes into the request; everything stored locally below uses the
        // password as typed.
        String md5Pwd = MD5.md5crypt(password);
        request.password = md5Pwd;
        request.device = android.os.Build.MODEL;
        request.system = android.os.Build.VERSION.RELEASE;
        request.version = "" + MyApplication.getApplication().versionName;
        request.systemType = "1";
        request.registrationId = cid;
        request.pushType = YqPushManager.getPushType();

        YQNetWork yqNetWork = new YQNetWork(context, CommonServer.server_network_user, false);
        yqNetWork.postRequest(true, false, request, new YQNetCallBack<ResponseCommon>() {
            @Override
            public void onSuccess(ResponseCommon response) {
                final UserInfo user = response.resultMap.userInfo;
                boolean isNewUser = isNewUser(context.getYQContext(), user);
                if (MyApplication.getApplication().currentUserId != null && !user.id.equals(MyApplication.getApplication().currentUserId)) {
                    MyApplication.getApplication().isWebLogin = false;
                }
                MyApplication.getApplication().currentUserId = user.id;

                user.isOnLine = true;
                MyApplication.getApplication().setUserInfo(user);

                // unionInfo from the reply is serialized to local storage under "tag_unioninfo".
                // performGetLoginInfo does the same, but the two other paths do not.
                SerializableUtil.SerializableToLocal("tag_unioninfo", context.getYQContext().getApplicationContext(), response.resultMap.unionInfo);
                PreferenceUtils.setPrefInt(context.getYQContext().getApplicationContext(), "quanzilimit", response.resultMap.userInfo.maxlimit);
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "username", account);
                // Unlike the other paths, this one keeps the typed password under "password" and
                // writes no "md5password".
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "password", password);
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "adminId", response.resultMap.adminId + "");// 保存管理员Id
                PreferenceUtils.setPrefString(context.getYQContext(), "sign_address_list", GsonUtils.toJson(response.resultMap.mapAddress));
                // 保存最后一次成功登录的时间
                PreferenceUtils.setPrefLong(context.getYQContext(), "pref_last_login_time", System.currentTimeMillis());
                if (response.resultMap.pushType != 0)
                    PreferenceUtils.setPrefInt(context.getYQContext(), "pref_push_type", response.resultMap.pushType);// 保存PushType

                // 记录登录信息
                final LoggedUser loggedUser = new LoggedUser();
                // LoggedUser receives the typed password, not the md5crypt value that was sent.
                loggedUser.account = account;
                loggedUser.password = password;
                loggedUser.txpic = user.txpic;
                final CompanyInfo companyInfo = response.resultMap.companyInfo;
                loggedUser.companyInfo = companyInfo;
                UserSession.session().setCurrentUser(loggedUser);
                UserSession.session().setRolePermission(new IRolePermission() {
                    @Override
                    public boolean addFriend() {
                        return true;
                    }

                    @Override
                    public boolean enterCompany() {
                        return !(companyInfo == null || !user.isfiberhome);
                    }

                    @Override
                    public boolean enterBusQZ() {
                        return !(companyInfo == null || !user.isfiberhome);
                    }

                    @Override
                    public boolean createWorkQZ() {
                        return !(companyInfo == null || !user.isfiberhome);
                    }

                    @Override
                    public boolean enterMagazine() {
                        return !(companyInfo == null || !user.isfiberhome);
                    }

                });
                if (companyInfo != null) {
                    Servers.initServer(companyInfo.ipaddr, companyInfo.ossaddr, companyInfo.ossimageserviceaddr, companyInfo.bucketname);
                } else {
                    Servers.init();
                }
                clearInitFlags();
                // 重新设置baiduPushChannelId
                LoginControl.reequestSetBaiduPushChannel(context.getYQContext());

                // The chat login again uses user.password from the reply rather than either form
                // of the typed password.
                loginEaseMob(user.id, user.password, callBack, context);
                if (!TextUtils.isEmpty(user.getNetoken())) {
                    loginNim(user.getId(), user.getNetoken(), callBack);
                }
                // 是新用户，拉取消息
                if (isNewUser) {
                    MessagePuller.pullMessages(context.getYQContext());
                }

            }

            @Override
            public void onError(int code, String message) {
                // Failure handling is the same as in the other login paths: base handling first,
                // then callBack.fail when callBack is set.
                super.onError(code, message);
                if (callBack != null) {
                    callBack.fail(message);
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public ResponseCommon parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, ResponseCommon.class);
            }


        });
        WorkPhoneUtils.resetLeftTime();
    }

    //登录NIM
    private static void loginNim(final String acc, String token, final CallBack callBack) {
        //这里特殊处理，如果当前为dev版本,登录账户名称前加cs
        String account = VersionUtils.isDevVersion() ? ("cs" + acc) : acc;
        // For a dev version the NIM account is the user id with "cs" in front, so id "1001"
        // becomes "cs1001". The token is the netoken from the login reply.
        final LoginInfo info = new LoginInfo(account, token);
        NimUIKit.login(info, new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                // On success, the account and token that NIM confirms are cached in DemoCache and
                // saved to Preferences, and notifications are switched on or off to match the
                // saved user toggle.
                DemoCache.setAccount(param.getAccount());
                Preferences.saveUserAccount(param.getAccount());
                Preferences.saveUserToken(param.getToken());
                NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
                StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
                // When no status bar config has been saved yet, DemoCache's config is used and
                // saved, so later logins find a stored one.
                if (statusBarNotificationConfig == null) {
                    statusBarNotificationConfig = DemoCache.getNotificationConfig();
                    UserPreferences.setStatusConfig(statusBarNotificationConfig);
                }
                NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);
                LogUtil.e("===========", "success");
            }

            @Override
            public void onFailed(int code) {
                // Failures and exceptions are only logged. Nothing is shown to the user and
                // callBack is not told.
                LogUtil.e("===========", "登录失败: " + code);
            }

            @Override
            public void onException(Throwable exception) {
                LogUtil.e("===========", "无效输入");
            }
        });
    }

    /**
     * Signs in to the Hyphenate chat client and reports the outcome to callBack. Success sets
     * "isAutoLogin" true and failure sets it false, and isNewUser reads that flag on the next
     * login. No login is attempted when userName is empty.
     */
    private static void loginEaseMob(final String userName, final String password, final CallBack callBack, final YQNetContext context) {
        // The group-sync flag is reset before the empty-name check, so it is cleared even when no
        // login is attempted.
        EaseMobImHelper.isGroupSyncSuccess = false;// 获取群组成功标志位
        if (!TextUtils.isEmpty(userName)) {
            EMClient.getInstance().login(userName, password, new EMCallBack() {//环信登录

                @Override
                public void onSuccess() {
                    PreferenceUtils.setPrefBoolean(context.getYQContext().getApplicationContext(), "isAutoLogin", true);
                    // callBack.success is called before the groups, conversations and users below
                    // are loaded.
                    callBack.success();

                    EMClient.getInstance().groupManager().loadAllGroups();//加载所有群组
                    EMClient.getInstance().chatManager().loadAllConversations();
                    try {
                        // getJoinedGroupsFromServer can throw HyphenateException. The exception is
                        // only logged, so the login still counts as successful and the later steps
                        // still run.
                        EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                    } catch (HyphenateException e) {
                        LogUtil.e("main", e.getMessage());
                    }
                    // Users are loaded and the no-disturb settings are set up only after the group
                    // and conversation loading above.
                    EmUserHelper.getInstance().loadAllUser();
                    Log.d("main", "登录聊天服务器成功！");
                    NoDisturbHelper.initDisturb();
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {
                    Log.d("error", "code=" + code + "----message=" + message);
                    // callBack.fail gets the SDK message, and auto-login is then switched off, so
                    // the next login is treated as new by isNewUser.
                    callBack.fail(message);
                    PreferenceUtils.setPrefBoolean(context.getYQContext().getApplicationContext(), "isAutoLogin", false);
                    // Error code 204 gets a message saying the account is still being created and
                    // to try later, and every other code gets a plain login-failed message. Both
                    // toasts are posted to the main thread through BGTaskExecutors.
                    if (code == 204) {
                        BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort("您的账号还在创建中,请稍后再试");
                            }
                        });
                    } else {
                        BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort("登录失败");
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Logs in by mobile and captcha under msgId "APP142", with no password in the request. Unlike
     * the three password paths, it does not call WorkPhoneUtils.resetLeftTime. On success it marks
     * the login as auto-login, stores the server's password as "md5password", and leaves
     * LoggedUser's password empty.
     */
    public static void performGetLoginInfo(final YQNetContext context, final String mobile, String cid, String code, final CallBack callBack) {
        Request006 request = new Request006();
        request.msgId = "APP142";
        request.mobile = mobile;
        request.device = android.os.Build.MODEL;
        request.system = android.os.Build.VERSION.RELEASE;
        request.version = "" + MyApplication.getApplication().versionName;
        request.systemType = "1";
        request.registrationId = cid;
        request.pushType = YqPushManager.getPushType();
        request.captcha = code;

        YQNetWork yqNetWork = new YQNetWork(context, CommonServer.server_network_user, false);
        yqNetWork.postRequest(true, false, request, new YQNetCallBack<ResponseCommon>() {
            @Override
            public void onSuccess(ResponseCommon response) {
                final UserInfo user = response.resultMap.userInfo;
                // isNewUser reads "isAutoLogin" before this path sets it to true below, so the
                // flag left by the previous session decides whether messages are pulled.
                boolean isNewUser = isNewUser(context.getYQContext(), user);
                if (MyApplication.getApplication().currentUserId != null && !user.id.equals(MyApplication.getApplication().currentUserId)) {
                    MyApplication.getApplication().isWebLogin = false;
                }
                MyApplication.getApplication().currentUserId = user.id;

                user.isOnLine = true;
                MyApplication.getApplication().setUserInfo(user);

                // unionInfo is saved here as in performLogin.
                SerializableUtil.SerializableToLocal("tag_unioninfo", context.getYQContext().getApplicationContext(), response.resultMap.unionInfo);
                PreferenceUtils.setPrefInt(context.getYQContext().getApplicationContext(), "quanzilimit", response.resultMap.userInfo.maxlimit);
                // 验证码登录为自动登录方式
                PreferenceUtils.setPrefBoolean(context.getYQContext().getApplicationContext(), "isAutoLogin", true);
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "username", mobile);
                // The server-supplied password becomes the stored "md5password", and the plain
                // "password" key is blanked.
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "md5password", user.password);
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "password", "");// 清除保存的密码字段
                PreferenceUtils.setPrefString(context.getYQContext().getApplicationContext(), "adminId", response.resultMap.adminId + "");// 保存管理员Id
                PreferenceUtils.setPrefString(context.getYQContext(), "sign_address_list", GsonUtils.toJson(response.resultMap.mapAddress));
                // 保存最后一次成功登录的时间
                PreferenceUtils.setPrefLong(context.getYQContext(), "pref_last_login_time", System.currentTimeMillis());
                if (response.resultMap.pushType != 0)
                    PreferenceUtils.setPrefInt(context.getYQContext(), "pref_push_type", response.resultMap.pushType);// 保存PushType

                // 记录登录信息
                final LoggedUser loggedUser = new LoggedUser();
                loggedUser.account = mobile;
                // No password was typed on this path, so LoggedUser carries an empty one.
                loggedUser.password = "";
                loggedUser.txpic = user.txpic;
                final CompanyInfo companyInfo = response.resultMap.companyInfo;
                loggedUser.companyInfo = companyInfo;
                UserSession.session().setCurrentUser(loggedUser);
                UserSession.session().setRolePermission(new IRolePermission() {
                    @Override
                    public boolean addFriend() {
                        return true;
                    }

                    @Override
                    public boolean enterCompany() {
                        return !(companyInfo == null || !user.isfiberhome);
                    }

                    @Override
                    public boolean enterBusQZ() {
                        return !(companyInfo == null || !user.isfiberhome);
                    }

                    @Override
                    public boolean createWorkQZ() {
                        return !(companyInfo == null || !user.isfiberhome);
                    }

                    @Override
                    public boolean enterMagazine() {
                        return !(companyInfo == null || !user.isfiberhome);
                    }

                });
                if (companyInfo != null) {
                    Servers.initServer(companyInfo.ipaddr, companyInfo.ossaddr, companyInfo.ossimageserviceaddr, companyInfo.bucketname);
                } else {
                    Servers.init();
                }
                clearInitFlags();
                // 重新设置baiduPushChannelId
                LoginControl.reequestSetBaiduPushChannel(context.getYQContext());

                // The chat login needs the password from the reply because none was typed. If it
                // fails, loginEaseMob sets "isAutoLogin" back to false after it was set true
                // above.
                loginEaseMob(user.id, user.password, callBack, context);
                if (!TextUtils.isEmpty(user.getNetoken())) {
                    loginNim(user.getId(), user.getNetoken(), callBack);
                }
                // 是新用户，拉取消息
                if (isNewUser) {
                    MessagePuller.pullMessages(context.getYQContext());
                }

            }

            @Override
            public ResponseCommon parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, ResponseCommon.class);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                if (callBack != null) {
                    // Captcha or server errors reach callBack.fail when a callBack was given.
                    callBack.fail(message);
                }
            }

            @Override
            public void onFinish() {

            }

        });
    }


    /**
     * Returns static state to its uninitialized form: three isInit flags become false, the emotion
     * list and the set of known OSS URIs are emptied, and the favorite-emotion flag is cleared.
     * Every login success path calls it before the chat logins.
     */
    public static void clearInitFlags() {
        QuanZiFragment.isInit = false;
        ContactListFragment.isInit = false;
        NewContactsActivity.isInit = false;
        EmotionUtil.sEmotionList.clear();
        EmotionUtil.sExistedEmotionOssUri.clear();
        EmotionUtil.sFavoriteEmotionInited = false;
    }

    /**
     * 向服务器重新设置baiduPushChannelId
     */
    public static void reequestSetBaiduPushChannel(final Context context) {
        // The request is sent only when YqPushManager reports push type 3, and then only if both
        // the user id and the saved channel id are non-empty; otherwise the method does nothing.
        if (YqPushManager.getPushType() == 3) {
            String userId = MyApplication.getApplication().getUserId_2();
            // The channel id is read from preferences with a null default, so an id that was never
            // saved skips the request.
            String channelId = PreferenceUtils.getPrefString(context, "BaiduPushChannelId", null);
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(channelId)) {
                RequestSetChannelId request = new RequestSetChannelId();
                request.userId = userId;
                request.channelId = channelId;
                String url = CommonServer.server_network_user;
                // Posted to the user endpoint. The call counts as successful only when the result
                // parses to a BaseResponse with code 0. A null result or a non-zero code shows a
                // toast with the raw result text, which reads "code: null" when the result is
                // null.
                MyHttpUtils.post(false, url, request, new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        boolean isOk = false;
                        if (result != null) {
                            BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
                            if (response != null && response.code == 0) isOk = true;
                        }
                        if (!isOk)
                            ToastUtil.showShort(context, "设置ChannelId失败 code: " + result);
                    }
                });
            }
        }
    }

    /**
     * 初始化群组
     */
    private static void initQuanzi(final YQNetContext context) {
        // Fetches the user's groups from the group endpoint and saves them locally, then
        // initializes the group list from their ids. No request is made when the user id is empty.
        Request078 req078 = new Request078();
        req078.userId = MyApplication.getApplication().getUserId_2();
        if (!TextUtils.isEmpty(req078.userId)) {
            LogUtil.error("请求圈子:" + req078.userId);
            YQNetWork yqNetWork = new YQNetWork(MyApplication.getApplication(), CommonServer.server_network_group);
            yqNetWork.postRequest(req078, new YQNetCallBack<Response078>() {
                @Override
                public Response078 parse(String jsonStr) {
                    return GsonUtils.fromJson(jsonStr, Response078.class);
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(final Response078 response078) {
                    super.onSuccess(response078);
                    // Saving and initialization run as a background task posted through
                    // BGTaskExecutors, not on the callback's own thread.
                    BGTaskExecutors.executors().postBg(new Runnable() {
                        @Override
                        public void run() {
                            List<Response078.GroupInfo> groupInfos = response078.resultMap.objList;
                            // A null objList becomes an empty list so the special groups below can
                            // still be added.
                            if (groupInfos == null) {
                                groupInfos = new ArrayList<>();
                            }
                            LogUtil.error("quanzi cnt:" + groupInfos.size());
                            // The remind, file-helper and sign groups are appended after the
                            // ordinary groups, each only when present.
                            if (response078.resultMap.remindGroup != null) {
                                groupInfos.add(response078.resultMap.remindGroup);
                            }
                            if (response078.resultMap.fileHelperGroup != null) {
                                groupInfos.add(response078.resultMap.fileHelperGroup);
                            }
                            if (response078.resultMap.signGroup != null) {
                                groupInfos.add(response078.resultMap.signGroup);
                            }
                            // Each id is appended with a leading comma, which substring then
                            // strips. For example, ids 7 and 9 give ",7,9" and then "7,9".
                            StringBuilder correctId = new StringBuilder();
                            for (int i = 0; i < groupInfos.size(); i++) {
                                Response078.GroupInfo groupInfo = groupInfos.get(i);
                                // Each group is saved or updated locally before its id joins the
                                // list passed on below.
                                Response078.GroupInfo.saveOrUpdateToQuanZiGroup(groupInfo);
                                correctId.append("," + groupInfo.id);
                            }
                            // With no groups at all the builder stays empty, so neither
                            // initQuanziByCollectId nor refreshQuanziList is called.
                            if (correctId.length() > 0) {
                                String mCorrectId = correctId.substring(",".length());
                                //初始化群圈
                                QuanZiController.initQuanziByCollectId(mCorrectId);
                                QuanziListHelper.refreshQuanziList(0L);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 判断本次登录的是否为新用户
     *
     * @return true-不是自动登录，或与上次登录的用户不同
     */
    private static boolean isNewUser(Context context, UserInfo currentUser) {
        // Starts as new; only an auto-login by the same user clears it.
        boolean isNewUser = true;
        boolean isAutoLogin = PreferenceUtils.getPrefBoolean(context, "isAutoLogin", false);
        if (isAutoLogin) {
            // oldUser is still the previous login's user, because every caller runs this before
            // setUserInfo.
            UserInfo oldUser = MyApplication.getApplication().getUserInfo();
            // "Same user" means equal ids, and an old user with a null id also counts. For
            // example, with auto-login on, old "A" and new "A" give false, while new "B" gives
            // true. With auto-login off the result is true whatever the ids, and it is also true
            // when either user is null.
            if (oldUser != null && currentUser != null
                    && (oldUser.getId() == null || oldUser.getId().equals(currentUser.getId()))) {
                isNewUser = false;
            }
        }
        return isNewUser;
    }
}
