package cn.com.peltevel.fiberhome.moudle.me;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;

/**
 * The award payment page a scanned code points to (extra "url", with the user's id and name
 * added), shown in a web view.
 */
public class PayActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initView() {
        titleView.setTitle("支付");
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
