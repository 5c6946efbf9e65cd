/*
 * The tests drive the picker of members for a new circle, started from the circle list through
 * startActivityToCreateGroup, using the helpers of CircleTestBase to open screens, tap rows by
 * their text and wait on conditions. One test picks two contacts and confirms, then expects the
 * new circle both in the list and in the title of the chat that opens. The other checks how a
 * picked row's mark differs and how the strip of picked names lays out.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.create;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cn.com.peltevel.R;

import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

/** A tall screen lets the list lay out all its rows. */
@Config(qualifiers = "w400dp-h4000dp")
public class SelectQuanMemberActivityTest extends CircleTestBase {
    @Test
    public void creatingALifeCircleOpensItsChatAndListsIt() throws Exception {
        FragmentActivity list = openCircleList();
        SelectQuanMemberActivity.startActivityToCreateGroup(list, 5);
        SelectQuanMemberActivity select = next(list);
        // Contacts arrive after the screen opens, so the test waits for a known name before any
        // tap looks a row up by its text.
        waitFor("the contacts", () -> texts(select).contains("王秀英"));
        tap(select, "李娜");
        tap(select, "王秀英");
        // The button's label counts the picked contacts, so tapping it by the exact text 确定(2)
        // also checks that both picks were counted.
        tap(select, "确定(2)");
        ChatActivity chat = next(select);
        // The circle's name joins its members' names with 、, the creator first, as the expected
        // text reads.
        waitFor("the new circle in the list", () -> texts(list).contains("张伟、李娜、王秀英"));
        // The creator and both picked contacts (the family member has no account of her own).
        waitFor("the chat titled with its three members", () -> texts(chat).contains("张伟、李娜、王秀英(3)"));
    }

    /** A picked contact's row is marked unlike the others; the strip above the list names each contact picked, side by side. */
    @Test
    public void pickedContactsAreMarkedAndAllNamedInTheStrip() throws Exception {
        FragmentActivity list = openCircleList();
        SelectQuanMemberActivity.startActivityToCreateGroup(list, 5);
        SelectQuanMemberActivity select = next(list);
        waitFor("the contacts", () -> texts(select).contains("王秀英"));
        tap(select, "李娜");
        ViewGroup rows = select.findViewById(R.id.contact_list);
        Drawable picked = ((ImageView) row(rows, "李娜").findViewById(R.id.contact_check)).getDrawable();
        Drawable unpicked = ((ImageView) row(rows, "王秀英").findViewById(R.id.contact_check)).getDrawable();
        assertNotNull(picked);
        // getCurrent() gives the drawable each check shows in its present state, so two rows
        // sharing one state-list image still differ once one is picked.
        assertNotSame(picked.getCurrent(), unpicked.getCurrent());
        tap(select, "王秀英");
        ViewGroup strip = select.findViewById(R.id.recycler_member);
        // Exactly two children, the first already laid out with a width, neither overlapping the
        // other, and the second ending inside the strip: both names show side by side.
        waitFor("both names in the strip", () -> strip.getChildCount() == 2 && strip.getChildAt(0).getWidth() > 0
                && strip.getChildAt(0).getRight() <= strip.getChildAt(1).getLeft() && strip.getChildAt(1).getRight() <= strip.getWidth());
    }

}
