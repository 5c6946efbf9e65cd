/*
 * Shows a web page, or raw HTML text, in a WebView and connects that page to the app's native
 * screens. One of the startActivity overloads passes the address or a shop item, and initView sets
 * up settings, clients and the back arrow before the first load. Pages call native code in two
 * ways: shouldOverrideUrlLoading catches special "youqu" addresses and hands them to parseurl,
 * parseurl2 or other screens, and page script calls JsObj, which is registered as "android". The
 * flags canback, noNet, loadError and isFiberhome change during loading and navigation, and they
 * decide what the back arrow and onBackPressed do. Share menus are kept in moreOperUI, and share
 * results return through onActivityResult.
 */
package cn.com.peltevel.fiberhome.moudle;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request040;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.http.response.Response009;
import cn.com.peltevel.fiberhome.http.response.Response040;
import cn.com.peltevel.fiberhome.http.response.ResponseShop;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.ParseBean;
import cn.com.peltevel.fiberhome.model.ParseUrlBean;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.MoreMenuUI;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.Comment;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.CommentReply;
import cn.com.peltevel.fiberhome.moudle.mainpage.comment.NewCommentToolBar;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.order.OrderDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.shop.ShopActivity;
import cn.com.peltevel.fiberhome.moudle.statistic.StatConstants;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.CaptureResult;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ParseUrlUtil;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.obsessive.zbar.CaptureActivity;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends BaseActivity {
	private NewCommentToolBar newCommentToolBar;
	private String newsInfoId;
	private int infoType;
	/**
	 * Holds -1 when the extra is absent; it is passed to the comment toolbar together with
	 * newsInfoId.
	 */
	private int position;
	/**
	 * Non-null only when the news overload opened the activity; it turns on the comment toolbar,
	 * and the news share listener reads it without a null check.
	 */
	private Response009.InfoDetailData infoDetailData;
	private WebView webview;
	private String url;
	private boolean isFiberhome;// true 且地址带参数时，附加 userId 和 num_fiberhome
	private boolean showTitle;
	/**
	 * Holds the id returned by a successful favorite call and is cleared by a successful delete;
	 * when it is non-empty, the shop share menu shows the item as favorited.
	 */
	private String favId;
	/**
	 * True only while the last intercepted navigation went to the host checked in
	 * shouldOverrideUrlLoading; while it is true, back steps through WebView history instead of
	 * leaving the screen.
	 */
	private boolean canback;
	/**
	 * Each show*ShareDialog call replaces this with the newest menu, and every click listener
	 * dismisses whatever menu is stored here.
	 */
	private MoreMenuUI moreOperUI;
	private View view_net_error;
	/**
	 * This shop item is set only by the data overload; when present, its detailurl takes the place
	 * of the "url" extra.
	 */
	private ResponseShop.ObjList data;
	/**
	 * Holds the last share-result dialog; the delayed runnable in onActivityResult reads it 2000
	 * ms later to close it.
	 */
	private Dialog dialog;
	/**
	 * The same value goes to the comment-list request and to the toolbar, so both address the same
	 * kind of comment target.
	 */
	private final String targetType = "2";

	/**
	 * Built on the main thread; JsObj uses it to move work from the JavaScript bridge thread to
	 * the UI, and onActivityResult uses it for the delayed dismiss. onDestroy clears everything
	 * still queued on it.
	 */
	private Handler handler = new Handler();

	/**
	 * Plain address overload; showTitle false hides the title bar, and with no title extra the
	 * page's own title is shown.
	 */
	public static void startActivity(Context context, String url, boolean isFiberhome, boolean showTitle) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("isFiberhome", isFiberhome);
		intent.putExtra("showTitle", showTitle);
		context.startActivity(intent);
	}

	/**
	 * Only this overload sets isShop, so initView can read data.canshare safely whenever isShop is
	 * true; canshare adds the share menu button.
	 */
	public static void startActivity(Context context, ResponseShop.ObjList data, boolean isFiberhome, boolean showTitle,
			boolean isShop) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("data", data);
		intent.putExtra("isFiberhome", isFiberhome);
		intent.putExtra("showTitle", showTitle);
		intent.putExtra("isShop", isShop);
		context.startActivity(intent);
	}

	/**
	 * A non-empty title is fixed in the title bar, and no WebChromeClient is installed, so page
	 * titles are ignored and error titles never set loadError.
	 */
	public static void startActivity(Context context, String url, boolean isFiberhome, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("isFiberhome", isFiberhome);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	private String backAcvityClassName;

	/**
	 * When backActivityName equals the simple name of ActivityDetailInfoActivity,
	 * refreshBackActivity brings that screen back with success=true on exit.
	 */
	public static void startActivity(Context context, String url, boolean isFiberhome, String title,
			String backActivityName) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("isFiberhome", isFiberhome);
		intent.putExtra("title", title);
		intent.putExtra("activityName", backActivityName);
		context.startActivity(intent);
	}

	/**
	 * News overload; a non-null infoDetailData enables the comment toolbar and the first
	 * comment-count request.
	 */
	public static void startActivity(Context context, String url, boolean isFiberhome, String title, String newsInfoId,
			int position, int infoType, Response009.InfoDetailData infoDetailData) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("isFiberhome", isFiberhome);
		intent.putExtra("title", title);
		intent.putExtra("newsInfoId", newsInfoId);
		intent.putExtra("position", position);
		intent.putExtra("infoType", infoType);
		intent.putExtra("infoDetailData", infoDetailData);
		context.startActivity(intent);
	}

	@Override
	protected int setContentViewResId() {
		setRegisterEvent(true);
		return R.layout.activity_webview;
	}

	private boolean isShop;
	private String title;

	/**
	 * The order of steps matters: read the extras, resolve the address and stop if it is null,
	 * decide between HTML text and an address, fix up the scheme and parameters, wire the back
	 * arrow, apply settings and clients, load, and only then set up comments.
	 */
	@Override
	protected void initView() {
		webview = (WebView) findViewById(R.id.webview);
		newsInfoId = getIntent().getExtras().getString("newsInfoId");
		position = getIntent().getExtras().getInt("position", -1);
		infoType = getIntent().getExtras().getInt("infoType", -1);
		infoDetailData = (Response009.InfoDetailData) getIntent().getSerializableExtra("infoDetailData");
		newCommentToolBar = (NewCommentToolBar) findViewById(R.id.comment_toolbar);

		SystemUtils.removeUnsafeJsIntf(webview);
		// Downloads are not handled inside the WebView; the address goes out as an ACTION_VIEW
		// intent so another app can open it.
		webview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		// A shop item takes priority, so a "url" extra sent with it is ignored.
		data = (ResponseShop.ObjList) getIntent().getSerializableExtra("data");
		if (data != null) {
			url = data.detailurl;
		} else {

			String extraUrl = getIntent().getStringExtra("url");
			// Trimming keeps surrounding whitespace out of the pattern test and the startsWith
			// checks below.
			url = extraUrl == null ? null : extraUrl.trim();

		}
		if (url == null) {
			// With no address the activity closes at once; the else branch keeps all other setup
			// from running.
			finish();
		} else {

			isFiberhome = getIntent().getBooleanExtra("isFiberhome", false);
			// Defaults to true, so overloads that never put showTitle keep the title bar.
			showTitle = getIntent().getBooleanExtra("showTitle", true);
			isShop = getIntent().getBooleanExtra("isShop", false);
			title = getIntent().getStringExtra("title");
			backAcvityClassName = getIntent().getStringExtra("activityName");
			if (!showTitle) {
				titleView.setVisibility(View.GONE);
			}
			if (isShop && data.canshare) {
				titleView.addRightDrawableMenu(this, R.drawable.ic_menu_black, 20, 20, new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShareSDK.initSDK(WebViewActivity.this);
						showShareDialog();
					}
				});
			}

			// 不像网址的内容直接当作 html 文本显示；否则地址里没有"http://"时自动加上
			Pattern pattern = Pattern
					.compile("[^\\u4e00-\\u9fa5\\s~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"
							+ "(http://|ftp://|https://|www){0,1}[^\\u4e00-\\u9fa5\\s]*?\\.[^\\u4e00-\\u9fa5\\s《》<>]*");
			// find() needs one character that is not CJK, whitespace or the listed punctuation,
			// then an optional scheme or www, then a run of non-CJK, non-space text that contains
			// a dot. Text with no such dotted run, such as "你好 世界", fails and is shown as HTML.
			// "abc.def" matches and is loaded as an address.
			Matcher matcher = pattern.matcher(url);
			if (!matcher.find()) {
				// This early return skips the client setup, so onPageFinished would never hide the
				// loading view; it is hidden here instead. JavaScript also stays off for this
				// HTML.
				dismissLoadingView();
				webview.loadDataWithBaseURL("about:blank", url, "text/html", "utf-8", null);
				return;
			}
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}

			if (isFiberhome) {
				if (url.contains("?"))
					url = url + "&userId=" + MyApplication.getApplication().getUserId_2() + "&num_fiberhome="
							+ new Random().nextInt(88888888);
				else
					isFiberhome = false;
			}

			titleView.removeAllLeftMenu(false);
			// The back arrow follows the same order as onBackPressed, but it never calls
			// refreshBackActivity, and it also finishes when there is no network.
			titleView.addLeftDrawableMenu(this, R.drawable.ic_back_black, 20, 20, new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (loadingView != null && loadingView.getVisibility() == View.VISIBLE)
						finish();
					else if (noNet || !NetUtils.hasNetwork(WebViewActivity.this) || loadError)
						finish();
					else {
						// Step back in history, then recompute canback from the page now reported,
						// so several steps inside that host keep going back.
						if (canback) {
							if (webview.canGoBack()) {
								webview.goBack();
								if (webview.getUrl().contains("m.maizuo.com"))
									canback = true;
								else
									canback = false;
								return;
							} else
								canback = false;
						}

						if (isFiberhome) {
							// The page's own back_back() script decides what happens; the activity
							// does not navigate.
							webview.loadUrl("javascript:back_back()");
						} else {

							// 将界面转到原界面
							onBackPressed();
						}

					}
				}
			});

			view_net_error = findViewById(R.id.view_net_error);
			view_net_error.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Retry reloads whatever the WebView last reported, not the original address.
					loadurl(webview, webview.getUrl());
				}
			});
			WebSettings webSettings = webview.getSettings();
			// The cache mode is chosen once, at setup. When offline, cached copies are used before
			// the network.
			if (NetUtils.hasNetwork(this)) {
				webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 缓存模式
			} else {
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 缓存模式
			}
			webSettings.setJavaScriptEnabled(true);// 支持js
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setDomStorageEnabled(true);
			if (!TextUtils.isEmpty(title)) {
				titleView.setTitle(title);
			} else {
				// Titles containing "error" or "404" in any case set loadError; nothing in this
				// class clears it, so afterwards back always finishes.
				webview.setWebChromeClient(new WebChromeClient() {

					@Override
					public void onReceivedTitle(WebView view, String title) {
						super.onReceivedTitle(view, title);
						if (!TextUtils.isEmpty(title)
								&& (title.toLowerCase().contains("error") || title.toLowerCase().contains("404"))) {
							loadError = true;
						}
						if (titleView != null) {
							titleView.setTitle(title);// 通过标题设置html的title，但有时候网站没有title
						}
					}
				});
			}

			// Remote debugging of web contents is turned on only for debuggable builds on API 19
			// and up.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
					&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				WebView.setWebContentsDebuggingEnabled(true);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Compatibility mode lets an https page load some http sub-resources; this setting
				// exists only from API 21.
				webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}

			// Page script reaches JsObj as window.android; its methods run on the WebView bridge
			// thread, not the main thread.
			webview.addJavascriptInterface(new JsObj(), "android");
			webview.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// The right menu is cleared on every navigation, so a page that wants it back
					// must ask again through native_showOrHide.
					titleView.updateRightText("");
					titleView.removeAllRightMenu(false);
					if (url.startsWith("http://youqu-back-to-native-new-fns")) {
						parseurl2(url);
						return true;
					} else if (url.contains("fn=native_copy") || url.contains("fn=native_setTitle")
							|| url.contains("native_showOrHide") || url.contains("native_setTitle")) {
						parseurl(url);
						return true;
					} else if (url.contains("fn=native_shopOrderList")) {
						InfoActivity.toActivity(WebViewActivity.this, 2, "我的订单");
						finish();
						return true;
					} else if (url.contains("fn=native_shopGoodsList")) {
						// The shop list opens only if a ShopActivity is already alive; this screen
						// finishes either way.
						if (ActivityCollector.getActivity(ShopActivity.class) != null)
							ShopActivity.startActivity(WebViewActivity.this, "积分兑换");
						finish();
						return true;
					} else if (url.equals("http://youqu-back-to-native-new/")) {
						finish();
						return true;
					} else if (url.equals("http://youqu-h5-back-to-native-scan-push/")) {
						finish();
						return true;
					} else if (url.contains("http://youqu-h5-back-to-native-scan/")) {
						Intent intent = new Intent(WebViewActivity.this, CaptureActivity.class);
						// Request code 1 starts the scanner; onActivityResult then tests
						// resultCode 1, not the request code.
						startActivityForResult(intent, 1);
						CaptureActivity.setEnterAnimation(WebViewActivity.this);
						return true;
					} else if (url.contains("http://youqu-h5-back-to-native-orders/?cancel=1")) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("isCancel", true);
						IntentUtil.goToActivity(WebViewActivity.this, OrderDetailInfoActivity.class, bundle);
						return true;
					} else if (url.contains("http://youqu-h5-back-to-native-orders/?cancel=0")) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("isCancel", false);
						IntentUtil.goToActivity(WebViewActivity.this, OrderDetailInfoActivity.class, bundle);
						return true;
					} else if (url.contains("http://youqu-h5-back-to-native-orders/")) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("isCancel", false);
						IntentUtil.goToActivity(WebViewActivity.this, OrderDetailInfoActivity.class, bundle);
						return true;
					} else if (url.contains("http://youqu-h5-back-to-native/")) {// H5返回到原生中去
						finish();
						return true;
					} else if (url.contains("m.maizuo.com")) {
						canback = true;
						return false;
					} else {
						canback = false;
						return false;
					}

				}

				@Override
				public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					dismissLoadingView();
					// Network is checked when loading ends; offline, the error view replaces the
					// WebView even if a cached page loaded.
					if (!NetUtils.hasNetwork(WebViewActivity.this)) {
						webview.setVisibility(View.GONE);
						view_net_error.setVisibility(View.VISIBLE);
					} else {
						webview.setVisibility(View.VISIBLE);
						view_net_error.setVisibility(View.GONE);
						super.onPageFinished(view, url);
					}

				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					ToastUtil.showShort(context, R.string.net_error);
					// noNet is never reset in this class, so after any load error back finishes
					// instead of navigating.
					noNet = true;
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Any certificate problem cancels the load; the page stays unloaded.
					handler.cancel(); // 证书有误时不继续访问
				}
			});
			loadurl(webview, url);
			// The loading view is hidden by onPageFinished or by the comment request callbacks,
			// whichever comes first.
			showLoadingView();
			if (infoDetailData != null) {
				initCommentToolBarInfo();
				requestCommentList();
			}
		}
	}

	/**
	 * Needs infoDetailData and its newsInfo to be non-null. The toolbar starts disabled and is
	 * enabled only when iscomment is true; vote, favorite and share state all come from the detail
	 * data.
	 */
	private void initCommentToolBarInfo() {
		newCommentToolBar.setVisibility(View.VISIBLE);
		newCommentToolBar.setActivity(this);
		newCommentToolBar.setToolBarEnable(false);
		newCommentToolBar.setOnShareListener(new NewCommentToolBar.OnShareListener() {
			@Override
			public void callback() {
				showNewsInfoShareDialog();
			}
		});

		newCommentToolBar.setNewsId(newsInfoId, position);
		newCommentToolBar.setTargetType(targetType);
		newCommentToolBar.setResponseListener(new NewCommentToolBar.CommentResponseListener() {

			@Override
			public void onReply(int currentPosition, String replyId, CommentReply reply) {

			}

			@Override
			public void onComment(Comment cmResponse) {
				// A new comment refreshes the comment count from the server instead of changing it
				// locally.
				requestCommentList();
			}
		});

		if (infoDetailData.newsInfo.iscomment) {
			newCommentToolBar.setToolBarEnable(true);
		} else {
			newCommentToolBar.setToolBarEnable(false);
		}

		// 点赞
		newCommentToolBar.setZaned(infoDetailData.isVote);

		// 收藏
		newCommentToolBar.setCollection(infoDetailData.favoritesId);
		// News types 6 and 3 are stored as favorite type 5, and all other types as 1; for example,
		// type 3 gives 5 and type 2 gives 1. The news share listener uses the same mapping.
		int type = (infoDetailData.newsInfo.type == 6 || infoDetailData.newsInfo.type == 3) ? 5 : 1;
		newCommentToolBar.setFavorite(type, newsInfoId, infoDetailData.newsInfo.title);

		if (!infoDetailData.newsInfo.isshare) {
			newCommentToolBar.setShareNotEnable();
		}
	}

	/**
	 * Decodes the whole address once, reads the "param" value from the ParseUrlUtil map as a
	 * ParseUrlBean, and then picks the action by testing the raw address for the function name.
	 * Any exception, such as bad JSON or a missing param, is caught and printed, so a malformed
	 * address simply does nothing.
	 */
	private void parseurl(String url) {
		String u;
		try {
			u = URLDecoder.decode(url, "UTF-8");
			Map<String, String> map = ParseUrlUtil.URLRequest(u);
			if (map != null && map.size() > 0) {
				String paramJson = map.get("param");
				ParseUrlBean bean = new Gson().fromJson(paramJson, ParseUrlBean.class);

				if (url.contains("native_copy")) {
					parssData2Clipboard(bean.str);
				} else if (url.contains("native_setTitle")) {
					titleView.setTitle(bean.str);
				}
				else if (url.contains("native_showOrHide")) {
					// hide 0 only clears the right side. Otherwise the right side is cleared and
					// rebuilt: type 1 shows a label with a count, type 2 a text button, and both
					// call the page's right() script.
					if (bean.hide == 0) {
						titleView.updateRightText("");
						titleView.removeAllRightMenu(false);
					} else {
						titleView.updateRightText("");
						titleView.removeAllRightMenu(false);
						if (bean.type == 1) {
							titleView.removeAllRightMenu(false);
							// The type 1 view is inflated once and cached in rightView, and
							// parseurl2 shares the same cache.
							if (rightView == null) {
								rightView = View.inflate(this, R.layout.view_jie, null);
								tv_content = (TextView) rightView.findViewById(R.id.tv_content);
								tv_num = (TextView) rightView.findViewById(R.id.tv_num);
								rightView.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										webview.loadUrl("javascript:right()");
									}
								});
							}
							titleView.addRightMenuWidthOriginal(rightView);
							tv_content.setText("未还物品");
							// An empty str hides the count badge; it is still given the empty
							// text.
							if (TextUtils.isEmpty(bean.str)) {
								tv_num.setVisibility(View.GONE);
							} else {
								tv_num.setVisibility(View.VISIBLE);
							}
							tv_num.setText(bean.str);
						} else if (bean.type == 2) {
							titleView.addRightText(this, new OnClickListener() {

								@Override
								public void onClick(View v) {
									webview.loadUrl("javascript:right()");
								}
							}, "确认码");

						}
					}
				} else if (url.contains("native_setTitle")) {
					titleView.setTitle(bean.str);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Batch form of parseurl: the "fns" parameter holds a JSON array of ParseBean, each with fn
	 * and its own encoded param. Items run in array order, so a later setTitle overrides an
	 * earlier one. An exception in one item stops the rest of them.
	 */
	private void parseurl2(String url) {
		String u;
		try {
			u = URLDecoder.decode(url, "UTF-8");
			Map<String, String> map = ParseUrlUtil.URLRequest(u);
			if (map != null && map.size() > 0) {
				String fnsJson = map.get("fns");
				URLDecoder.decode(fnsJson, "UTF-8");
				Type type = new TypeToken<ArrayList<ParseBean>>() {
				}.getType();
				List<ParseBean> datas = new Gson().fromJson(fnsJson, type);
				for (ParseBean parseBean : datas) {
					// Each param is decoded again here after the whole address was decoded once,
					// so its JSON must survive two rounds of decoding.
					String paramJson = URLDecoder.decode(parseBean.param, "UTF-8");
					ParseUrlBean bean = new Gson().fromJson(paramJson, ParseUrlBean.class);
					if (parseBean.fn.contains("native_copy")) {
						parssData2Clipboard(bean.str);
					} else if (parseBean.fn.contains("native_setTitle")) {
						titleView.setTitle(bean.str);
					}
					else if (parseBean.fn.contains("native_showOrHide")) {
						if (bean.hide == 0) {
							titleView.updateRightText("");
							titleView.removeAllRightMenu(false);
						} else {
							titleView.updateRightText("");
							titleView.removeAllRightMenu(false);
							if (bean.type == 1) {
								titleView.removeAllRightMenu(false);
								if (rightView == null) {
									rightView = View.inflate(this, R.layout.view_jie, null);
									tv_content = (TextView) rightView.findViewById(R.id.tv_content);
									tv_num = (TextView) rightView.findViewById(R.id.tv_num);
									rightView.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											webview.loadUrl("javascript:right()");
										}
									});
								}
								titleView.addRightMenuWidthOriginal(rightView);
								tv_content.setText("未还物品");
								if (TextUtils.isEmpty(bean.str)) {
									tv_num.setVisibility(View.GONE);
								} else {
									tv_num.setVisibility(View.VISIBLE);
								}
								tv_num.setText(bean.str);
							} else if (bean.type == 2) {
								titleView.addRightText(this, new OnClickListener() {

									@Override
									public void onClick(View v) {
										webview.loadUrl("javascript:right()");
									}
								}, "确认码");
							}
						}
					} else if (parseBean.fn.contains("native_setTitle")
							|| parseBean.fn.contains("native_settitle")) {
						titleView.setTitle(bean.str);
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private TextView tv_content;
	private TextView tv_num;
	/**
	 * Shared by both parse methods and created lazily the first time type 1 appears; later
	 * requests reuse the same view and text fields.
	 */
	private View rightView;

	/**
	 * One entry point for both the first load and the retry from the error view.
	 */
	public void loadurl(WebView view, String url) {
		view.loadUrl(url);
	}

	/**
	 * All setup happens in initView, because it depends on the intent extras read there.
	 */
	@Override
	protected void initData() {

	}

	/**
	 * 获取评论列表
	 */
	private void requestCommentList() {
		// Requests only the first page ("0") with page size "4"; the callback uses only the total
		// count and the isNick flag, not the comments themselves.
		Request040 request = new Request040();
		request.index = "0";
		request.msgId = "APP040";
		request.targetId = newsInfoId;
		request.targetType = targetType;
		request.pagesize = "4";
		request.userId = userId;
		YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
		yqNetWork.postRequest(request, new YQNetCallBack<Response040>() {

			@Override
			public Response040 parse(String jsonStr) {
				return GsonUtils.fromJson(jsonStr, Response040.class);
			}

			@Override
			public void onSuccess(Response040 response) {
				super.onSuccess(response);
				// Hidden on success and again in onFinish; hiding the view twice has no further
				// effect.
				dismissLoadingView();

				newCommentToolBar.setCommentCount(response.resultMap.count);
				newCommentToolBar.setNick(response.resultMap.isNick);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingView();
			}
		});
	}

	public void onEventMainThread(Event.RefreshNewsInfoEvent event) {
		// Only event types 1 and 2 refresh the count; other types are ignored.
		if (event.type == 1 || event.type == 2)
			requestCommentList();
	}

	@Override
	protected void onDestroy() {
		// Destroying the WebView after the base cleanup releases its page. Removing handler
		// callbacks drops the pending 2-second dismiss and any JsObj posts queued after the
		// activity is gone.
		super.onDestroy();
		if (webview != null) {
			webview.removeAllViews();
			webview.destroy();
		}

		handler.removeCallbacksAndMessages(null);
	}

	private boolean noNet;
	private boolean loadError;

	@Override
	public void onBackPressed() {
		// The checks run in order: still loading, then a failed load, then history inside the
		// canback host, then the isFiberhome rules, then ordinary history. Only the first and last
		// exits call refreshBackActivity.
		if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
			refreshBackActivity();
			finish();
		} else if (noNet || loadError)
			finish();
		else {
			if (canback) {
				if (webview.canGoBack()) {
					webview.goBack();
					if (webview.getUrl().contains("m.maizuo.com"))
						canback = true;
					else
						canback = false;
					return;
				} else
					canback = false;
			}

			if (isFiberhome) {
				// Back is ignored when the stored address lacks num_fiberhome.
				if (!url.contains("num_fiberhome"))
					return;
				if (!NetUtils.hasNetwork(this))
					finish();
				else {
					// This local shadows the field: here the current page counts, not the address
					// first loaded.
					String url = webview.getUrl();
					if (url == null)
						finish();
					else if (!url.contains(Servers.SERVER_HOST))
						finish();
					else
						webview.loadUrl("javascript:back_back()");

				}
			} else {
				if (webview != null && webview.canGoBack())
					webview.goBack();
				else {
					refreshBackActivity();
					finish();
				}
			}
		}
	}

	/**
	 * Works only when the caller named ActivityDetailInfoActivity. CLEAR_TOP with SINGLE_TOP
	 * reuses an existing instance below this one and delivers it the success flag instead of
	 * stacking a new copy.
	 */
	private void refreshBackActivity() {
		if (TextUtils.isEmpty(backAcvityClassName)
				|| !backAcvityClassName.equals(ActivityDetailInfoActivity.class.getSimpleName()))
			return;
		Intent i = new Intent(this, ActivityDetailInfoActivity.class);
		i.putExtra("success", true);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}

	/**
	 * 复制到剪切板里面
	 * 
	 * @param str 要复制的文本
	 */
	public void parssData2Clipboard(String str) {
		// Null or empty text is ignored silently, with no toast.
		if (!TextUtils.isEmpty(str)) {
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData cd = ClipData.newPlainText("label", str);
			clipboardManager.setPrimaryClip(cd);
			showToast("复制成功");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanner returns resultCode 1 and a "result" string, which CaptureResult handles.
		if (resultCode == 1) {
			String result = data.getExtras().getString("result");
			CaptureResult.handleResult(this, result);
		} else if (requestCode == RedirectHelper.SHARE_REQUEST_CODE && data != null) {
			int result = data.getExtras().getInt("result");
			// Result 1 shows success and calls ShareUtil.request, and 2 shows failure. Any other
			// value shows nothing, but the delayed dismiss is still posted and may close an older
			// dialog.
			switch (result) {
			case 1: {
				dialog = DialogUtil.getCustomeDialog2(this, "分享成功", R.drawable.ic_good);
				ShareUtil.request(this);
				dialog.show();
			}
				break;
			case 2: {
				dialog = DialogUtil.getCustomeDialog2(this, "分享失败", R.drawable.ic_false);
				dialog.show();
			}
				break;
			}
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();

				}
			}, 2000);
		}
	}

	private void showShareDialog() {
		moreOperUI = new MoreMenuUI(this, false, onShareClickListener);
		// Favorite state comes from favId, so a favorite set earlier in this screen shows as
		// favorited.
		moreOperUI.setFavorite(!TextUtils.isEmpty(favId));
		moreOperUI.setShowShare(true);
		moreOperUI.setHideFavorite(true);
		moreOperUI.show();
	}

	private void showImageShareDialog(byte[] byteData, String title) {

		// Each call builds a new listener that holds this image, so the menu always shares the
		// latest image sent by the page.
		moreOperUI = new MoreMenuUI(this, false, new NewShareClickLinstener(byteData, title));
		moreOperUI.setFavorite(false);
		moreOperUI.setShowShare(true);
		moreOperUI.setHideFavorite(true);
		moreOperUI.show();
	}

	private void showNewsInfoShareDialog() {
		moreOperUI = new MoreMenuUI(this, false, onNewsInfoShareClickListener);
		// Both share rows follow the news item's flags; favorite and save are hidden.
		moreOperUI.setShowShare(infoDetailData.newsInfo.isshare);
		moreOperUI.setInnerShare(infoDetailData.newsInfo.isinnershare);
		moreOperUI.setHideFavorite(true);
		moreOperUI.setHideSave(true);
		moreOperUI.show();
	}

	private OnClickListener onShareClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without network, nothing is shared and the menu closes.
			if (!NetUtils.hasNetwork(context)) {
				ToastUtil.showShort(context, R.string.net_error);
				moreOperUI.dismiss();
				return;
			}

			// Only the shop flow sets data; for news pages this listener does nothing and leaves
			// the menu open.
			if (data != null) {
				boolean isCompany = UserSession.session().hasCompanyInfo();
				ShareModel shareModel = new ShareModel();
				ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
				quanziModel.targetType = 2;
				quanziModel.targetId = data.activityid;
				quanziModel.targetSubType = 8;

				String titleimage = null;

				try {
					// imgurl may be a JSON array, and its first entry is used: '["a.png","b.png"]'
					// gives "a.png". If parsing throws, the raw string is used; an empty array
					// leaves the image null.
					List<String> list = new Gson().fromJson(data.imgurl, List.class);
					if (list != null && list.size() > 0)
						titleimage = list.get(0);
				} catch (Exception e) {
					titleimage = data.imgurl;
				}
				quanziModel.imageUrl = ResServer.getAbsResUrl(titleimage, !isCompany);
				quanziModel.title = data.name;
				quanziModel.detailurl = data.detailurl;
				quanziModel.canshare = data.canshare;
				shareModel.quanziModel = quanziModel;
				quanziModel.id = data.id;
				shareModel.setTitle(data.name);
				shareModel.setImageUrl(ResServer.getAbsResUrl(titleimage, !isCompany));
				// The shared link is built from id and activityid, not from detailurl.
				String shareUrl = CommonServer.getActivityShareUrl(data.id, data.activityid);
				shareModel.setUrl(shareUrl);
				switch (v.getId()) {
				case R.id.lay_share_quanzi:
					RedirectHelper.intoRedirectForResult(WebViewActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
					StatHelper.addInfoShare(data.activityid, StatConstants.INFO_TYPE_HUODONG, StatConstants.SHATE_TYPE_CHAT);
					break;
				case R.id.lay_share_weixin: {
					ShareUtil.weixin(shareModel, WebViewActivity.this);
					StatHelper.addInfoShare(data.activityid, StatConstants.INFO_TYPE_HUODONG, StatConstants.SHATE_TYPE_WX);

				}
					break;
				case R.id.lay_share_wenxin_pyq: {
					ShareUtil.WechatMoments(shareModel, WebViewActivity.this);
					StatHelper.addInfoShare(data.activityid, StatConstants.INFO_TYPE_HUODONG, StatConstants.SHATE_TYPE_WX_FRIENT);
				}
					break;
				case R.id.lay_share_qq: {
					ShareUtil.qq(shareModel, WebViewActivity.this);
					StatHelper.addInfoShare(data.activityid, StatConstants.INFO_TYPE_HUODONG, StatConstants.SHATE_TYPE_QQ);
				}
					break;
				case R.id.lay_favorite: {// 收藏
					showLoadingDialog();
					// Shop items are favorited as type 2; the returned id is kept in favId for a
					// later delete.
					FavoriteHelper.setFavorite(2, data.activityid, data.name, new FavoriteHelper.FavoriteCallBack() {

						@Override
						public void onSuccess(String param) {
							dismissLoadingDialog();
							FavoriteHelper.showFavoriteSuccess(WebViewActivity.this);
							favId = param;
						}

						@Override
						public void onFailed() {
							dismissLoadingDialog();
						}
					});
					break;
				}
				case R.id.lay_delfavorite:// 取消收藏
				{
					showLoadingDialog();
					FavoriteHelper.deleteFavorite(false, WebViewActivity.this, true, favId,
							new FavoriteHelper.FavoriteCallBack() {

								@Override
								public void onSuccess(String param) {
									dismissLoadingDialog();
									ToastUtil.showShort(WebViewActivity.this, "收藏取消成功");
									favId = null;
								}

								@Override
								public void onFailed() {
									dismissLoadingDialog();
								}
							});
					break;
				}
				default:
					break;
				}
				// Runs for every clicked row, including unknown ids.
				moreOperUI.dismiss();
			}
		}
	};

	private OnClickListener onNewsInfoShareClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!NetUtils.hasNetwork(context)) {
				ToastUtil.showShort(context, R.string.net_error);
				moreOperUI.dismiss();
				return;
			}

			NewInfo newsInfo = infoDetailData.newsInfo;
			ShareModel shareModel = new ShareModel();
			ShareModel.QuanziShareModel quanziModel = new ShareModel.QuanziShareModel();
			// News shares use targetType 1 and the news type as subtype, which differs from the
			// shop flow's 2 and 8.
			quanziModel.targetType = 1;
			quanziModel.targetSubType = newsInfo.type;
			quanziModel.isAtlas = newsInfo.isAtlas;
			quanziModel.targetId = newsInfo.id;
			quanziModel.targetCategory = newsInfo.categoryId;
			quanziModel.title = newsInfo.title;
			quanziModel.digest = newsInfo.digest;

			// The shared link is the loaded address, including any appended userId and
			// num_fiberhome.
			shareModel.setUrl(url);
			shareModel.setTitle(newsInfo.title);
			shareModel.setText(newsInfo.digest);
			
			
			// A null titleImage list means no image is attached to the share.
			String share_img = infoDetailData.titleImage == null?null:infoDetailData.titleImage.get(0);
			if(!MyTextUtils.isEmpty(share_img)){
				boolean isCompany = UserSession.session().hasCompanyInfo();
				quanziModel.imageUrl = ResServer.getAbsResUrl(share_img, !isCompany);
				shareModel.setImageUrl(ResServer.getAbsResUrl(share_img, !isCompany));
			}

			shareModel.quanziModel = quanziModel;
			switch (v.getId()) {
			case R.id.lay_share_weixin: {
				ShareUtil.weixin(shareModel, WebViewActivity.this);
				StatHelper.addInfoShare(newsInfoId, StatConstants.INFO_TYPE_ZIXUN, StatConstants.SHATE_TYPE_WX);
				break;
			}
			case R.id.lay_share_quanzi:
				RedirectHelper.intoRedirectForResult(WebViewActivity.this, shareModel, RedirectHelper.SHARE_REQUEST_CODE);
				StatHelper.addInfoShare(newsInfoId, StatConstants.INFO_TYPE_ZIXUN, StatConstants.SHATE_TYPE_CHAT);
				break;
			case R.id.lay_share_wenxin_pyq: {
				ShareUtil.WechatMoments(shareModel, WebViewActivity.this);
				StatHelper.addInfoShare(newsInfoId, StatConstants.INFO_TYPE_ZIXUN, StatConstants.SHATE_TYPE_WX_FRIENT);
			}
				break;
			case R.id.lay_share_qq: {
				ShareUtil.qq(shareModel, WebViewActivity.this);
				StatHelper.addInfoShare(newsInfoId, StatConstants.INFO_TYPE_ZIXUN, StatConstants.SHATE_TYPE_QQ);
			}
				break;
			case R.id.lay_favorite: {// 收藏
				int t = (newsInfo.type == 6 || newsInfo.type == 3) ? 5 : 1;
				showLoadingDialog();
				FavoriteHelper.setFavorite(t, newsInfoId, newsInfo.title, new FavoriteHelper.FavoriteCallBack() {

					@Override
					public void onSuccess(String param) {
						dismissLoadingDialog();
						FavoriteHelper.showFavoriteSuccess(WebViewActivity.this);
						favId = param;
					}

					@Override
					public void onFailed() {
						dismissLoadingDialog();
					}
				});
				break;
			}

			case R.id.lay_delfavorite:// 取消收藏
			{
				showLoadingDialog();
				FavoriteHelper.deleteFavorite(false, WebViewActivity.this, true, favId,
						new FavoriteHelper.FavoriteCallBack() {

							@Override
							public void onSuccess(String param) {
								dismissLoadingDialog();
								ToastUtil.showShort(WebViewActivity.this, "收藏取消成功");
								favId = null;
							}

							@Override
							public void onFailed() {
								dismissLoadingDialog();
							}
						});
				break;
			}
			default:
				break;
			}
			moreOperUI.dismiss();
		}
	};

	/**
	 * Methods run on the WebView bridge thread, so UI work goes through handler and file writes go
	 * through BGTaskExecutors. Each method expects a data URI such as
	 * "data:image/png;base64,<payload>": split on the comma, the payload is index 1.
	 */
	public class JsObj {
		@JavascriptInterface
		public void saveImg(final String base64Str) {
			if (TextUtils.isEmpty(base64Str) || TextUtils.isEmpty(base64Str))
				return;
			String[] d = base64Str.split(",");
			if (d.length < 2 || TextUtils.isEmpty(d[1]))
				return;

			File dir = new File(Constant.path);
			if (!dir.exists())
				dir.mkdirs();
			// The file name is fixed, so once one image is saved, later saves do not overwrite it
			// and only report that it is already downloaded.
			final File file = new File(dir, "keyword.png");
			if (file.exists())
				handler.post(new Runnable() {

					@Override
					public void run() {
						ToastUtil.showShort(WebViewActivity.this, "已下载");
					}
				});
			else
				BGTaskExecutors.executors().post(new AsyncRunnable<File>() {
					@Override
					public File run() {
						// Decoding and writing run off the main thread; postForeground receives a
						// null File on failure.
						return FileUtil.base64ToFile(base64Str.split(",")[1], file.getAbsolutePath());
					}

					@Override
					public void postForeground(File obj) {
						if (obj != null) {
							ToastUtil.showShort(WebViewActivity.this, "成功下载到" + obj.getAbsolutePath());
							// A media scan of the new file follows each successful save.
							SystemUtils.scanFileAsync(WebViewActivity.this, obj);
						} else {
							ToastUtil.showShort(WebViewActivity.this, "下载失败");
						}
					}
				});
		}

		@JavascriptInterface
		public void doShare(final String base64Str, final String title) {
			if (TextUtils.isEmpty(base64Str) || TextUtils.isEmpty(base64Str))
				return;
			String[] d = base64Str.split(",");
			if (d.length < 2 || TextUtils.isEmpty(d[1]))
				return;
			// The bytes are decoded on the bridge thread; only showing the dialog is moved to the
			// main thread.
			final byte[] bytes = Base64.decode(base64Str.split(",")[1], Base64.DEFAULT);
			handler.post(new Runnable() {

				@Override
				public void run() {
					showImageShareDialog(bytes, title);
				}
			});
		}
	}

	/**
	 * Holds two forms of one image: compressed bytes for the in-app send, and a full Bitmap
	 * decoded from the original bytes for the external share targets.
	 */
	class NewShareClickLinstener implements OnClickListener {

		public byte[] byteData;
		public String title;
		public Bitmap bitmap;

		public NewShareClickLinstener(byte[] orginalData, String title) {
			byteData = BitmapUtil.compressBase64Img(orginalData, 300);
			this.title = title;
			// Decoding from the original bytes rather than the compressed ones keeps the external
			// shares at full size.
			this.bitmap = BitmapFactory.decodeByteArray(orginalData, 0, orginalData.length);
		}

		@Override
		public void onClick(View v) {
			// Without network, nothing is shared and the menu closes.
			if (!NetUtils.hasNetwork(context)) {
				ToastUtil.showShort(context, R.string.net_error);
				moreOperUI.dismiss();
				return;
			}
			switch (v.getId()) {
			case R.id.lay_share_weixin: {
				ShareUtil.shareImageToWechat(WebViewActivity.this, bitmap, title);
			}
				break;
			case R.id.lay_share_wenxin_pyq: {
				ShareUtil.shareImageToWechatMoments(WebViewActivity.this, bitmap, title);
			}
				break;
			case R.id.lay_share_qq: {
				ShareUtil.shareImageToQQ(WebViewActivity.this, bitmap, title);
			}
				break;
			case R.id.lay_share_quanzi: {
				RedirectHelper.RedirectFileBean redirectFileBean = new RedirectHelper.RedirectFileBean(byteData, title);
				// The in-app send passes the compressed bytes and the title, and its result
				// returns with SHARE_REQUEST_CODE to onActivityResult.
				RedirectHelper.intoSendSrcForResult(WebViewActivity.this, redirectFileBean, RedirectHelper.SHARE_REQUEST_CODE);
			}
			default:
				break;

			}
			// The menu closes after any row, known or not.
			moreOperUI.dismiss();
		}
	}

	@Override
	public void finish() {
		// Every exit path, including those in the listeners and URL handlers, runs through here,
		// so they all play the same slide-out animation.
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
