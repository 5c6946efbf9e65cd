/*
 * Builds the "activity content" section of the activity detail screen. It shows the address, a map
 * entry, the activity and sign-up time ranges, and the HTML body in a WebView that can be folded
 * and unfolded. The hosting Context must implement ViewCallback, because the constructor casts it,
 * and map clicks are reported through it. Links tapped inside the HTML are never loaded in place:
 * shouldOverrideUrlLoading parses the app's own link schemes and opens the matching screen, or
 * sends other links to LoveStudyActivity. setData can be called repeatedly, and isExpanded keeps
 * the fold state from one call to the next.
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
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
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
 * 活动详情-活动内容
 */

public class ActivityDetailContentNewLayout extends LinearLayout {


	private View layAddressWrapper;
	private View layContentWrapper;
	private TextView expand_text;

	private TextView txAddress;
	private TextView txActTime;
	private TextView txActSignup;

	private FrameLayout webContentWrap;
	private WebView webContent;
	private View layMap;

	/**
	 * Fold state of the HTML body. It is toggled by the expand_text click and applied again by
	 * setLayContentWrapper after each setData call.
	 */
	private boolean isExpanded = false;
	/**
	 * Folded size: full width and a fixed 30dp height, converted with the application context when
	 * the field is initialised.
	 */
	private LinearLayout.LayoutParams layPart = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BaseUtils.dip(MyApplication.getApplication(), 30));
	private LinearLayout.LayoutParams layAll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	private ViewCallback viewCallback;


	public ActivityDetailContentNewLayout(Context context) {
		this(context, null);
	}

	public ActivityDetailContentNewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast fails with ClassCastException unless the hosting Context implements
		// ViewCallback.
		this.viewCallback = (ViewCallback) context;

		LayoutInflater.from(context).inflate(R.layout.activity_activity_detail_info_part_content_new, this);


		layAddressWrapper = findViewById(R.id.lay_address_wrapper);
		layContentWrapper = findViewById(R.id.lay_content_wrapper);
		expand_text = (TextView) findViewById(R.id.expand_text);

		layMap = findViewById(R.id.lay_map);
		txAddress = (TextView) findViewById(R.id.tx_address);
		txActTime = (TextView) findViewById(R.id.tx_act_time);
		txActSignup = (TextView) findViewById(R.id.tx_act_signup);

		webContentWrap = (FrameLayout) findViewById(R.id.web_content_wrap);
		// The WebView is created in code with the application context rather than inflated, then
		// added to webContentWrap once the client is set.
		webContent = new WebView(MyApplication.getContext());
		webContent.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs starting with "objc" fall through to the final return true, so they are
				// swallowed without any navigation.
				if(!url.startsWith("objc")){
					if(url.startsWith("youqu:news=")){
						try {
							// The text between the first and second '=' is split on '&' into id,
							// type and atlas flag. For example, "youqu:news=123&2&true" gives id
							// "123", type 2 and atlas true, which opens OnlyAtlasActivity. Type 4
							// opens DepartmentActivity, and anything else opens
							// InfoDetailsActivity. A missing part or a non-numeric type throws,
							// and the catch only prints the stack trace.
							String str = url.split("=")[1];
							String[] arr = str.split("&");
							int type = Integer.parseInt(arr[1]);
							String id = arr[0];
							boolean isAtla = Boolean.parseBoolean(arr[2]);
							if(type == 4){
								DepartmentActivity.toActivity(getContext(),id);
							}else if(type == 2 && isAtla){
								Bundle bundle2 = new Bundle();
								bundle2.putString("newsId", id);
								bundle2.putInt("position", 0);
								bundle2.putInt("position2", 0);
								bundle2.putBoolean("isOpenFromTuJi", true);
								IntentUtil.goToActivity(getContext(),
										OnlyAtlasActivity.class, bundle2);
							} else {
								Bundle bundle = new Bundle();
								bundle.putString("newsId", id);
								bundle.putInt("position", 0);
								bundle.putBoolean("isAtlas", isAtla);
								bundle.putInt("type", type);
								IntentUtil.goToActivity(getContext(), InfoDetailsActivity.class, bundle);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}else if(url.startsWith("youqu:activity=")){
						// Activity links carry "id&typeid". A typeid of "7" opens
						// OrderDetailInfoActivity, and every other value opens
						// ActivityDetailInfoActivity. Both get the same bundle.
						try {
							String str = url.split("=")[1];
							String[] arr = str.split("&");
							Bundle bundle = new Bundle();
							bundle.putString("activityId",arr[0]);
							bundle.putString("typeid", arr[1]);
							if("7".equals(arr[1])){
								IntentUtil.goToActivity(getContext(),
										OrderDetailInfoActivity.class, bundle);
							}else{
								IntentUtil.goToActivity(getContext(),
										ActivityDetailInfoActivity.class, bundle);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}else if(url.startsWith("http://www.urlgenerator.com")){
						// For this host, the target comes from the query parameters rather than
						// from the path. objectType 1 is news, routed by type and isAtlas the same
						// way as the youqu:news scheme. objectType 2 is an activity, 4 is
						// NewMagazineDetailActivity and 5 is MagazineDetailActivity. Any other
						// objectType does nothing.
						LogUtil.e(url);
						Uri uri = Uri.parse(url);
						String objectType = uri.getQueryParameter("objectType");
						String type = uri.getQueryParameter("type");
						String isAtlas = uri.getQueryParameter("isAtlas");
						String id = uri.getQueryParameter("id");
						if("1".equals(objectType) ){
							if("4".equals(type)){
								DepartmentActivity.toActivity(getContext(),id);
							}else if("2".equals(type) && "true".equals(isAtlas)){
								Bundle bundle2 = new Bundle();
								bundle2.putString("newsId", id);
								bundle2.putInt("position", 0);
								bundle2.putInt("position2", 0);
								bundle2.putBoolean("isOpenFromTuJi", true);
								IntentUtil.goToActivity(getContext(),
										OnlyAtlasActivity.class, bundle2);
							}else{
								Bundle bundle = new Bundle();
								bundle.putString("newsId", id);
								try {
									bundle.putInt("type", Integer.parseInt(type));
								} catch (NumberFormatException e) {
									e.printStackTrace();
									// A news link with a missing or non-numeric type opens
									// nothing. It still returns true, so the WebView does not load
									// it either.
									return true;
								}
								bundle.putBoolean("isAtlas", "true".equals(isAtlas) ? true : false);
								IntentUtil.goToActivity(getContext(), InfoDetailsActivity.class, bundle);
							}
						}else if("2".equals(objectType)){
							Bundle bundle = new Bundle();
							bundle.putString("activityId", id);
							IntentUtil.goToActivity(getContext(), ActivityDetailInfoActivity.class, bundle);
						}else if("4".equals(objectType)){
							Bundle bundle = new Bundle();
							bundle.putString("id", id);
							IntentUtil.goToActivity(getContext(), NewMagazineDetailActivity.class, bundle);
						}else if("5".equals(objectType)){
							MagazineDetailActivity.startActivity(getContext(), id, null,true);
						}
					}else{
						// Any other URL, whether http, https or another scheme, is handed to
						// LoveStudyActivity instead of being loaded in this WebView.
						LoveStudyActivity.startActivity(getContext(),url,false);
					}
				}
				// Returning true on every path means the embedded WebView never navigates away
				// from the HTML given to setData.
				return true;
			}
			@Override
			public void onPageStarted(WebView view, final String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// On a certificate error the load is cancelled, so content from that host is not
				// shown.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
		});
		SystemUtils.removeUnsafeJsIntf(webContent);
		webContentWrap.addView(webContent);
	}

	/**
	 * Fills each part of the section from plain strings. Empty or null values hide their row,
	 * except the activity time row, which is always written. Dates are expected as "yyyy-MM-dd
	 * HH:mm:ss" and shown as "MM月dd日 HH:mm". When DateUtil.convert throws ParseException, the raw
	 * input strings are shown instead.
	 */
	public void setData(String address, String mapUrl, String startDate, String endDate, String applyStartDate, String applyEndDate, String actContent) {
		boolean hasActAddress = !TextUtils.isEmpty(address);
		layAddressWrapper.setVisibility(hasActAddress ? VISIBLE : GONE);
		if (hasActAddress) {
			txAddress.setText(address);
		}
		boolean hasMap = !TextUtils.isEmpty(mapUrl);
		layMap.setVisibility(hasMap ? VISIBLE : GONE);

		if (hasMap) {
			// The listener is only attached when a map URL exists. The URL itself is not kept
			// here, because the host handles the click through ViewCallback.
			layMap.setOnClickListener(onMapClickListener);
		}

		try {
			String startDateInfo = DateUtil.convert(startDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
			String endDateInfo = DateUtil.convert(endDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
			String actTimeInfo = "活动时间：" + startDateInfo + "至" + endDateInfo;
			txActTime.setText(actTimeInfo);
		} catch (ParseException e) {
			// If either activity date fails to parse, both are shown raw, even when one of them
			// would have converted.
			String actTimeInfo = "活动时间：" + startDate + "至" + endDate;
			txActTime.setText(actTimeInfo);
		}

		boolean hasApplyStartDate = !TextUtils.isEmpty(applyStartDate);
		boolean hasApplyEndDate = !TextUtils.isEmpty(applyEndDate);
		String startApplyDateInfo = "";
		String endApplyDateInfo = "";
		// Sign-up row rules. With a start date, the range runs from start to the sign-up end date,
		// or to the activity end date if there is no sign-up end date. With only an end date, the
		// row reads "(截止)" plus that date. With neither date, the row is hidden.
		if (hasApplyStartDate) {
			try {
				startApplyDateInfo = DateUtil.convert(applyStartDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
				if (hasApplyEndDate) {
					endApplyDateInfo = DateUtil.convert(applyEndDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
				} else {
					endApplyDateInfo = DateUtil.convert(endDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
				}
				String actApplyEndDateInfo = "报名时间：" + startApplyDateInfo + "至" + endApplyDateInfo;
				txActSignup.setText(actApplyEndDateInfo);
			} catch (ParseException e) {
				// startApplyDateInfo is still empty if the start date failed to parse, so the raw
				// start is shown in that case. If the start converted and a later end date failed,
				// the converted start is kept and the end is shown raw.
				String actApplyEndDateInfo = "报名时间：" + (TextUtils.isEmpty(startApplyDateInfo) ? applyStartDate : startApplyDateInfo) + "至" + (hasApplyEndDate ? applyEndDate : endDate);
				txActSignup.setText(actApplyEndDateInfo);
			}
		} else if (hasApplyEndDate) {
			try {
				endApplyDateInfo = DateUtil.convert(applyEndDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
				String actApplyEndDateInfo = "报名时间：(截止) " + endApplyDateInfo;
				txActSignup.setText(actApplyEndDateInfo);
			} catch (ParseException e) {
				String actApplyEndDateInfo = "报名时间：(截止) " + applyEndDate;
				txActSignup.setText(actApplyEndDateInfo);
			}
		} else {
			// This branch only hides the row; neither branch above sets the row back to visible.
			txActSignup.setVisibility(GONE);
		}

		boolean hasActContent = !TextUtils.isEmpty(actContent);
		layContentWrapper.setVisibility(hasActContent ? VISIBLE : GONE);
		// Each call first forces the folded 30dp height. setLayContentWrapper then applies
		// whatever fold state was already in isExpanded.
		webContentWrap.setLayoutParams(layPart);
		webContent.requestLayout();
		if (hasActContent) {
			// The HTML is loaded with a null base URL, so relative links in it have no base to
			// resolve against.
			webContent.loadDataWithBaseURL(null, actContent, "text/html", "UTF-8", null);
		}

		setLayContentWrapper();
		// A new listener replaces the previous one on each setData call. All of them share the
		// same isExpanded field.
		expand_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isExpanded = !isExpanded;
				expand_text.setText(isExpanded ? "收起" : "展开");
				webContentWrap.setLayoutParams(isExpanded ? layAll : layPart);
				webContent.requestLayout();
			}
		});
	}

	private OnClickListener onMapClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The click only reports an event id to the host; opening the map is up to the
			// ViewCallback implementation.
			viewCallback.onViewCallback(ViewCallback.LAY_ACTIVITY_DETAIL_MAP);
		}
	};

	private void showToast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching from the window destroys the WebView, so the layout is not built to load
		// content after it has been removed.
		if (webContent != null) {
			webContent.removeAllViews();
			webContent.destroy();
		}
	}

	/**
	 * Makes the label text and the WebView container height agree with isExpanded: "收起" with full
	 * height, or "展开" with the 30dp height.
	 */
	private void setLayContentWrapper() {
		expand_text.setText(isExpanded ? "收起" : "展开");
		webContentWrap.setLayoutParams(isExpanded ? layAll : layPart);
		webContent.requestLayout();
	}

}
