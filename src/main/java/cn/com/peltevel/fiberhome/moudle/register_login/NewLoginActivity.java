/*
 * Login screen: saved session users fill the fields, and one shared watcher enables the login
 * button only while both fields hold text. A history row lets the user pick or delete the
 * last-used account. initData reads intent extras and may show a single re-login dialog, whose
 * confirm button runs the same loginAction as the button. loginAction passes the credentials and
 * push client id to LoginControl and, on success, opens the main screen (plus the union screen
 * when the cached union flag is "1") and finishes. The static logoutByOther and logoutTokenExpired
 * end the session from elsewhere and reopen this screen with those extras.
 */
package cn.com.peltevel.fiberhome.moudle.register_login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.response.ResultMap;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.im.EaseMobImHelper;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.moudle.register_login.control.CallBack;
import cn.com.peltevel.fiberhome.moudle.register_login.control.LoggedUser;
import cn.com.peltevel.fiberhome.moudle.register_login.control.LoginControl;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.union.UnionMainActivity;
import cn.com.peltevel.fiberhome.moudle.workphone.WorkPhoneUtils;
import cn.com.peltevel.fiberhome.push.PushHelper;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.opensource.utils.StatusBarUtil;
import cn.com.peltevel.opensource.view.StatusBarCompat;

import com.netease.nim.uikit.NimUIKit;

import java.util.ArrayList;
import java.util.List;

public class NewLoginActivity extends BaseActivity {

    private EditText phoneET;
    private EditText passwordET;
    private Button loginBTN;
    /**
     * The session's current user, reloaded by freshUser; its account and password are copied into
     * the two fields.
     */
    private LoggedUser currentUser;
    private Button moreAccountBTN;
    /**
     * The session's last user, shown in the history row; when it is null the delete button is
     * hidden and tapping the row does nothing.
     */
    private LoggedUser lastUser;
    private TextView phoneTxt;
    private View line_name;
    private View line_psd;
    /**
     * Row that holds phoneTxt and deleteHistoryBTN; only showPhoneHistory shows or hides it.
     */
    private View historyLayout;
    private Button deleteHistoryBTN;


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_login_new;
    }

    @Override
    protected void initView() {
        // The title bar is made fully transparent (alpha 00), so the translucent status bar set
        // below shows the layout's own background.
        if (titleView != null) {
            titleView.removeAllLeftMenu(false);
            titleView.setDivider(false);
            titleView.setBackgroundColor(Color.parseColor("#00000000"));
        }
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarCompat.setDarkMode(this, true);

        phoneET = (EditText) findViewById(R.id.edit_name);
        passwordET = (EditText) findViewById(R.id.edit_psd);
        moreAccountBTN = (Button) findViewById(R.id.show_more_account);
        line_name = findViewById(R.id.line_name);
        line_psd = findViewById(R.id.line_psd);
        // The name underline starts in the focused colour because phoneET takes focus on the next
        // line, and the focus listener is attached later, so it does not see this first focus.
        line_name.setBackgroundResource(R.color.line_edit_focus);
        phoneET.requestFocus();

        historyLayout = findViewById(R.id.phone_history);
        phoneTxt = (TextView) historyLayout.findViewById(R.id.phone_txt);
        deleteHistoryBTN = (Button) historyLayout.findViewById(R.id.delete);

        findViewById(R.id.login_problem).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogProblemDialog();
            }
        });
        findViewById(R.id.login_newuser).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FirstPageActivity.toActivity(NewLoginActivity.this, false);
            }
        });

        loginBTN = (Button) findViewById(R.id.btn_login);
        loginBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAction();
            }
        });
        phoneET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line_name.setBackgroundResource(R.color.line_edit_focus);
                } else {
                    line_name.setBackgroundResource(R.color.line_edit);
                }

            }
        });

        passwordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line_psd.setBackgroundResource(R.color.line_edit_focus);
                } else {
                    line_psd.setBackgroundResource(R.color.line_edit);
                }

            }
        });


        // The keyboard's Go key hides the keyboard and logs in only if the watcher has enabled the
        // button, so empty fields never reach loginAction. Returning false leaves the event to the
        // default handling.
        passwordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    KeyBoardUtils.closeKeybordByEditText(passwordET, NewLoginActivity.this.getApplicationContext());
                    if (loginBTN.isEnabled()) {
                        loginAction();
                    }
                }
                return false;
            }
        });
        // One watcher is added to both fields, so editing either one re-checks both. The phone is
        // trimmed but the password is not: phone "   " with password "a" keeps the button
        // disabled, while phone "138" with password " " enables it.
        TextWatcher tw = new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = phoneET.getText().toString().trim();
                String psd = passwordET.getText().toString();
                if (phone.length() > 0 && psd.length() > 0) {
                    loginBTN.setEnabled(true);
                } else {
                    loginBTN.setEnabled(false);
                }
            }
        };
        phoneET.addTextChangedListener(tw);
        passwordET.addTextChangedListener(tw);
        // The constructor appends the filter to passwordET's existing filters, so it takes effect
        // without keeping this reference.
        NoCNInputFilter noCNInputFilter = new NoCNInputFilter(passwordET);

        moreAccountBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state is the one toggle for the history row: each tap
                // flips it, and showPhoneHistory follows it.
                moreAccountBTN.setSelected(!moreAccountBTN.isSelected());
                showPhoneHistory(moreAccountBTN.isSelected());
            }
        });

        deleteHistoryBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting first clears the toggle and hides the row. It then removes the last
                // user from UserSession and re-reads the session through freshUser, which empties
                // phoneTxt.
                moreAccountBTN.setSelected(false);
                showPhoneHistory(false);
                UserSession.session().removeLastUser();
                freshUser();
            }
        });
        historyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking the history entry makes it the session's current user; freshUser then
                // copies its account and password into the fields.
                if (lastUser != null) {
                    moreAccountBTN.setSelected(false);
                    showPhoneHistory(false);
                    UserSession.session().setCurrentUser(lastUser);
                    freshUser();
                }
            }
        });

    }

    /**
     * When shown, the row displays the delete button only if a last user exists; hiding the row
     * hides the button along with it.
     */
    private void showPhoneHistory(boolean isShowing) {
        if (isShowing) {
            historyLayout.setVisibility(View.VISIBLE);
            if (lastUser != null) {
                deleteHistoryBTN.setVisibility(View.VISIBLE);
            } else {
                deleteHistoryBTN.setVisibility(View.GONE);
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initData() {
        // The fields are filled before any re-login dialog opens, because that dialog's confirm
        // button calls loginAction, which reads them.
        freshUser();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Extras are checked in a fixed order: being logged out by another phone wins;
            // otherwise leaving office or token expiry each show the text passed as leaveMessage.
            // Missing booleans read as false, so an intent without these keys shows no dialog.
            boolean isLogoutByOthers = extras.getBoolean("isLogoutByOthers");
            if (isLogoutByOthers) {
                displayLogoutDialog();
            } else {
                boolean isLeaveOffice = extras.getBoolean("isLogoutByLeaveOffice");
                if (isLeaveOffice) {
                    String message = extras.getString("leaveMessage");
                    displayLogoutDialog(message);
                } else {
                    boolean tokenExpired = extras.getBoolean("tokenExpired");
                    if (tokenExpired) {
                        String message = extras.getString("leaveMessage");
                        displayLogoutDialog(message);
                    }
                }
            }
        }
    }

    private Dialog dialog;
    /**
     * Static, so it is shared by every instance of this screen: while one re-login dialog is up,
     * no second one is created. It is cleared when that dialog is dismissed and in onDestroy.
     */
    private static boolean isShowedLogout = false;

    /**
     * 显示指定的提示信息，需要重新登录
     */
    private void displayLogoutDialog(String message) {
        if (!isShowedLogout) {
            isShowedLogout = true;
            // This dialog can only be closed through its two buttons, because back presses and
            // outside taps are disabled on the next lines.
            final Dialog dialog = DialogUtil.getMenuDialog(this, LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);// 点击模态框外部不消失
            TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
            TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
            Button confirm = (Button) dialog.findViewById(R.id.btn_confirm);
            confirm.setText("重新登录");
            Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
            titleView.setText("提醒");
            msgView.setText(message);
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Confirm retries login with whatever freshUser put into the fields, so the
                    // user does not have to press the login button.
                    loginAction();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isShowedLogout = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * 被其他手机登陆
     */
    private void displayLogoutDialog() {
        if (!isShowedLogout) {
            isShowedLogout = true;
            final Dialog dialog = DialogUtil.getMenuDialog(this,
                    LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null),
                    Gravity.CENTER);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);// 点击模态框外部不消失
            TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
            TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
            Button confirm = (Button) dialog.findViewById(R.id.btn_confirm);
            confirm.setText("确定");

            Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);

            titleView.setText("提醒");
            // The message names the app through the app_name string resource.
            msgView.setText(String.format("您的%s账号已在其他手机登录，请重新登录。", getResources().getString(R.string.app_name)));
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    loginAction();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isShowedLogout = false;
                }
            });
            dialog.show();
        }
    }


    /**
     * 获取用户
     */
    private void freshUser() {
        currentUser = UserSession.session().getCurrentUser();
        lastUser = UserSession.session().getLastUser();

        // The fields are overwritten only when a current user exists; with none, whatever the user
        // typed stays.
        if (currentUser != null) {
            phoneET.setText(currentUser.account);
            passwordET.setText(currentUser.password);
        }
        // phoneTxt is cleared when there is no last user, so a deleted entry disappears from the
        // row.
        if (lastUser != null) {
            phoneTxt.setText(lastUser.account);
        } else {
            phoneTxt.setText("");
        }

    }

    /**
     * 登录事件
     */
    private void loginAction() {
        String phone = phoneET.getText().toString().trim();
        String psd = passwordET.getText().toString();
        // The Getui push client id is sent to LoginControl along with the credentials.
        String cid = PushHelper.getGetuiPushCid(context);

        // The loading dialog stays up until one of the two callbacks dismisses it.
        showLoadingDialog();
        LoginControl.performLogin(this, phone, psd, cid, new CallBack() {
            @Override
            public void success() {
                dismissLoadingDialog();
                WorkPhoneUtils.updateContactNumber();// 执行取联系人操作

                // The union info cached locally under "tag_unioninfo" decides the landing screen.
                // With unionflag "1", startActivities opens MainActivity and puts
                // UnionMainActivity, given the union's id and name, on top of it, so going back
                // from the union screen returns to MainActivity. Otherwise only MainActivity
                // opens.
                ResultMap.UnionInfo unionInfo = SerializableUtil.SerializableFromLocal("tag_unioninfo", context, ResultMap.UnionInfo.class);
                if (unionInfo != null && "1".equals(unionInfo.unionflag)) {
                    Intent intent1 = new Intent(NewLoginActivity.this, MainActivity.class);
                    Intent intent2 = new Intent(NewLoginActivity.this, UnionMainActivity.class);
                    intent2.putExtra("menuId", unionInfo.id);
                    intent2.putExtra("titleName", unionInfo.name);
                    startActivities(new Intent[]{intent1, intent2});
                } else {
                    IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
                }

                // The login screen finishes on either route, so it does not stay in the back
                // stack.
                NewLoginActivity.this.finish();
            }

            @Override
            public void fail(String message) {
                // Failure only hides the loading dialog; the fields and the button stay as they
                // were, ready for a retry.
                dismissLoadingDialog();
            }
        });
    }


    private void showLogProblemDialog() {
        List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("忘记密码", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu item closes the menu through the dialog field assigned below, then
                // opens PhoneActivity: type 1 for a forgotten password, type 0 for login by
                // verification code.
                if (dialog != null) {
                    dialog.dismiss();
                }
                PhoneActivity.toActivity(NewLoginActivity.this, 1);
            }
        }));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("使用验证码登录", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                PhoneActivity.toActivity(NewLoginActivity.this, 0);
            }
        }));
        dialog = DialogUtil.CenterMenuBuidler.init(this)
                .create(menuList, true, true)
                .show();
    }


    /**
     * 被其他人登录的处理
     */
    public static void logoutByOther(Context context) {
        long timeLong = PreferenceUtils.getPrefLong(context, "pref_last_login_time", 0L);

        // Nothing happens while this login screen is already on top, so repeated kick-out events
        // do not reopen it.
        Activity runningActivity = ActivityCollector.getTop();
        if (runningActivity == null || !(runningActivity instanceof NewLoginActivity)) {
            UserInfo userinfo = MyApplication.getApplication().getUserInfo();
            // The teardown runs only when MyApplication holds a UserInfo; with null, the method
            // returns and the current screen stays.
            if (userinfo != null) {

                userinfo.isOnLine = false;

                MyApplication.getApplication().setUserInfo(userinfo);

                // Every activity is finished and auto-login is switched off before the login
                // screen starts, so it becomes the only screen and does not log straight back in.
                ActivityCollector.finishAll();
                PreferenceUtils.setPrefBoolean(context, "isAutoLogin", false);
                NotificationCenter.removeAllNotification();
                Bundle bundle = new Bundle();
                // isLogoutByOthers makes initData show the "logged in on another phone" dialog;
                // the stored username and password are passed along in the same bundle.
                bundle.putBoolean("isLogoutByOthers", true);

                String number = PreferenceUtils.getPrefString(context, "username", "");
                String password = PreferenceUtils.getPrefString(context, "password", "");
                bundle.putString("phone_number", number);
                bundle.putString("password", password);

                // Both instant messaging SDK sessions, NetEase NIM and Easemob, are closed before
                // the login screen opens.
                NimUIKit.logout();
                EaseMobImHelper.getInstance().logoutEaseMob();

                IntentUtil.goToActivity(context, NewLoginActivity.class, bundle);
            }
        }
    }


    /**
     * token过期，需要重新登录
     */
    public static void logoutTokenExpired(Context context, String message) {

        // The same top-screen guard as logoutByOther applies, but here the teardown runs even
        // without a UserInfo; only the offline flag and the cleared token depend on it.
        Activity runningActivity = ActivityCollector.getTop();

        if (runningActivity == null || !(runningActivity instanceof NewLoginActivity)) {
            ActivityCollector.finishAll();
            PreferenceUtils.setPrefBoolean(context, "isAutoLogin", false);

            UserInfo userinfo = MyApplication.getApplication().getUserInfo();
            NotificationCenter.removeAllNotification();
            if (userinfo != null) {
                userinfo.isOnLine = false;
                // With the token set to null, the saved UserInfo no longer holds the expired
                // token.
                userinfo.usertoken = null;
                MyApplication.getApplication().setUserInfo(userinfo);
            }


            Bundle bundle = new Bundle();
            // initData sees tokenExpired and shows this message in the re-login dialog.
            bundle.putString("leaveMessage", message);
            bundle.putBoolean("tokenExpired", true);

            NimUIKit.logout();
            EaseMobImHelper.getInstance().logoutEaseMob();

            IntentUtil.goToActivity(context, NewLoginActivity.class, bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the static flag lets the next instance of this screen show its dialog, even if
        // this one was destroyed with its dialog still open.
        isShowedLogout = false;
    }


}
