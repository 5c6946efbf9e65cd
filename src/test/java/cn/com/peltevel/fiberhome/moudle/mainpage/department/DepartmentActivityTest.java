/*
 * Robolectric tests of the department screen and its data source, each run after login(). The
 * first opens DepartmentActivity with the extras a home-list row passes, then waits until the tabs
 * and the first tab's news are rendered. The second starts a delayed refresh on
 * DepartmentDataSource and checks that its listener saw the same count the source ends up holding.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.department;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;

import static org.junit.Assert.assertEquals;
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
        // The topic title and a tab must show, and a news title that belongs elsewhere must not,
        // so the list holds only the first tab's items.
        assertTrue(t, t.contains("部门专题") && t.contains("安全") && !t.contains("食堂新菜单上线"));
    }

    @Test
    public void delayedRefreshTellsItsListenerWithTheData() throws Exception {
        login();
        // -1 records that onDataChanged never ran, so the final assertEquals fails if the listener
        // is not called.
        final int[] told = {-1};
        // A one-element array lets the anonymous listener reach the source it is handed to,
        // because the source does not exist yet while its constructor argument is built.
        final DepartmentDataSource[] source = new DepartmentDataSource[1];
        source[0] = new DepartmentDataSource(RuntimeEnvironment.getApplication(), new cn.com.peltevel.fiberhome.moudle.mainpage.OnDataChangeListener() {
            public void onDataLoadEnd() {}
            public void onDataFreshStart() {}
            public void onDataFreshEnd() {}
            public void onDataChanged() {
                told[0] = source[0].count();
            }
        });
        source[0].freshDataByDelay();
        waitFor("the departments", () -> source[0].count() > 0);
        assertEquals(source[0].count(), told[0]);
    }
}
