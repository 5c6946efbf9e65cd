/*
 * Hosts a web page for sending a red packet and closes when the page reports success. initData
 * sets the title from EXTRA_TITLE, turns on JavaScript and DOM storage with caching off, and loads
 * EXTRA_URL. It also installs a WebViewClient that catches result URLs and hands their decoded
 * payload to analData.
 */
package cn.com.peltevel.fiberhome.moudle.chat;

import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.response.SendRedPacketResponse;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class RedPacketActivity extends BaseActivity {

    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_URL = "EXTRA_URL";
    private WebView mWv;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_red_packet;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        mWv = (WebView) $(R.id.wv);
    }

    @Override
    protected void initData() {
        if (titleView != null) {
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            if (!TextUtils.isEmpty(title)) {
                titleView.setTitle(title);
            }
        }
        WebSettings webSettings = mWv.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        // Mixed-content mode exists only from API 21, so older versions skip this call.
        if (Build.VERSION.SDK_INT >= 21)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        String url = getIntent().getStringExtra(EXTRA_URL);
        mWv.loadUrl(url);
        mWv.setWebChromeClient(new WebChromeClient());
        mWv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isAnal = false;
                // 页面通过 http://webview?...=<json> 回传发红包结果
                if (url.startsWith("http://webview")) {
                    try {
                        String result = URLDecoder.decode(url.substring(url.indexOf("=") + 1), "utf-8");
                        isAnal = analData(result);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true, which happens only on success, stops the WebView from loading
                // this URL; every other case lets it load as usual.
                return isAnal;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Certificate errors cancel the load instead of going ahead with it.
                handler.cancel();
            }
        });

    }

    /**
     * A zero code closes the screen. A non-zero code shows the code and message in a toast and
     * keeps the page open, and a null parse result does neither.
     */
    private boolean analData(String result) {
        boolean isAnal = false;
        SendRedPacketResponse response = GsonUtils.fromJson(result, SendRedPacketResponse.class);
        if (response != null) {
            if (response.code == 0) {
                finish();
                isAnal = true;
            } else {
                showToast(response.code + " " + response.message);
            }
        }
        return isAnal;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
