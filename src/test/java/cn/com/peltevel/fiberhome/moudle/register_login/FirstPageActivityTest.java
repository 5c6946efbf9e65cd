package cn.com.peltevel.fiberhome.moudle.register_login;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FirstPageActivityTest extends AppTestBase {
    private FirstPageActivity enter(String mobile) {
        FirstPageActivity a = open(FirstPageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FirstPageActivity.class).putExtra("isTop", true));
        ((EditText) a.findViewById(R.id.edit_phone)).setText(mobile);
        a.findViewById(R.id.btn_verify).performClick();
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
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
    }
}
