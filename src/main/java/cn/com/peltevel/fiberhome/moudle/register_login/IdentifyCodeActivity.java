/*
 * Shows the SMS verification screen for the phone number passed in the intent, runs a 90-second
 * countdown before offering a resend, and checks the entered code with the server. A
 * java.util.Timer decrements timeLong on a background thread and posts message 0 to handler, which
 * refreshes the label and swaps the countdown layout for the resend button on the main thread.
 * When the input view reports a complete code, sendVerifyCode posts an APP004 request, and on
 * success the type extra picks the next step: login, a password screen or the pay password screen.
 */
package cn.com.peltevel.fiberhome.moudle.register_login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.IdentifyCodeInputTextView;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request003;
import cn.com.peltevel.fiberhome.http.request.Request004;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.ResultMap;
import cn.com.peltevel.fiberhome.im.redpacket.SetPayPasswordActivity;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.CallBack;
import cn.com.peltevel.fiberhome.moudle.register_login.control.LoginControl;
import cn.com.peltevel.fiberhome.moudle.union.UnionMainActivity;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.opensource.utils.StatusBarUtil;
import cn.com.peltevel.opensource.view.StatusBarCompat;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the input view's listener so onComplete receives the code once every digit is
 * entered.
 */
public class IdentifyCodeActivity extends BaseActivity implements IdentifyCodeInputTextView.ICTextViewCompleteListener {

    private IdentifyCodeInputTextView icTV;
    private TextView telTV, timeTV, resendBTN;
    private String phone;
    /**
     * Chosen by the caller: 0 logs in, 1 and 2 open SetPasswordActivity with mode 1 and 0, 3 opens
     * SetPayPasswordActivity; any other value does nothing after verification. It also picks
     * oldType when resending.
     */
    private int type;
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that creates the
     * activity, the main thread, which lets timer ticks update views safely.
     */
    Handler handler = new Handler() {

        WeakReference<IdentifyCodeActivity> weakSelf = new WeakReference<>(IdentifyCodeActivity.this);

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && weakSelf.get() != null) {
                weakSelf.get().freshTimeTXT();
            }
        }
    };
    /**
     * Seconds left in the countdown; it stays 0 until startTimerTxt sets it to 90.
     */
    private int timeLong = 0;
    private View timeLayout;
    /**
     * Holds the most recently started timer so onDestroy can cancel it; each resend replaces this
     * reference with a new timer.
     */
    private Timer countdownTimer;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_identifycode;
    }

    @Override
    protected void initView() {
        if (titleView != null) {
            titleView.removeAllLeftMenu(false);
            titleView.setDivider(false);
            // A fully transparent title bar lets the translucent status bar set below show the
            // layout behind it.
            titleView.setBackgroundColor(Color.parseColor("#00000000"));
            titleView.addLeftDrawableMenu(context, R.drawable.ic_back_black, 20, 20, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IdentifyCodeActivity.this.finish();
                }
            });
        }
        StatusBarUtil.setTranslucentForImageView(this, 0, titleView); // 设置状态栏透明
        StatusBarCompat.setDarkMode(this, true);
        icTV = (IdentifyCodeInputTextView) findViewById(R.id.code_input);
        icTV.setICTextViewCompleteListener(this);
        telTV = (TextView) findViewById(R.id.tel_tv);
        timeTV = (TextView) findViewById(R.id.time_num);
        timeLayout = findViewById(R.id.time_layout);
        resendBTN = (TextView) findViewById(R.id.resend_btn);
        icTV.requestFocus();

        resendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdentifyCodeActivity.this.sendIdentifyCode();
            }
        });

    }

    /**
     * At zero or below, the countdown is hidden and the resend button is shown; otherwise the
     * reverse, so exactly one of them is visible.
     */
    private void freshTimeTXT() {
        timeTV.setText(" " + timeLong);
        if (timeLong <= 0) {
            timeLayout.setVisibility(View.GONE);
            resendBTN.setVisibility(View.VISIBLE);
        } else {
            timeLayout.setVisibility(View.VISIBLE);
            resendBTN.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        phone = getIntent().getStringExtra("phone");
        type = getIntent().getIntExtra("type", 0);
        telTV.setText("验证码已发送至 " + phone);
        // timeLong is still 0 here, so the resend button shows until the first tick, which fires
        // almost at once.
        freshTimeTXT();
        startTimerTxt();
    }

    private void startTimerTxt() {
        // The task cancels this captured local timer rather than countdownTimer, so it always
        // stops its own timer even after a resend has replaced the field.
        final Timer timer = new Timer();
        countdownTimer = timer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, so the view update is handed to handler. With a zero
                // delay the first tick gives 89, then 88 each second after, and the timer stops
                // once the value reaches 0, about 89 seconds later.
                IdentifyCodeActivity.this.timeLong--;
                IdentifyCodeActivity.this.handler.sendEmptyMessage(0);
                if (IdentifyCodeActivity.this.timeLong == 0) {
                    timer.cancel();
                }
            }
        };
        // Set before scheduling because the zero initial delay lets the task run immediately.
        timeLong = 90;
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    @Override
    public void onComplete(final String identifyCode) {
        sendVerifyCode(identifyCode);
    }

    @Override
    protected void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Passing null removes every pending message and callback, so no freshTimeTXT runs after
        // the views are gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void sendIdentifyCode() {
        showLoadingDialog();
        Request003 request003 = new Request003();
        request003.msgId = "APP003";
        request003.mobile = phone;
        // oldType is 1 when this screen was opened with type 2 and 2 for any other type.
        request003.type = "4";
        request003.oldType = type == 2 ? 1 : 2;
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network);
        yqNetWork.postRequest(false, request003, new YQNetCallBack() {

            @Override
            public void onFinish() {
                IdentifyCodeActivity.this.dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                // The countdown restarts only on success; after a failed resend the resend button
                // stays visible.
                IdentifyCodeActivity.this.startTimerTxt();
            }
        });
    }

    private void sendVerifyCode(final String identifyCode) {
        showLoadingDialog();
        final Request004 request004 = new Request004();
        request004.captcha = identifyCode;
        request004.msgId = "APP004";
        request004.mobile = phone;
        gson.toJson(request004);
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network);
        yqNetWork.postRequest(false, request004, new YQNetCallBack() {

            // The loading dialog is closed in onError and onSuccess instead of here.
            @Override
            public void onFinish() {

            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
                IdentifyCodeActivity.this.dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                IdentifyCodeActivity.this.dismissLoadingDialog();
                // Example: type 0 dismisses the dialog and calls requestLoginInfo, which shows it
                // again while the login request runs. Types 1 to 3 close this screen after opening
                // the next one.
                if (IdentifyCodeActivity.this.type == 0) {
                    IdentifyCodeActivity.this.requestLoginInfo(identifyCode);
                } else if (IdentifyCodeActivity.this.type == 1) {
                    IdentifyCodeActivity.this.dismissLoadingDialog();
                    SetPasswordActivity.toActivity(IdentifyCodeActivity.this, IdentifyCodeActivity.this.phone, identifyCode, 1);
                    IdentifyCodeActivity.this.finish();
                } else if (IdentifyCodeActivity.this.type == 2) {
                    IdentifyCodeActivity.this.dismissLoadingDialog();
                    SetPasswordActivity.toActivity(IdentifyCodeActivity.this, IdentifyCodeActivity.this.phone, identifyCode, 0);
                    IdentifyCodeActivity.this.finish();
                } else if (IdentifyCodeActivity.this.type == 3) {
                    IdentifyCodeActivity.this.dismissLoadingDialog();
                    SetPayPasswordActivity.toActivity(IdentifyCodeActivity.this, IdentifyCodeActivity.this.phone, identifyCode, 3);
                    IdentifyCodeActivity.this.finish();
                }
            }
        });
    }

	//进去之后的登录接口
    private void requestLoginInfo(String code) {
        showLoadingDialog();
        // Reads the stored regId preference, or null if none has been saved.
        String cid = PreferenceUtils.getPrefString(context, "regId", null);
        LoginControl.performGetLoginInfo(this, phone, cid, code, new CallBack() {
            @Override
            public void success() {
                IdentifyCodeActivity.this.dismissLoadingDialog();

                // 检查联合登录
                ResultMap.UnionInfo unionInfo = SerializableUtil.SerializableFromLocal("tag_unioninfo", IdentifyCodeActivity.this.context, ResultMap.UnionInfo.class);
                // With unionflag "1", both activities start together so that MainActivity sits
                // beneath UnionMainActivity and pressing back from the union menu returns to the
                // main screen.
                if (unionInfo != null && "1".equals(unionInfo.unionflag)) {
                    // 进联合菜单
                    Intent[] intents = {new Intent(IdentifyCodeActivity.this, MainActivity.class), new Intent(IdentifyCodeActivity.this, UnionMainActivity.class)};
                    intents[1].putExtra("menuId", unionInfo.id);
                    intents[1].putExtra("titleName", unionInfo.name);
                    IdentifyCodeActivity.this.startActivities(intents);
                } else {
                    // 进普通菜单
                    IntentUtil.goToActivity(IdentifyCodeActivity.this.getApplicationContext(), MainActivity.class);
                }

                // Finishes in both branches so the verification screen is not left on the back
                // stack.
                IdentifyCodeActivity.this.finish();
            }

            @Override
            public void fail(String msg) {
                // On failure only the dialog is closed and the user stays on this screen to retry.
                IdentifyCodeActivity.this.dismissLoadingDialog();
            }
        });
    }

    /**
     * Starts this screen with the phone number and a type value from 0 to 3, which sets what
     * follows a verified code.
     */
    public static void toActivity(Activity context, String tel, int type) {
        Intent intent = new Intent(context, IdentifyCodeActivity.class);
        intent.putExtra("phone", tel);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
