/*
 * Tests the party-member world and the pages reached from it. Most tests log in, open the world on
 * its office-task tab through taskTab, and follow each screen it starts with next and open. A
 * branch leader (the default login) and a plain member (13800000013) reach different "我的" pages.
 * Other tests cover the party room's task bubble and the extras it sends, the membership record,
 * season statistics, the points rules' title colour, and fragments that stay subscribed to the
 * EventBus after the pager drops and rebuilds their views.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import de.greenrobot.event.EventBus;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.PartyRoomHelper;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.PartyTaskListActivity;
import cn.com.peltevel.fiberhome.moudle.party.partystat.MyPartyActivity;
import cn.com.peltevel.fiberhome.moudle.party.partystat.PartyStatActivity;
import cn.com.peltevel.fiberhome.moudle.party.partystat.SeasonActivity;
import cn.com.peltevel.fiberhome.moudle.party.studyexam.MyStudyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PartyMemberWorldActivityTest extends PartyTestBase {

    @Test
    public void worldShowsItsTabsAndTheOfficeTaskTabListsTheUsersTasks() throws Exception {
        login();
        PartyMemberWorldActivity w = taskTab();
        // The tab titles and the user's tasks are awaited in turn, since each arrives only after
        // the screen loads it.
        waitText(w, "组织架构");
        waitText(w, "学习党章第一章");
        waitText(w, "三月组织生活会");
    }

    /** A branch leader's "我的" opens the new page: the post and the study reminders. */
    @Test
    public void leadersMyPageShowsTheirPostAndStudyReminders() throws Exception {
        login();
        PartyMemberWorldActivity w = taskTab();
        // The entry is awaited before clicking because click fails at once when no visible view
        // shows the text.
        waitFor("the 我的 entry", () -> find(w.getWindow().getDecorView(), "我的") != null);
        click(w, "我的");
        // For a leader the screen started is expected to be MyPartyActivity; the member test below
        // opens MyPartyInfoActivity from the same entry.
        MyPartyActivity my = open(MyPartyActivity.class, next(w));
        waitText(my, "张伟");
        waitText(my, "支部书记");
        // the organisation line names the organisation
        waitText(my, "公司党委第一党支部");
        // the unpaid months and the unread required study show as dots
        waitFor("the reminder dots", () -> my.findViewById(R.id.tip_dot_study).getVisibility() == View.VISIBLE
                && my.findViewById(R.id.tip_dot_exam).getVisibility() == View.VISIBLE);
        my.findViewById(R.id.lay_study).performClick();
        // the study page lists the required item not yet studied
        waitText(open(MyStudyActivity.class, next(my)), "五月学习安排通知");
    }

    /** The points rules open from My Party under a red title bar. */
    @Test
    public void pointRulesOpenUnderARedTitleBar() throws Exception {
        login();
        MyPartyInfoActivity my = open(MyPartyInfoActivity.class, intent(MyPartyInfoActivity.class));
        my.findViewById(R.id.score_rules).performClick();
        MyRulesActivity rules = open(MyRulesActivity.class, next(my));
        waitText(rules, "积分规则");
        // 0xFFFF5757 is an opaque ARGB colour, and the cast assumes the title bar's background is
        // a plain ColorDrawable.
        assertEquals(0xFFFF5757, ((ColorDrawable) rules.titleView.getBackground()).getColor());
    }

    @Test
    public void leadersSeasonStatsListTheBranchTasks() throws Exception {
        login();
        PartyMemberWorldActivity w = taskTab();
        waitFor("the 我的 entry", () -> find(w.getWindow().getDecorView(), "我的") != null);
        click(w, "我的");
        MyPartyActivity my = open(MyPartyActivity.class, next(w));
        waitText(my, "张伟");
        my.findViewById(R.id.tx_party_mystat).performClick();
        SeasonActivity s = open(SeasonActivity.class, next(my));
        waitText(s, "2024年全年");
        // The season row is tapped by its label; click climbs to the nearest clickable parent of
        // the text.
        click(s, "2024年全年");
        PartyStatActivity stat = open(PartyStatActivity.class, next(s));
        // what the branch sent, its rows laid out, and apart from it what the branch received
        RecyclerView sent = stat.findViewById(R.id.rcy_commonparty);
        // A positive height shows the sent list has been laid out, so a row found in it is really
        // drawn.
        waitFor("the sent tasks' rows", () -> find(sent, "五月党课：党史学习") != null && sent.getHeight() > 0);
        RecyclerView received = stat.findViewById(R.id.rcy_commonparty1);
        waitFor("the received tasks", () -> find(received, "党委中心组党课：党章学习") != null);
        // These two checks show that each list holds only its own direction of tasks, not both.
        assertNull(find(received, "五月党课：党史学习"));
        assertNull(find(sent, "党委中心组党课：党章学习"));
    }

    /** A plain member's "我的" opens the older page, whose completion rates list the member's groups. */
    @Test
    public void membersMyPageShowsTheirGroupsCompletionRate() throws Exception {
        // This number logs in as a plain member, whose "我的" opens the older MyPartyInfoActivity.
        loginAs("13800000013");
        PartyMemberWorldActivity w = taskTab();
        waitFor("the 我的 entry", () -> find(w.getWindow().getDecorView(), "我的") != null);
        click(w, "我的");
        MyPartyInfoActivity my = open(MyPartyInfoActivity.class, next(w));
        waitText(my, "公司党委第一党支部第一党小组");
        my.findViewById(R.id.bt_task_rate).performClick();
        TaskCompletionRateActivity rate = open(TaskCompletionRateActivity.class, next(my));
        waitText(rate, "第一党小组");
    }

    /** The party room shows the first post and its open tasks; a module opens its task list for that post. */
    @Test
    public void partyRoomCountsTheOpenTasksAndOpensAModulesList() throws Exception {
        login();
        PartyMemberWorldActivity w = taskTab();
        waitText(w, "党建室");
        click(w, "党建室");
        // The bubble may not exist until the party room is shown, hence the null check first; a
        // non-empty post line shows the post has arrived.
        waitFor("the open tasks and the post", () -> w.findViewById(R.id.qipao_dzb) != null
                && w.findViewById(R.id.qipao_dzb).getVisibility() == View.VISIBLE
                && ((TextView) w.findViewById(R.id.tv_show)).getText().length() > 0);
        assertEquals("公司党委第一党支部支部书记", ((TextView) w.findViewById(R.id.tv_show)).getText().toString());
        TextView bubble = (TextView) w.findViewById(R.id.qipao_dzb);
        assertEquals("1", bubble.getText().toString());
        w.findViewById(R.id.iv_dzb).performClick();
        Intent list = next(w);
        assertEquals(PartyTaskListActivity.class.getName(), list.getComponent().getClassName());
        // The extras carry the module and the first post's organisation id and post level.
        assertEquals(PartyRoomHelper.MODULE_3, list.getIntExtra("module", 0));
        assertEquals("2", list.getStringExtra("partyId"));
        assertEquals(2, list.getIntExtra("post_level", 0));
    }

    /** The membership page tells the status, organisation, joining date and posts; the organisation opens its members. */
    @Test
    public void membershipDetailsShowTheMembersRecordAndOpenTheBranch() throws Exception {
        login();
        MyPartyInfoActivity my = open(MyPartyInfoActivity.class, intent(MyPartyInfoActivity.class).putExtra("isCansend", true));
        waitText(my, "张伟");
        my.findViewById(R.id.tx_party_info).performClick();
        MyPartyDetailsInfoActivity d = open(MyPartyDetailsInfoActivity.class, next(my));
        // The page's text is read once, and each failure message includes all of it to show what
        // was there instead.
        String t = texts(d);
        for (String s : new String[]{"中共党员", "公司党委第一党支部", "2005-07-01", "否", "党委委员"}) {
            assertTrue(s + " in " + t, t.contains(s));
        }
        click(d, "所在党组织");
        Intent members = next(d);
        assertEquals(GroupedMembersActivity.class.getName(), members.getComponent().getClassName());
    }

    /** Tabs the pager let go of and shows again still hear the bus (a comment count or a task that changed). */
    @Test
    public void aTabShownAgainStillGetsEvents() throws Exception {
        login();
        PartyMemberWorldActivity w = taskTab();
        // One-element arrays let the lambdas below read the fragments: info ends as the last
        // PartyWorldInfoFragment found, tasks as the first TaskListFragment found, because of its
        // null check.
        PartyWorldInfoFragment[] info = new PartyWorldInfoFragment[1];
        TaskListFragment[] tasks = new TaskListFragment[1];
        for (android.support.v4.app.Fragment f : w.getSupportFragmentManager().getFragments()) {
            info[0] = f instanceof PartyWorldInfoFragment ? (PartyWorldInfoFragment) f : info[0];
            tasks[0] = f instanceof TaskListFragment && tasks[0] == null ? (TaskListFragment) f : tasks[0];
        }
        android.support.v4.view.ViewPager pager = w.findViewById(R.id.mViewPager);
        // Jumping to page 3 without animation is expected to make the pager drop the first tabs'
        // views, which the next wait confirms before going back.
        pager.setCurrentItem(3, false);
        waitFor("the first tabs let go", () -> info[0].getView() == null && tasks[0].getView() == null);
        pager.setCurrentItem(0, false);
        waitFor("the first tabs shown again", () -> info[0].getView() != null && tasks[0].getView() != null);
        // The same fragment instances must still be registered after their views were rebuilt, or
        // they would miss bus events.
        assertTrue(EventBus.getDefault().isRegistered(info[0]));
        assertTrue(EventBus.getDefault().isRegistered(tasks[0]));
    }
}
