package cn.com.peltevel.fiberhome.moudle.me;

import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiPersonDynamicActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.request.Request071;
import cn.com.peltevel.fiberhome.http.request.Request136;
import cn.com.peltevel.fiberhome.http.response.Response123;
import cn.com.peltevel.fiberhome.http.response.Response136;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.LoveStudyActivity;
import cn.com.peltevel.fiberhome.moudle.me.favorite.MyFavoriteListActivity;
import cn.com.peltevel.fiberhome.moudle.me.myknow.MyKnowActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.CompanyEmailActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.VerifyCompanyInfoActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.statistic.StatConstants;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.moudle.upgrade.UpdateChecker;
import cn.com.peltevel.fiberhome.util.CaptureResult;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.obsessive.zbar.CaptureActivity;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NewMyFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvVersionName;//版本名称

    private AvatarTextImageView imgUserPic;//用户头像
    private TextView tvUserName;//用户名称
    private TextView tvLevelValue;//用户等级数值
    private TextView tvLevelName;//用户等级称号
    private TextView tvAccountValue;//用户金额
    private TextView tvPointValue;//用户积分

    private View viewUserInfo;//个人信息
    private View viewAccount;//我的充值
    private View viewPoint;//我的积分

    private View viewMessage;
    private View viewKnowledge;
    private View viewActivity;
    private View viewCollect;

    private View viewScan;
    private View viewQrCode;
    private View viewFeedback;
    private View viewSetting;
    private View viewVersion;
    private View viewUpdateVersion;

    private View viewMsgUnread;//消息未读提示
    private View companyToastLayout;

    private View integral_buy;

    protected int setContentViewResId() {
        setRegisterEvent(true);
        return R.layout.fragment_new_my;
    }

    @Override
    protected void initView() {

        viewAccount = findViewById(R.id.view_account);
        viewPoint = findViewById(R.id.view_point);
        viewAccount.setOnClickListener(this);
        viewPoint.setOnClickListener(this);

        tvAccountValue = (TextView) findViewById(R.id.my_account);
        tvPointValue = (TextView) findViewById(R.id.tv_caifu);
        setTypeface(tvAccountValue);
        setTypeface(tvPointValue);

        viewUserInfo = findViewById(R.id.view_user_info);
        imgUserPic = (AvatarTextImageView) findViewById(R.id.my_icon);
        tvUserName = (TextView) findViewById(R.id.my_name);
        tvLevelValue = (TextView) findViewById(R.id.tv_my_level);
        tvLevelName = (TextView) findViewById(R.id.tv_level_name);
        viewUserInfo.setOnClickListener(this);

        if (TextUtils.isEmpty(myApplication.getUserInfo().getNick())) {
            tvUserName.setText(myApplication.getUserInfo().getName());
        } else {
            tvUserName.setText(myApplication.getUserInfo().getNick());
        }

        viewMessage = findViewById(R.id.my_item_message);
        viewKnowledge = findViewById(R.id.my_item_knowledge);
        viewActivity = findViewById(R.id.my_item_activity);
        viewCollect = findViewById(R.id.my_item_collect);
        viewMessage.setOnClickListener(this);
        viewKnowledge.setOnClickListener(this);
        viewActivity.setOnClickListener(this);
        viewCollect.setOnClickListener(this);

        viewMsgUnread = findViewById(R.id.view_quanzi_unread);

        viewScan = findViewById(R.id.view_scan);
        viewQrCode = findViewById(R.id.view_qrcode);
        viewSetting = findViewById(R.id.view_setting);
        viewFeedback = findViewById(R.id.view_feedback);
        viewVersion = findViewById(R.id.view_version);
        viewScan.setOnClickListener(this);
        viewQrCode.setOnClickListener(this);
        viewSetting.setOnClickListener(this);
        viewFeedback.setOnClickListener(this);
        viewVersion.setOnClickListener(this);

        tvVersionName = (TextView) findViewById(R.id.tv_version);
        viewUpdateVersion = findViewById(R.id.icon_update);

        tvVersionName.setText("最新版本: " + MyApplication.getApplication().getVersion());

        integral_buy = findViewById(R.id.integral_buy);
        integral_buy.setOnClickListener(this);

        companyToastLayout = rootView.findViewById(R.id.companycomplete_layout);
        companyToastLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                requestCompanyListByPhone();
            }
        });

        rootView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                UserSession.session().getCurrentUser().isClosed = true;
                companyToastLayout.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void initData() {

        String txpic = myApplication.getUserInfo().txpic;
        imgUserPic.setImage(context, ResServer.getUserHeadThumbnail(txpic), R.drawable.ic_default_avatar, 6,
                myApplication.getUserInfo().getName(), 20);

        if (!UserSession.session().hasCompanyInfo() && !UserSession.session().getCurrentUser().isClosed) {

            companyToastLayout.setVisibility(View.VISIBLE);

        } else {

            companyToastLayout.setVisibility(View.GONE);
        }
    }

    boolean first = true;

    @Override
    public void onResume() {

        super.onResume();
        first = true;
        requestRiches();
        requestcode();
    }

    /**
     * 收到消息变化事件后刷新未读状态
     *
     * @param evt
     */
    public void onEventMainThread(Event.changeEvent evt) {

        if (evt.type == 5) {

            requestcode();
        }
    }

    /**
     * 接收更换头像后的数据
     *
     * @param b
     */
    public void onEventMainThread(Boolean b) {

        String txpic = myApplication.getUserInfo().txpic;

        if (!MyTextUtils.isEmpty(txpic)) {
            imgUserPic.setImage(context, ResServer.getUserHeadThumbnail(txpic), R.drawable.ic_default_avatar, 6,
                    myApplication.getUserInfo().getName(), 16);
        }
    }

    /**
     * 修改用户名称
     *
     * @param evt
     */
    public void onEventMainThread(Event.PersonEvent evt) {

        if (evt.type == 1) {

            tvUserName.setText(evt.value);
        }

    }

    private void setTypeface(TextView tv) {

        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Oswald-Regular.ttf");
        tv.setTypeface(tf);
    }

    boolean messageType = true;// true 表示消息  false表示圈子

    /**
     * 发送请求根据手机号得到公司列表
     */
    private void requestCompanyListByPhone() {

        Request136 request136 = new Request136();
        request136.userId = MyApplication.getApplication().getUserId_2();
        showLoadingDialog();
        MyHttpUtils.post(false, CommonServer.server_network_company, request136, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {

                dismissLoadingDialog();
                if (result != null) {

                    Response136 responseCommon = GsonUtils.fromJson(result, Response136.class);
                    if (responseCommon != null) {

                        if (0 == responseCommon.code) {

                            if (isDetached()) {
                                return;
                            }

                            List<Response123.Company> all = new ArrayList<Response123.Company>();
                            if (responseCommon.resultMap.myCompanyList != null) {

                                for (Response123.Company company : responseCommon.resultMap.myCompanyList) {

                                    company.usertype = 1;
                                    all.add(company);
                                }
                            }

                            if (responseCommon.resultMap.familyCompanyList != null) {

                                for (Response123.Company company : responseCommon.resultMap.familyCompanyList) {

                                    company.usertype = 2;
                                    all.add(company);
                                }
                            }

                            if (responseCommon.resultMap.phoneCompanyList != null) {

                                for (Response123.Company company : responseCommon.resultMap.phoneCompanyList) {

                                    company.usertype = 1;
                                    all.add(company);
                                }
                            }

                            if (all.size() > 0) {

                                VerifyCompanyInfoActivity.toActivity(activity, all);

                            } else {

                                CompanyEmailActivity.toActivity(activity);
                            }

                        } else if (5 == responseCommon.code) {

                            ToastUtil.showShort(responseCommon.message);
                        } else {

                            VerifyCompanyInfoActivity.toActivity(activity, null);
                        }

                    }
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1) {

            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            CaptureResult.handleResult(getActivity(), result);
        }

    }

    /**
     * 请求财富信息
     */
    private void requestRiches() {

        Request008 request008 = new Request008();
        request008.msgId = "APP063";
        request008.userId = MyApplication.getApplication().getUserId_2();

        String requestString = gson.toJson(request008);
        MyHttpUtils.post(false, true, activity, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {

                if (result != null) {

                    ResponseCommon common = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (common != null) {

                        if (0 == common.code) {

                            if (isDetached()) {
                                return;
                            }

                            tvAccountValue.setText(common.resultMap.point);
                            tvPointValue.setText(common.resultMap.treasure);
                            tvLevelName.setText(common.resultMap.levelName);
                            tvLevelValue.setText(String.format("Lv.%1s", String.valueOf(common.resultMap.level)));

                        } else if (5 == common.code) {
                            ToastUtil.showShort(common.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * 请求圈子消息未读数量及新版本信息
     */
    private void requestcode() {

        final Request071 request = new Request071();
        request.msgId = "APP071";
        request.userId = myApplication.getUserId_2();
        request.deviceType = 1;
        request.lastCode = myApplication.versionCode + "";
        final String requestString = gson.toJson(request);
        LogUtil.i(context, requestString);
        MyHttpUtils.post(false, true, activity, Servers.server_network_user, requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {

                if (isDetached()) {
                    return;
                }

                if (result != null) {

                    LogUtil.i(context, result);

                    final ResponseCommon resp = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (resp != null) {
                        if (resp.code == 0) {

                            Map<Object, Object> message = resp.resultMap.message;
                            boolean version = false;
                            boolean isSystem = false;
                            boolean isComment = false;
                            int count = 0;
                            if (message.containsKey("1")) {
                                version = Boolean.parseBoolean(message.get("1").toString());
                            }
                            if (message.containsKey("2")) {
                                isSystem = Boolean.parseBoolean(message.get("2").toString());
                            }
                            if (message.containsKey("3")) {
                                isComment = Boolean.parseBoolean(message.get("3").toString());
                            }
                            if (message.containsKey("count")) {
                                count = (int) Double.parseDouble(message.get("count").toString());
                            }

                            if (isSystem) {

                                messageType = true;
                            } else {
                                if (isComment) {

                                    messageType = false;
                                } else {

                                    messageType = true;
                                }
                            }

                            if (activity != null) {
                                if (count == 0) {
                                    viewMsgUnread.setVisibility(View.GONE);
                                    MainActivity activity = ((MainActivity) getActivity());
                                    if (activity != null) {
                                        if (!version) {
                                            activity.isShowMyRedIcon(false);
                                        } else {
                                            activity.isShowMyRedIcon(true);
                                        }
                                    }
                                } else {
                                    ((MainActivity) getActivity()).isShowMyRedIcon(true);
                                    viewMsgUnread.setVisibility(View.VISIBLE);
                                }

                                if (version) {
                                    viewUpdateVersion.setVisibility(View.VISIBLE);
                                } else {
                                    viewUpdateVersion.setVisibility(View.GONE);
                                }
                            }

                        } else if (5 == resp.code) {
                            ToastUtil.showShort(resp.message);
                        }
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.view_user_info:// 用户信息

                StatHelper.increase(StatConstants.CLICK_MY_PIC);
                IntentUtil.goToActivity(activity, PersonalInfoActivity.class);
                break;
            case R.id.integral_buy:// 积分补给
                IntentUtil.goToActivity(activity, IntegralBuyActivity.class);
                break;
            case R.id.view_account:// 我的充值

                StatHelper.increase(33002);
                IntentUtil.goToActivity(activity, MyIntegralActivity.class);
                break;
            case R.id.view_point:// 我的积分

                StatHelper.increase(33003);
                IntentUtil.goToActivity(activity, MyRichesActivity.class);
                break;
            case R.id.my_item_message://消息
                StatHelper.increase(StatConstants.CLICK_MY_MESSAGE);
                Bundle bundle = new Bundle();
                bundle.putBoolean("type", messageType);
                IntentUtil.goToActivity(activity, MyMessage2Activity.class, bundle);
                break;
            case R.id.my_item_knowledge://知识
                StatHelper.increase(33009);
                MyKnowActivity.startActivity(activity);
                break;
            case R.id.my_item_activity://活动
                StatHelper.increase(StatConstants.CLICK_MY_ACTIVITY);
                IntentUtil.goToActivity(activity, QuanZiPersonDynamicActivity.class);
                break;
            case R.id.my_item_collect://收藏
                StatHelper.increase(33011);
                MyFavoriteListActivity.toActivity(activity);
                break;
            case R.id.view_scan:// 扫一扫

                StatHelper.increase(StatConstants.CLICK_MY_SCAN);

                if (first) {

                    first = !first;
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivityForResult(intent, 1);
                    CaptureActivity.setEnterAnimation(getActivity());
                }

                break;
            case R.id.view_qrcode:// 二维码

                StatHelper.increase(StatConstants.CLICK_MY_YOUQU_CODE);
                IntentUtil.goToActivity(activity, QRCodeActivity.class);
                break;
            case R.id.view_feedback:// 意见反馈
                LoveStudyActivity.startActivity(activity, CommonServer.server_network_webview_help + "?rank="
                                + new Random().nextInt(88888888), false,
                        true);
                break;
            case R.id.view_setting:// 设置

                StatHelper.increase(StatConstants.CLICK_MY_COMMON_SET);
                IntentUtil.goToActivity(context, SettingActivity.class);
                break;
            case R.id.view_version:// 检查版本
                StatHelper.increase(StatConstants.CLICK_MY_CHECK_UPDATE);
                UpdateChecker.checkVersion(new UpdateChecker.CheckVersionCallback() {

                    @Override
                    public void back(boolean hasNewVersion) {

                        if (hasNewVersion) {

                            UpdateChecker.updateVersionIfNeed(null);
                        } else {

                            ToastUtil.showShort("当前版本已经是最新的了");
                        }
                    }
                });
                break;
        }

    }
}
