/*
 * Tests the web-page screen. The page reaches the app in two ways: through links the web view
 * client catches, and through the JavaScript interface registered as "android". Each test drives
 * one of these and checks the title, finishing, mixed-content setting, comment count, share menu,
 * shared content or save toast. Bridge calls can run on a separate thread named like the web
 * view's bridge thread, and any throwable is carried back and asserted null so that it fails the
 * test.
 */
package cn.com.peltevel.fiberhome.moudle;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.http.response.Response009;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The page's calls to the app go through links the web view client catches. */
public class WebViewActivityTest extends AppTestBase {
    @Test
    public void pageSetsTheTitleAndGoesBack() throws Exception {
        WebViewActivity a = open(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://h5.corp-app.example/page.html").putExtra("isFiberhome", true).putExtra("title", "活动"));
        WebView web = a.findViewById(R.id.webview);
        // The screen loads the url extra exactly as given.
        assertEquals("https://h5.corp-app.example/page.html", Shadows.shadowOf(web).getLastLoadedUrl());
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        // The link names the native function in fn and passes its JSON argument URL-encoded in
        // param. Here the str value of that JSON becomes the title shown.
        String setTitle = "http://h5.corp-app.example/call?fn=native_setTitle&param="
                + URLEncoder.encode("{\"str\":\"报名表\"}", "UTF-8");
        // A true return means the client handled the link itself instead of letting the web view
        // load it.
        assertTrue(client.shouldOverrideUrlLoading(web, setTitle));
        assertTrue(texts(a).contains("报名表"));
        // This address makes the screen finish, which is checked straight after.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://youqu-h5-back-to-native/"));
        assertTrue(a.isFinishing());
    }

    /** An https page may show plain-http pictures (the resource hosts), but never run plain-http scripts. */
    @Test
    public void pageLoadsNoPlainHttpScripts() throws Exception {
        WebViewActivity a = open(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://h5.corp-app.example/page.html").putExtra("isFiberhome", true).putExtra("title", "活动"));
        WebView web = a.findViewById(R.id.webview);
        // Compatibility mode lets an https page load some insecure content, such as images, while
        // blocking insecure scripts.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
    }

    @Test
    public void linkNewsShowsItsCommentCount() throws Exception {
        login();
        // As the news detail hands a link item (type 5) on: its page, id and detail data.
        Response009.InfoDetailData detail = GsonUtils.fromJson("{\"newsInfo\":{\"id\":\"1006\",\"type\":5,\"title\":\"新菜单\","
                + "\"content\":\"https://h5.corp-app.example/menu.html\",\"iscomment\":true,\"isshare\":true}}", Response009.InfoDetailData.class);
        WebViewActivity a = open(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", detail.newsInfo.content).putExtra("isFiberhome", false).putExtra("title", "新菜单")
                .putExtra("newsInfoId", "1006").putExtra("position", 0).putExtra("infoType", 1).putExtra("infoDetailData", detail));
        TextView count = a.findViewById(R.id.comment_count);
        // The count arrives after the screen opens, so the test waits for both visibility and the
        // exact text "1".
        waitFor("the comment count", () -> count.getVisibility() == View.VISIBLE && "1".equals(count.getText().toString()));
    }

    /** A one-pixel picture as the page hands it over: a data address. */
    private static final String PICTURE = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private static WebViewActivity.JsObj bridge(WebViewActivity a) {
        // The interface is fetched from the shadow under the name the page uses and cast to the
        // screen's JsObj type.
        return (WebViewActivity.JsObj) Shadows.shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("android");
    }

    /** The page calls the app on the web view's own bridge thread, as a device does. */
    private static void onBridgeThread(Runnable call) throws Exception {
        // A one-element array lets the lambda hand back a throwable, since a lambda cannot assign
        // a local directly.
        Throwable[] failed = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                failed[0] = e;
            }
        }, "JavaBridge");
        // join blocks until the call returns, so the assertion sees the final value. Any throwable
        // from the call, including an assertion failure, fails the test there.
        t.start();
        t.join();
        assertNull(failed[0]);
    }

    @Test
    public void pageSharesAPictureThroughTheShareMenu() throws Exception {
        WebViewActivity a = open(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://h5.corp-app.example/page.html").putExtra("title", "活动"));
        // doShare receives the picture as a data address together with a caption.
        onBridgeThread(() -> bridge(a).doShare(PICTURE, "海报"));
        waitFor("the share menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lay_share_weixin) != null);
    }

    @Test
    public void aSecondPictureSharesTheSecondPicture() throws Exception {
        WebViewActivity a = open(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://h5.corp-app.example/page.html").putExtra("title", "活动"));
        // Unlike the previous test, these calls run directly on the test thread.
        bridge(a).doShare(PICTURE, "海报一");
        waitFor("the share menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Cancelling closes the first menu, so the next wait ends only when a new menu shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        bridge(a).doShare(PICTURE, "海报二");
        waitFor("the share menu again", () -> ShadowDialog.getLatestDialog().isShowing());
        // Sharing to circles starts a screen whose redirectFile extra holds a file bean. Its
        // content must be the second caption, not the first.
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_share_quanzi).performClick();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals("海报二", ((RedirectHelper.RedirectFileBean) next.getSerializableExtra("redirectFile")).content);
    }

    @Test
    public void savingAPictureTwiceSaysItIsSaved() throws Exception {
        WebViewActivity a = open(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://h5.corp-app.example/page.html").putExtra("title", "活动"));
        new java.io.File(Constant.path).mkdirs();
        // A file named keyword.png already sits in the save folder before the save is triggered.
        new java.io.File(Constant.path, "keyword.png").createNewFile();
        // a fresh app process has shown no toast yet
        field(ToastUtil.class, "sToast").set(null, null);
        onBridgeThread(() -> bridge(a).saveImg(PICTURE));
        // The toast's text is compared exactly, and a null latest toast fails the comparison, so
        // the wait ends only once this message has been shown.
        waitFor("the toast", () -> "已下载".equals(ShadowToast.getTextOfLatestToast()));
    }
}
