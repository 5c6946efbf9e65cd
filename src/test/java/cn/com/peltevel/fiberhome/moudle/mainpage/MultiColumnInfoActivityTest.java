/*
 * Opens the multi-column news screen the way the home tab's quick entry does and checks that the
 * first and the second column each show their own news.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Intent;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

public class MultiColumnInfoActivityTest extends AppTestBase {
    @Test
    public void eachColumnShowsItsNews() throws Exception {
        login();
        // As the home tab's quick entry "园区服务" (a menu of type 3) opens it.
        MultiColumnInfoActivity a = open(MultiColumnInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), MultiColumnInfoActivity.class)
                .putExtra("menuId", 4L).putExtra("titleName", "园区服务").putExtra("companyType", (String) null));
        // Column 生活 and the first column's news must show before the second tab is clicked.
        waitFor("the columns and the first one's news", () -> texts(a).contains("生活") && texts(a).contains("消防演练视频"));
        RadioGroup tabs = (RadioGroup) a.findViewById(R.id.lay);
        // Child 1 of the radio group is the second column's button.
        tabs.getChildAt(1).performClick();
        waitFor("the second column's news", () -> texts(a).contains("食堂新菜单上线"));
    }
}
