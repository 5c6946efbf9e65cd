/*
 * Tests the first login screen, which takes a mobile number and, on 下一步, goes by the server's
 * answer. A registered number leads to password login, and an unknown one gets a not-registered
 * toast. Both tests share enter, which opens the screen with isTop set, types the number and
 * clicks.
 */
package cn.com.peltevel.fiberhome.moudle.register_login;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class FirstPageActivityTest extends AppTestBase {
    private FirstPageActivity enter(String mobile) {
        FirstPageActivity a = open(FirstPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FirstPageActivity.class).putExtra("isTop", true));
        // Nothing typed yet: 下一步 is off, an empty number doesn't go to the server.
        assertFalse(a.findViewById(R.id.btn_verify).isEnabled());
        ((EditText) a.findViewById(R.id.edit_phone)).setText(mobile);
        // The click comes only after the number is in the field, and the answer arrives
        // asynchronously, so callers wait for its result.
        ShadowView.clickOn(a.findViewById(R.id.btn_verify));
        return a;
    }

    @Test
    public void registeredNumberGoesToPasswordLogin() throws Exception {
        FirstPageActivity a = enter(MOBILE);
        final Intent[] next = new Intent[1];
        waitFor("password login", () -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(PsdLoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(MOBILE, next[0].getStringExtra("phone"));
    }

    @Test
    public void unknownNumberIsToldItIsNotRegistered() throws Exception {
        FirstPageActivity a = enter("13900000009");
        waitFor("the toast", () -> "该用户未注册".equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started for the unknown number; the toast was the only answer.
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
    }
}
