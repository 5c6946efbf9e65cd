package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;

import static org.junit.Assert.assertFalse;

public class InfoActivityTest extends AppTestBase {
    @Test
    public void categoryMoreButtonListsOnlyThatCategorysNews() throws Exception {
        login();
        // As a category's "more" row of the home tab opens it (BtnHolder): type 3, title, category id.
        InfoActivity a = open(InfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                .putExtra("type", 3).putExtra("title", "安全").putExtra("categoryId", 3));
        android.widget.ListView list = (android.widget.ListView) a.findViewById(cn.com.peltevel.R.id.list);
        // category 3 holds two items, newest first; the rows are tall video cards
        waitFor("the category's news", () -> texts(a).contains("安全生产专题")
                && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        list.setSelection(list.getCount() - 1);
        waitFor("the second item", () -> texts(a).contains("消防演练视频"));
        assertFalse(texts(a).contains("食堂新菜单上线"));
    }
}
