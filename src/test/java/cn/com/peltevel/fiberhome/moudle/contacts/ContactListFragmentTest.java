package cn.com.peltevel.fiberhome.moudle.contacts;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.fiberhome.moudle.MainActivity;

/** A tall screen lets the list lay out all its rows. */
@Config(qualifiers = "w400dp-h4000dp")
public class ContactListFragmentTest extends AppTestBase {
    /** The circle tab's contacts page lists the user's friends and family from the server. */
    @Test
    public void contactsListFriendsAndFamily() throws Exception {
        login();
        MainActivity main = open(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tabIndex", 1));
        waitFor("the contacts", () -> find(main.getWindow().getDecorView(), "李娜") != null
                && find(main.getWindow().getDecorView(), "王秀英") != null);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
