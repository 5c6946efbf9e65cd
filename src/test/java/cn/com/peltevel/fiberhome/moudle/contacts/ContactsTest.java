/*
 * Tests family requests and contact profiles using PeopleTestBase's login and screen helpers. One
 * test sends a request from a second account and accepts it on the default account. Another sends
 * a request with the network turned off and checks the loading dialog. The profile test opens
 * profiles from the contacts tab through profileFromContacts and reads the sex drawable through
 * sexMark. The last test saves a remark and checks the contacts list shows it.
 */
package cn.com.peltevel.fiberhome.moudle.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.contacts.newfamily.SearchUtil;
import cn.com.peltevel.fiberhome.moudle.me.PeopleTestBase;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.CallBack;
import cn.com.peltevel.fiberhome.moudle.register_login.control.LoginControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ContactsTest extends PeopleTestBase {

    /** A family request from another user waits on the verification page; accepted by its 接受 button, the user is a contact. */
    @Test
    public void familyRequestIsAccepted() throws Exception {
        // The slot stays null until a callback runs, then holds "ok" or the error message, which
        // the wait below polls for.
        String[] done = new String[1];
        // The request is sent only from inside the login success callback, so it goes out as
        // account 13800000013 to user "10001".
        LoginControl.performLogin(MyApplication.getApplication(), "13800000013", PASSWORD, "", new CallBack() {
            public void success() {
                SearchUtil.addFamilyRequest("10001", new SearchUtil.FamilyCallback() {
                    public void success() {
                        done[0] = "ok";
                    }

                    public void error(String msg) {
                        done[0] = msg;
                    }
                });
            }

            public void fail(String msg) {
                done[0] = msg;
            }
        });
        waitFor("the request", () -> done[0] != null);
        // When the request fails, the assertion shows the server's message instead of "ok".
        assertEquals("ok", done[0]);
        // Logging back in as the default user shows the request on the receiving side.
        login();
        NewContactsActivity a = open(NewContactsActivity.class, intent(NewContactsActivity.class));
        waitText(a, "王强");
        touch(a, "接受");
        waitFor("the acceptance", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // After acceptance, the sender must appear on the default user's contacts tab.
        MainActivity main = open(MainActivity.class, intent(MainActivity.class).putExtra("tabIndex", 1));
        waitText(main, "王强");
    }

    /** A family request sent while there is no network takes its loading dialog down again. */
    @Test
    public void unsentFamilyRequestTakesItsDialogDown() throws Exception {
        login();
        NewContactsActivity a = open(NewContactsActivity.class, intent(NewContactsActivity.class));
        // The network is removed only after the page has opened, so just the request below sees no
        // connection.
        Shadows.shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The callbacks are empty because only the dialog's state is checked.
        SearchUtil.addFamilyRequest("10001", new SearchUtil.FamilyCallback() {
            public void success() {
            }

            public void error(String msg) {
            }
        });
        // Checked right after the call with no wait, so the dialog must already be down when
        // addFamilyRequest returns.
        assertFalse(a.loadDialog.isShowing());
    }

    /** A contact's profile, opened from the contacts list, shows the person's sex mark; a family contact without an account too. */
    @Test
    public void contactProfilesShowTheirSex() throws Exception {
        // As 13800000002, the male contact "张伟" is opened. Then the default user opens "王秀英", who
        // must show the female mark.
        loginAs("13800000002");
        assertEquals(R.drawable.icon_main, sexMark(profileFromContacts("张伟")));
        login();
        assertEquals(R.drawable.icon_woman, sexMark(profileFromContacts("王秀英")));
    }

    private static QuanZiInfoDetailActivity profileFromContacts(String name) throws Exception {
        MainActivity main = open(MainActivity.class, intent(MainActivity.class).putExtra("tabIndex", 1));
        waitText(main, name);
        ListView contacts = main.findViewById(R.id.contact_list);
        View row = find(contacts, name);
        // The click must target the list's direct child, so the loop climbs from the matched text
        // up to that row.
        while (row.getParent() != contacts) {
            row = (View) row.getParent();
        }
        contacts.performItemClick(row, contacts.getPositionForView(row), 0);
        QuanZiInfoDetailActivity profile = open(QuanZiInfoDetailActivity.class, next(main));
        // The sex view gets a background only once the profile is filled in; until then it is null
        // and sexMark could not read it.
        waitFor("the profile of " + name, () -> profile.findViewById(R.id.quan_my_sex).getBackground() != null);
        return profile;
    }

    /** The mark's drawable: icon_main (male), icon_woman (female), or 0. */
    private static int sexMark(QuanZiInfoDetailActivity profile) {
        // Drawables loaded from one resource share a ConstantState, so an identity comparison
        // tells which resource is shown. Returning 0 makes the caller's assertEquals fail with a
        // visible value.
        Drawable.ConstantState shown = profile.findViewById(R.id.quan_my_sex).getBackground().getConstantState();
        for (int mark : new int[]{R.drawable.icon_main, R.drawable.icon_woman}) {
            if (profile.getResources().getDrawable(mark, null).getConstantState() == shown) {
                return mark;
            }
        }
        return 0;
    }

    /** A remark given to a friend is kept and shown in the contacts list. */
    @Test
    public void remarkIsShown() throws Exception {
        login();
        // started captures the intent that toActivity would launch for friend "10002", with an
        // empty starting remark.
        EditRemarkActivity a = open(EditRemarkActivity.class, started(h -> EditRemarkActivity.toActivity(h, "10002", "")));
        ((EditText) a.findViewById(R.id.remark_edit)).setText("娜姐");
        click(a, "完成");
        // The screen finishes once the remark is saved, so finishing marks the end of the save.
        waitFor("the save", a::isFinishing);
        MainActivity main = open(MainActivity.class, intent(MainActivity.class).putExtra("tabIndex", 1));
        // The remark "娜姐" must replace the friend's name in the contacts list.
        waitText(main, "娜姐");
    }
}
