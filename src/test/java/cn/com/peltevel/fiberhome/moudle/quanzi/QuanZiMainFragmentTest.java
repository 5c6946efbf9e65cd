/*
 * Checks the circle tab's + menu. A touch on the title bar's right layout must show a popup
 * listing all four entries, and its 创建生活圈 entry must start AddLifeQuanziActivity.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.support.v4.app.FragmentActivity;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.moudle.contacts.add.AddLifeQuanziActivity;

import static org.junit.Assert.assertTrue;

public class QuanZiMainFragmentTest extends CircleTestBase {
    /** The + at the right of the circle tab's blue bar opens its menu, whose 创建生活圈 opens the life circle picker. */
    @Test
    public void plusMenuCreatesALifeCircle() throws Exception {
        FragmentActivity main = openCircleList();
        TitleView bar = main.findViewById(R.id.titleView);
        touch(main, bar.getLayRight(), 50);
        // The menu is a popup window, not part of the activity's views, so it is reached through
        // Robolectric's ShadowApplication. The wait needs its latest popup window to exist and to
        // be showing.
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        waitFor("the + menu", () -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        PopupWindow menu = app.getLatestPopupWindow();
        for (String item : new String[]{"添加好友", "扫一扫", "创建生活圈", "查找班车圈"}) {
            assertTrue(item, find(menu.getContentView(), item) != null);
        }
        tap(menu.getContentView(), "创建生活圈");
        assertTrue(next(main) instanceof AddLifeQuanziActivity);
    }
}
