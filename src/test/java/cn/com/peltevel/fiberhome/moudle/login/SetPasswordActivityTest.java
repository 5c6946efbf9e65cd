/*
 * After logging in, opens SetPasswordActivity with isChangePassword set and enters the same new
 * password twice. The test then polls the application's started-activity queue for SettingActivity
 * and checks the success toast. Last, it checks that loginAnswer returns ok for MOBILE with the
 * new password.
 */
package cn.com.peltevel.fiberhome.moudle.login;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.me.SettingActivity;

import static org.junit.Assert.assertEquals;

/** Changing the password (after SetOldPasswordActivity checked the old one by logging in). */
public class SetPasswordActivityTest extends AppTestBase {
    @Test
    public void changedPasswordOpensTheAccount() throws Exception {
        login();
        SetPasswordActivity s = open(SetPasswordActivity.class, new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class)
                .putExtra("isChangePassword", true));
        ((EditText) s.findViewById(R.id.et_psd1)).setText("654321");
        ((EditText) s.findViewById(R.id.et_psd2)).setText("654321");
        s.findViewById(R.id.btn_ok).performClick();
        final Intent[] next = new Intent[1];
        // The next screen is polled for, because the settings start may come after the click
        // returns.
        waitFor("the settings", () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(SettingActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("ok", loginAnswer(MOBILE, "654321"));
    }
}
