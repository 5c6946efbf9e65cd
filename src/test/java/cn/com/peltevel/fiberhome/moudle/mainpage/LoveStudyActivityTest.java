package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoveStudyActivityTest extends AppTestBase {
    @Test
    public void studyEntryLoadsTheAddressTheServerHandsOut() throws Exception {
        login();
        // As the quick entry "学习园" opens it: its msgid asks the server for the page's address.
        LoveStudyActivity a = open(LoveStudyActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoveStudyActivity.class)
                .putExtra("titlename", "学习园").putExtra("params", "AUTO_LOGIN_LEARN").putExtra("isGet", true));
        WebView web = (WebView) a.findViewById(R.id.webview);
        waitFor("the study page", () -> String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).endsWith("/app/learn/index.html"));
    }

    /** A linked https page may show plain-http pictures, but never run plain-http scripts beside the share bridge. */
    @Test
    public void pageLoadsNoPlainHttpScripts() throws Exception {
        LoveStudyActivity a = open(LoveStudyActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoveStudyActivity.class)
                .putExtra("params", "https://h5.corp-app.example/page.html").putExtra("isGet", false));
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
    }

    @Test
    public void shareMenuOpensBeforeThePageIsThere() throws Exception {
        login();
        // The menu button is tapped while the page's address is still being asked for.
        LoveStudyActivity a = Robolectric.buildActivity(LoveStudyActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoveStudyActivity.class)
                .putExtra("params", "AUTO_LOGIN_LEARN").putExtra("isGet", true).putExtra("share", true)).create().get();
        ((ViewGroup) a.findViewById(R.id.layout_right)).getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
