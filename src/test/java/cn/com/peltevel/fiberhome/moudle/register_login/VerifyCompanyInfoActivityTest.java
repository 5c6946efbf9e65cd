package cn.com.peltevel.fiberhome.moudle.register_login;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;

import static org.junit.Assert.assertEquals;

public class VerifyCompanyInfoActivityTest extends AppTestBase {
    @Test
    public void switchingIdentityLogsInToTheOtherCompany() throws Exception {
        login();
        VerifyCompanyInfoActivity a = open(VerifyCompanyInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerifyCompanyInfoActivity.class).putExtra("type", 0));
        ListView list = a.findViewById(R.id.list);
        waitFor("the companies", () -> list.getAdapter().getCount() == 3);
        StringBuilder names = new StringBuilder();
        View other = null;
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.description);
            names.append(name.getText()).append('|');
            if (name.getText().toString().startsWith("示例物流")) {
                other = name;
            }
        }
        assertEquals("示例科技（员工）|示例物流（员工）|游客登录|", names.toString());
        other.performClick();
        a.findViewById(R.id.btn_next).performClick();
        final Intent[] next = new Intent[1];
        waitFor("the main screen", () -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("示例物流", UserSession.session().getCompanyInfo().name);
    }
}
