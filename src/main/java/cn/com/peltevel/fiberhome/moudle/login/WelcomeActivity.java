/*
 * Shows the start screen, asks for permission to write external storage, then runs a five-second
 * countdown that ends in gotoNext, which picks where the user goes. gotoNext logs in with mail
 * credentials passed in the intent, logs in again with saved credentials after an app upgrade, or
 * reuses a saved token, and goMain then opens MainActivity; every other case and every failed
 * login goes through goLogin to the agreement, guide or login screen. A Handler drives the timing:
 * message 1 lowers the shared second counter once a second, and message 0 ends an ad's display
 * time; both finish in gotoNext. An ad image can be shown through downloadImg and showImg, adding
 * its own timer and skip button. onDestroy drops every pending message, so no tick reaches
 * gotoNext after the screen is gone.
 */
package cn.com.peltevel.fiberhome.moudle.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.permission.SimplePermissionCallback;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request108;
import cn.com.peltevel.fiberhome.http.response.Response108;
import cn.com.peltevel.fiberhome.http.response.ResultMap;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.ServiceAgreementActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MsgPullManager;
import cn.com.peltevel.fiberhome.moudle.register_login.FirstPageActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.NewLoginActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.CallBack;
import cn.com.peltevel.fiberhome.moudle.register_login.control.LoginControl;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.union.UnionMainActivity;
import cn.com.peltevel.fiberhome.moudle.workphone.WorkPhoneUtils;
import cn.com.peltevel.fiberhome.push.PushHelper;
import cn.com.peltevel.fiberhome.push.YqPushManager;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ImageUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.igexin.sdk.PushManager;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

public class WelcomeActivity extends BaseActivity {
    private static final String TAG = "WelcomeActivity";
    private CountDownTimer mTimer;
    private long millisInFuture = 5 * 1000;
    private Button btn_next;
    private Button btn_jump;
    private View rootView;
    private ImageView view_wel_img;
    private TextView tv_app_version;
    private String version;
    private RequestCall callImage;
    private RequestCall callImage2;
    private boolean hasAds;
    private boolean flags = true;
    private boolean isStop = true;
    /**
     * Stays true until the user taps an ad that has a website; doPermissionSuccess starts the
     * countdown only while it is true and otherwise goes straight to gotoNext.
     */
    private boolean isFirst = true;
    /**
     * Set when gotoNext reaches the saved-login branch; requestImg checks it so an ad list that
     * arrives after that point starts no image download.
     */
    private boolean isGotoNext;
    private long startTime;
    /**
     * Credentials handed over by the launching intent; when both are non-empty, gotoNext tries
     * them before any saved login.
     */
    private String mail;
    private String mailPassword;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (YqPushManager.getPushType() == 1) {
            //获取个推版本号
            Log.d(TAG, "getui version:" + PushManager.getInstance().getVersion(getApplicationContext()));
            //获取个推clientid
            Log.d(TAG, "getui clientid:" + PushManager.getInstance().getClientid(getApplicationContext()));
        }
    }

    @Override
    protected void initView() {
        rootView = findViewById(R.id.rootView);
        btn_next = (Button) findViewById(R.id.btn_next);
        // Removes the pending countdown tick before leaving, so that tick cannot run gotoNext a
        // second time.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeMessages(1);
                gotoNext();
            }
        });
        view_wel_img = (ImageView) findViewById(R.id.view_wel_img);
        btn_jump = (Button) findViewById(R.id.btn_jump);
        tv_app_version = (TextView) findViewById(R.id.tv_app_version);
        // getVersion returns null when the package lookup throws, and the label then reads "版本号:
        // null".
        version = getVersion();
        tv_app_version.setText("版本号: " + version);
        AlphaAnimation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setDuration(2000);
        Intent intent = getIntent();
        mail = intent.getStringExtra("mail");
        mailPassword = intent.getStringExtra("mailPassword");
        // The flow continues only through this callback: onFinish starts the countdown or moves
        // on, and onClose finishes the activity with no next screen.
        setPermission(new SimplePermissionCallback() {
            @Override
            public void onFinish() {
                doPermissionSuccess();
            }

            @Override
            public void onClose() {
                finish();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 请求图片
     */
    private void requestImg() {
        Request108 request108 = new Request108();
        YQNetWork yqNL = new YQNetWork(this, Servers.server_network_ads, false);
        yqNL.postRequest(false, request108, new YQNetCallBack<Response108>() {

            @Override
            public Response108 parse(String str) {
                return GsonUtils.fromJson(str, Response108.class);
            }

            @Override
            public void onSuccess(Response108 result) {
                super.onSuccess(result);
                //广告数集合
                List<Response108.Ads> ads_st = result.resultMap.ads;
                // A null or empty ad list leaves hasAds false and changes nothing, so the plain
                // countdown alone decides when the screen ends.
                if (ads_st != null && ads_st.size() > 0) {
                    hasAds = true;
                    // Picks one ad at random; with three ads nextInt(3) yields 0, 1 or 2.
                    int index = new Random().nextInt(ads_st.size());
                    final Response108.Ads ad = ads_st.get(index);
                    ad.image = ResServer.getAbsResUrl(ad.image);
                    // The server value is in seconds and is kept in milliseconds from here on,
                    // because showImg uses it as a Handler delay: 3 becomes 3000.
                    ad.showtime = ad.showtime * 1000;
                    if (!isGotoNext) {
                        downloadImg(ad);
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void doPermissionSuccess() {
        // With isFirst false no countdown is set up and gotoNext runs at once.
        if (!isFirst) {
            gotoNext();
        } else {
            // The handler lowers second to 4, 3, 2, 1 and calls gotoNext when it reaches 0, about
            // five seconds after this call.
            second = 5;
            btn_next.setText(second + " 跳过");
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * 下载图片
     *
     * @param ad
     */
    protected void downloadImg(final Response108.Ads ad) {
        // Uses the text after the last slash as the local name, so "img/2/ad1.png" gives
        // "ad1.png"; with no slash, lastIndexOf returns -1 and the whole string is used.
        String fileName = ad.image.substring(ad.image.lastIndexOf("/") + 1, ad.image.length());
        final File file = new File(Constant.path + fileName);
        // A file already saved under that name is shown straight away, with no network access.
        if (file.exists()) {//判断文件存在就显示图片
            showImg(file, ad);
            return;
        }
        // Downloads only over Wi-Fi; without a network, or on mobile data, the ad is skipped and
        // gotoNext runs.
        if (NetUtils.hasNetwork(this) && NetUtils.isWifi(this)) {//自动下载图片
            callImage2 = MyHttpUtils.downloadFile(ad.image, new FileCallBack(Constant.path, fileName) {

                @Override
                public void inProgress(float progress, long total, int id) {
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Deletes any partial file, because the exists check above would otherwise
                    // show it as a cached image on a later start.
                    if (file.exists()) {
                        file.delete();
                    }
                    gotoNext();
                }

                @Override
                public void onResponse(File response, int id) {
                    // A null result has no image to show, so the screen moves on right away.
                    if (response == null) {
                        gotoNext();
                    } else {
                        // Moves the download to the path the cache check looks for, then asks the
                        // media scanner to index that file.
                        response.renameTo(file);
                        showImg(response, ad);
                        MediaScannerConnection.scanFile(WelcomeActivity.this, new String[]{file.toString()}, null, null);
                    }
                }
            });
        } else {
            gotoNext();
        }
    }

    /**
     * 显示广告图片
     *
     * @param response
     * @param ad
     */
    private void showImg(File response, final Response108.Ads ad) {
        // Decodes the image through ImageUtils.getSmallBitmap rather than loading the file
        // directly into the ImageView.
        view_wel_img.setImageBitmap(ImageUtils.getSmallBitmap(response.getPath()));
        // Message 0 ends the ad after showtime milliseconds, even if the user never taps skip.
        handler.sendEmptyMessageDelayed(0, ad.showtime);
        if (ad.isskip) {
            // Converts the display time back to whole seconds for the label; 3000 ms gives "跳过3s".
            second = ad.showtime / 1000;
            handler.sendEmptyMessageDelayed(1, 1000);
            btn_jump.setVisibility(View.VISIBLE);
            btn_jump.setText("跳过" + second + "s");
            btn_jump.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both messages are removed so neither the end-of-ad timer nor the countdown
                    // can call gotoNext after this tap.
                    handler.removeMessages(0);
                    handler.removeMessages(1);
                    gotoNext();
                }
            });
        }
        tv_app_version.setVisibility(View.GONE);
        view_wel_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores empty links and the literal text "null", which would otherwise be opened
                // as a URL.
                if (!TextUtils.isEmpty(ad.website) && !"null".equals(ad.website)) {
                    handler.removeMessages(1);
                    handler.removeMessages(0);
                    // Clearing isFirst and both timers leaves this screen waiting while the
                    // browser is in front.
                    isFirst = false;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ad.website));
                    startActivity(intent);
                }
            }
        });
    }


    private int second;
    /**
     * Message 1 is a one-second tick that reschedules itself until second reaches 0; message 0 is
     * a single deadline. Both end in gotoNext.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Decrements before checking, so a count of 5 takes five ticks to reach 0.
                second--;
                btn_next.setText(second + " 跳过");
                if (second == 0) {
                    gotoNext();
                } else {
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            } else if (msg.what == 0) {
                gotoNext();
            }
        }
    };

    @Override
    protected void initData() {
    }

    public void gotoNext() {
        // The push client id is sent with each login request below.
        final String cid = PushHelper.getGetuiPushCid(this);
        // Intent credentials take priority; their success opens MainActivity on tab 1
        // (goMain(true)), and every saved-login success below uses goMain(false).
        if (!TextUtils.isEmpty(mail) && !TextUtils.isEmpty(mailPassword)) {
            LoginControl.performLoginEmail(this, mail, mailPassword, cid, new CallBack() {
                @Override
                public void success() {
                    goMain(true);
                }

                @Override
                public void fail(String msg) {
                    ToastUtil.showShort(msg);
                    goLogin();
                }
            });
            // Returns early so the saved-login checks below never run; isGotoNext stays false on
            // this path.
            return;
        }
        isGotoNext = true;
        startTime = System.currentTimeMillis();
        // Auto-login must have been turned on and stored; without it the user is always sent to
        // goLogin.
        boolean isAutoLogin = PreferenceUtils.getPrefBoolean(context, "isAutoLogin", false);
        final String username = PreferenceUtils.getPrefString(context, "username", "");
        String pwd = PreferenceUtils.getPrefString(context, "password", "");
        final String password = pwd;
        if (isAutoLogin) {
            int currentVersion = MyApplication.getApplication().getVersionCodeInt();
            // A missing value defaults to 0, so the first start with auto-login on always counts
            // as newer. After an upgrade from code 12 to 13, 13 > 12 forces a fresh login and
            // stores 13; the next start compares 13 with 13 and uses the saved token instead.
            int lastVersion = PreferenceUtils.getPrefInt(context, "yq_version_int", 0);
            Log.e("version", "currentVersion=" + currentVersion + "---last=" + lastVersion);
            if (currentVersion > lastVersion) {
                // The new version code is stored before the login result is known, so a failed
                // login still counts as done for this version.
                PreferenceUtils.setPrefInt(context, "yq_version_int", currentVersion);
                boolean isMailLogin = PreferenceUtils.getPrefBoolean(context, "mailLogin", false);
                final String mail = PreferenceUtils.getPrefString(context, "mail", null);
                final String mailPassword = PreferenceUtils.getPrefString(context, "mailPassword", null);
                // Mail login is used only when it was the last login type and both saved mail
                // fields are present; otherwise the saved user name is used.
                if (isMailLogin && !TextUtils.isEmpty(mail) && !TextUtils.isEmpty(mailPassword)) {
                    LoginControl.performLoginEmail(this, mail, mailPassword, cid, new CallBack() {
                        @Override
                        public void success() {
                            goMain(false);
                        }

                        @Override
                        public void fail(String msg) {
                            ToastUtil.showShort(msg);
                            goLogin();
                        }
                    });
                } else {
                    // With no plain password saved, the stored MD5 password is sent through
                    // performLoginMD5 instead.
                    if (TextUtils.isEmpty(password)) {
                        pwd = PreferenceUtils.getPrefString(context, "md5password", "");
                        LoginControl.performLoginMD5(this, username, pwd, cid, new CallBack() {
                            @Override
                            public void success() {
                                goMain(false);
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtil.showShort(msg);
                                goLogin();
                            }
                        });
                    } else {
                        LoginControl.performLogin(this, username, password, cid, new CallBack() {
                            @Override
                            public void success() {
                                goMain(false);
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtil.showShort(msg);
                                goLogin();
                            }
                        });
                    }
                }
            } else {
                String token = MyApplication.getApplication().getUserToken();
                // Same version as last time: a non-empty token skips the login request, and the
                // push client id is then updated for the existing session.
                if (!TextUtils.isEmpty(token)) {
                    goMain(false);
                    PushHelper.updateCid(MyApplication.getApplication());
                } else {
                    goLogin();
                }
            }
        } else {
            goLogin();
        }
    }

    private void goMain(boolean toMyShow) {
        // Every successful path runs these two calls before opening the main screen.
        WorkPhoneUtils.updateContactNumber();
        // An automatic login pulls no offline messages (only a new user's login does); this pull does.
        MsgPullManager.pullMsg(this);
        if (toMyShow) {
            Bundle bundle = new Bundle();
            // tabIndex 1 selects the second tab of MainActivity for the intent mail-login case.
            bundle.putInt("tabIndex", 1);
            IntentUtil.goToActivity(getApplicationContext(), MainActivity.class, bundle);
        } else {
            // Reads the union info saved under "tag_unioninfo"; null or any unionflag other than
            // "1" opens only MainActivity.
            ResultMap.UnionInfo info = SerializableUtil.SerializableFromLocal("tag_unioninfo", context, ResultMap.UnionInfo.class);
            if (info != null && "1".equals(info.unionflag)) {
                Intent[] intents = new Intent[2];
                intents[0] = new Intent(this, MainActivity.class);
                intents[1] = new Intent(this, UnionMainActivity.class);
                intents[1].putExtra("menuId", info.id);
                intents[1].putExtra("titleName", info.name);
                // startActivities puts the last intent on top, so the union screen appears with
                // MainActivity beneath it for the Back key.
                startActivities(intents);
            } else {
                IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
            }
        }
        isStop = false;
        finish();
    }

    public void goLogin() {
        // isAgree is false until the agreement has been accepted, so this branch wins over any
        // saved user.
        if (!PreferenceUtils.getPrefBoolean(this, "isAgree", false)) {
            // First start: the service agreement, then the guide pages, then the phone login.
            IntentUtil.goToActivity(this, ServiceAgreementActivity.class, null);
            isStop = false;
            finish();
        } else if (UserSession.session().getCurrentUser() == null) {
            FirstPageActivity.toActivity(this, true);
            isStop = false;
            finish();
        } else {
            IntentUtil.goToActivity(getApplicationContext(), NewLoginActivity.class);
            isStop = false;
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message, so a countdown tick or ad deadline cannot
        // call gotoNext on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /*
     * @Description (获得版本号)
     */
    public String getVersion() {
        // Reads versionName from the app's own package information; any exception is printed and
        // null is returned.
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
