/*
 * Shows a web page in a WebView, either loading a URL passed in directly or first posting an
 * auto-login request whose reply supplies the URL. The WebViewClient and WebChromeClient callbacks
 * drive the shared state. noNet switches the back buttons between history navigation and closing
 * the screen. title, content and imageurl collect share text from the page title and from the page
 * calling the JavaScript bridge named share. A share menu reads those fields when an item is
 * tapped and hands a ShareModel to ShareUtil or RedirectHelper, and the redirect result returns
 * through onActivityResult.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.AUTO_LOGIN_LEARN;
import cn.com.peltevel.fiberhome.http.response.AutoLoginLearn;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeMoreMenuUI;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.zhy.http.okhttp.request.RequestCall;

public class LoveStudyActivity extends BaseActivity {
    private WebView webview;
    /**
     * True after onReceivedError and reset by onPageStarted; while true, both back buttons and
     * onBackPressed close the screen instead of going back in history.
     */
    private boolean noNet;
    private View view_net_error;
    private RequestCall call;
    /**
     * Share title: set from the title the page reports, and overwritten by the first part of a
     * share string sent by the page.
     */
    private String title;
    private String content;
    private KnowledgeMoreMenuUI moreMenuUI;
    /**
     * Share image address sent by the page; while null, the share falls back to the app logo
     * resource.
     */
    private String imageurl;
    private String titlename;
    private boolean share;
    /**
     * Set once a page on the ukeban host whose URL contains good finishes loading, and never
     * cleared afterwards; it forces the share menu to be rebuilt with the hide flag.
     */
    private boolean hideThreeShare;

    /**
     * Opens the screen without the share button; when isGet is true, params is the message id for
     * the auto-login request, otherwise it is the URL to load.
     */
    public static void startActivity(Context context, String params, boolean isGet) {
        Intent intent = new Intent(context, LoveStudyActivity.class);
        intent.putExtra("params", params);
        intent.putExtra("isGet", isGet);
        context.startActivity(intent);
    }

    /**
     * Same as the overload above, except that share true adds the menu button to the title bar.
     */
    public static void startActivity(Context context, String params, boolean isGet, boolean share) {
        Intent intent = new Intent(context, LoveStudyActivity.class);
        intent.putExtra("params", params);
        intent.putExtra("isGet", isGet);
        intent.putExtra("share", share);
        context.startActivity(intent);
    }

    /**
     * Variant with a fixed title that wins over any title the page reports.
     */
    public static void startActivity(String titlename, Context context, String params, boolean isGet) {
        Intent intent = new Intent(context, LoveStudyActivity.class);
        intent.putExtra("titlename", titlename);
        intent.putExtra("params", params);
        intent.putExtra("isGet", isGet);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_lovestudy;
    }

    private void addSHareBtn() {
        // Clears the right side first, so repeated calls, such as one from each finished good
        // page, leave exactly one menu button.
        titleView.removeAllRightMenu(false);
        titleView.addRightDrawableMenu(this, R.drawable.ic_menu_black, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pages on the ukeban host are asked for share info here; other pages were
                // already asked when they finished loading. The share fields are read later, when
                // a menu item is tapped.
                if (webview.getUrl() != null && webview.getUrl().contains("fiberhome.ukeban")) {
                    webview.loadUrl("javascript:getShareInfo()");
                }
                showMoreMenuUI();
            }
        });
    }

    @Override
    protected void initView() {
        share = getIntent().getBooleanExtra("share", false);
        titlename = getIntent().getStringExtra("titlename");
        titleView.setTitle(titlename);
        if (share) {
            addSHareBtn();
        }
        webview = (WebView) findViewById(R.id.webview);
        view_net_error = findViewById(R.id.view_net_error);
        // Runs before anything has loaded, so the history is empty and only the single back button
        // is added.
        addCloseBtn();
        WebSettings webSettings = webview.getSettings();
        // The cache mode is chosen once, from the network state at the moment the screen opens.
        if (NetUtils.hasNetwork(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            //Android API 21(5.0)以上,默认不允许http和https混合使用,需要设置WebSettings.setMixedContentMode
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void getContent(String content) {
                if (content != null) {
                    if (content.contains("#")) {
                        // split drops trailing empty strings, so "Lesson##" yields one element and
                        // only the title changes.
                        String[] split = content.split("#");
                        LoveStudyActivity.this.title = split[0];
                        if (split.length > 1) {
                            LoveStudyActivity.this.content = split[1];
                        }
                        if (split.length > 2) {
                            imageurl = split[2];
                        }
                    }
                }
            }
        }, "share");
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LoveStudyActivity.this.title = title;
                // The page title fills the bar only when no titlename extra was given.
                if (titleView != null && TextUtils.isEmpty(titlename))
                    titleView.setTitle(title);
            }
        });
        // Remote debugging of web content is turned on only in debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages close the screen by navigating to these marker addresses. exit1 also
                // returns result code 1234 to the caller, while exit2 just finishes; returning
                // true keeps the WebView from loading them.
                if (url.contains("http://exit1")) {
                    Intent intent = new Intent();
                    LoveStudyActivity.this.setResult(1234, intent);
                    LoveStudyActivity.this.finish();
                    return true;
                }
                if (url.contains("http://exit2")) {
                    LoveStudyActivity.this.finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                noNet = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // On the ukeban host, only URLs containing good get the share button and the
                // reduced menu, and every other page there loses its right menu. Pages on other
                // hosts are asked for share info without any change to the menu.
                if (view.getUrl().contains("fiberhome.ukeban")) {
                    if (view.getUrl().contains("good")) {
                        hideThreeShare = true;
                        addSHareBtn();
                        webview.loadUrl("javascript:getShareInfo()");
                    } else
                        titleView.removeAllRightMenu(false);
                } else {
                    webview.loadUrl("javascript:getShareInfo()");
                }
                // Rebuilt after each page, because the history may now allow going back, which
                // adds the close text button.
                addCloseBtn();
                dismissLoadingView();
                // A page can finish from cache while the device is offline, so connectivity is
                // checked again here, and the error view offers a reload of the current URL.
                if (!NetUtils.hasNetwork(LoveStudyActivity.this)) {
                    webview.setVisibility(View.GONE);
                    view_net_error.setVisibility(View.VISIBLE);
                    view_net_error.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadurl(webview, webview.getUrl());
                        }
                    });
                } else {
                    webview.setVisibility(View.VISIBLE);
                    view_net_error.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                addCloseBtn();
                ToastUtil.showShort(context, R.string.net_error);
                // Marks the screen offline until the next page starts, so back closes the screen
                // rather than stepping into history.
                noNet = true;
                webview.setVisibility(View.GONE);
                view_net_error.setVisibility(View.VISIBLE);
                view_net_error.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadurl(webview, webview.getUrl());
                    }
                });
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with certificate errors are not loaded.
                handler.cancel();
            }
        });

    }

    /**
     * Rebuilds the left title-bar menu from the current history: there is always a back arrow,
     * plus a close text button that finishes at once when the WebView can go back.
     */
    public void addCloseBtn() {
        if (webview.canGoBack()) {
            titleView.removeAllLeftMenu(false);
            titleView.addLeftDrawableMenuWithText(this, R.drawable.ic_back_black, 20, 20, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // While the loading view shows, back closes the screen instead of navigating.
                    if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                        finish();
                        return;
                    }
                    // Offline, back closes the screen; online, it defers to onBackPressed, which
                    // steps back in history when it can.
                    if (noNet || !NetUtils.hasNetwork(LoveStudyActivity.this)) {
                        LoveStudyActivity.this.finish();
                    } else {
                        onBackPressed();
                    }
                }
            });
            titleView.addLeftTextMenu(this, R.string.close, 10, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            titleView.removeAllLeftMenu(false);
            titleView.addLeftDrawableMenuWithText(this, R.drawable.ic_back_black, 20, 20, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                        finish();
                        return;
                    }
                    if (noNet || !NetUtils.hasNetwork(LoveStudyActivity.this)) {
                        LoveStudyActivity.this.finish();
                    } else {
                        onBackPressed();
                    }
                }
            });
        }
    }

    public void loadurl(WebView webview, String url) {
        webview.loadUrl(url);
    }

    @Override
    protected void initData() {
        // isGet chooses how params is used: as the msgId of an auto-login request, or as the URL
        // to load directly.
        boolean isGet = getIntent().getBooleanExtra("isGet", false);
        final String params = getIntent().getStringExtra("params");
        if (isGet) {
            getData(params);
        } else {
            loadurl(webview, params);
            showLoadingView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending auto-login request before the WebView is destroyed.
        if (call != null) {
            call.cancel();
        }
        if (webview != null) {
            webview.removeAllViews();
            webview.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters here: a visible loading view or the offline flag closes the screen before
        // history is considered.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            finish();
            return;
        }
        if (noNet) {
            finish();
        } else {
            if (webview != null && webview.canGoBack()) {
                webview.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * 请求自动登录地址并加载
     */
    public void getData(final String params) {
        showLoadingDialog();
        AUTO_LOGIN_LEARN auto_login_learn = new AUTO_LOGIN_LEARN();
        auto_login_learn.msgId = params;
        String json = gson.toJson(auto_login_learn);
        call = MyHttpUtils.post(this, Servers.server_network, json,
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String tag) {
                        dismissLoadingDialog();
                        // A null reply shows the error view, and tapping it retries with the same
                        // params.
                        if (tag == null) {
                            webview.setVisibility(View.GONE);
                            view_net_error.setVisibility(View.VISIBLE);
                            view_net_error.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    getData(params);
                                }
                            });
                        } else {
                            // A successful retry swaps the error view back for the WebView.
                            if (view_net_error.getVisibility() == View.VISIBLE) {
                                webview.setVisibility(View.VISIBLE);
                                view_net_error.setVisibility(View.GONE);
                            }
                            LogUtil.i(context, tag);
                            AutoLoginLearn parse = GsonUtils.fromJson(tag, AutoLoginLearn.class);
                            // Code 0 loads the returned URL behind the loading view, and any other
                            // code shows the server message. A reply that cannot be parsed leaves
                            // the screen as it is, with the dialog already dismissed.
                            if (parse != null) {
                                if (parse.code == 0) {
                                    loadurl(webview, parse.resultMap.url);
                                    showLoadingView();
                                } else {
                                    ToastUtil.showShort(LoveStudyActivity.this, parse.message);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Builds the share payload from the current page each time an item is tapped, then dismisses
     * the menu whichever item was hit.
     */
    private View.OnClickListener mMoreMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean hasCompanyInfo = UserSession.session().hasCompanyInfo();
            ShareModel shareModel = new ShareModel();
            ShareModel.QuanziShareModel quanziShareModel = new ShareModel.QuanziShareModel();
            // Circle shares use target type 8, with sub type 2 for ukeban pages and 1 for any
            // other page.
            quanziShareModel.targetType = 8;
            if (webview.getUrl() != null && webview.getUrl().contains("fiberhome.ukeban"))
                quanziShareModel.targetSubType = 2;
            else
                quanziShareModel.targetSubType = 1;
            String titleimage = Servers.share_applogo;
            // Both image fields fall back to the app logo resolved by ResServer, with the second
            // argument true when the session has no company info.
            quanziShareModel.imageUrl = imageurl == null ? ResServer.getAbsResUrl(titleimage, !hasCompanyInfo) : imageurl;
            quanziShareModel.title = title;
            quanziShareModel.digest = content;
            quanziShareModel.canshare = true;
            String wurl = webview.getUrl();
            // On ukeban pages, every occurrence of userId in the URL is replaced by xxxx, so
            // ...?userId=42 is shared as ...?xxxx=42.
            if (wurl != null && wurl.contains("fiberhome.ukeban") && wurl.contains("userId=")) {
                wurl = wurl.replace("userId", "xxxx");
            }
            quanziShareModel.detailurl = wurl;
            shareModel.quanziModel = quanziShareModel;
            shareModel.setTitle(title);
            shareModel.setImageUrl(imageurl == null ? ResServer.getAbsResUrl(titleimage, hasCompanyInfo ? false : true) : imageurl);
            shareModel.setUrl(wurl);
            switch (v.getId()) {
                case R.id.lay_share_weixin:
                    ShareUtil.weixin(shareModel, LoveStudyActivity.this);
                    break;
                case R.id.lay_share_wenxin_pyq:
                    ShareUtil.WechatMoments(shareModel, LoveStudyActivity.this);
                    break;
                case R.id.lay_share_qq:
                    ShareUtil.qq(shareModel, LoveStudyActivity.this);
                    break;
                case R.id.lay_share_quanzi: {
                    // The circle share opens through RedirectHelper for a result, which comes back
                    // in onActivityResult.
                    RedirectHelper.intoRedirectForResult(LoveStudyActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
                }
                break;
                default:
                    break;
            }
            moreMenuUI.dismiss();
        }
    };

    private void showMoreMenuUI() {
        // The menu reads the hide flag only when it is first shown, so once a page has set the
        // flag the menu is built again.
        if (null == moreMenuUI || hideThreeShare) {
            moreMenuUI = new KnowledgeMoreMenuUI(this, false, mMoreMenuClickListener);
            moreMenuUI.setHideThreeShare(hideThreeShare);
        }
        moreMenuUI.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to RedirectHelper along with its request code, including the
        // SHARE_REQUEST_CODE used by the share menu.
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }
}
