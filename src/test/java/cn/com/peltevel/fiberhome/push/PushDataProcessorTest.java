/*
 * Feeds JSON payloads to GetuiIntentService.onReceiveMessageData as the push SDK would, then
 * checks what each messagetype produces. Type 18 starts NewLoginActivity, which shows
 * notifycontent in a dialog; type 1 posts a system notification. Type 11 shows a notice banner
 * whose click opens a detail dialog. Every test logs in first, and the notice test opens
 * PsdLoginActivity before pushing.
 */
package cn.com.peltevel.fiberhome.push;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.register_login.NewLoginActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.PsdLoginActivity;
import cn.com.peltevel.fiberhome.push.getui.GetuiIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Payloads from the push service, routed by PushDataProcessor on their messagetype. */
public class PushDataProcessorTest extends AppTestBase {
    /**
     * Wraps the payload's UTF-8 bytes in a transmit message with fixed task and message ids.
     */
    private static void push(String json) {
        Context app = RuntimeEnvironment.getApplication();
        new GetuiIntentService().onReceiveMessageData(app, new GTTransmitMessage("task", "msg", json.getBytes(StandardCharsets.UTF_8)));
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void leavingTheCompanyLogsOutWithTheMessage() throws Exception {
        login();
        push("{\"messagetype\":18,\"notifycontent\":\"您已离职\"}");
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent, since getNextStartedActivity
        // removes what it returns.
        waitFor("the login screen", () -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(NewLoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The dialog is looked for only after the login screen is built from the started intent.
        open(NewLoginActivity.class, next[0]);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("您已离职", text(d, R.id.tx_msg));
        d.dismiss();
    }

    @Test
    public void chatMessageShowsANotification() throws Exception {
        login();
        push("{\"messagetype\":1,\"title\":\"新消息\",\"content\":\"你好\",\"notifytitle\":\"新消息\",\"notifycontent\":\"你好\"}");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Passes once the shadowed NotificationManager holds at least one notification.
        waitFor("the notification", () -> Shadows.shadowOf(nm).size() > 0);
    }

    @Test
    public void noticeShowsABannerThenItsDetail() throws Exception {
        login();
        open(PsdLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), PsdLoginActivity.class).putExtra("phone", MOBILE));
        push("{\"messagetype\":11,\"id\":\"n1\",\"title\":\"停电通知\",\"content\":\"周六全天停电\",\"source\":\"行政部\","
                + "\"createDate\":\"2026-01-01 09:30:00\",\"endDate\":\"2999-01-01 00:00:00\"}");
        // The latest dialog must also contain notice_title, so a different dialog shown earlier
        // doesn't satisfy the wait.
        waitFor("the banner", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.notice_title) != null);
        Dialog banner = ShadowDialog.getLatestDialog();
        assertEquals("停电通知", text(banner, R.id.notice_title));
        // The banner shows only the hours and minutes of createDate.
        assertEquals("09:30", text(banner, R.id.notice_time));
        banner.findViewById(R.id.zixun_notice_view).performClick();
        // Clicking the banner makes the detail the latest dialog; its time line also names the
        // source.
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("周六全天停电", text(detail, R.id.tx_msg));
        assertTrue(text(detail, R.id.tx_time).contains("行政部"));
    }
}
