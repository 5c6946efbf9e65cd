/*
 * Opens the member's study screen and checks that a taken exam appears on the second page of its
 * pager and not on the first.
 */
package cn.com.peltevel.fiberhome.moudle.party.studyexam;

import android.support.v4.view.ViewPager;

import org.junit.Test;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.party.PartyTestBase;

import static org.junit.Assert.assertNull;

public class MyStudyActivityTest extends PartyTestBase {

    /** An exam the member has taken is listed under 已考, not under 待考. */
    @Test
    public void aTakenExamIsListedAsTaken() throws Exception {
        loginAs("13800000013");
        // The "type" extra of 2 selects what the screen shows. The pages are read straight from
        // the pager's adapter.
        MyStudyActivity s = open(MyStudyActivity.class, intent(MyStudyActivity.class).putExtra("type", 2));
        StudyExamFragmentAdapter pages = (StudyExamFragmentAdapter) ((ViewPager) s.findViewById(R.id.mViewPager)).getAdapter();
        // Page index 1 is the taken-exams page and index 0 the pending one. The wait on page 1
        // makes sure the data has loaded before page 0 is checked.
        waitFor("the taken exam", () -> find(pages.getItem(1).getView(), "安全知识考试") != null);
        assertNull(find(pages.getItem(0).getView(), "安全知识考试"));
    }
}
