/*
 * Renders the body of an activity detail: the address with an optional map entry, the activity
 * time, the sign-up period and an HTML description shown in a WebView. The constructor inflates
 * the layout, builds the WebView on the application context and installs a WebViewClient that
 * intercepts every navigation from the description, sending recognised links to in-app screens
 * instead of loading them. setData fills the views from plain strings, converting dates from
 * "yyyy-MM-dd HH:mm:ss" to "MM月dd日 HH:mm" and falling back to the raw text when parsing fails. The
 * WebView is destroyed in onDetachedFromWindow.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.magazine.MagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.NewMagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.LoveStudyActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.order.OrderDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.zixun.OnlyAtlasActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.SystemUtils;

import java.text.ParseException;

/**
 * 活动详情—活动内容
 */

public class ActivityDetailContentLayout extends LinearLayout {
    private ViewCallback viewCallback;
    private View layAddressWrapper;
    private TextView txAddress;
    private View layContentWrapper;
    private TextView txActTime;
    private TextView txActSignup;
    private View layMap;
    private FrameLayout webContentWrap;
    private WebView webContent;
    private View layExpandProfile;
    private ImageView imgExpandProfileState;

    /**
     * Decides which of the two layout params setLayContentWrapper gives the WebView container, and
     * which arrow icon is shown.
     */
    private boolean isExpanded = true;
    /**
     * The collapsed height is 46dp, converted to pixels through the application context, while
     * layAll lets the container grow to the page's height.
     */
    private LinearLayout.LayoutParams layPart = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            BaseUtils.dip(MyApplication.getApplication(), 46));
    private LinearLayout.LayoutParams layAll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    public ActivityDetailContentLayout(Context context) {
        this(context, null);
    }

    public ActivityDetailContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewCallback = (ViewCallback) context;
        LayoutInflater.from(context).inflate(R.layout.activity_activity_detail_info_part_content, this);

        layAddressWrapper = findViewById(R.id.lay_address_wrapper);
        layContentWrapper = findViewById(R.id.lay_content_wrapper);
        layMap = findViewById(R.id.lay_map);
        txAddress = (TextView) findViewById(R.id.tx_address);
        txActTime = (TextView) findViewById(R.id.tx_act_time);
        txActSignup = (TextView) findViewById(R.id.tx_act_signup);
        webContentWrap = (FrameLayout) findViewById(R.id.web_content_wrap);
        // The WebView is built on the application context, while the navigation code below starts
        // activities through this view's getContext().
        webContent = new WebView(MyApplication.getContext());
        webContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL returns true, so the WebView never follows a link itself. URLs
                // starting with "objc" are consumed with no action at all.
                if(!url.startsWith("objc")) {
                    if(url.startsWith("youqu:news=")) {
                        try {
                            // For "youqu:news=123&2&true", split("=")[1] gives "123&2&true", so
                            // the id is "123", type is 2 and atlas is true, which opens
                            // OnlyAtlasActivity; type 4 opens the department page instead. Only
                            // the text between the first and second '=' is read. A missing part or
                            // a non-numeric type throws, which is caught and printed, and nothing
                            // opens.
                            String[] params = url.split("=")[1].split("&");
                            int type = Integer.parseInt(params[1]);
                            String id = params[0];
                            boolean isAtlas = Boolean.parseBoolean(params[2]);
                            if(type == 4){
                                DepartmentActivity.toActivity(getContext(), id);
                            }else {
                                if(type == 2 && isAtlas) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("newsId", id);
                                    bundle.putInt("position", 0);
                                    bundle.putInt("position2", 0);
                                    bundle.putBoolean("isOpenFromTuJi",true);
                                    IntentUtil.goToActivity(getContext(), OnlyAtlasActivity.class, bundle);
                                }else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("newsId",id);
                                    bundle.putInt("position",0);
                                    bundle.putBoolean("isAtlas", isAtlas);
                                    bundle.putInt("type",type);
                                    IntentUtil.goToActivity(getContext(), InfoDetailsActivity.class,bundle);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (url.startsWith("youqu:activity=")) {
                        try {
                            // params[0] is the activity id and params[1] the type id. A type id of
                            // "7" opens OrderDetailInfoActivity, and any other value opens the
                            // regular activity detail. Fewer than two parts is caught, and nothing
                            // opens.
                            String[] params = url.split("=")[1].split("&");
                            Bundle bundle = new Bundle();
                            bundle.putString("activityId",params[0]);
                            bundle.putString("typeid",params[1]);
                            if("7".equals(params[1])){
                                IntentUtil.goToActivity(getContext(), OrderDetailInfoActivity.class, bundle);
                            }else{
                                IntentUtil.goToActivity(getContext(), ActivityDetailInfoActivity.class, bundle);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else if (url.startsWith("http://www.urlgenerator.com")) {
                        LogUtil.e(url);
                        // This prefix carries its target in query parameters. objectType selects
                        // the destination: 1 follows the news branches, 2 opens
                        // ActivityDetailInfoActivity, 4 opens NewMagazineDetailActivity and 5
                        // opens MagazineDetailActivity; any other value does nothing. Missing
                        // parameters come back as null.
                        Uri uri = Uri.parse(url);
                        String objectType = uri.getQueryParameter("objectType");
                        String type = uri.getQueryParameter("type");
                        String isAtlas = uri.getQueryParameter("isAtlas");
                        String id = uri.getQueryParameter("id");
                        if("1".equals(objectType)){
                            if("4".equals(type)){
                                DepartmentActivity.toActivity(getContext(), id);
                            }else {
                                if("2".equals(type) && "true".equals(isAtlas)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("newsId", id);
                                    bundle.putInt("position", 0);
                                    bundle.putInt("position2", 0);
                                    bundle.putBoolean("isOpenFromTuJi", true);
                                    IntentUtil.goToActivity(getContext(), OnlyAtlasActivity.class, bundle);
                                }else{
                                    Bundle bundle = new Bundle();
                                    bundle.putString("newsId",id);
                                    // A missing or non-numeric news type ends handling of this
                                    // link without opening anything.
                                    try {
                                        bundle.putInt("type",Integer.parseInt(type));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        return true;
                                    }
                                    bundle.putBoolean("isAtlas", "true".equals(isAtlas));
                                    IntentUtil.goToActivity(getContext(), InfoDetailsActivity.class,bundle);
                                }
                            }
                        }else if("2".equals(objectType)){
                            Bundle bundle = new Bundle();
                            bundle.putString("activityId",id);
                            IntentUtil.goToActivity(getContext(), ActivityDetailInfoActivity.class,bundle);
                        }else if("4".equals(objectType)){
                            Bundle b = new Bundle();
                            b.putString("id",id);
                            IntentUtil.goToActivity(getContext(), NewMagazineDetailActivity.class,b);
                        }else if("5".equals(objectType)){
                            MagazineDetailActivity.startActivity(getContext(),id,null,true);
                        }
                    } else {
                        // Any other link is handed, URL and all, to LoveStudyActivity.
                        LoveStudyActivity.startActivity(getContext(),url,false);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view,url,favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {//网页加载完毕
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {//网页加载失败
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding with it.
                handler.cancel();
            }
        });
        SystemUtils.removeUnsafeJsIntf(webContent);
        webContentWrap.addView(webContent);

        layExpandProfile = findViewById(R.id.lay_expand_profile);
        imgExpandProfileState = (ImageView) findViewById(R.id.img_expand_profile_state);
    }

    /**
     * A section whose input is empty is hidden. The map listener is only attached when mapUrl is
     * non-empty, and mapUrl itself is not passed on: the host receives only the map callback code.
     */
    public void setData(String address, final String mapUrl, String startDate, String endDate,
                        String applyStartDate, String applyEndDate, String actContent) {
        boolean hasActAddress = !TextUtils.isEmpty(address);
        layAddressWrapper.setVisibility(hasActAddress ? VISIBLE : GONE);
        if (hasActAddress) {
            txAddress.setText(address);
        }

        boolean hasMap = !TextUtils.isEmpty(mapUrl);
        layMap.setVisibility(hasMap ? VISIBLE : GONE);
        if (hasMap) {
            layMap.setOnClickListener(onMapClickListener);
        }

        // If either activity date fails to parse, both raw strings are shown, even when the start
        // date converted successfully.
        try {
            String startDateInfo = DateUtil.convert(startDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
            String endDateInfo = DateUtil.convert(endDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
            String actTimeInfo = "活动时间：" + startDateInfo + "至" + endDateInfo;
            txActTime.setText(actTimeInfo);
        } catch (ParseException e) {
            String actTimeInfo = "活动时间：" + startDate + "至" + endDate;
            txActTime.setText(actTimeInfo);
        }

        boolean hasApplyStartDate = !TextUtils.isEmpty(applyStartDate);
        boolean hasApplyEndDate = !TextUtils.isEmpty(applyEndDate);
        String startApplyDateInfo = "";
        String endApplyDateInfo;
        // With a start date, the label reads "报名时间：start至end", where end falls back to the
        // activity endDate when applyEndDate is empty. With only an end date, it reads "报名时间：(截止)
        // end". With neither, the label is hidden.
        if (hasApplyStartDate) {
            try {
                startApplyDateInfo = DateUtil.convert(applyStartDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
                // 如果没有截至时间，默认是结束时间
                if (hasApplyEndDate) {
                    endApplyDateInfo = DateUtil.convert(applyEndDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
                } else {
                    endApplyDateInfo = DateUtil.convert(endDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
                }
                String actApplyTimeInfo = "报名时间：" + startApplyDateInfo + "至" + endApplyDateInfo;
                txActSignup.setText(actApplyTimeInfo);
            } catch (ParseException e) {
                // On a parse failure, a start date that was already converted is kept and the rest
                // falls back to raw text. startApplyDateInfo is still empty only when the start
                // date itself failed to parse.
                String actApplyTimeInfo = "报名时间："
                        + (TextUtils.isEmpty(startApplyDateInfo) ? applyStartDate : startApplyDateInfo)
                        + "至" + (hasApplyEndDate ? applyEndDate : endDate);
                txActSignup.setText(actApplyTimeInfo);
            }
        } else if (hasApplyEndDate) {
            try {
                String endDateInfo = DateUtil.convert(applyEndDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
                String actApplyEndDateInfo = "报名时间：(截止) " + endDateInfo;
                txActSignup.setText(actApplyEndDateInfo);
            } catch (ParseException e) {
                String actApplyEndDateInfo = "报名时间：(截止) " + applyEndDate;
                txActSignup.setText(actApplyEndDateInfo);
            }
        } else {
            txActSignup.setVisibility(GONE);
        }


        boolean hasActContent = !TextUtils.isEmpty(actContent);
        layContentWrapper.setVisibility(hasActContent ? VISIBLE : GONE);
        // The container is reset to the collapsed height before the HTML loads, and
        // setLayContentWrapper then applies the size for the current isExpanded state.
        webContentWrap.setLayoutParams(layPart);
        webContent.requestLayout();
        if (hasActContent) {
            // Loads the HTML as UTF-8 with a null base URL, so any link inside it passes through
            // shouldOverrideUrlLoading above.
            webContent.loadDataWithBaseURL(null,actContent, "text/html","UTF-8", null);
        }

        setLayContentWrapper();

        layExpandProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * A map tap sends only LAY_ACTIVITY_DETAIL_MAP, and the host decides what to open.
     */
    private View.OnClickListener onMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewCallback.onViewCallback(ViewCallback.LAY_ACTIVITY_DETAIL_MAP);
        }
    };

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the WebView's child views and destroys it once this view leaves the window,
        // releasing the instance built in the constructor.
        if (webContent != null) {
            webContent.removeAllViews();
            webContent.destroy();
        }
    }

    /**
     * Applies layAll when expanded and layPart otherwise, and shows ic_more_back or ic_more to
     * match. requestLayout on the WebView makes the new size take effect.
     */
    private void setLayContentWrapper() {
        webContentWrap.setLayoutParams(isExpanded ? layAll : layPart);
        webContent.requestLayout();
        imgExpandProfileState.setImageResource(isExpanded ? R.drawable.ic_more_back : R.drawable.ic_more);
    }
}
