/*
 * Opens the password login screen with the number passed in as the phone extra, types the password
 * and clicks 登录. It then checks that the main screen is started and that the application records
 * that mobile. Only the password is typed, so the number must come through the intent.
 */
package cn.com.peltevel.fiberhome.moudle.register_login;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowView;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PsdLoginActivityTest extends AppTestBase {
    @Test
    public void passwordLoginOpensTheMainScreen() throws Exception {
        PsdLoginActivity a = open(PsdLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PsdLoginActivity.class).putExtra("phone", MOBILE));
        // Nothing typed yet: 登录 is off.
        assertFalse(a.findViewById(R.id.btn_next).isEnabled());
        ((EditText) a.findViewById(R.id.et_psd)).setText(PASSWORD);
        ShadowView.clickOn(a.findViewById(R.id.btn_next));
        final Intent[] next = new Intent[1];
        // Polls the activity's shadow and keeps the first started intent, because
        // getNextStartedActivity hands each one out once.
        waitFor("the main screen", () -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The recorded mobile is the number from the intent, set once the login succeeds.
        assertEquals(MOBILE, MyApplication.getApplication().getMobile());
    }
}
