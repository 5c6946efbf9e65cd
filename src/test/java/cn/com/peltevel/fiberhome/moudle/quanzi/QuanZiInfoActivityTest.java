package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.SelectQuanMemberActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QuanZiInfoActivityTest extends CircleTestBase {
    /** The chat's info menu opens the circle's info, as the chat screen does. */
    static QuanZiInfoActivity openInfo(ChatActivity chat) throws Exception {
        ((TitleView) chat.findViewById(R.id.titleView)).getLayRight().getChildAt(0).performClick();
        QuanZiInfoActivity info = next(chat);
        waitFor("the circle's info", () -> texts(info).contains("全部圈成员("));
        return info;
    }

    private static void tapGridItem(GridView grid, int position) {
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.quan_view).performClick();
    }

    @Test
    public void renamedCircleAndNewIntroShowInItsInfo() throws Exception {
        ChatActivity chat = openChat("周末羽毛球");
        QuanZiInfoActivity info = openInfo(chat);
        info.findViewById(R.id.quan_name_view).performClick();
        QuanZiEditNameActivity name = next(info);
        ((EditText) name.findViewById(R.id.edit)).setText("周日羽毛球");
        tap(name, "保存");
        waitFor("the new name in the info", () -> texts(info).contains("周日羽毛球"));

        info.findViewById(R.id.quan_intro_view).performClick();
        QuanZiEditIntroActivity intro = next(info);
        ((EditText) intro.findViewById(R.id.edit)).setText("每周日上午体育馆");
        tap(intro, "保存");
        waitFor("the new intro in the info", () -> texts(info).contains("每周日上午体育馆"));

        QuanZiInfoActivity again = openInfo(chat);
        assertTrue(texts(again), texts(again).contains("周日羽毛球") && texts(again).contains("每周日上午体育馆"));
    }

    @Test
    public void ownerInvitesAndRemovesAMember() throws Exception {
        QuanZiInfoActivity info = openInfo(openChat("研发部工作圈"));
        GridView grid = (GridView) info.findViewById(R.id.mGridView);
        assertEquals("two members, add, remove", 4, grid.getAdapter().getCount());
        tapGridItem(grid, 2);
        SelectQuanMemberActivity select = next(info);
        waitFor("the contacts", () -> texts(select).contains("王强"));
        tap(select, "王强");
        tap(select, "确定(1)");
        waitFor("three members", () -> texts(info).contains("全部圈成员(3)"));

        tapGridItem(grid, grid.getAdapter().getCount() - 1);
        MemberSearchActivity members = next(info);
        waitFor("the members", () -> texts(members).contains("王强"));
        ListView list = (ListView) members.findViewById(R.id.member_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView n = (TextView) row.findViewById(R.id.contact_name);
            if (n != null && "王强".equals(n.getText().toString())) {
                row.findViewById(R.id.selected_state).performClick();
            }
        }
        tap(members, "删除(1)");
        tapDialog("确定");
        waitFor("two members", () -> texts(info).contains("全部圈成员(2)"));
        assertTrue(members.isFinishing());
    }

    @Test
    public void ownerHandsTheCircleToAMember() throws Exception {
        openCircleList();
        QuanZiManagerActivity manager = open(QuanZiManagerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                QuanZiManagerActivity.class).putExtra("groupid", "2001").putExtra("isCompany", false).putExtra("isComfirm", false));
        manager.findViewById(R.id.tv_arthority_change).performClick();
        MemberSearchActivity members = next(manager);
        waitFor("the members", () -> texts(members).contains("李娜"));
        tap(members, "李娜");
        tapDialog("确定");
        Intent[] back = new Intent[1];
        waitFor("the way back to the info", () -> (back[0] = Shadows.shadowOf(members).getNextStartedActivity()) != null);
        assertEquals(QuanZiInfoActivity.class.getName(), back[0].getComponent().getClassName());
        QuanZiInfoActivity reopened = open(QuanZiInfoActivity.class, new Intent(back[0]).putExtra("groupid", "2001"));
        waitFor("the info", () -> texts(reopened).contains("全部圈成员(2)"));
        GridView grid = (GridView) reopened.findViewById(R.id.mGridView);
        assertEquals("no longer the owner: no remove", 3, grid.getAdapter().getCount());
    }
}
