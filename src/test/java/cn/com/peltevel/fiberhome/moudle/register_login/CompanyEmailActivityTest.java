/*
 * Logs in and opens the company mailbox screen as type 1, with the session's account and password.
 * It submits a mailbox and password, then checks that the main screen is started and that the
 * session's company becomes the one bound to that mailbox.
 */
package cn.com.peltevel.fiberhome.moudle.register_login;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;

import static org.junit.Assert.assertEquals;

public class CompanyEmailActivityTest extends AppTestBase {
    @Test
    public void companyMailboxBindsItsCompany() throws Exception {
        loginAs("13800000013");
        // Opened from the identity screen's "add company" entry (type 1, the session's account).
        CompanyEmailActivity a = open(CompanyEmailActivity.class, new Intent(RuntimeEnvironment.getApplication(), CompanyEmailActivity.class)
                .putExtra("phone", UserSession.session().getCurrentUser().account)
                .putExtra("password", UserSession.session().getCurrentUser().password).putExtra("type", 1));
        ((EditText) a.findViewById(R.id.edit_name)).setText("wangfang@logistics-app.example");
        ((EditText) a.findViewById(R.id.edit_psd)).setText("123456");
        a.findViewById(R.id.btn_verify).performClick();
        // A one-element array lets the lambda store the started intent, since a captured local
        // must be effectively final.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity hands each intent out once, so the first non-null one is kept for
        // the asserts below.
        waitFor("the main screen", () -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("示例物流", UserSession.session().getCompanyInfo().name);
    }
}
