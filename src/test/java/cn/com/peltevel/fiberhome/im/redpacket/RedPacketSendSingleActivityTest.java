/*
 * Tests sending red packets. A helper logs in, fills in an amount and a greeting, waits for send
 * to enable, and walks through the pay-details dialog and the password dialog. Each payment test
 * then checks what follows the password: a result handed back to the chat, or a wrong-password
 * notice with the screen kept open. Other tests check that the send buttons track the amount and
 * count fields, and that the record screen switches from received to sent packets.
 */
package cn.com.peltevel.fiberhome.im.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RedPacketSendSingleActivityTest extends AppTestBase {
    /** The pay details once they show the user's balance (treasure 200) and let him pay. */
    private static boolean payable(Dialog d) {
        // The details count as ready only when the confirm button exists and is enabled and the
        // balance reads "200.0". A null dialog, before any is shown, gives false instead of
        // throwing.
        return d != null && d.findViewById(R.id.payConfirm) != null && d.findViewById(R.id.payConfirm).isEnabled()
                && "200.0".equals(((TextView) d.findViewById(R.id.balance)).getText().toString());
    }

    /** Fills in a packet, waits for the balance and the pay details, confirms and types the password. */
    private static RedPacketSendSingleActivity pay(String password) throws Exception {
        login();
        RedPacketSendSingleActivity a = open(RedPacketSendSingleActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.edittext_amount)).setText("5");
        ((EditText) a.findViewById(R.id.edittext_desc)).setText("生日快乐");
        // The click waits for the button to enable so that it never lands on a disabled button.
        waitFor("the send button", () -> a.findViewById(R.id.btn_send).isEnabled());
        a.findViewById(R.id.btn_send).performClick();
        // The details may show before the balance arrives, so the wait uses payable rather than
        // any dialog, keeping the confirm click off a disabled button.
        waitFor("the pay details, paid from the balance", () -> payable(ShadowDialog.getLatestDialog()));
        Dialog details = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.payConfirm).performClick();
        // The identity check against the details dialog makes the wait end on the new password
        // dialog, not on the details dialog that was latest before.
        waitFor("the password dialog", () -> ShadowDialog.getLatestDialog() != details
                && ShadowDialog.getLatestDialog().findViewById(R.id.input_view) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_view)).setText(password);
        // No submit button is pressed after the password is typed. Each test waits for the outcome
        // that follows the typing.
        return a;
    }

    @Test
    public void rightPasswordHandsThePacketToTheChat() throws Exception {
        RedPacketSendSingleActivity a = pay("123456");
        // Success shows as RESULT_OK together with the screen finishing. The returned intent
        // carries the packet id and the greeting typed in the helper.
        waitFor("the packet handed back", () -> Shadows.shadowOf(a).getResultCode() == Activity.RESULT_OK && a.isFinishing());
        assertEquals("123", Shadows.shadowOf(a).getResultIntent().getStringExtra("id"));
        assertEquals("生日快乐", Shadows.shadowOf(a).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void wrongPasswordSendsNothing() throws Exception {
        RedPacketSendSingleActivity a = pay("654321");
        // By now the latest dialog is the notice, so its title view is read from that dialog.
        waitFor("the wrong-password notice", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tx_title) != null
                && "支付密码错误，请重试".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tx_title)).getText().toString()));
        // The screen staying open means no packet was handed back.
        assertFalse(a.isFinishing());
    }

    @Test
    public void anAmountEditedToALonePointCannotBeSent() throws Exception {
        login();
        RedPacketSendSingleActivity a = open(RedPacketSendSingleActivity.class, new Intent());
        EditText amount = a.findViewById(R.id.edittext_amount);
        amount.setText("5");
        waitFor("the send button", () -> a.findViewById(R.id.btn_send).isEnabled());
        // The lone point follows a valid amount, so the button must go from enabled back to
        // disabled, not merely stay disabled.
        amount.setText(".");
        assertFalse(a.findViewById(R.id.btn_send).isEnabled());
    }

    @Test
    public void aGroupPacketNeedsACountAndAnAmount() throws Exception {
        login();
        RedPacketSendGroupActivity a = open(RedPacketSendGroupActivity.class, new Intent().putExtra("groupId", "1"));
        EditText amount = a.findViewById(R.id.edittext_amount);
        EditText count = a.findViewById(R.id.edittext_count);
        amount.setText("5");
        // Each state is checked straight after its edit with no wait, so the group screen's button
        // must follow every edit at once.
        assertFalse("no count", a.findViewById(R.id.btn_send).isEnabled());
        count.setText("2");
        assertTrue(a.findViewById(R.id.btn_send).isEnabled());
        amount.setText(".");
        assertFalse("a lone point", a.findViewById(R.id.btn_send).isEnabled());
    }

    /** The record's menu switches to the packets sent: the rows then name each packet's kind, not a sender. */
    @Test
    public void recordSwitchedToSentNamesThePacketsKinds() throws Exception {
        login();
        RedPacketRecordActivity a = open(RedPacketRecordActivity.class, new Intent());
        waitFor("the packets received", () -> texts(a).contains("周甲"));
        ((ViewGroup) a.findViewById(R.id.layout_right)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        waitFor("the packets sent", () -> texts(a).contains("拼手气红包") && !texts(a).contains("周甲"));
    }
}
