/*
 * Opens the company address book from the circle tab's contacts page and checks two things. The
 * company and its departments are drawn, and clearing a name search brings the department tree
 * back.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;

import static org.junit.Assert.assertEquals;

/** The circle tab's contacts page opens the company's address book, its departments on the screen. */
public class EnterpriseContactActivityTest extends CircleTestBase {
    @Test
    public void companyAddressBookShowsItsDepartments() throws Exception {
        FragmentActivity list = openCircleList();
        // Opens the contacts page, then the company address book inside it.
        tap(list, "联系人");
        tap(list, "企业通讯录");
        EnterpriseContactActivity book = next(list);
        waitFor("the company and its departments on the screen", () -> {
            for (String name : new String[]{"示例科技", "研发部", "市场部"}) {
                View row = view(book, name);
                // Each name must be shown with a height, not merely present in the tree.
                if (row == null || !row.isShown() || row.getHeight() == 0) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void clearingTheSearchShowsTheDepartmentsAgain() throws Exception {
        FragmentActivity list = openCircleList();
        tap(list, "联系人");
        tap(list, "企业通讯录");
        EnterpriseContactActivity book = next(list);
        waitFor("the departments", () -> texts(book).contains("研发部"));
        // Tapping the search area brings up the search field.
        book.findViewById(R.id.search_layout).performClick();
        SearchEditText search = book.findViewById(R.id.search_edit);
        search.setText("王强");
        // A member found shows the result list has taken over from the tree.
        waitFor("the search result", () -> ((ListView) book.findViewById(R.id.list_member)).getCount() > 0);
        // Clearing the text must make the department tree visible again right away.
        search.setText("");
        assertEquals(View.VISIBLE, book.findViewById(R.id.list_tree).getVisibility());
    }
}
