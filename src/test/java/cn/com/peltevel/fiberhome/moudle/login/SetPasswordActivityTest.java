package cn.com.peltevel.fiberhome.moudle.login;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.me.SettingActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.CallBack;
import cn.com.peltevel.fiberhome.moudle.register_login.control.LoginControl;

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
        waitFor("the settings", () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(SettingActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        final String[] result = new String[1];
        LoginControl.performLogin(MyApplication.getApplication(), MOBILE, "654321", "", new CallBack() {
            @Override
            public void success() {
                result[0] = "ok";
            }

            @Override
            public void fail(String msg) {
                result[0] = msg;
            }
        });
        waitFor("the new password", () -> result[0] != null);
        assertEquals("ok", result[0]);
    }
}
