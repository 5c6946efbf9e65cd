/*
 * Exercises UpdateChecker and the forced-update flow by lowering the application's recorded
 * versionCode below the captured installed code, so the server's version reads as newer. After
 * every test, the code and the static hasNewVersion flag are put back, so no test sees another's
 * changes. check() turns the callback API into a return value. started() and texts() read the next
 * started screen and a view tree's visible texts. One test checks that DownloadUtil.hasNewVersion
 * leaves an existing package file's bytes unchanged.
 */
package cn.com.peltevel.fiberhome.moudle.upgrade;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.util.DownloadUtil;
import cn.com.peltevel.fiberhome.util.SDCardUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UpdateCheckerTest extends AppTestBase {
    /**
     * Read when JUnit builds the test instance, which it does afresh per test, before any test
     * lowers the code.
     */
    private final int installed = MyApplication.getApplication().versionCode;

    /**
     * versionCode lives on the shared application object and hasNewVersion is static. Without
     * this, a lowered version would carry into the next test.
     */
    @After
    public void restore() {
        MyApplication.getApplication().versionCode = installed;
        UpdateChecker.hasNewVersion = false;
    }

    private static Boolean check() throws Exception {
        // A one-element array lets the lambda store the result. null means the callback hasn't run
        // yet, which is what the wait condition tests.
        final Boolean[] found = new Boolean[1];
        UpdateChecker.checkVersion(b -> found[0] = b);
        waitFor("the version check", () -> found[0] != null);
        return found[0];
    }

    @Test
    public void theLatestVersionFindsNoUpdate() throws Exception {
        login();
        // With the real installed code, the check reports no update and leaves the flag false.
        assertFalse(check());
        assertFalse(UpdateChecker.hasNewVersion);
    }

    @Test
    public void anOlderVersionOpensTheUpdateScreen() throws Exception {
        login();
        // One below the installed code is enough for the server's version to count as newer.
        MyApplication.getApplication().versionCode = installed - 1;
        UpdateChecker.checkAndUpdate();
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent, since getNextStartedActivity
        // removes what it returns.
        waitFor("the update screen", () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ForceUpdateActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("V2.5.6", UpdateChecker.versionInfo.versionname);
    }

    @Test
    public void theNewVersionIsDownloadedAndInstalled() throws Exception {
        login();
        MyApplication.getApplication().versionCode = installed - 1;
        UpdateChecker.checkAndUpdate();
        ForceUpdateActivity f = open(ForceUpdateActivity.class, started());
        assertTrue(texts(f).contains("检查到最新版本 V2.5.6, 是否更新?"));
        f.findViewById(R.id.btn_confirm).performClick();
        // Not on Wi-Fi: the data-use warning comes first, with one 确定 beside 取消.
        Dialog warning = ShadowDialog.getLatestDialog();
        // texts() joins each visible TextView's text with a following '|'. The string therefore
        // lists the title, the message, then both buttons in tree order, ending in '|'.
        assertEquals("流量保护提醒|当前处于非WiFi环境下，下载将会消耗您的数据流量，是否继续下载？|取消|确定|", texts(warning.getWindow().getDecorView()));
        warning.findViewById(R.id.btn_confirm).performClick();
        Intent progress = started();
        assertEquals(UpdateProgressDialog.class.getName(), progress.getComponent().getClassName());
        UpdateProgressDialog p = open(UpdateProgressDialog.class, progress);
        // The download is finished once the progress screen's first two texts read done and 100%.
        waitFor("the whole download", () -> texts(p.getWindow().getDecorView()).startsWith("下载完成|100%|"));
        Intent install = started();
        // The install request is a VIEW intent typed as an Android package archive.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** Looking for a package already downloaded leaves it in place. */
    @Test
    public void theCheckKeepsADownloadedPackage() throws Exception {
        // The file goes under the SD card path the check inspects. mkdirs is needed because the
        // folder may not exist yet.
        File apk = new File(SDCardUtils.getSDCardPath() + "CarApplication/youqu.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "stand-in package".getBytes(StandardCharsets.UTF_8));
        DownloadUtil.hasNewVersion();
        // Reading back the same bytes shows the file was neither deleted nor rewritten.
        assertEquals("stand-in package", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    /** The visible texts under the view, each followed by "|". */
    private static String texts(View v) {
        // A hidden view returns "" without visiting its children, so a whole GONE or INVISIBLE
        // subtree adds nothing.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // An empty TextView still adds "|", so positions in the joined string stay fixed.
        String out = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out += texts(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    /**
     * Polls the application's started intents and returns the first one found; it removes that
     * intent from the queue.
     */
    private static Intent started() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
