/*
 * Follows a box from binding to removal for the logged-in user. A scanned code leads to the bind
 * screen, and the box list then shows the box. Its detail shows the MAC from the code, and a
 * rename shows in both the open detail and the list. Deletion leaves a freshly opened list showing
 * its empty view. The helpers open the detail's title menu and pass a code to the scan handler
 * from a plain activity.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.boxAndFamily;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.moudle.me.BoxEditActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;
import cn.com.peltevel.fiberhome.util.CaptureResult;

import static org.junit.Assert.assertTrue;

public class MyBoxListActivityTest extends CircleTestBase {
    @Test
    public void boundBoxIsListedRenamedAndRemoved() throws Exception {
        login();
        // A scanned box code opens the binding screen, as the scanner does.
        BoxEditActivity bind = next(scan("mac=00:1A:2B:3C:4D:5E&nick=客厅盒子&version=2.1"));
        tap(bind, "绑定");
        waitFor("the box bound", bind::isFinishing);

        MyBoxListActivity boxes = open(MyBoxListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyBoxListActivity.class));
        waitFor("the box in the list", () -> texts(boxes).contains("客厅盒子"));
        tap(boxes, "客厅盒子");
        MyBoxDetailActivity detail = next(boxes);
        // The mac value of the scanned code must appear as the box number.
        assertTrue(texts(detail), texts(detail).contains("盒子编号：00:1A:2B:3C:4D:5E"));

        menu(detail, "编辑名称");
        EditMyBoxNameActvity rename = next(detail);
        ((EditText) rename.findViewById(R.id.edit)).setText("卧室盒子");
        tap(rename, "确定");
        // Both the detail and the list, still open behind the rename screen, must show 卧室盒子.
        waitFor("the new name in the detail and the list", () -> texts(detail).contains("卧室盒子") && texts(boxes).contains("卧室盒子"));

        menu(detail, "删除");
        tapDialog("删掉");
        waitFor("the box gone from the list", () -> !texts(boxes).contains("卧室盒子"));
        MyBoxListActivity again = open(MyBoxListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyBoxListActivity.class));
        // A new list is opened so the empty view reflects data loaded afresh, not just the removal
        // seen by the open list.
        waitFor("an empty list", () -> again.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);
    }

    /** Opens the detail's menu (its title's action) and taps an entry. */
    private static void menu(MyBoxDetailActivity detail, String entry) throws Exception {
        View action = ((TitleView) detail.findViewById(R.id.titleView)).getLayRight().getChildAt(0);
        // The click waits until the action is clickable, so it lands on a ready menu button.
        waitFor("the menu button", action::isClickable);
        action.performClick();
        tap(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry);
    }

    private static android.app.Activity scan(String code) {
        // A plain activity built with setup() serves as the screen the scan result comes from. It
        // is returned so the caller can take the activity that handleResult started from it.
        android.app.Activity from = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CaptureResult.handleResult(from, code);
        return from;
    }
}
