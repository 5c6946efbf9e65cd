package cn.com.peltevel.fiberhome.moudle.contacts;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.fiberhome.moudle.MainActivity;

public class ContactListFragmentTest extends AppTestBase {
    /** The circle tab's contacts page lists the user's friends and family from the server. */
    @Test
    public void contactsListFriendsAndFamily() throws Exception {
        login();
        MainActivity main = open(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tabIndex", 1));
        try { waitFor("the contacts", () -> texts(main).contains("李娜") && texts(main).contains("王秀英")); } catch (AssertionError e) { android.widget.ListView lv = main.findViewById(cn.com.peltevel.R.id.contact_list); throw new AssertionError("DEBUG " + lv.getAdapter().getCount() + " c" + lv.getChildCount() + " h" + lv.getHeight() + " " + texts(main), e); }
    }
}
