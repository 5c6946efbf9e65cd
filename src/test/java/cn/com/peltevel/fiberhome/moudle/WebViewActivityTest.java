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

import java.net.URLEncoder;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.Response009;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The page's calls to the app go through links the web view client catches. */
public class WebViewActivityTest extends AppTestBase {
    @Test
    public void pageSetsTheTitleAndGoesBack() throws Exception {
        WebViewActivity a = open(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://h5.corp-app.example/page.html").putExtra("isFiberhome", true).putExtra("title", "活动"));
        WebView web = a.findViewById(R.id.webview);
        assertEquals("https://h5.corp-app.example/page.html", Shadows.shadowOf(web).getLastLoadedUrl());
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        String setTitle = "http://h5.corp-app.example/call?fn=native_setTitle&param="
                + URLEncoder.encode("{\"str\":\"报名表\"}", "UTF-8");
        assertTrue(client.shouldOverrideUrlLoading(web, setTitle));
        assertTrue(texts(a).contains("报名表"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://youqu-h5-back-to-native/"));
        assertTrue(a.isFinishing());
    }

    /** An https page may show plain-http pictures (the resource hosts), but never run plain-http scripts. */
    @Test
    public void pageLoadsNoPlainHttpScripts() throws Exception {
        WebViewActivity a = open(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "https://h5.corp-app.example/page.html").putExtra("isFiberhome", true).putExtra("title", "活动"));
        WebView web = a.findViewById(R.id.webview);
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
        waitFor("the comment count", () -> count.getVisibility() == View.VISIBLE && "1".equals(count.getText().toString()));
    }
}
