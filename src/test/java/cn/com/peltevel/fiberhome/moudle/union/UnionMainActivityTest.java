package cn.com.peltevel.fiberhome.moudle.union;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertTrue;

public class UnionMainActivityTest extends AppTestBase {

    private static String textOf(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(textOf(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void showsTheUnionNewsAndMenus() throws Exception {
        login();
        UnionMainActivity a = open(UnionMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), UnionMainActivity.class)
                .putExtra("menuId", 7L).putExtra("titleName", "工会"));
        ListView list = (ListView) a.findViewById(R.id.mlistview);
        waitFor("the news", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        String row = textOf(list.getAdapter().getView(list.getHeaderViewsCount(), null, list));
        assertTrue(row, row.contains("工会召开会员代表大会"));
        waitFor("the menus", () -> texts(a).contains("建言献策"));
    }
}
