/*
 * Each test sets the login state, opens WelcomeActivity and reads which activity it starts from
 * the application's started-activity queue. A saved login leads to MainActivity. Mail and
 * mailPassword extras with no saved user lead to MainActivity on tab 1 with that account's mobile.
 * No user with isAgree set leads to FirstPageActivity. Back during the count-down leads to no
 * start. launch(Intent) opens the activity and polls until a start shows up.
 */
package cn.com.peltevel.fiberhome.moudle.login;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.FirstPageActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The launcher: after its count-down, a saved login goes to the main screen, else to phone entry. */
public class WelcomeActivityTest extends AppTestBase {
    private static Intent launch() throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
    }

    private static Intent launch(Intent intent) throws Exception {
        open(WelcomeActivity.class, intent);
        final Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void savedLoginGoesToTheMainScreen() throws Exception {
        login();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void mailboxLinkLogsInAndOpensTheSecondTab() throws Exception {
        // The saved user is cleared so that the mail extras, not an earlier login, decide where
        // the launcher goes.
        UserSession.session().setCurrentUser(null);
        Intent main = launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .putExtra("mail", "lina@corp-app.example").putExtra("mailPassword", "123456"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default of -1 makes a missing tabIndex extra fail the assert.
        assertEquals(1, main.getIntExtra("tabIndex", -1));
        assertEquals("13800000002", MyApplication.getApplication().getMobile());
    }

    @Test
    public void noSavedUserGoesToPhoneEntry() throws Exception {
        PreferenceUtils.setPrefBoolean(RuntimeEnvironment.getApplication(), "isAgree", true);
        // A fresh install: no user kept from an earlier test in this JVM.
        UserSession.session().setCurrentUser(null);
        assertEquals(FirstPageActivity.class.getName(), launch().getComponent().getClassName());
    }

    /** Back pressed during the count-down: the launcher closes and opens no next screen after it. */
    @Test
    public void backDuringTheCountDownOpensNothing() throws Exception {
        PreferenceUtils.setPrefBoolean(RuntimeEnvironment.getApplication(), "isAgree", true);
        UserSession.session().setCurrentUser(null);
        // The activity is built through a controller instead of open so the test can drive its
        // lifecycle after back is pressed.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)).setup();
        welcome.get().onBackPressed();
        welcome.pause().stop().destroy();
        // Six seconds of main-looper time are run, so any start posted within that delay would be
        // queued before the check.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // null means nothing was queued during the whole idle period.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
