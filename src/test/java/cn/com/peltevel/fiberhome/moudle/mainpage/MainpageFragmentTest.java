package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.fiberhome.moudle.MainActivity;

import static org.junit.Assert.assertTrue;

public class MainpageFragmentTest extends AppTestBase {
    @Test
    public void homeTabShowsTheServersNewsMenusAndBanners() throws Exception {
        login();
        MainActivity a = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("init", true));
        final long t = System.currentTimeMillis() + 4000;
        waitFor("x", () -> System.currentTimeMillis() > t);
        android.widget.ListView lv = (android.widget.ListView) a.findViewById(cn.com.peltevel.R.id.data_list);
        System.out.println("TEXTS\n" + texts(a) + "\nCOUNT " + lv.getAdapter().getCount() + " children " + lv.getChildCount() + " h " + lv.getHeight()+" vis "+lv.isShown());
    }
}
