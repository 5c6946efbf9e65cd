package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.SelectQuanMemberActivity;


/** The owner of a work circle invites a colleague found in the company contact picker. */
@Config(qualifiers = "w400dp-h4000dp")
public class QuanZiAddMemberActivityTest extends CircleTestBase {
    @Test
    public void colleagueFoundInThePickerJoinsTheCircle() throws Exception {
        FragmentActivity list = openCircleList();
        QuanZiInfoActivity info = open(QuanZiInfoActivity.class, new Intent(list, QuanZiInfoActivity.class).putExtra("groupid", "2006"));
        waitFor("the circle's members", () -> texts(info).contains("全部圈成员(3)") && texts(info).contains("王强"));
        // the grid's add button
        ViewGroup grid = (ViewGroup) info.findViewById(R.id.mGridView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.info_name).getVisibility() != View.VISIBLE) {
                grid.getChildAt(i).findViewById(R.id.quan_view).performClick();
                break;
            }
        }
        SelectQuanMemberActivity select = next(info);
        waitFor("the company's contact book", () -> view(select, select.getString(R.string.company_contact_book)) != null);
        tap(select, select.getString(R.string.company_contact_book));
        QuanZiAddMemberActivity tree = next(select);
        waitFor("the user's department", () -> texts(tree).contains("研发部"));
        // a colleague found by name in the picker
        ((android.widget.EditText) tree.findViewById(R.id.ed_search)).setText("赵敏");
        android.widget.ListView found = tree.findViewById(R.id.list_member);
        waitFor("the colleague found", () -> found.getChildCount() > 0);
        tap(found, "赵敏");
        ((TitleView) tree.findViewById(R.id.titleView)).getLayRight().getChildAt(0).performClick();
        // the invitation closes the pickers and the info screen
        waitFor("the invitation sent", info::isFinishing);
        QuanZiInfoActivity again = open(QuanZiInfoActivity.class, new Intent(list, QuanZiInfoActivity.class).putExtra("groupid", "2006"));
        waitFor("the new member", () -> texts(again).contains("全部圈成员(4)") && texts(again).contains("赵敏"));
    }
}
