/*
 * Settings screen that shows the user's current preferences and sends each row tap either to its
 * own screen or to an in-place chooser. Labels are refreshed in onResume from stored preferences,
 * the font-size manager, the application's mobile number and the chat client's options, so edits
 * made on other screens appear when the user comes back. Two settings, map type and update
 * network, use one chooser dialog; its adapter reads the shared type field to learn which
 * preference it edits and writes the choice straight back. Logging out goes through a confirm
 * dialog, then a server request whose success code tears down activities and session state.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.view.FontView;
import cn.com.peltevel.fiberhome.common.view.Switch;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request103;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.im.EaseMobImHelper;
import cn.com.peltevel.fiberhome.im.blackList.BlackListActivity;
import cn.com.peltevel.fiberhome.im.redpacket.ModifyPayPasswordActivity;
import cn.com.peltevel.fiberhome.im.redpacket.SetPayPasswordActivity;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.login.ImportPhoneActivity;
import cn.com.peltevel.fiberhome.moudle.login.RegisterActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.LoveStudyActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.moudle.register_login.NewLoginActivity;
import cn.com.peltevel.fiberhome.moudle.workphone.WorkPhoneUtils;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DataCleanManager;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.netease.nim.uikit.NimUIKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity  implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    /**
     * Summary labels on the settings rows; onResume fills all four, and the chooser updates
     * tv_location and tv_wifi at once.
     */
    private TextView tv_fontsize, tv_location, tv_wifi, setting_item_number;
    /**
     * Preference key for the sign-in map choice: stored value 1 selects the first map label and 2
     * the second, and 1 is the default when nothing is stored.
     */
    public static final String MAP_TYPE = "MAP_TYPE";
    /**
     * Preference key for the update-network choice: value 0, the default, shows the WIFI-only
     * label and 1 shows the never label.
     */
    public static final String WIFI = "WIFI";
    /**
     * 选择弹窗类型：1 地图类型，2 WIFI网络更新
     */
    private int type;
    /**
     * 选择弹窗
     */
    private Dialog dialog;

    /**
     * 自动同意添加群聊
     */
    private Switch sw_auto_agree;
    /**
     * Request code for the set-password screen, matched in onActivityResult to learn that a
     * payment password now exists.
     */
    private static final int REQUEST_CODE_PAY_PASSWORD_SET = 666;
    /**
     * 是否设置了支付密码
     */
    private boolean isPaySetted = false;
    /**
     * Label of row 0; its text switches between set and modify according to isPaySetted.
     */
    private TextView mPayPswSetting;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FontView.textStr is indexed from zero while getFontSize is treated as one-based, so size
        // 1 shows textStr[0]; a size outside the array's range would throw here.
        tv_fontsize.setText(FontView.textStr[FontSizeManager.getIns().getFontSize() - 1]);
        setting_item_number.setText(MyApplication.getApplication().getMobile());
        // With no stored MAP_TYPE the default 1 picks the first label; any other value, including
        // 2, picks the second.
        tv_location.setText(PreferenceUtils.getPrefInt(SettingActivity.this, MAP_TYPE, 1) == 1 ? "百度地图" : "高德地图");
        // Only WIFI value 0 maps to the WIFI-only label and any other value shows never, so the
        // chooser's first row text never appears here.
        tv_wifi.setText(PreferenceUtils.getPrefInt(SettingActivity.this, WIFI, 0) == 0 ? "仅WIFI网络" : "从不");
        // Reads the chat client's current auto-accept flag, replacing the true set in initView, so
        // the switch matches what onCheckedChanged last wrote.
        sw_auto_agree.setChecked(EMClient.getInstance().getOptions().isAutoAcceptGroupInvitation());
        // isPaySetted turns true only after a successful return from the set-password screen, so
        // this label changes on the next onResume.
        mPayPswSetting.setText(isPaySetted ? "修改支付密码" : "设置支付密码");
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        tv_fontsize = (TextView) findViewById(R.id.tv_fontsize);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_wifi = (TextView) findViewById(R.id.tv_wifi);
        setting_item_number = (TextView) findViewById(R.id.setting_item_number);
        sw_auto_agree = (Switch) findViewById(R.id.sw_auto_agree);
        // This runs before the listener is attached, so the initial true does not reach the chat
        // options; onResume then replaces it.
        sw_auto_agree.setChecked(true);

        sw_auto_agree.setOnCheckedChangeListener(this);

        mPayPswSetting = (TextView) findViewById(R.id.tv_item_0);
        // All rows share the single onClick below, which dispatches on view id.
        findViewById(R.id.view_item_0).setOnClickListener(this);
        findViewById(R.id.view_item_1).setOnClickListener(this);
        findViewById(R.id.view_item_2).setOnClickListener(this);
        findViewById(R.id.view_item_3).setOnClickListener(this);
        findViewById(R.id.view_item_4).setOnClickListener(this);
        findViewById(R.id.view_item_5).setOnClickListener(this);
        findViewById(R.id.view_item_6).setOnClickListener(this);
        findViewById(R.id.view_item_7).setOnClickListener(this);
        findViewById(R.id.view_item_8).setOnClickListener(this);
        findViewById(R.id.view_item_9).setOnClickListener(this);
        findViewById(R.id.view_item_blacklist).setOnClickListener(this);
        titleView.setBackgroundColor(Color.WHITE);
        titleView.getTitleView().setTextColor(0xFF333333);
        // The back arrow's click only finishes this screen.
        titleView.setLeftDrawableMenu(this, R.drawable.arrow_back, 9, 17, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Each new instance starts as having no payment password, so row 0 first opens the
        // set-password flow.
        isPaySetted = false;
    }

    /**
     * Most rows just open another screen; rows 3 and 5 set type before showing the shared chooser
     * so its adapter knows which preference to edit.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_item_1:// 修改密码
                Bundle bundle = new Bundle();
                // Tells the old-password screen it is being opened to change the password.
                bundle.putBoolean("isChangePassword", true);
                IntentUtil.goToActivity(SettingActivity.this, SetOldPasswordActivity.class, bundle);
                break;
            case R.id.view_item_0://支付密码的设置或者修改
                if (isPaySetted) {
                    IntentUtil.goToActivity(this, ModifyPayPasswordActivity.class);
                } else {
                    Bundle bundle1 = new Bundle();
                    // Fixed phone, code and type 3 extras go to the set-password screen, which is
                    // started for a result so a success can be recorded in isPaySetted.
                    bundle1.putString("phone", "13000000000");
                    bundle1.putString("code", "5555");
                    bundle1.putInt("type", 3);
                    IntentUtil.gotoActivityForResult(this, SetPayPasswordActivity.class, REQUEST_CODE_PAY_PASSWORD_SET, bundle1);
                }
                break;
            case R.id.view_item_2:
                // Both branches pass the same category and type extras and differ only in the
                // target screen, picked by the user's isfiberhome flag.
                if (!MyApplication.getApplication().getUserInfo().isfiberhome) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("category", 1);
                    bundle1.putString("type", "1");
                    IntentUtil.goToActivity(context, ImportPhoneActivity.class, bundle1);
                } else {
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("category", 1);
                    bundle2.putString("type", "1");
                    IntentUtil.goToActivity(context, RegisterActivity.class, bundle2);
                }
                break;
            case R.id.view_item_3:// 地图类型
                // type must be set before showMapDialog, because getView and the row click read
                // it; row 0 is a title, and rows 1 and 2 store MAP_TYPE 1 and 2.
                type = 1;
                List<String> list = new ArrayList<String>();
                list.add("请选择签到使用的地图");
                list.add("百度地图");
                list.add("高德地图");
                showMapDialog(list);
                break;
            case R.id.view_item_4:// 清理缓存
                IntentUtil.goToActivity(context, CleanActivity.class);
                break;
            case R.id.view_item_blacklist://黑名单
                IntentUtil.goToActivity(this, BlackListActivity.class);
                break;
            case R.id.view_item_5:// wifi网络更新
                // In this chooser row 1 stores WIFI 0 and row 2 stores WIFI 1; row 0 is shown but
                // cannot be selected.
                type = 2;
                List<String> list2 = new ArrayList<String>();
                list2.add("自动下载最新安装包");
                list2.add("仅WIFI网络");
                list2.add("从不");
                showMapDialog(list2);
                break;
            case R.id.view_item_6:// 关于
                IntentUtil.goToActivity(context, IntroActivity.class);
                break;
            case R.id.view_item_7:// 字体大小
                IntentUtil.goToActivity(this, setFontActivity.class);
                break;
            case R.id.view_item_8:// 消息提醒
                IntentUtil.goToActivity(SettingActivity.this, SettingMsgActivity.class);
                break;
            case R.id.view_item_9:// 帮助
                // nextInt(88888888) adds a rank between 0 and 88888887, so the help URL changes on
                // each open.
                LoveStudyActivity.startActivity(this, CommonServer.server_network_webview_help + "?rank=" + new Random().nextInt(88888888), false, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果设置支付密码成功
        if (requestCode == REQUEST_CODE_PAY_PASSWORD_SET && resultCode == RESULT_OK) {
            isPaySetted = true;
        }
    }

    /**
     * Public method with a single View parameter, the signature Android requires for click
     * handlers named in layout XML; only the confirm button goes on to the logout request.
     */
    public void exit(View v) {
        // 推出登陆
        final Dialog dialog = DialogUtil.getMenuDialog((SettingActivity) context, LayoutInflater.from(context)
                .inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);

        TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button delectBtn = (Button) dialog.findViewById(R.id.btn_confirm);
        delectBtn.setText("确定");
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        titleView.setText("提示");
        msgView.setText(R.string.exit_text);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        delectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The confirm dialog closes first, then request103 shows its own loading dialog.
                dialog.dismiss();
                request103();
            }
        });
        dialog.show();
    }

    /**
     * @Description:退出登录103
     */
    private void request103() {
        // Each branch of the success callback below dismisses this loading dialog.
        showLoadingDialog("退出登录中...");
        Request103 request = new Request103();
        request.userId = MyApplication.getApplication().getUserId_2();
        String requestString = gson.toJson(request);
        MyHttpUtils.post(context, CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // A null result is reported as a failed logout with a hint to check the network.
                if (null == result) {
                    dismissLoadingDialog();
                    ToastUtil.showShort(context, "退出登录失败，请检查网络是否已连接。");
                } else {
                    LogUtil.i(context, result);
                    // A result that parses to null only dismisses the loading dialog and shows no
                    // message.
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (null != response) {
                        // Code 0 means success, code 5 shows the server's own message, and any
                        // other code shows the generic failure toast.
                        switch (response.code) {
                            case 0:
                                // 退出登录成功后要关闭页面
                                ActivityCollector.finishAll();
                                // 修改SharePreferece数据,是否自动登录;设置为false;
                                PreferenceUtils.setPrefBoolean(context, "isAutoLogin", false);
                                // Order on success: close tracked screens, turn off auto login,
                                // open the login screen, then clear session state.
                                IntentUtil.goToActivity(context, NewLoginActivity.class);
                                // The user object is marked offline and stored back rather than
                                // dropped.
                                UserInfo userInfo = MyApplication.getApplication().getUserInfo();
                                userInfo.isOnLine = false;
                                MyApplication.getApplication().setUserInfo(userInfo);
                                MyApplication.getApplication().isWebLogin = false;
                                // Clears cached data with the application context, since this
                                // activity's own screens are being finished.
                                DataCleanManager.clearAllCache2(getApplicationContext());
                                //退出登陆，清除所有推送消息
                                NotificationCenter.removeAllNotification();
                                // Resets MainActivity's static tab index so a later main screen
                                // starts on tab 0.
                                MainActivity.sCurrentTab = 0;
                                //退出时，注销环信
                                EaseMobImHelper.getInstance().logoutEaseMob();
                                // Both chat back ends are logged out: the Hyphenate-based helper
                                // above and the NimUIKit session here.
                                NimUIKit.logout();
                                break;
                            case 5:
                                ToastUtil.showShort(response.message);
                                break;
                            default:
                                ToastUtil.showShort(context, "退出登录失败，请检查网络是否已连接。");
                                break;
                        }
                        dismissLoadingDialog();
                    } else {
                        dismissLoadingDialog();
                    }
                }
            }
        });
        // Runs as soon as the request is sent, not when it completes, so it happens whether or not
        // the logout succeeds.
        WorkPhoneUtils.resetLeftTime();
    }

    /**
     * Builds a new dialog and adapter on each call and stores the dialog in the dialog field,
     * which the adapter's row click dismisses.
     */
    private void showMapDialog(List<String> list) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_newtask, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(new MyAdpater(this, list));
        dialog = new Dialog(this, R.style.MenuDialogStyle2);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {

            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = BaseUtils.getScreenWidth(this) - BaseUtils.dip(78);
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Chooser adapter: row 0 is a centred title with no check mark, and rows 1 and 2 are options
     * whose mark reflects the stored preference for the current type.
     */
    class MyAdpater extends MyBaseAdapter<String> {

        public MyAdpater(Context context, List<String> list) {
            super(context);
            this.list = list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // View-holder pattern: a holder is made once per inflated row and read back from the
            // tag when the row is recycled.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_item, null);
                convertView.setTag(holder);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.itemView = (LinearLayout) convertView.findViewById(R.id.view_item);
                holder.imageView = (ImageView) convertView.findViewById(R.id.checkbox);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Every row hides its check mark first and only rows 1 and 2 may show it again below,
            // so a recycled row never keeps a stale mark.
            if (position == 0) {
                holder.imageView.setVisibility(View.GONE);
                holder.tv_name.setGravity(Gravity.CENTER);
                holder.tv_name.setPadding(BaseUtils.dip(0), 0, 0, 0);
            } else {
                holder.imageView.setVisibility(View.GONE);
                holder.tv_name.setGravity(Gravity.CENTER_VERTICAL);
                holder.tv_name.setPadding(BaseUtils.dip(15), 0, 0, 0);
            }
            if (position == 1) {
                if (type == 1) {// 地图类型
                    // Row 1 is checked when MAP_TYPE is 1, which is also the default when nothing
                    // is stored.
                    if (PreferenceUtils.getPrefInt(SettingActivity.this, MAP_TYPE, 1) == 1) {// 百度地图
                        holder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        holder.imageView.setVisibility(View.GONE);
                    }
                } else if (type == 2) {// WIFI网络更新
                    // Row 1 is checked for WIFI 0, the default.
                    if (PreferenceUtils.getPrefInt(SettingActivity.this, WIFI, 0) == 0) {
                        holder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        holder.imageView.setVisibility(View.GONE);
                    }
                }
            }
            // Row 2 is checked for MAP_TYPE 2 or WIFI 1; for example with MAP_TYPE 2 stored, row
            // 1's mark stays hidden and row 2's shows.
            if (position == 2) {
                if (type == 1) {// 地图类型
                    if (PreferenceUtils.getPrefInt(SettingActivity.this, MAP_TYPE, 1) == 2) {// 高德地图
                        holder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        holder.imageView.setVisibility(View.GONE);
                    }
                } else if (type == 2) {// WIFI网络更新
                    if (PreferenceUtils.getPrefInt(SettingActivity.this, WIFI, 0) == 1) {
                        holder.imageView.setVisibility(View.VISIBLE);
                    } else {
                        holder.imageView.setVisibility(View.GONE);
                    }
                }
            }
            holder.tv_name.setText((CharSequence) getItem(position));
            // A new listener is attached on every bind so it captures this row's position and
            // holder.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Row 0 is a title: taps on it do nothing and the dialog stays open.
                    if (position != 0) {
                        if (type == 1) {// 地图类型
                            // Position 1 stores 1 and position 2 stores 2, then the settings label
                            // is refreshed from the stored value at once rather than waiting for
                            // onResume.
                            PreferenceUtils.setPrefInt(SettingActivity.this, MAP_TYPE, position == 1 ? 1 : 2);
                            holder.imageView.setVisibility(View.VISIBLE);
                            tv_location.setText(PreferenceUtils.getPrefInt(SettingActivity.this, MAP_TYPE, 1) == 1 ? "百度地图" : "高德地图");
                        } else if (type == 2) {// WIFI网络更新
                            // Position 1 stores WIFI 0 and position 2 stores 1, the same mapping
                            // onResume uses for its label.
                            PreferenceUtils.setPrefInt(SettingActivity.this, WIFI, position == 1 ? 0 : 1);
                            holder.imageView.setVisibility(View.VISIBLE);
                            tv_wifi.setText(PreferenceUtils.getPrefInt(SettingActivity.this, WIFI, 0) == 0 ? "仅WIFI网络" : "从不");
                        }
                        // Dismisses the dialog field, which showMapDialog set to the dialog
                        // holding this list.
                        dialog.dismiss();
                    }
                }
            });
            return convertView;
        }

        private class Holder {
            /**
             * 项名
             */
            public TextView tv_name;
            /**
             * 选中状态
             */
            public ImageView imageView;
            /**
             * 选项布局
             */
            public LinearLayout itemView;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Updates the options object returned by the chat client, the same flag onResume reads to
        // set the switch.
        EMOptions options = EMClient.getInstance().getOptions();
        options.setAutoAcceptGroupInvitation(isChecked);
    }
}
