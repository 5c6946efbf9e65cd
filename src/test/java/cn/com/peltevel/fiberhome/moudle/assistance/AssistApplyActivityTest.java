/*
 * Tests the assistance application screens under Robolectric, using the login, open, waitFor and
 * texts helpers from AppTestBase. The first test runs the whole flow. It opens the entrance and
 * the form, picks a value in the picker and copies the picker's result back by hand. It then types
 * a number, submits, and follows the new record from the entrance list to its detail page. The
 * other two tests start the single and multi pickers through their static helpers with chosen
 * options and check which rows show as selected.
 */
package cn.com.peltevel.fiberhome.moudle.assistance;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.request.RequestNeedyApply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AssistApplyActivityTest extends AppTestBase {
    @Test
    public void submittedApplicationShowsInTheRecordsWithItsValues() throws Exception {
        login();
        // The entrance is opened before the form so that it is still alive when the form finishes;
        // the wait below expects the new record in this entrance's list.
        AssistEntranceActivity entrance = open(AssistEntranceActivity.class, new Intent(RuntimeEnvironment.getApplication(), AssistEntranceActivity.class));
        AssistApplyActivity form = open(AssistApplyActivity.class, new Intent(RuntimeEnvironment.getApplication(), AssistApplyActivity.class).putExtra("applyType", 1));
        LinearLayout rows = (LinearLayout) form.findViewById(R.id.container);
        // The form's rows appear only after it has loaded, so the test polls until there are
        // exactly three rows for applyType 1.
        waitFor("the form", () -> rows.getChildCount() == 3);
        // the choice row opens its picker; the picked value comes back into the row
        rows.getChildAt(0).performClick();
        // Robolectric only records the started activity, so the picker is built by hand from the
        // recorded intent and gets the options that intent carries.
        Intent pick = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        AssistItemListActivity picker = Robolectric.buildActivity(AssistItemListActivity.class, pick).setup().get();
        ListView options = (ListView) picker.findViewById(R.id.list_view);
        // Position 1 is the second option; the assertion after the result comes back expects it to
        // be "因灾".
        options.performItemClick(options.getChildAt(1), 1, 1);
        // Picking an option must finish the picker; only then is its result intent the one handed
        // back below.
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver results between activities, so the picker's result intent
        // is fed to the form's onActivityResult here.
        Shadows.shadowOf(form).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());
        assertTrue(texts(form).contains("因灾"));
        ((EditText) rows.getChildAt(1).findViewById(R.id.edittext)).setText("4");
        java.util.ArrayList<android.view.View> commit = new java.util.ArrayList<>();
        // The commit button is found by its label rather than by an id; get(0) takes the first
        // view whose text matches.
        form.getWindow().getDecorView().findViewsWithText(commit, form.getString(R.string.commit), android.view.View.FIND_VIEWS_WITH_TEXT);
        assertTrue("the form is complete", commit.get(0).isEnabled());
        commit.get(0).performClick();
        // Both conditions are needed: the form closes on a successful submit, and the entrance
        // then lists the record as "审批中".
        waitFor("the record", () -> form.isFinishing() && texts(entrance).contains("审批中"));
        ListView records = (ListView) entrance.findViewById(R.id.list_record);
        // The first row is expected to be the record just submitted, since its detail must show
        // "因灾".
        records.performItemClick(records.getChildAt(0), 0, 0);
        Intent next = Shadows.shadowOf(entrance).getNextStartedActivity();
        AssistRecordActivity record = Robolectric.buildActivity(AssistRecordActivity.class, next).setup().get();
        waitFor("the record's values", () -> texts(record).contains("因灾") && texts(record).contains("家庭人口"));
        // "因病" is another option, so its absence shows that the record keeps the picked value.
        assertFalse(texts(record).contains("因病"));
    }

    @Test
    public void singlePickerOpenedByItsOwnHelperListsTheOptionsWithTheSelectionMarked() throws Exception {
        AssistApplyActivity form = open(AssistApplyActivity.class, new Intent(RuntimeEnvironment.getApplication(), AssistApplyActivity.class).putExtra("applyType", 1));
        java.util.List<RequestNeedyApply.ApplyTypeItemDescription> options = java.util.Arrays.asList(
                new RequestNeedyApply.ApplyTypeItemDescription("因病", 1), new RequestNeedyApply.ApplyTypeItemDescription("因灾", 2));
        // Request code 7 is arbitrary; options.get(1), "因灾", is passed as the current selection.
        AssistItemListActivity.startActivityForResult(form, 7, options.get(1), options);
        AssistItemListActivity picker = Robolectric.buildActivity(AssistItemListActivity.class, Shadows.shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is "因灾", the option passed as selected, so its check image must be in the selected
        // state.
        assertTrue(list.getChildAt(1).findViewById(R.id.img_selected).isSelected());
    }

    @Test
    public void multiPickerOpenedByItsOwnHelperListsTheOptionsWithTheSelectionMarked() throws Exception {
        AssistApplyActivity form = open(AssistApplyActivity.class, new Intent(RuntimeEnvironment.getApplication(), AssistApplyActivity.class).putExtra("applyType", 1));
        java.util.List<RequestNeedyApply.ApplyTypeItemDescription> options = java.util.Arrays.asList(new RequestNeedyApply.ApplyTypeItemDescription("因病", 1),
                new RequestNeedyApply.ApplyTypeItemDescription("因灾", 2), new RequestNeedyApply.ApplyTypeItemDescription("因学", 3));
        // subList(1, 3) takes "因灾" and "因学" as the current selection, leaving "因病" unselected.
        AssistMultiItemListActivity.startActivityForResult(form, 8, new java.util.ArrayList<>(options.subList(1, 3)), options);
        AssistMultiItemListActivity picker = Robolectric.buildActivity(AssistMultiItemListActivity.class, Shadows.shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list_view);
        assertEquals(3, list.getAdapter().getCount());
        // Row 0, "因病", must be unmarked and row 2, "因学", marked.
        assertTrue(!list.getChildAt(0).findViewById(R.id.img_selected).isSelected() && list.getChildAt(2).findViewById(R.id.img_selected).isSelected());
    }
}
