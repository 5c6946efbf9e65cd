/*
 * Entry screen that asks for a mobile number and checks with the user server whether it is
 * registered. The next button turns on only when the trimmed input is exactly 11 characters long.
 * nextAction posts Request127: status 1 shows a not-registered toast, and status 2 opens
 * PsdLoginActivity with the number. On API 21 and above, a global layout listener shifts the root
 * layout's bottom margin so the form stays above the soft keyboard. The title bar and status bar
 * are set transparent so the layout shows behind them.
 */
package cn.com.peltevel.fiberhome.moudle.register_login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request003;
import cn.com.peltevel.fiberhome.http.request.Request127;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.Response127;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.utils.StatusBarUtil;
import cn.com.peltevel.opensource.view.StatusBarCompat;

public class FirstPageActivity extends BaseActivity {

    private EditText phoneET;
    private Button nextBTN;
    private boolean isTop;
    private View linePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_first_page;
    }

    @Override
    protected void initView() {
        // The title view may be absent, so it is only restyled when present.
        if (titleView != null) {
            titleView.removeAllLeftMenu(false);
            titleView.setDivider(false);
            // ARGB with zero alpha makes the title bar fully transparent.
            titleView.setBackgroundColor(Color.parseColor("#00000000"));
        }
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarCompat.setDarkMode(this, true);
        phoneET = (EditText) findViewById(R.id.edit_phone);
        nextBTN = (Button) findViewById(R.id.btn_verify);
        linePhone = findViewById(R.id.line);
        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        phoneET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    linePhone.setBackgroundResource(R.color.line_edit_focus);
                } else {
                    linePhone.setBackgroundResource(R.color.line_edit);
                }
            }
        });
        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString().trim();
                // Only the length is checked, not whether the characters are digits: 10 or 12
                // characters leave the button disabled.
                nextBTN.setEnabled(phone.length() == 11);
            }
        });

        if (Build.VERSION.SDK_INT >= 21) {
            //虚拟键盘顶起问题
            final View decorView = getWindow().getDecorView();
            final RelativeLayout root = (RelativeLayout) findViewById(R.id.root_view);
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The visible frame's bottom stops above the keyboard, so the root view height
                    // minus that bottom gives the covered height.
                    final Rect rect = new Rect();
                    decorView.getWindowVisibleDisplayFrame(rect);
                    // 获取屏幕的高度
                    int screenHeight = decorView.getRootView().getHeight();
                    // 计算键盘的高度
                    int heightDiff = screenHeight - rect.bottom;
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) root.getLayoutParams();
                    if (heightDiff > 0) {
                        // Lifts the root by the covered height minus BaseUtils.dipToPx(40). For
                        // example, if the screen is 1920 high, rect.bottom is 1100 and dipToPx(40)
                        // gives 120, the margin is 820 - 120 = 700. A covered height under 40dp
                        // gives a negative margin.
                        heightDiff = heightDiff - BaseUtils.dipToPx(40);
                        lp.setMargins(0, 0, 0, heightDiff);
                        root.requestLayout();
                    } else {
                        // Resetting only while a margin is still set avoids calling requestLayout
                        // on every layout pass, which would trigger this listener again and again.
                        if (lp.bottomMargin > 0) {
                            lp.setMargins(0, 0, 0, heightDiff);
                            root.requestLayout();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void initData() {

    }

    private void nextAction() {
        showLoadingDialog();
        Request127 request = new Request127();
        // Captured as final so the success callback can pass the same number on to the password
        // screen.
        final String mobile = phoneET.getText().toString().trim();
        request.mobile = mobile;
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_user);
        yqNetWork.postRequest(false, request, new YQNetCallBack<Response127>() {
            @Override
            public Response127 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response127.class);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Response127 result) {
                super.onSuccess(result);
                // Status values other than 1 and 2 leave the screen as it is.
                if (result.resultMap.status == 1) {//用户未注册
                    ToastUtil.showShort("该用户未注册");
                } else if (result.resultMap.status == 2) {//用户注册过
                    PsdLoginActivity.toActivity(FirstPageActivity.this, mobile);
                }
            }
        });

    }


    //发送验证码
    private void sendIdentifyCode(String mobile) {
        // Requests a verification code with msgId "APP003" and type "1". On success, it opens
        // IdentifyCodeActivity with the current trimmed input and mode 2.
        Request003 request003 = new Request003();
        request003.msgId = "APP003";
        request003.mobile = mobile;
        request003.type = "1";
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network);
        yqNetWork.postRequest(false, request003, new YQNetCallBack() {
            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                IdentifyCodeActivity.toActivity(FirstPageActivity.this, phoneET.getText().toString().trim(), 2);
            }
        });
    }

    /**
     * A null activity is ignored; isTop is passed along as an intent extra.
     */
    public static void toActivity(Activity activity, boolean isTop) {
        if (activity != null) {
            Intent intent = new Intent(activity, FirstPageActivity.class);
            intent.putExtra("isTop", isTop);
            activity.startActivity(intent);
        }

    }
}
