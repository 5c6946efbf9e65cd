package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

public class QuanZiAddShuttlebusListActivityTest extends CircleTestBase {
    @Test
    public void shuttleListOpensTheRouteDetail() throws Exception {
        login();
        QuanZiAddShuttlebusListActivity buses = open(QuanZiAddShuttlebusListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuanZiAddShuttlebusListActivity.class));
        try {
            waitFor("the shuttle list", () -> texts(buses).contains("汉口园区"));
        } catch (AssertionError e) {
            android.widget.ListView lv = (android.widget.ListView) buses.findViewById(cn.com.peltevel.R.id.list_sticky);
            throw new AssertionError("DIAG toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " count="
                    + lv.getAdapter().getCount() + " children=" + lv.getChildCount() + " h=" + lv.getHeight() + "\n" + texts(buses));
        }
        tap(buses, "街道口-鲁巷-东湖园区");
        QuanZiAddShuttlebusDetailActivity detail = next(buses);
        waitFor("the route detail", () -> texts(detail).contains("鄂A23456"));
        assertTrue(texts(detail), texts(detail).contains("鲁巷"));
    }
}
