/*
 * Checks that the pay-password screen, opened with a phone, type 1 and a code, enables the title's
 * right-hand button only at six digits, and that pressing it finishes the screen with RESULT_OK.
 */
package cn.com.peltevel.fiberhome.im.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SetPayPasswordActivityTest extends AppTestBase {
    @Test
    public void doneIsOfferedOnlyOnceSixDigitsAreIn() throws Exception {
        login();
        SetPayPasswordActivity a = open(SetPayPasswordActivity.class,
                new Intent().putExtra("phone", MOBILE).putExtra("type", 1).putExtra("code", "1234"));
        EditText input = a.findViewById(R.id.input_view);
        // Five digits leave the button disabled and the sixth enables it, so the boundary is
        // tested from both sides.
        input.setText("12345");
        assertFalse(a.titleView.getTextRight().isEnabled());
        input.setText("123456");
        assertTrue(a.titleView.getTextRight().isEnabled());
        a.titleView.getTextRight().performClick();
        // The result is read straight after the click, with no wait.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
