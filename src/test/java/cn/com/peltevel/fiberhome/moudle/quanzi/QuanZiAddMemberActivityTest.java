/*
 * Drives circle membership through the screens, starting from the circle list. One test opens
 * circle 2006's info screen and takes its grid's add button to the member selection screen and the
 * company contact picker. There it searches 赵敏, picks her and confirms, then checks that a newly
 * opened info screen counts 4 members instead of 3. The other test starts the department picker
 * directly and compares the state icons of a picked and an unpicked row. The class's Config
 * qualifiers give a 400dp by 4000dp screen.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.SelectQuanMemberActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;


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
        // The cell clicked is the first whose info_name view is not visible, which the test takes
        // as the add button. break stops after that one click, so only one selection screen is
        // started.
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
        // The wait ends once the member list has at least one row view, so the tap that follows
        // has a 赵敏 row to find.
        waitFor("the colleague found", () -> found.getChildCount() > 0);
        tap(found, "赵敏");
        ((TitleView) tree.findViewById(R.id.titleView)).getLayRight().getChildAt(0).performClick();
        // the invitation closes the pickers and the info screen
        waitFor("the invitation sent", info::isFinishing);
        // A new info screen for group 2006 is opened because the old one is finishing. Its count
        // of 4 shows the invitation reached the data the screen loads, not just the old views.
        QuanZiInfoActivity again = open(QuanZiInfoActivity.class, new Intent(list, QuanZiInfoActivity.class).putExtra("groupid", "2006"));
        waitFor("the new member", () -> texts(again).contains("全部圈成员(4)") && texts(again).contains("赵敏"));
    }

    /** A colleague picked in a department's people is marked unlike the others. */
    @Test
    public void colleaguePickedByDepartmentIsMarked() throws Exception {
        FragmentActivity list = openCircleList();
        // Department d11 (研发部) is passed with the other arguments as they stand, ending in an
        // empty list.
        QuanZiAddMemberByDeptActivity.startActivityForResult(list, 1, "d11", "研发部", "3", false, false, 0, null,
                false, false, 5, null, new ArrayList<>());
        QuanZiAddMemberByDeptActivity dept = next(list);
        ViewGroup rows = dept.findViewById(R.id.list_member);
        waitFor("the department's people", () -> view(dept, "刘洋") != null);
        tap(rows, "王强");
        Drawable picked = ((ImageView) row(rows, "王强").findViewById(R.id.img_state)).getDrawable();
        Drawable unpicked = ((ImageView) row(rows, "刘洋").findViewById(R.id.img_state)).getDrawable();
        assertNotNull(picked);
        // getCurrent() compares the drawables actually drawn, which for a state list drawable
        // depend on the row's state. The test fails if both rows draw the same object.
        assertNotSame(picked.getCurrent(), unpicked.getCurrent());
    }
}
