/*
 * Searches colleagues by name from the contacts search screen and checks two things. A found
 * colleague opens their profile, and the layout puts the field above the results and each name to
 * the right of its avatar. The layout test reads window positions once the views have a width,
 * then closes the search with its cancel text.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.R;

import static org.junit.Assert.assertTrue;

/** Searching the company's people by name, as the contacts tab's search box opens it. */
public class ContactSearchActivityTest extends CircleTestBase {
    @Test
    public void foundColleagueOpensTheirProfile() throws Exception {
        login();
        // The search screen is opened directly after login.
        ContactSearchActivity search = open(ContactSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactSearchActivity.class));
        ((EditText) search.findViewById(R.id.search_edit)).setText("李");
        waitFor("the colleague found", () -> view(search, "李娜") != null);
        tap(search, "李娜");
        QuanZiInfoDetailActivity profile = next(search);
        // The profile is recognised by the colleague's department once it loads.
        waitFor("the colleague's profile", () -> texts(profile).contains("市场部"));
    }

    /** The field and 取消 sit on top of the results; a colleague found reads beside the avatar; 取消 closes the search. */
    @Test
    public void fieldOnTopAndNameBesideTheAvatar() throws Exception {
        login();
        ContactSearchActivity search = open(ContactSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactSearchActivity.class));
        View field = search.findViewById(R.id.search_edit);
        ((EditText) field).setText("李");
        // The name must have a width before positions are read; otherwise the coordinates would be
        // of an unmeasured view.
        waitFor("the colleague found", () -> view(search, "李娜") != null && view(search, "李娜").getWidth() > 0);
        View name = view(search, "李娜");
        View row = name;
        // The loop climbs from the name until an ancestor holds the avatar view, which is the
        // result's row.
        while (row.findViewById(R.id.img_state) == null) {
            row = (View) row.getParent();
        }
        View avatar = row.findViewById(R.id.img_state);
        // getLocationInWindow fills each array with x at index 0 and y at index 1.
        int[] f = new int[2];
        int[] n = new int[2];
        int[] a = new int[2];
        field.getLocationInWindow(f);
        name.getLocationInWindow(n);
        avatar.getLocationInWindow(a);
        // A smaller y means higher on the screen, so the field's top must be above the name's.
        assertTrue("field " + f[1] + " above the result " + n[1], f[1] < n[1]);
        // The name must start at or past the avatar's right edge and begin above the avatar's
        // bottom, so it sits beside it.
        assertTrue("name " + n[0] + "," + n[1] + " right of the avatar " + a[0] + "," + a[1],
                n[0] >= a[0] + avatar.getWidth() && n[1] < a[1] + avatar.getHeight());
        // The cancel text is touched at its position rather than clicked, so the test checks that
        // the touch reaches it.
        touch(search, view(search, "取消"), 50);
        waitFor("取消 to close the search", search::isFinishing);
    }
}
