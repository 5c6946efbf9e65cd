/*
 * Shows an order web page in a WebView and bridges it to native screens. The page URL comes from
 * the "url" extra set by startActivity. Navigations to special back-to-native marker URLs are
 * intercepted to close the screen, open the scanner or open OrderDetailInfoActivity, while all
 * other URLs load in place. Network state picks the cache mode and, after each page finishes,
 * whether the page or the error view is shown. The back key either closes the screen or calls the
 * page's back_back() script.
 */
package cn.com.peltevel.fiberhome.moudle.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.util.CaptureResult;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.obsessive.zbar.CaptureActivity;

/**
 * 订单网页
 */
public class OrderActivity extends BaseActivity {
	
	private WebView webview;
	/**
	 * The error placeholder; tapping it reloads the WebView's current URL.
	 */
	private View view_net_error;

	
	public static void startActivity(Context context,String url) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }
	@Override
	protected int setContentViewResId() {
		return R.layout.activity_order;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		addLeftReturnMenu();
		String url = getIntent().getStringExtra("url");
		LogUtil.i(url);
		view_net_error = findViewById(R.id.view_net_error);
		view_net_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	loadurl(webview,webview.getUrl());
            }
        });
		webview = (WebView) findViewById(R.id.webview);
		// 启用支持javascript
		WebSettings settings = webview.getSettings();
		// Offline, cached copies are used when present, so a page visited before can still open.
		if(NetUtils.hasNetwork(this)){
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}else{
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		// setMixedContentMode exists only from API 21, hence the version check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		 }
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Checks run in order and the first match wins; the cancel=1 and cancel=0 orders
				// markers are tested before the plain orders marker, which would also match them.
				// The plain orders marker opens the detail screen with isCancel false, the same as
				// cancel=0.
				if (url.equals("http://youqu-h5-back-to-native-scan-push/")) {
					finish();
				}else if(url.contains("http://youqu-h5-back-to-native-scan/")){
					Intent intent = new Intent(OrderActivity.this,
							CaptureActivity.class);
					// Request code 1; the scan result comes back through onActivityResult.
					startActivityForResult(intent, 1);
					CaptureActivity.setEnterAnimation(OrderActivity.this);

				}else if(url.contains("http://youqu-h5-back-to-native-orders/?cancel=1")){
					Bundle mBundle = new Bundle();
					mBundle.putBoolean("isCancel", true);
					IntentUtil.goToActivity(OrderActivity.this, OrderDetailInfoActivity.class, mBundle);
				}else if(url.contains("http://youqu-h5-back-to-native-orders/?cancel=0")){
					Bundle mBundle = new Bundle();
					mBundle.putBoolean("isCancel", false);
					IntentUtil.goToActivity(OrderActivity.this, OrderDetailInfoActivity.class, mBundle);
				}else if(url.contains("http://youqu-h5-back-to-native-orders/")){
					Bundle mBundle = new Bundle();
					mBundle.putBoolean("isCancel", false);
					IntentUtil.goToActivity(OrderActivity.this, OrderDetailInfoActivity.class, mBundle);
				}else if(url.contains("http://youqu-h5-back-to-native/")){
					finish();
				}else{
					loadurl(view,url);
				}
				// Returning true for every URL means the WebView never navigates on its own, and
				// ordinary links go through loadurl instead.
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	super.onPageStarted(view, url, favicon);
		    }

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissLoadingView();
				// Network is checked when loading ends rather than in the error callback. Offline,
				// the page is hidden and the error view plus the title bar are shown; online, the
				// title bar is hidden so the page fills the screen.
				if (!NetUtils.hasNetwork(OrderActivity.this)) {
					titleView.setVisibility(View.VISIBLE);
					webview.setVisibility(View.GONE);
					view_net_error.setVisibility(View.VISIBLE);
				}else{
					titleView.setVisibility(View.GONE);
					webview.setVisibility(View.VISIBLE);
					view_net_error.setVisibility(View.GONE);
					super.onPageFinished(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ToastUtil.showShort(context, R.string.net_error);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				 super.onReceivedSslError(view, handler, error);
			}
		});
		loadurl(webview,url);
	}

	public void loadurl(WebView view,String url){
		view.loadUrl(url);
	}
	@Override
	protected void initData() {

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webview != null) {
			webview.removeAllViews();
			webview.destroy();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 carries a scan; its result string is passed to
		// CaptureResult.handleResult.
		if (resultCode == 1) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			CaptureResult.handleResult(this, result);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// The screen closes when offline, when there is no URL, when the page is outside the
		// configured server host, or when its URL contains finish; otherwise the page's
		// back_back() script handles it. True is returned for every back-key press, so the default
		// back action never runs.
		if (!NetUtils.hasNetwork(this)) {
			finish();
		}else {
			String url = webview.getUrl();
			
			if (url!=null) {
				if (!url.contains(Servers.SERVER_HOST)) {
					finish();
				}else{
					if (url.contains("finish")) {
						finish();
					}else{
						webview.loadUrl("javascript:back_back()");
					}
				}
			}else{
				finish();
			}
		}
		return true;
	}
}
