package cn.com.peltevel.fiberhome.moudle.quanzi;

import org.junit.Test;

import cn.com.peltevel.fiberhome.moudle.MainActivity;

import static org.junit.Assert.assertTrue;

public class QuanZiFragmentTest extends CircleTestBase {
    @Test
    public void circleTabListsTheUsersCirclesFromTheServer() throws Exception {
        MainActivity main = openCircleTab();
        String shown = texts(main);
        assertTrue(shown, shown.contains("周末羽毛球"));
    }
}
