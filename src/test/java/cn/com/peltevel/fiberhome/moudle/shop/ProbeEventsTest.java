package cn.com.peltevel.fiberhome.moudle.shop;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.peltevel.AppTestBase;

public class ProbeEventsTest extends AppTestBase {
    @Test
    public void probe() throws Exception {
        login();
        for (Class c : new Class[]{ShopActivity.class, cn.com.peltevel.fiberhome.moudle.activity.SelectImage2.class}) {
            try {
                Robolectric.buildActivity(c).setup().get();
                waitFor("x", () -> true);
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
        }
    }
}
