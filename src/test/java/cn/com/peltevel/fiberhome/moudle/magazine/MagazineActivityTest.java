package cn.com.peltevel.fiberhome.moudle.magazine;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;

public class MagazineActivityTest extends AppTestBase {
    @Test
    public void magazineListOpensTheIssueAndItsCatalog() throws Exception {
        login();
        MagazineActivity a = open(MagazineActivity.class, new Intent(RuntimeEnvironment.getApplication(), MagazineActivity.class));
        waitFor("the magazines", () -> texts(a).contains("园区月刊"));
        GridView grid = (GridView) a.findViewById(R.id.gridview_);
        grid.getChildAt(0).performClick();
        // off Wi-Fi the app asks first; 继续 opens the issue
        android.view.View go = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tx_msg) != null) {
                go = d.findViewById(R.id.btn_cancel);
            }
        }
        assertEquals("继续", ((android.widget.TextView) go).getText().toString());
        go.performClick();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(NewMagazineDetailActivity.class.getName(), next.getComponent().getClassName());
        NewMagazineDetailActivity issue = Robolectric.buildActivity(NewMagazineDetailActivity.class, next).setup().get();
        waitFor("the issue", () -> texts(issue).contains("宣传部"));
        issue.findViewById(R.id.btn_read).performClick();
        next = Shadows.shadowOf(issue).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), next.getComponent().getClassName());
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, next).setup().get();
        android.widget.ListView rows = (android.widget.ListView) catalog.findViewById(R.id.listview);
        // two sections of one article each
        waitFor("the catalog", () -> texts(catalog).contains("卷首语") && rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
    }
}
