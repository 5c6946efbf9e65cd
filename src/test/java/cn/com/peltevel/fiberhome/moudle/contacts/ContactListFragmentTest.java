package cn.com.peltevel.fiberhome.moudle.contacts;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.contacts.newfamily.AddFriendActivity;
import cn.com.peltevel.fiberhome.moudle.contacts.newfamily.FriendSearchActivity;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import static org.junit.Assert.assertEquals;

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

    /** Two contacts pages loading at once store each contact once: the friend search finds 李娜 once. */
    @Test
    public void contactsLoadedTwiceAreStoredOnce() throws Exception {
        login();
        Intent contacts = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tabIndex", 1);
        MainActivity first = open(MainActivity.class, contacts);
        MainActivity second = open(MainActivity.class, contacts);
        waitFor("both pages' contacts", () -> find(first.getWindow().getDecorView(), "李娜") != null
                && find(second.getWindow().getDecorView(), "李娜") != null);
        FriendSearchActivity search = open(FriendSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendSearchActivity.class)
                        .putExtra("data", new ArrayList<>()).putExtra("key", "李娜"));
        EditText key = search.findViewById(R.id.search_edit);
        ListView found = search.findViewById(R.id.search_list);
        // both loads store in the background: search again until a second has passed since 李娜 is found
        long[] since = {0};
        waitFor("the stored contacts", () -> {
            key.setText("李娜");
            since[0] = found.getAdapter().getCount() == 0 ? 0 : since[0] == 0 ? System.currentTimeMillis() : since[0];
            return since[0] != 0 && System.currentTimeMillis() - since[0] > 1000;
        });
        assertEquals(1, found.getAdapter().getCount());
    }

    /** The family screen lists the stored contacts, without the line saying none was found. */
    @Test
    public void familyScreenListsTheStoredContacts() throws Exception {
        login();
        open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tabIndex", 1));
        // the contacts page stores them in the background, all under this lock
        waitFor("the stored contacts", () -> {
            synchronized (QuanziUser.class) {
                return DataSupport.count(QuanziUser.class) > 0;
            }
        });
        AddFriendActivity a = open(AddFriendActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddFriendActivity.class));
        waitFor("李娜 listed", () -> find(a.getWindow().getDecorView(), "李娜") != null);
        assertEquals(View.GONE, a.findViewById(R.id.view_emptyview).getVisibility());
    }

    /** The friend search finds a stored contact by her mobile number. */
    @Test
    public void friendSearchFindsByMobile() throws Exception {
        login();
        open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tabIndex", 1));
        FriendSearchActivity search = open(FriendSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendSearchActivity.class).putExtra("data", new ArrayList<>()));
        EditText key = search.findViewById(R.id.search_edit);
        ListView found = search.findViewById(R.id.search_list);
        // the contacts page stores them in the background: search until 李娜 is found
        waitFor("李娜 found by her number", () -> {
            key.setText("13800000002");
            return found.getAdapter().getCount() > 0;
        });
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("李娜", field(FriendSearchActivity.ContactItem.class, "name").get(found.getAdapter().getItem(0)));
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
