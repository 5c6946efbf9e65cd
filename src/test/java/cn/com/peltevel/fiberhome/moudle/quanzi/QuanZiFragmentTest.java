package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class QuanZiFragmentTest extends CircleTestBase {
    @Test
    public void listsTheUsersCirclesFromTheServer() throws Exception {
        FragmentActivity list = openCircleList();
        String shown = texts(list);
        assertTrue(shown, shown.contains("周末羽毛球"));
    }
}
