/*
 * Hands scanned strings to CaptureResult.handleResult with a FirstPageActivity as host and checks
 * the screen it starts. A web address opens WebViewActivity with the address in "url". The two
 * outside-page addresses open with "isFiberhome" false: one under a youqu path, one carrying a url
 * query. A "uuid:" code opens WeiChatLoginActivity with "login" false. Only the web-IM test logs
 * in first.
 */
package cn.com.peltevel.fiberhome.util;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.fiberhome.moudle.WebViewActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.FirstPageActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.WeiChatLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A scanned code: a web address opens the browser, a web-IM code logs the web page in. */
public class CaptureResultTest extends AppTestBase {
    private static Intent next() throws Exception {
        final Intent[] next = new Intent[1];
        // The assignment keeps the intent, which getNextStartedActivity removes from the queue.
        waitFor("the next screen", () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void webAddressOpensTheBrowser() throws Exception {
        // Callers hand on their own screen (the scanner's host).
        FirstPageActivity host = open(FirstPageActivity.class, new Intent(RuntimeEnvironment.getApplication(), FirstPageActivity.class));
        CaptureResult.handleResult(host, "https://h5.corp-app.example/page.html");
        Intent i = next();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://h5.corp-app.example/page.html", i.getStringExtra("url"));
    }

    @Test
    public void outsidePagesOpenWithoutTheUserId() throws Exception {
        FirstPageActivity host = open(FirstPageActivity.class, new Intent(RuntimeEnvironment.getApplication(), FirstPageActivity.class));
        CaptureResult.handleResult(host, "https://h5.corp-app.example/youqu/page.html?id=1");
        // The default is true, so reading false shows the extra was set to false, not merely left
        // out.
        assertFalse(next().getBooleanExtra("isFiberhome", true));
        // An address that passes another page through its url query also opens with the extra
        // false.
        CaptureResult.handleResult(host, "http://h5.corp-app.example/go?url=https://h5.corp-app.example/page.html?id=1");
        assertFalse(next().getBooleanExtra("isFiberhome", true));
    }

    @Test
    public void webImCodeConfirmsTheLogin() throws Exception {
        login();
        FirstPageActivity host = open(FirstPageActivity.class, new Intent(RuntimeEnvironment.getApplication(), FirstPageActivity.class));
        CaptureResult.handleResult(host, "uuid:5f2c0a");
        Intent i = next();
        assertEquals(WeiChatLoginActivity.class.getName(), i.getComponent().getClassName());
        // As above, the true default means false can only come from the extra itself.
        assertFalse(i.getBooleanExtra("login", true));
    }
}
