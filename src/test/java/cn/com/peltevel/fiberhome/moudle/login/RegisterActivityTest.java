/*
 * Two tests reach ImportPhoneActivity by different routes, and both finish in newNumber. The
 * mailbox route first checks that RegisterActivity prefilled the account's mail, then submits the
 * password. newNumber asks for an SMS code, polls a local test server's inbox for it, enters it
 * and sets a password. It checks that exactly one MainActivity start follows, that the user id is
 * unchanged with the new mobile, and that the login screen prefills the number.
 */
package cn.com.peltevel.fiberhome.moudle.login;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.NewLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Settings' "更改登录手机": a company account first proves its mailbox; then the new number, its code, a password. */
public class RegisterActivityTest extends AppTestBase {
    private static final String NEW_MOBILE = "13900000009";

    /**
     * Polls the application-wide started-activity queue, so starts from any activity are seen;
     * each call removes the intent it returns.
     */
    private static Intent next() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void mailboxAccountMovesToANewNumber() throws Exception {
        login();
        RegisterActivity r = open(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("category", 1).putExtra("type", "1"));
        assertEquals("zhangwei@corp-app.example", ((EditText) r.findViewById(R.id.et_email_name)).getText().toString());
        ((EditText) r.findViewById(R.id.et_psd)).setText(PASSWORD);
        r.findViewById(R.id.btn_test_email).performClick();
        Intent i = next();
        assertEquals(ImportPhoneActivity.class.getName(), i.getComponent().getClassName());
        newNumber(open(ImportPhoneActivity.class, i));
    }

    @Test
    public void phoneAccountMovesToANewNumber() throws Exception {
        login();
        // Settings opens the phone screen itself for an account without a company mailbox.
        newNumber(open(ImportPhoneActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImportPhoneActivity.class)
                .putExtra("category", 1).putExtra("type", "1")));
    }

    /** The new number, its texted code and a password: the same account logs in under the number. */
    private static void newNumber(ImportPhoneActivity p) throws Exception {
        ((EditText) p.findViewById(R.id.et_phone)).setText(NEW_MOBILE);
        p.findViewById(R.id.btn_get_code).performClick();
        // The inbox query is the JSON object {"mobile": number}, URL-encoded for the text
        // parameter.
        String q = URLEncoder.encode("{\"mobile\":\"" + NEW_MOBILE + "\"}", "UTF-8");
        final String[] code = new String[1];
        waitFor("the texted code", () -> {
            try (InputStream in = new URL("http://127.0.0.1:8070/app/sms/inbox?text=" + q).openStream()) {
                // The \A delimiter makes Scanner return the whole response as one token. toString
                // on the captcha element keeps its JSON form, so a string code comes back with its
                // quotes and a JSON null comes back as null.
                code[0] = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject()
                        .getAsJsonObject("resultMap").get("captcha").toString();
            }
            // A JSON null captcha means no code yet, so the wait keeps polling.
            return !"null".equals(code[0]);
        });
        ((EditText) p.findViewById(R.id.et_code)).setText(code[0].replace("\"", ""));
        p.findViewById(R.id.btn_next).performClick();
        Intent i = next();
        assertEquals(SetPasswordActivity.class.getName(), i.getComponent().getClassName());
        SetPasswordActivity s = open(SetPasswordActivity.class, i);
        ((EditText) s.findViewById(R.id.et_psd1)).setText("654321");
        ((EditText) s.findViewById(R.id.et_psd2)).setText("654321");
        s.findViewById(R.id.btn_ok).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // A second queued start would mean the main screen was opened twice.
        assertNull("one main screen", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The same account, now under the new number.
        assertEquals("10001", MyApplication.getApplication().getUserId_2());
        assertEquals(NEW_MOBILE, MyApplication.getApplication().getMobile());
        // The login screen (after a logout) offers the new number and password, and they open the account.
        NewLoginActivity l = open(NewLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class));
        assertEquals(NEW_MOBILE, ((EditText) l.findViewById(R.id.edit_name)).getText().toString());
        // Login is clicked with what the screen prefilled, and the next start must again be
        // MainActivity.
        l.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }
}
