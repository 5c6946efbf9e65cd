package cn.com.peltevel.fiberhome.moudle.upgrade;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.fiberhome.base.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class UpdateCheckerTest extends AppTestBase {
    private final int installed = MyApplication.getApplication().versionCode;

    @After
    public void restore() {
        MyApplication.getApplication().versionCode = installed;
        UpdateChecker.hasNewVersion = false;
    }

    private static Boolean check() throws Exception {
        final Boolean[] found = new Boolean[1];
        UpdateChecker.checkVersion(b -> found[0] = b);
        waitFor("the version check", () -> found[0] != null);
        return found[0];
    }

    @Test
    public void theLatestVersionFindsNoUpdate() throws Exception {
        login();
        assertFalse(check());
        assertFalse(UpdateChecker.hasNewVersion);
    }

    @Test
    public void anOlderVersionOpensTheUpdateScreen() throws Exception {
        login();
        MyApplication.getApplication().versionCode = installed - 1;
        UpdateChecker.checkAndUpdate();
        final Intent[] next = new Intent[1];
        waitFor("the update screen", () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ForceUpdateActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("V2.5.6", UpdateChecker.versionInfo.versionname);
    }
}
