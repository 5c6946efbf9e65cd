/*
 * Reads the callee from the extras set by callOut, shows that person, and posts Request160 to the
 * call server. On success the reply's callSid is stored and the status line shows the maximum talk
 * time. hangUp first resets the cached free time in WorkPhoneUtils. If no callSid exists yet it
 * just finishes; otherwise it posts Request168 and closes from that request's onFinish callback.
 * The back key goes through the same hangUp path.
 */
package cn.com.peltevel.fiberhome.moudle.workphone;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request160;
import cn.com.peltevel.fiberhome.http.request.Request168;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.Response160;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

/**
 * 免费通话 (business call-back): the server is asked to call the user's own phone and then the
 * person called (APP160); the screen shows whom, and "挂断" ends the call (APP168) and closes.
 */
public class PhoneOutPageActivity extends BaseActivity {
    private TextView txStatus;
    /**
     * Stays null until APP160 succeeds with a resultMap; hangUp uses it to decide whether there is
     * a call to end.
     */
    private String callSid;

    /** Calls the person (id, picture, name, mobile; an empty mobile: the server looks it up by id). */
    public static void callOut(Context context, String calledId, String txpic, String name, String mobile) {
        Intent intent = new Intent(context, PhoneOutPageActivity.class);
        intent.putExtra("calledId", calledId);
        intent.putExtra("txpic", txpic);
        intent.putExtra("name", name);
        intent.putExtra("mobile", mobile);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_phone_out_page;
    }

    @Override
    protected void initView() {
        txStatus = (TextView) findViewById(R.id.tx_status);
        findViewById(R.id.btn_hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        ((TextView) findViewById(R.id.tx_name)).setText(name);
        AvatarTextImageView head = (AvatarTextImageView) findViewById(R.id.img_head);
        head.setImage(this, ResServer.getUserHeadThumbnail(intent.getStringExtra("txpic")), R.drawable.ic_default_avatar, 40, name, 20);
        txStatus.setText("正在发起呼叫...");

        UserInfo me = MyApplication.getApplication().getUserInfo();
        Request160 request = new Request160();
        request.calledId = intent.getStringExtra("calledId");
        request.calledName = name;
        request.to = intent.getStringExtra("mobile");
        // The caller number is the "work_phone_mobile" preference that WorkPhoneUtils saves from
        // the APP161 record. Failing that, it is the user's own mobile, or "" when no user is
        // logged in.
        request.from = PreferenceUtils.getPrefString(this, "work_phone_mobile", me == null ? "" : me.mobile);
        // Without a logged-in user the request goes out with a null userId.
        request.userId = me == null ? null : me.id;
        new YQNetWork(this, Servers.server_network_call).postRequest(request, new YQNetCallBack<Response160>() {
            @Override
            public void onSuccess(Response160 result) {
                super.onSuccess(result);
                // A reply without resultMap leaves callSid null, so a later hang-up only closes
                // the screen.
                callSid = result.resultMap == null ? null : result.resultMap.callSid;
                String max = result.resultMap == null ? null : result.resultMap.maxCallTime;
                // For example, a maxCallTime of "300" adds a second line reading 本次最长可通话300秒; an
                // empty value shows only the first line.
                txStatus.setText(TextUtils.isEmpty(max) ? "即将来电，请注意接听"
                        : "即将来电，请注意接听\n本次最长可通话" + max + "秒");
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // The server's message is shown when present, otherwise a generic failure text.
                txStatus.setText(TextUtils.isEmpty(message) ? "呼叫失败" : message);
            }
        });
    }

    private void hangUp() {
        // The minutes left change with each call.
        WorkPhoneUtils.resetLeftTime();
        // Hanging up before APP160 has answered sends no end-call request.
        if (TextUtils.isEmpty(callSid)) {
            finish();
            return;
        }
        Request168 request = new Request168();
        request.callSid = callSid;
        new YQNetWork(this, Servers.server_network_call).postRequest(request, new YQNetCallBack<BaseResponse>() {
            @Override
            public void onFinish() {
                super.onFinish();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen only closes through hangUp's finish, after any
        // end-call request has been sent.
        hangUp();
    }
}
