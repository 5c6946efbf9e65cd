/*
 * Hosts a WebView that is built only when this layout finishes inflating from XML, then forwards
 * loading, client, touch and text-zoom calls to it. The WebView uses MyApplication's context,
 * picks its cache mode once from network state, runs JavaScript and goes through
 * SystemUtils.removeUnsafeJsIntf before being added. Every forwarding method needs onFinishInflate
 * to have run first.
 */
package cn.com.peltevel.fiberhome.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.SystemUtils;

public class WebViewWrapper extends FrameLayout {

	private WebView mwebView;
	/**
	 * Text zoom in percent: 100 keeps the page's text size, 150 would enlarge it by half.
	 */
	private int zoomScale = 100;
	private Context appContext = MyApplication.getContext();
	ViewGroup.LayoutParams webviewLayout = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	public WebViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mwebView = new WebView(appContext);
		mwebView.setLayoutParams(webviewLayout);
		WebSettings settings = mwebView.getSettings();
		// Decided once at inflate time; later connectivity changes leave the mode as set here.
		if (NetUtils.hasNetwork(appContext)) {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadWithOverviewMode(true);
		settings.setTextZoom(zoomScale);
		SystemUtils.removeUnsafeJsIntf(mwebView);
		addView(mwebView);
	}

	public void setTextSize(int textsize) {
		zoomScale = textsize;
		WebSettings settings = mwebView.getSettings();
		settings.setTextZoom(zoomScale);
	}

	public void setWebViewClient(WebViewClient client) {
		mwebView.setWebViewClient(client);
	}

	public void loadData(String data) {
		mwebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// Touch listeners go to the inner WebView instead of the wrapper.
		mwebView.setOnTouchListener(l);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// onFinishInflate is the only place the WebView is built, so after this destroy it is not
		// recreated if the view is attached again.
		if (mwebView != null) {
			mwebView.removeAllViews();
			mwebView.destroy();
		}
	}
	public void loadUrl(String url) {
		mwebView.loadUrl(url);
	}
}
