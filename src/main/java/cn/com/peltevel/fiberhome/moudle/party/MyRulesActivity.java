/*
 * Shows the points rules page in a WebView under a red title bar with a back button. initView
 * works out whose rules to show, and in which mode, from the launching intent. It installs a
 * WebViewClient that keeps every link inside the same view, closes the loading view when a page
 * finishes and aborts pages whose certificate check fails. It then loads the rules URL built from
 * the user id, the family flag and server addresses.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.view.WebViewWrapper;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.StatusBarCompat;

public class MyRulesActivity extends BaseActivity {

    private WebViewWrapper mWebViewWrapper;
    private String id;
    private boolean isFamily = true;

    public static void startAtivity(Context context) {
        Intent mIntent = new Intent(context, MyRulesActivity.class);
        context.startActivity(mIntent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_myriches;
    }

    @Override
    protected void initView() {
        mWebViewWrapper = (WebViewWrapper) findViewById(R.id.webview);

        if (titleView != null) {
            titleView.removeAllLeftMenu(false);
            StatusBarCompat.setTitleStatus(this, Color.parseColor("#FF5757"), titleView);
            titleView.setTitle("积分规则");
            titleView.getTitleView().setTextColor(Color.parseColor("#ffffff"));
            titleView.setLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    onBackPressed();
                }
            });
        }
        try {
            // startAtivity puts no extras on the intent, so getExtras() returns null there; the
            // NullPointerException moves control to the catch branch, which falls back to the
            // logged-in user.
            id = getIntent().getExtras().getString("id");
            isFamily = true;
        } catch (Exception e) {
            id = userId;
            isFamily = false;
            // After the fallback, isFamily stays false only when the current user's isfiberhome
            // flag is set; when the id came from the intent it is always true.
            if (!MyApplication.getApplication().getUserInfo().isfiberhome)
                isFamily = true;
        }
        mWebViewWrapper.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from handling the link itself; the URL is
                // loaded into the same view through the WebView overload below.
                loadurl(view, url);// 载入网页
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoadingView();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // 断网或者网络连接超时
                ToastUtil.showShort(context, R.string.net_error);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling aborts the load of any page whose SSL check fails, and no message is
                // shown for it.
                sslErrorHandler.cancel();
            }
        });
        // The boolean is written as the text true or false, so the page receives for example
        // userId=<id>&isFamily=true, followed by the server host with a trailing slash and the
        // resource URL.
        loadurl(mWebViewWrapper, Servers.rules + "?userId=" + id + "&isFamily=" + isFamily +
                "&baseurl=" + Servers.SERVER_HOST + "/&resources=" + ResServer.getCorpResUrl());// webview载入的html
    }

    /**
     * The client callback's WebView argument selects this overload, while initView's
     * WebViewWrapper field selects the one below.
     */
    public void loadurl(WebView view, String url) {
        view.loadUrl(url);
    }

    public void loadurl(WebViewWrapper view, String url) {
        view.loadUrl(url);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
