/*
 * Reports a comment through the two report screens. The reason list is opened with target id,
 * source and type extras, and tapping the first reason starts the form. The form's submit button
 * stays disabled until text is entered. After submitting, the test waits for the form to finish
 * and checks the confirmation toast.
 */
package cn.com.peltevel.fiberhome.moudle.tipoff;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TipoffTypeActivityTest extends AppTestBase {
    @Test
    public void reportOfACommentIsSubmitted() throws Exception {
        login();
        // As a comment's reply list reports a reply: target id, source 1, type 1.
        TipoffTypeActivity types = open(TipoffTypeActivity.class, new Intent(RuntimeEnvironment.getApplication(), TipoffTypeActivity.class)
                .putExtra("targetId", "2001").putExtra("source", 1).putExtra("type", 1));
        ListView list = (ListView) types.findViewById(R.id.listview);
        // The reasons load from the server, so the list is empty until they arrive.
        waitFor("the report reasons", () -> list.getAdapter().getCount() > 0);
        // getChildAt(0) is the first laid-out row, whose click starts the form with that reason.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = Shadows.shadowOf(types).getNextStartedActivity();
        assertEquals(TipoffActivity.class.getName(), next.getComponent().getClassName());
        // The form is built from the captured intent, so it receives the target, source and type
        // the reason list passed on.
        TipoffActivity form = Robolectric.buildActivity(TipoffActivity.class, next).setup().get();
        // an empty report can't be sent
        assertFalse(form.findViewById(R.id.feedback_commit).isEnabled());
        ((EditText) form.findViewById(R.id.edit)).setText("内容不实");
        // Any typed text enables submitting.
        assertTrue(form.findViewById(R.id.feedback_commit).isEnabled());
        form.findViewById(R.id.feedback_commit).performClick();
        waitFor("the report to be accepted", form::isFinishing);
        // The toast confirms the server accepted the report.
        assertEquals("已举报", ShadowToast.getTextOfLatestToast());
    }
}
