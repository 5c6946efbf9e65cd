package cn.com.peltevel.fiberhome.im.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RedPacketSendSingleActivityTest extends AppTestBase {
    /** Fills in a packet, waits for the balance and the pay details, confirms and types the password. */
    private static RedPacketSendSingleActivity pay(String password) throws Exception {
        login();
        RedPacketSendSingleActivity a = open(RedPacketSendSingleActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.edittext_amount)).setText("5");
        ((EditText) a.findViewById(R.id.edittext_desc)).setText("生日快乐");
        a.findViewById(R.id.btn_send).performClick();
        waitFor("the pay details", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.payConfirm) != null);
        Dialog details = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.payConfirm).performClick();
        waitFor("the password dialog", () -> ShadowDialog.getLatestDialog() != details);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_view)).setText(password);
        waitFor("the answer", () -> true);
        return a;
    }

    @Test
    public void rightPasswordHandsThePacketToTheChat() throws Exception {
        RedPacketSendSingleActivity a = pay("123456");
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        assertEquals("123", Shadows.shadowOf(a).getResultIntent().getStringExtra("id"));
        assertEquals("生日快乐", Shadows.shadowOf(a).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void wrongPasswordSendsNothing() throws Exception {
        RedPacketSendSingleActivity a = pay("654321");
        assertFalse(a.isFinishing());
    }
}
