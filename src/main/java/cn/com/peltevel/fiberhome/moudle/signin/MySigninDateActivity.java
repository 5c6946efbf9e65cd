/*
 * Shows the sign-in records for one calendar day. The head URL and name come from the launching
 * screen's intent. On start, and again whenever a day is picked in MyCalenderView, it posts the
 * chosen date and a flag to the sign server. The response marks signed days on the calendar and
 * fills a list of time/address rows. A status panel shares the screen with that list and shows a
 * loading GIF, a no-data image or an error image. The error image doubles as a retry button. The
 * title menu exports or shares the selected day, but only opens while the list is visible.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.NoScrollListView;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.SignDateRequest;
import cn.com.peltevel.fiberhome.http.response.SignAddressResponse;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeMoreMenuUI;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.StatusBarCompat;

import com.bumptech.glide.Glide;

/**
 * 我的签到日期
 */
public class MySigninDateActivity extends BaseActivity {
    /**
     * These three codes are only used by showStatus and stored in status, which decides whether
     * tapping the status image retries.
     */
    private final static int NETWORK_LOADING = 1;
    private final static int NETWORK_NO_DATA = 2;
    private final static int NETWORK_ERROR = 3;

    private MyCalenderView my_calender_view;
    private NoScrollListView list_sign_detail;
    private LinearLayout ll_no_sign;
    private ImageView iv_network_status;
    private KnowledgeMoreMenuUI moreMenuUI;
    private SignAddressAdapter signAdapter;
    private String jsonContent;  //用于传递的jsonContent
    /**
     * Holds the code most recently passed to showStatus.
     */
    private int status;
    private String headUrl;
    private String name;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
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
        return R.layout.activity_my_signin_date;
    }

    @Override
    protected void initView() {
        titleView.addRightDrawableMenu(this, R.drawable.ic_menu_black, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is gated on the list being visible. Every empty or failed response
                // hides the list, so share and export are only reachable after a day that returned
                // rows.
                if (list_sign_detail.getVisibility() == View.VISIBLE) {
                    showMoreMenuUI();
                } else {
                    ToastUtil.showShort("你今天还没有签到哦！");
                }
            }
        });

        my_calender_view = (MyCalenderView) findViewById(R.id.my_calender_view);
        list_sign_detail = (NoScrollListView) findViewById(R.id.list_sign_detail);
        ll_no_sign = (LinearLayout) findViewById(R.id.ll_no_sign);
        iv_network_status = (ImageView) findViewById(R.id.iv_network_status);

        initListener();
    }

    private void initListener() {
        //查询指定日期的所有签到信息
        my_calender_view.setOnClickCalenderListener(new MyCalenderView.OnClickCalenderListener() {
            @Override
            public void onSelectorDay(String creatDate, boolean flag) {
                // Each day picked in the calendar triggers a new request with the calendar's date
                // string and flag.
                requestData(creatDate, flag);
            }
        });

        iv_network_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries only after a failed request, using the calendar's current date and a
                // flag of true regardless of the flag the failed request used.
                if (status == NETWORK_ERROR) {
                    requestData(my_calender_view.getDate(), true);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Fills in the extras set by the summary screen; they may be null if that screen had no
        // data yet.
        headUrl = getIntent().getStringExtra("headUrl");
        name = getIntent().getStringExtra("name");
        // The adapter is created once here and later refilled by requestData.
        list_sign_detail.setAdapter(signAdapter = new SignAddressAdapter(MySigninDateActivity.this));

        // The initial load uses the calendar's current date with flag true.
        requestData(my_calender_view.getDate(), true);
    }

    //请求数据
    private void requestData(String createDate, boolean flag) {
        // showStatus always makes the status panel visible; only a non-empty success hides it
        // again.
        showStatus(NETWORK_LOADING);
        SignDateRequest request = new SignDateRequest();
        request.createDate = createDate;
        request.flag = flag;
        YQNetWork yqNetWork = new YQNetWork(MySigninDateActivity.this, Servers.server_network_sign, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<SignAddressResponse>() {
            @Override
            public void onSuccess(SignAddressResponse response) {
                if (response.resultMap != null) {
                    //设置背景
                    if (response.resultMap.signList != null) {
                        // The calendar backgrounds are updated from signList whenever it is
                        // present, even if the day's list is empty.
                        my_calender_view.setCalenderData(response.resultMap.signList);
                    }
                    //设置数据
                    if (response.resultMap.list != null && response.resultMap.list.size() > 0) {
                        //设置数据
                        list_sign_detail.setVisibility(View.VISIBLE);
                        ll_no_sign.setVisibility(View.GONE);

                        // Clearing before adding replaces the rows rather than appending to the
                        // previous day's.
                        signAdapter.clearAll();
                        signAdapter.addAll(response.resultMap.list);

                        //传递的数据
                        response.resultMap.txPic = headUrl;
                        // The head URL and name are copied into the response so that the shared
                        // JSON carries the user's identity alongside the rows.
                        response.resultMap.name = name;
                        // The date is built from the calendar's selected fields as year + 年 +
                        // month + 月 + day + 日. The month is concatenated as stored, with nothing
                        // added to it.
                        response.resultMap.date = my_calender_view.selectorYear + "年" + my_calender_view.selectorMonth + "月" + my_calender_view.selectorDay + "日";
                        jsonContent = GsonUtils.toJson(response.resultMap);
                    } else {
                        // An empty or missing list shows the no-data image. jsonContent keeps the
                        // last non-empty day's value, but the menu stays blocked because the list
                        // is hidden.
                        list_sign_detail.setVisibility(View.GONE);
                        showStatus(NETWORK_NO_DATA);
                    }
                } else {
                    list_sign_detail.setVisibility(View.GONE);
                    showStatus(NETWORK_NO_DATA);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                list_sign_detail.setVisibility(View.GONE);
                // Switching to the error state is what lets a tap on the status image retry.
                showStatus(NETWORK_ERROR);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public SignAddressResponse parse(String jsonStr) {
                Log.i("TAG","jsonStr = "+jsonStr);
                return GsonUtils.fromJson(jsonStr, SignAddressResponse.class);
            }
        });

    }

    /**
     * The menu is built once and reused; export is re-enabled on every show.
     */
    public void showMoreMenuUI() {
        if (moreMenuUI == null) {
            moreMenuUI = new KnowledgeMoreMenuUI(MySigninDateActivity.this, false, mMoreMenuClickListener);
        }
        moreMenuUI.setShowExport(true);
        moreMenuUI.show();
    }

    private View.OnClickListener mMoreMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.lay_knowledge_menu_export) {
                // Export uses the calendar's selected date, not the current time.
                String creatDate = my_calender_view.getDate();
                SignShareManager.export(MySigninDateActivity.this, creatDate, 2, null);
            } else {
                String title = "签到轨迹";
                // The share text embeds the calendar's selected month and day as they are stored.
                String text = "我的" + my_calender_view.selectorMonth + "月" + my_calender_view.selectorDay + "日签到轨迹,快来看看哦";
                SignShareManager.shareSign(v, MySigninDateActivity.this, 5, headUrl, title, text, jsonContent);
            }

            moreMenuUI.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);

    }

    /**
     * Records the state and always shows the status panel, then picks an image for the three known
     * codes; any other code only changes the field and the visibility.
     */
    private void showStatus(int status) {
        this.status = status;
        ll_no_sign.setVisibility(View.VISIBLE);
        if (status == NETWORK_LOADING) {
            // Glide loads the loading drawable as an animated GIF, sized to 150x150 pixels and
            // center-cropped.
            Glide.with(this).load(R.drawable.info_loading).asGif().override(150, 150).centerCrop().into(iv_network_status);
        } else if (status == NETWORK_NO_DATA) {
            iv_network_status.setImageResource(R.drawable.sign_today_unsign);
        } else if (status == NETWORK_ERROR) {
            iv_network_status.setImageResource(R.drawable.network_error);
        }
    }

    //日期轨迹适配器
    class SignAddressAdapter extends MyBaseAdapter<SignAddressResponse.SignAddress> {

        /**
         * Each row shows one sign-in record's time and address, taken from the list the base
         * adapter holds after addAll.
         */
        public SignAddressAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflated rows are tagged with a ViewHolder, so recycled views skip the findViewById
            // lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_sign_address, null);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_sign_address = (TextView) convertView.findViewById(R.id.tv_sign_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // createdate and position are shown as received, with no formatting.
            SignAddressResponse.SignAddress signAddress = list.get(position);
            holder.tv_time.setText(signAddress.createdate);
            holder.tv_sign_address.setText(signAddress.position);
            return convertView;
        }

        class ViewHolder {
            private TextView tv_time;
            private TextView tv_sign_address;
        }
    }
}
