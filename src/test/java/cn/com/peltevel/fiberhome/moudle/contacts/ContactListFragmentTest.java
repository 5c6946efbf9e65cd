package cn.com.peltevel.fiberhome.moudle.contacts;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.me.MeTest;

public class ContactListFragmentTest extends AppTestBase {
    /** The circle tab's contacts page lists the user's friends and family from the server. */
    @Test
    public void contactsListFriendsAndFamily() throws Exception {
        login();
        MainActivity main = open(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tabIndex", 1));
        waitFor("the contacts", () -> MeTest.find(main.getWindow().getDecorView(), "李娜") != null
                && MeTest.find(main.getWindow().getDecorView(), "王秀英") != null);
    }
}
