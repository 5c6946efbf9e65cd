package cn.com.peltevel.fiberhome.moudle.contacts;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.contacts.newfamily.SearchUtil;
import cn.com.peltevel.fiberhome.moudle.me.PeopleTestBase;
import cn.com.peltevel.fiberhome.moudle.register_login.control.CallBack;
import cn.com.peltevel.fiberhome.moudle.register_login.control.LoginControl;

import static org.junit.Assert.assertEquals;

public class ContactsTest extends PeopleTestBase {

    /** A family request from another user waits on the verification page; accepted, the user is a contact. */
    @Test
    public void familyRequestIsAccepted() throws Exception {
        String[] done = new String[1];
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
        assertEquals("ok", done[0]);
        login();
        NewContactsActivity a = open(NewContactsActivity.class, intent(NewContactsActivity.class));
        waitText(a, "王强");
        View row = find(a.getWindow().getDecorView(), "王强");
        while (row.findViewById(R.id.state_receive) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.state_receive).performClick();
        waitFor("the acceptance", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        MainActivity main = open(MainActivity.class, intent(MainActivity.class).putExtra("tabIndex", 1));
        waitText(main, "王强");
    }

    /** A remark given to a friend is kept and shown in the contacts list. */
    @Test
    public void remarkIsShown() throws Exception {
        login();
        EditRemarkActivity a = open(EditRemarkActivity.class, started(h -> EditRemarkActivity.toActivity(h, "10002", "")));
        ((EditText) a.findViewById(R.id.remark_edit)).setText("娜姐");
        click(a, "完成");
        waitFor("the save", a::isFinishing);
        MainActivity main = open(MainActivity.class, intent(MainActivity.class).putExtra("tabIndex", 1));
        waitText(main, "娜姐");
    }
}
