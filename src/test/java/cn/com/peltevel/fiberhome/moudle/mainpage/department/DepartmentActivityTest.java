package cn.com.peltevel.fiberhome.moudle.mainpage.department;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;

import static org.junit.Assert.assertTrue;

public class DepartmentActivityTest extends AppTestBase {
    @Test
    public void departmentPageShowsItsTabsAndTheFirstTabsNews() throws Exception {
        login();
        // As a department row of the home list opens it (DepartmentHolder).
        DepartmentActivity a = open(DepartmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), DepartmentActivity.class)
                .putExtra("objectId", "501").putExtra("updatetitle", true));
        waitFor("the tabs and news", () -> texts(a).contains("通知") && texts(a).contains("消防演练视频"));
        String t = texts(a);
        assertTrue(t, t.contains("部门专题") && t.contains("安全") && !t.contains("食堂新菜单上线"));
    }
}
