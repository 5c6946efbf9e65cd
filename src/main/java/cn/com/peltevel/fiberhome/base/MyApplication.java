/*
 * Holds the app-wide application object: on start it sets up crash handling and the chat SDK in
 * every process, then, only in the process whose name matches the APPLICATION_ID meta-data, it
 * records static main-thread handles and runs the network, statistics, push, database and SDK
 * setup. The SSLContext built from a certificate asset is installed into the OkHttp client before
 * requests such as the web-IM status check are sent. The signed-in user is cached in userInfo,
 * which setUserInfo writes to a local serialized file and the getters lazily read back.
 * onTerminate reverses the receiver registration and cancels pending requests.
 */
package cn.com.peltevel.fiberhome.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.fiberhome.base.network.YQNetContext;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.global.GlobalInit;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestCAHT002;
import cn.com.peltevel.fiberhome.http.response.ResponseCAHT002;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.im.EaseMobImHelper;
import cn.com.peltevel.fiberhome.model.ServerModel;
import cn.com.peltevel.fiberhome.moudle.chat.config.YunXinConfig;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmojiIconDatas;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmotionUtil;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.moudle.statistic.StatUtils;
import cn.com.peltevel.fiberhome.moudle.upgrade.UpdateChecker;
import cn.com.peltevel.fiberhome.push.YqPushManager;
import cn.com.peltevel.fiberhome.receiver.SystemChangeReceiver;
import cn.com.peltevel.fiberhome.util.BlockCanaryUtils;
import cn.com.peltevel.fiberhome.util.CrashHandler;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.VersionUtils;
import cn.com.peltevel.opensource.litepal.LitePalApplication;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;
import cn.com.peltevel.opensource.utils.Foreground;
import cn.sharesdk.framework.ShareSDK;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.baidu.mapapi.SDKInitializer;
import com.squareup.leakcanary.LeakCanary;
import com.tendcloud.tenddata.TCAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

public class MyApplication extends LitePalApplication implements YQNetContext {

    /**
     * Assigned only in the main process, so getInstance and getApplication return null in any
     * other process of the app.
     */
    private static MyApplication mContext;
    /**
     * These four are filled in onCreate, which runs on the main thread, so the Handler created
     * there with the no-argument constructor is bound to the main looper.
     */
    private static Handler mMainThreadHandler;
    private static Looper mMainThreadLooper;
    private static Thread mMainThread;
    private static int mMainThreadId;
    /**
     * Read from the APPLICATION_ID manifest meta-data on every start and compared with the running
     * process name to decide whether full initialization runs.
     */
    public static String YOUQU_PROCESS_NAME;

    /**
     * Set from PackageManager in onCreate and refreshed by each getVersionCodeInt call; stays 0 if
     * the lookup fails.
     */
    public int versionCode;
    public String versionName;

    /**
     * Reported through YQNetContext.isAlive; true from onCreate until onTerminate.
     */
    private boolean isAlive;

    /**
     * In-memory copy of the signed-in user; null until setUserInfo runs or a getter loads it from
     * the "userinfo" file.
     */
    private UserInfo userInfo;

    //保存用户信息并存储到本地文件
    public void setUserInfo(UserInfo userInfo) {
        // Both cache and file are updated, so getters that reload from disk and getters that use
        // the cache see the same user.
        this.userInfo = userInfo;
        SerializableUtil.SerializableToLocal("userinfo", this, userInfo);
    }

    public UserInfo getUserInfo() {
        if (userInfo != null) {
            return userInfo;
        } else {
            // If nothing is loaded the field stays null, so the next call tries the file again.
            userInfo = SerializableUtil.SerializableFromLocal("userinfo", this, UserInfo.class);
            return userInfo;
        }
    }

    public static MyApplication getInstance() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Recorded before the process check, so every process of the app has a start time.
        mStartTimeStemp = System.currentTimeMillis();
        isAlive = true;
        //网易云信初始化
        YunXinConfig.instance().init(this);

        //初始化全局异常奔溃处理
        CrashHandler.init(this);
        //获取进程名字
        YOUQU_PROCESS_NAME = SystemUtils.getMetaData(getContext(), "APPLICATION_ID");

        String currentProcess = getCurProcessName(getApplicationContext());

        // Any other process stops here, having run only the chat config, the crash handler and the
        // process-name lookup.
        if (YOUQU_PROCESS_NAME.equals(currentProcess)) {


            // Must be set before EaseMobImHelper init and initHttps, which read mContext;
            // getSLLContext opens its certificate asset through it.
            mContext = this;
            mMainThreadHandler = new Handler();
            mMainThreadLooper = getMainLooper();
            mMainThread = Thread.currentThread();
            mMainThreadId = android.os.Process.myTid();
            // On NameNotFoundException versionName stays null and versionCode stays 0.
            try {
                PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
                LogUtil.i(this, versionName + "---" + versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            //初始化环信
            EaseMobImHelper.getInstance().init(mContext);
            //初始化广播
            initLocalBroadcast();

            //初始化服务器地址
            initServers();
            //初始化session
            UserSession.session().init(getApplicationContext());
            //初始化，全https请求
            initHttps();
            //初始化talkingData 统计
            initTalkingData();

            //初始化内存检查扫描工具-leakCanary
            initLeakCanary();

            //初始化卡顿检测扫描工具-BlockCanary
            initBlockCanary();

            //设置字体大小
            FontSizeManager.intFontSize(getContext());


            //检测版本
            UpdateChecker.checkVersion(null);

            //查询用户的WebIM登录状态
            checkWeiChatStat();
            //初始化用于流量统计检测的
            StatHelper.init(getContext());

            //清除发送失败
            clearData();

            // Each switch of the app between foreground and background is forwarded to StatUtils
            // by this listener.
            addForegroundListener();
            //推送
            YqPushManager.initPush(getContext());
            //注册全局的广播
            registerBroadcast();

            //初始化地图或者分享等全局的变量或者方面
            initBg();

            //AWS的发送服务
            getApplicationContext().startService(new Intent(getApplicationContext(), TransferService.class) );

        }
    }

    /**
     * 应用内本地广播
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Null until onCreate calls initLocalBroadcast in the main process, so callers in other
     * processes get null.
     */
    public LocalBroadcastManager getLocalBroadcastManager() {
        return localBroadcastManager;
    }

    private void initLocalBroadcast() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }


    /**
     * Splits startup work: the share SDK and both emoji data sets load on a background thread, and
     * only after that do the map SDK and GlobalInit.moduleInit run in postForeground; the Object
     * result is always null and not used.
     */
    private void initBg() {

        //后台线程初始化，完成后在主线程继续
        BGTaskExecutors.executors().post(new AsyncRunnable<Object>() {

            @Override
            public void postForeground(Object o) {
                initBaiduMap();
                //初始化模块
                GlobalInit.moduleInit();
            }

            @Override
            public Object run() {

                //分享之初始化
                initShare();
                // getApplication is non-null here because initBg is called only from the
                // main-process branch, after mContext is set.
                EmojiIconDatas.initDefaultEmojiDatas(MyApplication.getApplication());
                EmotionUtil.initCustomFireGuyEmotions(MyApplication.getApplication());
                return null;
            }
        });


    }


    /**
     * Installs an OkHttp client with a 30 s connect and 15 s read timeout that trusts the
     * certificate loaded by getSLLContext; if that returns null, getSocketFactory throws, the
     * catch below prints it and initClient is never called.
     */
    private void initHttps() {
        try {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30000, TimeUnit.MILLISECONDS)
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .sslSocketFactory(getSLLContext().getSocketFactory())
                    .build();

            OkHttpUtils.initClient(okHttpClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a TLS context whose trust store holds one X.509 certificate read from the app assets,
     * with a different asset file chosen for release builds. Any caught exception is printed and
     * the value reached so far is returned, which is null when the failure comes before the TLS
     * context is created.
     */
    private SSLContext getSLLContext() {
        SSLContext sslContext = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");


            String certName = "2366933_test.corp-app.example.pfx";
            if (VersionUtils.isReleaseVersion()) {
                certName = "2314039_www.corp-app.example.pfx";
            }
            InputStream cert = mContext.getAssets().open(certName);


            KeyStore keyStore;
            try {
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store; setCertificateEntry on a store that
                // was never loaded throws KeyStoreException.
                keyStore.load(null);
                // The single certificate is stored under the alias "0".
                keyStore.setCertificateEntry(Integer.toString(0), cf.generateCertificate(cert));
            } finally {
                // Closing in finally releases the asset stream even when certificate parsing
                // fails.
                cert.close();
            }

            // 初始化ssl
            sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            // Passing null key managers means no client certificate is presented; only server
            // trust is configured.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sslContext;
    }


    /**
     * 初始化分享
     */

    private void initShare() {
        try {
            ShareSDK.initSDK(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Finds this process's name by matching myPid against the running app processes. If the
     * ActivityManager or the list is unavailable, or no entry matches, it returns
     * YOUQU_PROCESS_NAME, so onCreate then treats the process as the main one.
     */
    private static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context


                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null)
            return MyApplication.YOUQU_PROCESS_NAME;

        List<ActivityManager.RunningAppProcessInfo> list = activityManager

                .getRunningAppProcesses();

        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : list) {

                if (appProcess.pid == pid) {

                    return appProcess.processName;
                }
            }
        }
        return MyApplication.YOUQU_PROCESS_NAME;
    }

    /**
     * Returns the same field as getInstance; the synchronized keyword only serializes callers of
     * this getter.
     */
    public static synchronized MyApplication getApplication() {
        return mContext;
    }

    public static Handler getAppMainThreadHandler() {
        return mMainThreadHandler;
    }

    public static Looper getMainThreadLooper() {
        return mMainThreadLooper;
    }

    public static Thread getMainThread() {
        return mMainThread;
    }

    public static int getMainThreadId() {
        return mMainThreadId;
    }


    /**
     * Converts the stored field without a new lookup, for example 42 gives "42".
     */
    public String getVersionCode() {
        return versionCode + "";
    }

    /**
     * Queries PackageManager on every call and stores the result in the field; on failure the
     * previous field value is returned.
     */
    public int getVersionCodeInt() {
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns null when no user is stored or its id is null. For an already loaded user it returns
     * the id concatenated to a string.
     */
    public String getUserId_2() {
        String id = null;
        if (userInfo == null) {
            userInfo = SerializableUtil.SerializableFromLocal("userinfo", this, UserInfo.class);
            // The disk path requires a non-empty id while the cached path only rejects null, so a
            // cached empty id comes back as an empty string.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.id)) {
                id = userInfo.id + "";
            }
        } else if (userInfo.id != null) {
            id = userInfo.id + "";
        }

        return id;
    }

    /**
     * Returns 0 when no user can be loaded, when a freshly loaded user has an empty id, or when
     * the id doesn't parse as a long (a null cached id also fails parsing). Example: id "12345"
     * gives 12345.
     */
    public long getUserIdLong() {
        long id = 0;
        boolean isRelogin = false;
        if (userInfo == null) {
            isRelogin = true;
            userInfo = SerializableUtil.SerializableFromLocal("userinfo", this, UserInfo.class);
            if (userInfo != null && !TextUtils.isEmpty(userInfo.id)) {
                isRelogin = false;
            }
        }
        if (!isRelogin) {
            try {
                id = Long.valueOf(userInfo.id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    public String adminId;

    /**
     * 获取adminId
     */
    public String getAdminId() {
        // The in-memory field takes priority; otherwise the saved "adminId" preference is used, or
        // "" if none is saved.
        if (!TextUtils.isEmpty(adminId)) {
            return adminId;
        } else {
            return PreferenceUtils.getPrefString(this, "adminId", "");
        }
    }

    public String currentUserId;
    // 用户是否已在Web端登录
    public boolean isWebLogin;
    public boolean liveWifiRemind;

    public String getDepartment() {
        // A single space is returned only when the user or its orgid can't be loaded from disk; a
        // cached user's orgid is returned as is, even if null or empty.
        String department = " ";
        if (userInfo == null) {
            userInfo = SerializableUtil.SerializableFromLocal("userinfo", this, UserInfo.class);
            if (userInfo != null && !TextUtils.isEmpty(userInfo.orgid)) {
                department = userInfo.orgid;
            }
        } else {
            department = userInfo.orgid;
        }

        return department;
    }

    public String getMobile() {
        // Null is returned when no user can be read from disk or a freshly read user's mobile
        // converts to an empty string; a cached user's mobile is always converted by
        // concatenation.
        String mobile = null;
        if (userInfo == null) {
            userInfo = SerializableUtil.SerializableFromLocal("userinfo", this, UserInfo.class);
            if (userInfo != null && !TextUtils.isEmpty(userInfo.mobile + "")) {
                mobile = userInfo.mobile + "";
            }
        } else {
            mobile = userInfo.mobile + "";
        }

        return mobile;
    }

    public String getUserToken() {
        // Unlike the other getters this always rereads the file and replaces the cache, so the
        // returned token matches the file and a missing file also clears the cached user.
        userInfo = SerializableUtil.SerializableFromLocal("userinfo", this, UserInfo.class);
        if (userInfo == null) {
            return "";
        } else {
            if (TextUtils.isEmpty(userInfo.usertoken)) {
                return "";
            } else {
                return userInfo.usertoken;
            }
        }

    }

    /**
     * Looked up on each call; any exception yields "".
     */
    public String getVersion() {
        PackageManager pm = getPackageManager();
        String version;
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "";
        }
        return version;
    }

    /**
     * Reports whether the top activity of the most recent task belongs to this package, using
     * getRunningTasks(1). A missing service, an exception from that call, an empty list or a null
     * top activity all yield false.
     */
    public boolean isForeground() {
        boolean bRet = false;

        String currentPackageName;

        ComponentName cn;

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        if (am != null) {

            List<ActivityManager.RunningTaskInfo> taskInfoList = null;
            try {
                taskInfoList = am.getRunningTasks(1);
            } catch (Exception e) {
                e.printStackTrace();
                return bRet;
            }

            if ((taskInfoList != null) && (taskInfoList.size() != 0))

            {

                ActivityManager.RunningTaskInfo taskInfo = taskInfoList.get(0);

                if (taskInfo != null) {

                    cn = taskInfo.topActivity;

                    if (cn != null) {

                        currentPackageName = cn.getPackageName();

                        if (!TextUtils.isEmpty(currentPackageName))

                        {

                            bRet = currentPackageName.equals(getPackageName());

                        }

                    }
                }
            }


        }

        return bRet;

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Cleared first so YQNetContext users see the app as no longer alive before requests are
        // cancelled.
        isAlive = false;
        MyHttpUtils.cancelRequests(this);
        // Guarded by hasRegister, so this is harmless in a process where registerBroadcast never
        // ran.
        unregisterBroacast();
    }

    private void initTalkingData() {
        // Demo builds skip the statistics SDK; other builds turn on its logging and its reporting
        // of uncaught exceptions.
        if (!VersionUtils.isDemoVersion()) {
            //talkingData 统计
            TCAgent.LOG_ON = true;
            TCAgent.init(this);
            // 上报未捕获的异常
            TCAgent.setReportUncaughtExceptions(true);
        }
    }


    //初始化百度地图SDK
    private void initBaiduMap() {
        // A failure is printed and startup continues without the map SDK.
        try {
            // 在使用 SDK 各组件之前初始化 context 信息
            SDKInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化leakcanary
     */
    private void initLeakCanary() {
        LeakCanary.install(this);
    }

    /**
     * 初始化blockCanary
     */
    private void initBlockCanary() {
        BlockCanaryUtils.init(mContext);
    }


    /**
     * Sent only when a user id exists. A response with code 0 and a resultMap sets isWebLogin to
     * true when statu is 1 and false otherwise; code 5 shows the server message; a null resultMap
     * or any other code leaves the flag unchanged.
     */
    private void checkWeiChatStat() {
        String userId = getUserId_2();
        if (!TextUtils.isEmpty(userId)) {
            RequestCAHT002 request = new RequestCAHT002();
            request.id = userId;
            MyHttpUtils.postString(false, false, this, Servers.server_webim_status, GsonUtils.toJson(request), new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    if (result != null) {
                        ResponseCAHT002 respose = GsonUtils.fromJson(result, ResponseCAHT002.class);
                        if (respose != null && respose.code == 0) {
                            if (respose.resultMap != null) {
                                if (respose.resultMap.statu == 1) {
                                    isWebLogin = true;
                                } else {
                                    isWebLogin = false;
                                }
                            }
                        } else if (respose != null && respose.code == 5) {
                            ToastUtil.showShort(respose.message);
                        }
                    }
                }
            });
        }
    }

    /**
     * Uses the server config saved on the device when it has a host, passing false as the last
     * argument, and then calls CommonServer.init; with no saved config or a null host it falls
     * back to Servers.init.
     */
    private void initServers() {
        ServerModel servers = Servers.getFromLocal(getContext());
        if (servers == null || servers.host == null) {
            Servers.init();
        } else {
            // Logs the saved config at error level before applying it.
            Log.e("server", servers.toString());
            Servers.initServer(servers.host, servers.resource, servers.imgResource, servers.bulket, false);
            CommonServer.init();
        }
    }

    @Override
    public Context getYQContext() {
        return this;
    }

    @Override
    public boolean isAlive() {
        return isAlive;
    }

    /**
     * True only between registerBroadcast and unregisterBroacast; unregistering a receiver that
     * was never registered would throw IllegalArgumentException.
     */
    private boolean hasRegister = false;

    private SystemChangeReceiver systemChangeReceiver;

    private void clearData() {
        // Runs the database updates on a new thread instead of the main thread. Chat messages with
        // sendState 1 are set to 3, groups with lastMessageSendState 1 are set to 3, and every
        // message of type 4 has its content blanked; the numbers are passed as strings to fill the
        // "?" placeholders.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("sendState", 3);
                DataSupport.updateAll(QuanZiChatMessage.class, values, "sendState = ?", String.valueOf(1));

                ContentValues values2 = new ContentValues();
                values2.put("lastMessageSendState", 3);
                DataSupport.updateAll(QuanZiGroup.class, values2, "lastMessageSendState = ?", String.valueOf(1));

                //清空 type 为 4 的消息内容
                ContentValues values3 = new ContentValues();
                values3.put("content", "");
                DataSupport.updateAll(QuanZiChatMessage.class, values3, "type = ?", String.valueOf(4));
            }
        }).start();
    }

    private void addForegroundListener() {
        Foreground.init(this).addListener(new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                StatUtils.goForeground();
            }

            @Override
            public void onBecameBackground() {
                StatUtils.goBackground();
            }
        });
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered dynamically for connectivity changes and lives as long as
        // this application object.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        systemChangeReceiver = new SystemChangeReceiver();
        registerReceiver(systemChangeReceiver, intentFilter);
        hasRegister = true;
    }

    private void unregisterBroacast() {
        if (hasRegister) {
            unregisterReceiver(systemChangeReceiver);
            hasRegister = false;
        }
    }


    public static int noticeCount;
    private long mStartTimeStemp;
    /**
     * Milliseconds since the epoch, taken at the start of onCreate.
     */
    public long getStartTimeStemp(){
        return mStartTimeStemp;
    }

}
