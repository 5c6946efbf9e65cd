/*
 * Shows the signed-in user's sign-in summary: avatar, name, normal and abnormal day counts, and a
 * weekly chart. Loading posts one request to the sign server. Only when that request returns a
 * result does it send a second request, which fills the week title and the chart. The first
 * response also supplies the head URL and name, which are passed to MySigninDateActivity when the
 * record or either count panel is tapped. The same response, stamped with the current year and
 * month, is serialized as the content used by the share menu; the menu also offers export.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.MySignRequest;
import cn.com.peltevel.fiberhome.http.request.SignWeekRequest;
import cn.com.peltevel.fiberhome.http.response.MySignResponse;
import cn.com.peltevel.fiberhome.http.response.SignWeekResponse;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeMoreMenuUI;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.NumberUtil;
import cn.com.peltevel.opensource.view.StatusBarCompat;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 我的签到
 */
public class MySigninActivity extends BaseActivity {

    private AvatarTextImageView iv_mysign_head;
    private TextView tv_name, tv_sign_record;
    private TextView tv_normal_count;
    private TextView tv_exception_count;
    private TextView tv_week;
    private BrokenLineView brokenlineview;
    private KnowledgeMoreMenuUI moreMenuUI;
    /**
     * Set from the summary response. Until that request succeeds, this field and name are null,
     * and null is what gets forwarded to the date screen and to sharing.
     */
    private String headUrl;
    private String name;
    /**
     * Written only after the response's date field has been stamped, so the shared content always
     * carries the year and month.
     */
    private String jsonContent;  //用于传递的jsonContent
    //签到
    private LinearLayout ll_normal_sign;    //正常签到
    private LinearLayout ll_exception_sign; //异常签到

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with SignActivityManager; onDestroy unregisters the same instance, so these
        // two calls must stay paired.
        SignActivityManager.getInstance().onActivityCreated(this);
        StatusBarCompat.setTitleStatus(this, titleView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SignActivityManager.getInstance().onActivityDestroyed(this);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_my_signin;
    }

    @Override
    protected void initView() {
        // Adds a 20x20 menu icon to the title bar that opens the export/share menu.
        titleView.addRightDrawableMenu(this, R.drawable.ic_menu_black, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenuUI();
            }
        });

        iv_mysign_head = (AvatarTextImageView) findViewById(R.id.iv_mysign_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sign_record = (TextView) findViewById(R.id.tv_sign_record);
        ll_normal_sign = (LinearLayout) findViewById(R.id.ll_normal_sign);
        tv_normal_count = (TextView) findViewById(R.id.tv_normal_count);
        ll_exception_sign = (LinearLayout) findViewById(R.id.ll_exception_sign);
        tv_exception_count = (TextView) findViewById(R.id.tv_exception_count);
        tv_week = (TextView) findViewById(R.id.tv_week);
        brokenlineview = (BrokenLineView) findViewById(R.id.brokenlineview);

        initListener();
    }

    private void initListener() {
        // One listener is shared by the record link and both count panels, so all three open the
        // same date screen with the current head URL and name.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySigninActivity.this, MySigninDateActivity.class);
                intent.putExtra("headUrl", headUrl);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        };

        tv_sign_record.setOnClickListener(onClickListener);
        ll_normal_sign.setOnClickListener(onClickListener);
        ll_exception_sign.setOnClickListener(onClickListener);
    }

    @Override
    protected void initData() {
        requestData();
    }

    private void requestData() {
        // The dialog shown here is closed by the summary callbacks (onError, onFinish) and later
        // by the week request's onFinish.
        showLoadingDialog();
        MySignRequest request = new MySignRequest();
        // Both requests go to Servers.server_network_sign through a fresh YQNetWork instance each
        // time.
        YQNetWork yqNetWork = new YQNetWork(MySigninActivity.this, Servers.server_network_sign, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<MySignResponse>() {

            @Override
            public void onSuccess(MySignResponse response) {
                // With a null resultMap nothing on screen is filled and the week request is never
                // sent, so the chart stays empty.
                if (response.resultMap != null) {
                    // Loads the thumbnail URL built by ResServer from txPic, falling back to the
                    // default avatar drawable; the name is passed along as well.
                    iv_mysign_head.setImage(context, ResServer.getUserHeadThumbnail(response.resultMap.txPic), R.drawable.ic_default_avatar, 4, response.resultMap.name, 12);
                    //传递的数据
                    headUrl = response.resultMap.txPic;
                    name = response.resultMap.name;
                    //数据设置界面
                    tv_name.setText(response.resultMap.name);
                    // Both counts are shown as a number followed by 天, e.g. a signNum of 12 is
                    // shown as "12天".
                    tv_normal_count.setText(response.resultMap.signNum + "天");
                    tv_exception_count.setText(response.resultMap.unSignNum + "天");
                    //分享用的年月
                    response.resultMap.date = Calendar.getInstance().get(Calendar.YEAR) + "年" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月";
                    jsonContent = GsonUtils.toJson(response.resultMap);
                    //请求周数据
                    requestWeekData();
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // Closing the dialog in both onError and onFinish means it closes whichever of
                // them the network layer invokes.
                dismissLoadingDialog();
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public MySignResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, MySignResponse.class);
            }
        });
    }

    /**
     * The export item exports using the current timestamp. Any other item shares the stored
     * summary JSON together with the head URL and a title and text built from the current month.
     */
    private View.OnClickListener mMoreMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.lay_knowledge_menu_export) {
                String creatDate = getCurrentDate();
                SignShareManager.export(MySigninActivity.this, creatDate, 3, null);
            } else {
                String title = "签到统计";
                // The month again uses the zero-based Calendar.MONTH plus 1.
                String text = "我的" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月份签到统计快来看看哦";
                SignShareManager.shareSign(v, MySigninActivity.this, 4, headUrl, title, text, jsonContent);
            }

            // The menu is dismissed after either branch.
            moreMenuUI.dismiss();
        }
    };

    /**
     * The menu is built once and reused; export is re-enabled on every show.
     */
    public void showMoreMenuUI() {
        if (moreMenuUI == null) {
            moreMenuUI = new KnowledgeMoreMenuUI(MySigninActivity.this, false, mMoreMenuClickListener);
        }
        moreMenuUI.setShowExport(true);
        moreMenuUI.show();
    }

    private String getCurrentDate() {
        // The format uses the device's default locale and time zone, giving text such as
        // year-month-day followed by a 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        return sdf.format(new Date());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to RedirectHelper after the base class has handled it.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);

    }

    //请求周数据
    private void requestWeekData() {
        // Sent only from the summary success path, using the same sign server.
        SignWeekRequest request = new SignWeekRequest();
        YQNetWork yqNetWork = new YQNetWork(MySigninActivity.this, Servers.server_network_sign, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<SignWeekResponse>() {

            @Override
            public void onSuccess(SignWeekResponse response) {
                if (response.resultMap != null) {
                    // NumberUtil.toCH converts the week number before it is wrapped in 第…周签到数据.
                    tv_week.setText("第" + NumberUtil.toCH(response.resultMap.week) + "周签到数据");
                }
                // The chart is only replaced when weekList is non-empty and signList is non-null;
                // otherwise it is left as it was.
                if (response.resultMap != null && response.resultMap.weekList!=null && response.resultMap.weekList.size()>0 && response.resultMap.signList!=null) {
                    brokenlineview.setData(response.resultMap.weekList, response.resultMap.signList);
                }

            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                // Closes the loading dialog that was opened before the summary request.
                dismissLoadingDialog();
            }

            @Override
            public SignWeekResponse parse(String jsonStr) {
                // Logs the raw response at info level under the tag "TAG" before Gson parses it.
                Log.i("TAG","jsonStr ="+jsonStr);
                return GsonUtils.fromJson(jsonStr, SignWeekResponse.class);
            }
        });

    }
}
