package cn.com.peltevel.fiberhome.moudle.union;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;

import static org.junit.Assert.assertTrue;

public class UnionMainActivityTest extends AppTestBase {
    @Test
    public void showsTheUnionNewsAndMenus() throws Exception {
        login();
        UnionMainActivity a = open(UnionMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), UnionMainActivity.class)
                .putExtra("menuId", 7L).putExtra("titleName", "工会"));
        waitFor("the news", () -> texts(a).contains("工会召开会员代表大会"));
        assertTrue(texts(a), texts(a).contains("建言献策"));
    }
}
