/*
 * Exercises account login on NewLoginActivity, the list of earlier accounts under the arrow, and
 * two ways a session is sent back to login. Those two are a stale token and a login of the same
 * account from another phone. Each forced-logout test logs in and breaks the session.
 * SubCompanyListActivity then makes a request that needs the token, and the started screens are
 * followed until the login screen appears. The flags on that intent and the text of its dialog are
 * then checked.
 */
package cn.com.peltevel.fiberhome.moudle.register_login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.subcompany.SubCompanyListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Account login, and the forced logouts YQNetWork makes on codes 8 and 9. */
public class NewLoginActivityTest extends AppTestBase {
    /**
     * Polls the application's shadow, so a start made by any screen is returned, and each call
     * consumes one intent.
     */
    private static Intent next() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Any request that needs the token: the sub-company list screen loads its list. */
    private static Intent callWithToken() throws Exception {
        open(SubCompanyListActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubCompanyListActivity.class)
                .putExtra("titleName", "分公司"));
        Intent i;
        // Intents started by the list screen are taken one by one and dropped until one targets
        // NewLoginActivity. A null also ends the loop and is returned as is.
        while ((i = next()) != null && !NewLoginActivity.class.getName().equals(i.getComponent().getClassName())) {
            // screens the list may open on the way are skipped
        }
        return i;
    }

    /**
     * Reads the latest dialog's message, then dismisses it and idles the main looper. This makes
     * the dismissal, and anything it posts, finish before the caller continues.
     */
    static String dialogText(NewLoginActivity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        String msg = ((TextView) d.findViewById(R.id.tx_msg)).getText().toString();
        d.dismiss();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return msg;
    }

    @Test
    public void accountLoginOpensTheMainScreen() throws Exception {
        NewLoginActivity a = open(NewLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class));
        ((EditText) a.findViewById(R.id.edit_name)).setText(MOBILE);
        ((EditText) a.findViewById(R.id.edit_psd)).setText(PASSWORD);
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(MOBILE, MyApplication.getApplication().getMobile());
    }

    @Test
    public void expiredTokenReopensLogin() throws Exception {
        login();
        UserInfo u = MyApplication.getApplication().getUserInfo();
        // Replacing the token with "stale" and storing the user back makes the next token request
        // fail as expired.
        u.usertoken = "stale";
        MyApplication.getApplication().setUserInfo(u);
        Intent i = callWithToken();
        // The login intent carries tokenExpired for this case; loginOnAnotherPhoneLogsThisOneOut
        // checks isLogoutByOthers instead.
        assertTrue(i.getBooleanExtra("tokenExpired", false));
        // The server's word is shown, as for the other two logout reasons.
        assertEquals("登录已过期，请重新登录", dialogText(open(NewLoginActivity.class, i)));
    }

    @Test
    public void theEarlierAccountShowsUnderTheArrow() throws Exception {
        login();
        // A second login makes 13800000002 the current name, so MOBILE becomes the earlier
        // account.
        loginAs("13800000002");
        NewLoginActivity a = open(NewLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class));
        assertEquals("13800000002", ((EditText) a.findViewById(R.id.edit_name)).getText().toString());
        // Until the arrow is clicked, the earlier account is nowhere on screen.
        assertFalse(texts(a), texts(a).contains(MOBILE));
        a.findViewById(R.id.show_more_account).performClick();
        // The earlier account's row reads as the number followed by its 删除 button, each ending in
        // a line break in the texts output.
        assertTrue(texts(a), texts(a).contains(MOBILE + "\n删除\n"));
        a.findViewById(R.id.phone_history).performClick();
        assertEquals(MOBILE, ((EditText) a.findViewById(R.id.edit_name)).getText().toString());
        // Picking the earlier account fills in both its number and its saved password, and the
        // list closes, so no 删除 is left on screen.
        assertEquals(PASSWORD, ((EditText) a.findViewById(R.id.edit_psd)).getText().toString());
        assertFalse(texts(a), texts(a).contains("删除"));
    }

    @Test
    public void loginOnAnotherPhoneLogsThisOneOut() throws Exception {
        login();
        // The same account logs in on another phone.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8070/app/user/service.do").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Posts a form-encoded text parameter holding JSON with msgId APP129, the same MOBILE
            // and a fixed password hash, as another phone's login.
            out.write(("text=" + URLEncoder.encode("{\"msgId\":\"APP129\",\"mobile\":\"" + MOBILE
                    + "\",\"password\":\"e14fcd72fc01736928c70c08a0328de5\"}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // A 200 only shows the request was received; its effect is checked through the next token
        // call.
        assertEquals(200, c.getResponseCode());
        Intent i = callWithToken();
        assertTrue(i.getBooleanExtra("isLogoutByOthers", false));
        NewLoginActivity a = open(NewLoginActivity.class, i);
        // Only the phrase 已在其他手机登录 is matched, not the server's whole message.
        assertTrue(dialogText(a).contains("已在其他手机登录"));
    }
}
