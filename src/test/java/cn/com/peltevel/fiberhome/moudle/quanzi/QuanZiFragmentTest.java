package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;


public class QuanZiFragmentTest extends CircleTestBase {
    @Test
    public void listsTheUsersCirclesFromTheServer() throws Exception {
        FragmentActivity list = openCircleList();
        waitFor("the life circle too", () -> texts(list).contains("周末羽毛球"));
    }

    @Test
    public void deletedCircleLeavesTheList() throws Exception {
        FragmentActivity list = openCircleList();
        // the offline messages of the login land first (one is in this circle, and a message
        // brings a deleted circle back)
        settled();
        View row = view(list, "周末羽毛球");
        while (!row.performLongClick()) {
            row = (View) row.getParent();
        }
        tapDialog("删除");
        waitFor("the circle to leave the list", () -> !texts(list).contains("周末羽毛球"));
    }
}
