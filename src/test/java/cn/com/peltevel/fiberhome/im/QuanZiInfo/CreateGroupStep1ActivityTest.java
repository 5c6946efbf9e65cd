/*
 * Robolectric test that walks circle creation from the name step through the intro and type
 * sub-screens to the member picker, then checks the values the picker receives. Each sub-screen is
 * started for a result; the test opens it from the recorded intent, acts on it, and feeds its
 * result back to the step-two screen with the back helper, because Robolectric does not return
 * results between activities by itself. Waits cover rows and captions that only appear after the
 * screen lays out.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.hyphenate.chat.EMGroupManager;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.bean.GroupOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CreateGroupStep1ActivityTest extends AppTestBase {
    /** Hands the result of the screen started for a result back to the one that started it. */
    private static void back(Activity from, ShadowActivity.IntentForResult started, Activity done) {
        // The request intent identifies which pending start the result answers; code and data are
        // read from the finished screen's recorded result, so that screen must have set its result
        // before this runs.
        Shadows.shadowOf(from).receiveResult(started.intent, Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
    }

    /** A row the user can see and tap: shown, with a size on screen. */
    private static boolean onScreen(android.view.View v) {
        // isShown can be true before layout, so a zero width or height also counts as not on
        // screen.
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
    }

    @Test
    public void stepsHandNameIntroAndTypeToTheMemberPicker() throws Exception {
        login();
        CreateGroupStep1Activity s1 = open(CreateGroupStep1Activity.class, new Intent().putExtra("funcType", 0).putExtra("targetGroupType", 5));
        ((EditText) s1.findViewById(R.id.edit_group_name)).setText("周末爬山");
        // Next is enabled once a name has been typed.
        assertTrue(s1.findViewById(R.id.btn_next).isEnabled());
        s1.findViewById(R.id.btn_next).performClick();
        CreateGroupStep2Activity s2 = open(CreateGroupStep2Activity.class, Shadows.shadowOf(s1).getNextStartedActivity());
        // The type caption followed by the public type label shows the default type before any
        // choice is made.
        waitFor("the intro and type rows, with their captions", () -> onScreen(s2.findViewById(R.id.group_desc))
                && onScreen(s2.findViewById(R.id.group_type)) && texts(s2).contains("圈子简介\n") && texts(s2).contains("圈子类型\n公开圈"));

        s2.findViewById(R.id.group_desc).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(s2).getNextStartedActivityForResult();
        CreateGroupStepDescActivity desc = open(CreateGroupStepDescActivity.class, started.intent);
        ((EditText) desc.findViewById(R.id.edit)).setText("每周六早上出发");
        // The right title action confirms the intro; its result is then handed to step two.
        desc.titleView.getTextRight().performClick();
        back(s2, started, desc);

        s2.findViewById(R.id.group_type).performClick();
        started = Shadows.shadowOf(s2).getNextStartedActivityForResult();
        CreateGroupStepTypeActivity type = open(CreateGroupStepTypeActivity.class, started.intent);
        waitFor("the two types, named", () -> onScreen(type.findViewById(R.id.ll_type_private)) && onScreen(type.findViewById(R.id.ll_type_public))
                && texts(type).contains("私有圈") && texts(type).contains("公开圈"));
        // Picking the private type is what yields the private-member-can-invite style checked at
        // the end.
        type.findViewById(R.id.ll_type_private).performClick();
        back(s2, started, type);
        assertTrue(texts(s2), texts(s2).contains("私有圈") && texts(s2).contains("每周六早上出发"));

        s2.findViewById(R.id.btn_add_member).performClick();
        Intent pick = Shadows.shadowOf(s2).getNextStartedActivity();
        assertEquals(AddGroupMemberActivity.class.getName(), pick.getComponent().getClassName());
        // Name, intro and style travel together in the serialized option, while the circle type
        // goes as its own extra.
        GroupOption option = (GroupOption) pick.getSerializableExtra("option");
        assertEquals("周末爬山", option.getName());
        assertEquals("每周六早上出发", option.getDesc());
        assertEquals(5, pick.getIntExtra("targetGroupType", 0));
        assertEquals(EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite, option.getStyle());
    }
}
