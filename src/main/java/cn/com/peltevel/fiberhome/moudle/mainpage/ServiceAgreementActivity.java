/*
 * Shows the service agreement fetched from the server in a WebView and keeps the user here until
 * they choose. Agreeing stores a flag and moves on to the navigation page; refusing ends the
 * process. If the request fails, an HTML file bundled in the app's assets is shown instead.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.ServiceAgreementRequest;
import cn.com.peltevel.fiberhome.http.response.ServiceAgreementResponse;
import cn.com.peltevel.fiberhome.moudle.DaoHangPageActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

/**
 * 服务协议页面，同意后进入导航页，不同意则退出app
 */
public class ServiceAgreementActivity extends BaseActivity implements View.OnClickListener  {

    private WebView webView;
    private Button btn_agree;
    private Button btn_refused;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_service_agreement;
    }

    @Override
    protected void initView() {
        titleView.removeAllLeftMenu(false);
        titleView.setDivider(true);
        webView = (WebView) findViewById(R.id.webview);//找到html控件
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links inside the agreement open in this same WebView rather than in another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading view once any page finishes. The loading dialog shown by
                // initData is dismissed separately in the request callbacks.
                dismissLoadingView();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//证书有误时不加载
            }
        });

        btn_refused = (Button) findViewById(R.id.btn_refused);//不同意
        btn_agree = (Button) findViewById(R.id.btn_agree);//同意

        btn_refused.setOnClickListener(this);
        btn_agree.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The dialog is dismissed in both onSuccess and onError, so it stays up until the request
        // gives either result.
        showLoadingDialog();
        ServiceAgreementRequest request = new ServiceAgreementRequest();
        YQNetWork yqNetWork = new YQNetWork(this,Servers.server_network, false);
        yqNetWork.postRequest(false, true, request, new YQNetCallBack<ServiceAgreementResponse>(){

            @Override
            public void onSuccess(ServiceAgreementResponse result) {//成功
                dismissLoadingDialog();
                // The HTML string is loaded with an about:blank base, so relative links in it do
                // not resolve against any server.
                webView.loadDataWithBaseURL("about:blank", result.resultMap.objList.content, "text/html", "utf-8", null);
            }

            @Override
            public ServiceAgreementResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, ServiceAgreementResponse.class);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                dismissLoadingDialog();
                // Falls back to the copy packaged in assets, so the user still has text to read
                // when the request fails.
                webView.loadUrl("file:///android_asset/youqu.html");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Consuming the back key means the two buttons are the only way off this
                    // screen.
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_refused) {//不同意
            // All activities tracked by the collector are finished before the process exits.
            ActivityCollector.finishAll();
            System.exit(0);
        } else if (v == btn_agree) {//同意
            // The isAgree flag records consent. The navigation page then starts and this screen
            // finishes, so back does not return to it.
            PreferenceUtils.setPrefBoolean(this,"isAgree",true);//标记为已同意
            IntentUtil.goToActivity(this, DaoHangPageActivity.class, null);
            finish();
        }
    }

}
