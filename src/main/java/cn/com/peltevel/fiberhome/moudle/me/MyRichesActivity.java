/*
 * Shows a web page in a WebViewWrapper under a restyled title bar. initView works out the user id
 * and a family flag from the launching intent, then loads Servers.rich with those values plus the
 * server host and resource URL as query parameters. The WebViewClient loads every clicked link in
 * the same view, hides the loading view when a page finishes, shows a toast on load errors and
 * cancels on SSL errors.
 */
package cn.com.peltevel.fiberhome.moudle.me;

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

public class MyRichesActivity extends BaseActivity {
    private WebViewWrapper mWebViewWrapper;
    private boolean isFamily = true;
    private String id;

    /**
     * Starts the activity with no extras, which sends initView down the catch branch.
     */
    public static void startAtivity(Context context){
        Intent intent=new Intent(context,MyRichesActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_myriches;
    }

    @Override
    protected void initView() {
        mWebViewWrapper = (WebViewWrapper) findViewById(R.id.webview);
        // The title bar is restyled only when it exists: the default left menus are removed, the
        // colours are set and a back icon that calls onBackPressed is added.
        if (titleView != null) {
            titleView.removeAllLeftMenu(false);
            StatusBarCompat.setTitleStatus(this, Color.parseColor("#FF5757"), titleView);
            titleView.getTitleView().setTextColor(Color.parseColor("#ffffff"));
            titleView.setLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // With no extras, getExtras() returns null and getString throws. The catch then uses the
        // current userId with isFamily false, unless the user's isfiberhome is false, in which
        // case isFamily is true.
        try{
            id = getIntent().getExtras().getString("id");
            isFamily = true;
        }catch (Exception e){
            id = userId;
            isFamily = false;
            if(!MyApplication.getApplication().getUserInfo().isfiberhome) {
                isFamily = true;
            }
        }

        mWebViewWrapper.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadurl(view,url);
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
                ToastUtil.showShort(context, R.string.net_error);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any certificate error.
                handler.cancel();
            }
        });
        // isFamily is appended as "true" or "false"; the other values are appended as they are.
        loadurl(mWebViewWrapper,Servers.rich+"?userId="+id+"&isFamily="+isFamily+"&baseurl="+Servers.SERVER_HOST+"/"+"&resources="+ResServer.getCorpResUrl());
    }

    /**
     * The WebView overload serves the client callback, and the WebViewWrapper overload serves the
     * first load.
     */
    public void loadurl(final WebView view, final String url) {
        view.loadUrl(url);
    }

    public void loadurl(final WebViewWrapper view, final String url) {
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
