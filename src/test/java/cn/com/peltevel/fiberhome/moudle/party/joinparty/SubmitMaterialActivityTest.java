/*
 * Drives one applicant through the party-application screens in order: the party-info screen,
 * material submission with a type and one photo, the confirm dialog, then the submission history
 * and the item's details. Each screen is opened from the intent its parent started, so the steps
 * cannot be reordered. The history is opened with the user id "10005", and the new item shows
 * there only if that id belongs to the logged-in applicant.
 */
package cn.com.peltevel.fiberhome.moudle.party.joinparty;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.party.MaterialSubmissionHistoryActivity;
import cn.com.peltevel.fiberhome.moudle.party.MyPartyInfoActivity;
import cn.com.peltevel.fiberhome.moudle.party.PartyTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SubmitMaterialActivityTest extends PartyTestBase {

    /** A non-member hands in an application with a photo; it then shows in the submission history. */
    @Test
    public void anApplicantSubmitsAnApplicationWithAPhoto() throws Exception {
        loginAs("13800000015");
        MyPartyInfoActivity my = open(MyPartyInfoActivity.class, intent(MyPartyInfoActivity.class));
        waitText(my, "提交材料");
        // an applicant has no study, exams, points or task statistics
        for (String member : new String[]{"我的学习", "我的考试", "我的积分", "任务统计"}) {
            // The label is passed as the assertion message, so a failure names the entry that
            // appeared.
            assertNull(member, find(my.getWindow().getDecorView(), member));
        }
        click(my, "提交材料");
        SubmitMaterialActivity s = open(SubmitMaterialActivity.class, next(my));
        // Waits for the latest dialog to close, so the material types are in place before one is
        // picked.
        waitFor("the material types", () -> !ShadowDialog.getLatestDialog().isShowing());
        pick(s.findViewById(R.id.view_select_type), "入党申请书");
        // the photo picker hands back one picture
        click(s, "添加照片");
        Intent picker = next(s);
        pickPhoto(s, picker);
        // The text "1" appearing stands for the single photo the picker handed back.
        waitText(s, "1");
        click(s, "提交");
        click(dialogView(), "确定");
        // After confirming, the screen must lead back to the party-info screen; this is checked by
        // the class name of the started intent's component.
        assertEquals(MyPartyInfoActivity.class.getName(), next(s).getComponent().getClassName());
        MaterialSubmissionHistoryActivity h = open(MaterialSubmissionHistoryActivity.class,
                intent(MaterialSubmissionHistoryActivity.class).putExtra("userId", "10005"));
        waitText(h, "入党申请书");
        // its details hold the photo
        android.widget.ListView list = h.findViewById(R.id.list);
        android.view.View row = find(list, "入党申请书");
        // The found view is a text inside a row, so parents are climbed until the list itself is
        // the parent; performItemClick and getPositionForView need that row view.
        while (row.getParent() != list) {
            row = (android.view.View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        MaterialDetailsActivity d = open(MaterialDetailsActivity.class, next(h));
        android.widget.GridView grid = d.findViewById(R.id.gridview_data);
        // The adapter is checked for null because it may not be set until the details have loaded;
        // a count of 1 matches the one photo submitted.
        waitFor("the photo", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
    }
}
