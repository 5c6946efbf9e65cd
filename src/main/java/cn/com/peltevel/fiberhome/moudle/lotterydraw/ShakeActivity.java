/*
 * Runs a shake-to-draw lottery screen. ShakeListener reports shakes, and each shake vibrates for
 * 300 ms and then calls updateUI 200 ms later. updateUI plays a frame animation and a coin sound
 * for 2000 ms, then resets the image and posts the user's profile as JSON. It sends that request
 * only until a response with code 0 or 1 has set isSuccess. The sensor is registered in onResume
 * and unregistered in onPause. onDestroy releases the player, drops pending runnables and cancels
 * the request.
 */
package cn.com.peltevel.fiberhome.moudle.lotterydraw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request303;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;

import com.google.gson.Gson;
import com.zhy.http.okhttp.request.RequestCall;

public class ShakeActivity extends BaseActivity {

    /**
     * Holds the latest request call so that onDestroy can cancel it; each requestData call
     * replaces it.
     */
    private RequestCall post;
    /**
     * 摇一摇工具类
     */
    private ShakeListener mShakeListener = null;
    /**
     * 手机震动器
     */
    private Vibrator mVibrator;

    private ImageView imageView;

    private AnimationDrawable animDrawable;

    private MediaPlayer bglayer;

    /**
     * The same Handler runs both the 200 ms and the 2000 ms delays, so onDestroy can clear both
     * with one call.
     */
    private Handler handler = new Handler();

    /**
     * Set while a 2000 ms draw is running, so updateUI calls made in that window do nothing.
     */
    private boolean flag;

    /**
     * Set only from the response callback and never cleared here, so after one accepted response
     * later draws only animate.
     */
    private boolean isSuccess;

    /**
     * 启动抽奖活动
     *
     * @param context
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ShakeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(savedInstanceState);
    }

    /**
     * 震动
     */
    public void startVibrato() {
        // mVibrator is assigned in initView, so this must not run before initView.
        mVibrator.vibrate(300);
    }

    /**
     * 停止摇动
     */
    private void stop() {
        // Ends any vibration and unregisters then re-registers the sensor listener;
        // ShakeListener.stop also clears its shake flag.
        mShakeListener.stop();
        mVibrator.cancel();
        mShakeListener.start();
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_shake;
    }

    @Override
    protected void initView() {

        addLeftReturnMenu();
        titleView.setBackGround2(Color.parseColor("#FF8500"));
        imageView = ((ImageView) findViewById(R.id.img));
        imageView.setBackgroundResource(R.drawable.anim_choujiang);
        animDrawable = (AnimationDrawable) imageView.getBackground();
        // Stopped on its first frame so the image stays still until a shake starts a draw.
        animDrawable.stop();
        animDrawable.selectDrawable(0);
        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onStopShake() {
                stop();
            }

            @Override
            public void onShake(float x, float y) {
                startVibrato();
                // ShakeListener can report onShake every 70 ms, so one shake queues several
                // updateUI calls; the flag check in updateUI merges them into one draw.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                }, 200);

            }
        });

    }

    public void updateUI() {

        // Example: shakes at t=0, 70 and 140 ms run updateUI at 200, 270 and 340 ms; only the
        // first starts a draw, and the next draw can start after 2200 ms.
        if (!flag) {
            flag = true;
            animDrawable.start();
            clickSound();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animDrawable.stop();
                    animDrawable.selectDrawable(0);
                    // The request is sent at the end of the animation, not when the shake happens.
                    if (!isSuccess) {
                        requestData();
                    }
                    // Cleared only after the 2000 ms window, which lets the next shake start a new
                    // draw.
                    flag = false;
                    if (bglayer != null) {
                        bglayer.stop();
                    }
                }
            }, 2000);
        }

    }

    private void requestData() {
        Request303 request = new Request303();
        // Every field is read from the application's stored user info and then serialised with
        // Gson.
        request.userId = MyApplication.getApplication().getUserId_2();
        request.name = MyApplication.getApplication().getUserInfo().name;
        request.dept = MyApplication.getApplication().getUserInfo().department;
        request.email = MyApplication.getApplication().getUserInfo().email;
        request.tel = MyApplication.getApplication().getUserInfo().mobile;
        request.txPic = MyApplication.getApplication().getUserInfo().txpic;
        String json = new Gson().toJson(request);
        post = MyHttpUtils.post(false, false, MyApplication.getContext(), Servers.server_network, json, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String response) {
                // A null response is ignored, and codes other than 0 or 1 leave isSuccess false,
                // so the next draw sends the request again.
                if (response != null) {
                    ResponseCommon result = GsonUtils.fromJson(response, ResponseCommon.class);
                    if (result.code == 0 || result.code == 1) {
                        isSuccess = true;
                    }
                }
            }
        });
    }

    private void clickSound() {
        // A new player is created for every draw and replaces the previous reference, which is
        // released first. The 2000 ms runnable stops the latest one and onDestroy releases it.
        if (bglayer != null) {
            bglayer.release();
        }
        bglayer = MediaPlayer.create(this, R.raw.jinbi);
        bglayer.setLooping(false);
        bglayer.start();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is created only in initView, so it is null-checked in each lifecycle
        // method.
        if (null != mShakeListener) {
            mShakeListener.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mShakeListener) {
            mShakeListener.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mShakeListener) {
            // 取消震动监听器
            mShakeListener.stop();
        }
        if (bglayer != null) {
            bglayer.stop();
            bglayer.release();
            bglayer = null;
        }
        if (handler != null) {
            // Removes queued updateUI runnables, which would otherwise create a new MediaPlayer,
            // and the end-of-draw runnable.
            handler.removeCallbacksAndMessages(null);
        }
        if (post != null){
            // Cancelled so that the success callback does not run after the screen is gone.
            post.cancel();
            post = null;
        }
    }
}
