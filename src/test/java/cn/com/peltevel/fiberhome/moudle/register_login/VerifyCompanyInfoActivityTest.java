/*
 * Tests the identity screen, which lists the companies a user belongs to plus a visitor row, and
 * logs in as the one picked on 下一步. Type 0 opens it for a logged-in user; type 1 gets the phone,
 * password and a JSON list of companies through the intent. rows reads the visible rows' names,
 * and pickAndGo taps a row, then 下一步, and waits for the main screen. After that the tests check
 * which company the session holds. The visitor test also clears OssUtils.AWS_URL and BucketName
 * before logging in again, then checks the home screen's banners and news.
 */
package cn.com.peltevel.fiberhome.moudle.register_login;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.CallBack;
import cn.com.peltevel.fiberhome.moudle.register_login.control.LoginControl;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.oss.OssUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VerifyCompanyInfoActivityTest extends AppTestBase {
    /** The identity screen as the "my" page opens it (type 0), its rows laid out one under another. */
    private static VerifyCompanyInfoActivity identities() throws Exception {
        VerifyCompanyInfoActivity a = open(VerifyCompanyInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerifyCompanyInfoActivity.class).putExtra("type", 0));
        ListView list = a.findViewById(R.id.list);
        // Every row shows within the list's height: the visitor's too.
        waitFor("the companies", () -> "示例科技（员工）|示例物流（员工）|游客登录|".equals(rows(list)));
        return a;
    }

    /** The names of the rows on screen. */
    private static String rows(ListView list) {
        StringBuilder names = new StringBuilder();
        // Only the children laid out on screen are read, not the adapter, so a row outside the
        // list's height would be missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.description)).getText()).append('|');
        }
        return names.toString();
    }

    /** Taps the row that starts with the name, then 下一步, and waits for the main screen. */
    private static void pickAndGo(VerifyCompanyInfoActivity a, String name) throws Exception {
        ListView list = a.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.description);
            // A prefix match is used because names carry a suffix such as （员工）. Every matching row
            // is clicked, not just the first.
            if (row.getText().toString().startsWith(name)) {
                row.performClick();
            }
        }
        a.findViewById(R.id.btn_next).performClick();
        final Intent[] next = new Intent[1];
        // Polls this activity's own shadow, so the main screen must be started by the identity
        // screen itself.
        waitFor("the main screen", () -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void switchingIdentityLogsInToTheOtherCompany() throws Exception {
        login();
        pickAndGo(identities(), "示例物流");
        assertEquals("示例物流", UserSession.session().getCompanyInfo().name);
    }

    @Test
    public void afterAMailboxLoginTheSwitchLogsInAgain() throws Exception {
        final String[] result = new String[1];
        // Logs in by mailbox through LoginControl directly rather than through a screen. The
        // callback stores "ok" or the failure text, so a failed assert shows the server's reason.
        LoginControl.performLoginEmail(MyApplication.getApplication(), "zhangwei@corp-app.example", PASSWORD, "", new CallBack() {
            @Override
            public void success() {
                result[0] = "ok";
            }

            @Override
            public void fail(String msg) {
                result[0] = msg;
            }
        });
        waitFor("the mailbox login", () -> result[0] != null);
        assertEquals("ok", result[0]);
        pickAndGo(identities(), "示例物流");
        assertEquals("示例物流", UserSession.session().getCompanyInfo().name);
        // After the switch, the application's mobile is MOBILE, not the mailbox.
        assertEquals(MOBILE, MyApplication.getApplication().getMobile());
    }

    @Test
    public void companyStepOfTheLoginWaitsForAPick() throws Exception {
        // As the set-password screen opens it for a number on a company's roster (type 1).
        VerifyCompanyInfoActivity a = open(VerifyCompanyInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerifyCompanyInfoActivity.class).putExtra("type", 1)
                        .putExtra("phone", MOBILE).putExtra("password", PASSWORD)
                        .putExtra("companies", "[{\"id\":2,\"name\":\"示例物流\",\"email\":\"\",\"usertype\":1}]"));
        ListView list = a.findViewById(R.id.list);
        // The one company in the companies extra shows as a single row with the （员工） suffix.
        waitFor("the company", () -> "示例物流（员工）|".equals(rows(list)));
        View check = list.getChildAt(0).findViewById(R.id.check);
        // 下一步 stays disabled and the row unchecked until a pick is made.
        assertFalse(a.findViewById(R.id.btn_next).isEnabled());
        assertFalse(check.isSelected());
        check.performClick();
        // The selection is awaited because the click's effect on the row is not immediate; once it
        // holds, 下一步 is enabled.
        waitFor("the check mark", () -> list.getChildAt(0).findViewById(R.id.check).isSelected());
        assertTrue(a.findViewById(R.id.btn_next).isEnabled());
        pickAndGo(a, "示例物流");
        assertEquals("示例物流", UserSession.session().getCompanyInfo().name);
    }

    @Test
    public void aVisitorsFirstLoginOpensTheHome() throws Exception {
        login();
        pickAndGo(identities(), "游客登录");
        // The visitor's first start on another phone: no company's resource host in the process yet.
        OssUtils.AWS_URL = null;
        OssUtils.BucketName = null;
        // After this login the session holds no company info, since the identity picked just
        // before is the visitor.
        login();
        assertEquals(null, UserSession.session().getCompanyInfo());
        MainActivity home = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("init", true));
        // The home counts as loaded when the banner layout's first child has children of its own
        // and the news title shows. A banner layout that is missing or empty keeps the wait going.
        waitFor("the banners and the news", () -> {
            ViewGroup banner = home.findViewById(R.id.banner_lay);
            return banner != null && banner.getChildCount() > 0 && ((ViewGroup) banner.getChildAt(0)).getChildCount() > 0
                    && texts(home).contains("园区召开年度工作会议");
        });
    }
}
