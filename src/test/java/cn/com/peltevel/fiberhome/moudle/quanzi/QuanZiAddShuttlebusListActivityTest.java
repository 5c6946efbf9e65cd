package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


public class QuanZiAddShuttlebusListActivityTest extends CircleTestBase {
    @Test
    public void shuttleListOpensTheRouteDetail() throws Exception {
        login();
        QuanZiAddShuttlebusListActivity buses = open(QuanZiAddShuttlebusListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuanZiAddShuttlebusListActivity.class));
        waitFor("the shuttle list", () -> texts(buses).contains("东湖园区"));
        tap(buses, "光谷广场 ------- 东湖园区");
        QuanZiAddShuttlebusDetailActivity detail = next(buses);
        waitFor("the route detail", () -> texts(detail).contains("鄂A12345") && texts(detail).contains("光谷广场"));
    }
}
