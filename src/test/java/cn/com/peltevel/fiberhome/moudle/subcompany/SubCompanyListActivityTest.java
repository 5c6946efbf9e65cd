/*
 * Opens the branch list with a title extra and waits for its two side containers to fill. It then
 * follows the first left entry into that company's news list. The wait checks both containers for
 * two children and a second company's name, so the asserts below read a finished layout.
 */
package cn.com.peltevel.fiberhome.moudle.subcompany;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SubCompanyListActivityTest extends AppTestBase {
    @Test
    public void listsTheSubCompaniesAndOpensTheirNews() throws Exception {
        login();
        SubCompanyListActivity a = open(SubCompanyListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubCompanyListActivity.class).putExtra("titleName", "分公司"));
        ViewGroup left = a.findViewById(R.id.leftContainer);
        ViewGroup right = a.findViewById(R.id.rightContainer);
        waitFor("the companies", () -> left.getChildCount() == 2 && right.getChildCount() == 2 && texts(a).contains("成都分公司"));
        // The left container's first child is expected to hold the first company.
        assertEquals("武汉分公司", ((TextView) left.getChildAt(0).findViewById(R.id.name)).getText().toString());
        left.getChildAt(0).performClick();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(SubCompanyInfoListActivity.class.getName(), next.getComponent().getClassName());
        // The company's type goes to the news screen as the string extra companyType.
        assertEquals("102", next.getStringExtra("companyType"));
        // The company's news screen: its name as the title, its menus' first filter's news listed.
        SubCompanyInfoListActivity news = open(SubCompanyInfoListActivity.class, next);
        // The news screen titles itself with the company's name from the intent.
        assertTrue(texts(news).contains("武汉分公司"));
        ListView list = news.findViewById(R.id.mlistview);
        // Only data rows count: header and footer views are subtracted from the adapter's count.
        waitFor("the news", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0);
    }
}
