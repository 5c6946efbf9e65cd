/*
 * Covers the texted-code flow. The phone screen sends a number with a type, 0 for code login or 1
 * for a password reset, and the code screen it starts is opened. The code read back from the local
 * SMS inbox endpoint is then typed in. Type 0 leads to the main screen, and type 1 leads to the
 * set-password screen, whose new password is then checked against the server with loginAnswer. A
 * wrong code and a reset for an unregistered number are checked for their refusal toasts.
 */
package cn.com.peltevel.fiberhome.moudle.register_login;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.login.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Phone entry (PhoneActivity) → the texted code (IdentifyCodeActivity) → code login or a new password. */
public class IdentifyCodeActivityTest extends AppTestBase {
    /** The code the stand-in SMS gateway texted to the number. */
    private static String sms(String mobile) throws Exception {
        // The query is the JSON {"mobile":...} URL-encoded as the text parameter, e.g. 13800000013
        // gives %7B%22mobile%22%3A%2213800000013%22%7D.
        String q = URLEncoder.encode("{\"mobile\":\"" + mobile + "\"}", "UTF-8");
        try (InputStream in = new URL("http://127.0.0.1:8070/app/sms/inbox?text=" + q).openStream()) {
            // The \A delimiter makes Scanner return the whole body as one token. A reply missing
            // resultMap or captcha throws instead of returning a code.
            JsonObject o = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
            return o.getAsJsonObject("resultMap").get("captcha").getAsString();
        }
    }

    /** Asks for a code on the phone screen of the type and opens the code screen it starts. */
    private IdentifyCodeActivity askCode(int type) throws Exception {
        // Uses the shared MOBILE, the account the other tests expect to exist.
        return askCode(type, MOBILE);
    }

    private IdentifyCodeActivity askCode(int type, String mobile) throws Exception {
        PhoneActivity p = open(PhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneActivity.class).putExtra("type", type));
        ((EditText) p.findViewById(R.id.et_phone_num)).setText(mobile);
        p.findViewById(R.id.btn_next).performClick();
        final Intent[] next = new Intent[1];
        // The intent the phone screen started is opened as the code screen, so the code screen
        // gets exactly the extras the phone screen put in.
        waitFor("the code screen", () -> (next[0] = Shadows.shadowOf(p).getNextStartedActivity()) != null);
        assertEquals(IdentifyCodeActivity.class.getName(), next[0].getComponent().getClassName());
        return open(IdentifyCodeActivity.class, next[0]);
    }

    /**
     * Polls the application's shadow rather than one activity's. That is how the start made by
     * WelcomeActivity is picked up in theNextStartAfterACodeLoginLogsInAgain.
     */
    private static Intent next(IdentifyCodeActivity a) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void codeLoginOpensTheMainScreen() throws Exception {
        IdentifyCodeActivity a = askCode(0);
        ((EditText) a.findViewById(R.id.code_input)).setText(sms(MOBILE));
        // No button is clicked: setting the code's text is enough to lead to the next screen.
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        // The application's mobile is set by the successful code login.
        assertEquals(MOBILE, MyApplication.getApplication().getMobile());
    }

    @Test
    public void theNextStartAfterACodeLoginLogsInAgain() throws Exception {
        IdentifyCodeActivity a = askCode(0);
        ((EditText) a.findViewById(R.id.code_input)).setText(sms(MOBILE));
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        // The first start after an update logs in again with the password hash kept from the reply.
        open(WelcomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        // The first main-screen intent was already taken above, so this one can only come from
        // WelcomeActivity's own login.
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        IdentifyCodeActivity a = askCode(0);
        // The real code is fetched only to pick a wrong one: 000000, or 111111 when the real code
        // is 000000, so the typed code always differs.
        String code = sms(MOBILE);
        ((EditText) a.findViewById(R.id.code_input)).setText(code.equals("000000") ? "111111" : "000000");
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgottenPasswordIsResetAndLogsIn() throws Exception {
        IdentifyCodeActivity a = askCode(1);
        ((EditText) a.findViewById(R.id.code_input)).setText(sms(MOBILE));
        Intent set = next(a);
        assertEquals(SetPasswordActivity.class.getName(), set.getComponent().getClassName());
        // Type 1 is carried on from the phone screen to the set-password screen.
        assertEquals(1, set.getIntExtra("type", -1));
        SetPasswordActivity s = open(SetPasswordActivity.class, set);
        // The two fields take the new password and its confirmation; 确定 waits for them.
        assertEquals("新密码", ((EditText) s.findViewById(R.id.edit_psd)).getHint().toString());
        assertEquals("确认密码", ((EditText) s.findViewById(R.id.edit_psd_new)).getHint().toString());
        assertFalse(s.findViewById(R.id.btn_verify).isEnabled());
        ((EditText) s.findViewById(R.id.edit_psd)).setText("654321");
        ((EditText) s.findViewById(R.id.edit_psd_new)).setText("654321");
        ShadowView.clickOn(s.findViewById(R.id.btn_verify));
        final Intent[] main = new Intent[1];
        waitFor("the main screen", () -> (main[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        // The old password no longer opens the account.
        String result = loginAnswer(MOBILE, PASSWORD);
        assertTrue(result, result.startsWith("fail"));
        assertEquals("ok", loginAnswer(MOBILE, "654321"));
    }

    @Test
    public void resetOfAnUnknownNumberIsRefusedAndTheScreenFreed() throws Exception {
        // 13900000099 has no account on the server, so a code is still texted but the reset is
        // refused.
        IdentifyCodeActivity a = askCode(1, "13900000099");
        ((EditText) a.findViewById(R.id.code_input)).setText(sms("13900000099"));
        // The set-password screen is opened without checking its class, as only its refusal
        // matters here.
        SetPasswordActivity s = open(SetPasswordActivity.class, next(a));
        ((EditText) s.findViewById(R.id.edit_psd)).setText("654321");
        ((EditText) s.findViewById(R.id.edit_psd_new)).setText("654321");
        ShadowView.clickOn(s.findViewById(R.id.btn_verify));
        waitFor("the refusal", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog is gone, so 确定 can be pressed again.
        assertTrue(s.findViewById(R.id.btn_verify).isEnabled());
        // The latest dialog is the loading dialog shown for the reset request, and it must be
        // hidden once the refusal arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
