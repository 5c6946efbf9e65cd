package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.content.Intent;
import android.widget.EditText;

import com.hyphenate.chat.EMGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.bean.EmGroupExt;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;

import static org.junit.Assert.assertTrue;

public class GroupInfoActivityTest extends AppTestBase {
    /** A circle of the given type that the signed-in user creates through the app's helper, with these members. */
    public static String createGroup(int type, String name, String... members) throws Exception {
        final EMGroup[] made = new EMGroup[1];
        EmGroupExt ext = new EmGroupExt();
        ext.setType(type);
        GroupHelper.create(EmUserHelper.getInstance().getUserSelf(), name, "每月读一本书", "", members, ext,
                new GroupHelper.CallBack<EMGroup>() {
                    public void onSuccess(EMGroup value) {
                        made[0] = value;
                    }

                    public void onFail(Exception e) {
                        throw new AssertionError(e);
                    }
                });
        waitFor("the new circle", () -> made[0] != null);
        return made[0].getGroupId();
    }

    static Intent info(String groupId) {
        return new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("groupId", groupId);
    }

    @Test
    public void infoShowsTheCircleAndTheOwnerRenamesIt() throws Exception {
        login();
        String id = createGroup(5, "读书会", "10002");
        GroupInfoActivity a = open(GroupInfoActivity.class, info(id));
        waitFor("name and intro", () -> texts(a).contains("读书会") && texts(a).contains("每月读一本书"));
        waitFor("the members from the server", () -> texts(a).contains("李娜") && texts(a).contains("张伟"));

        GroupEditNameActivity e = open(GroupEditNameActivity.class, new Intent().putExtra("name", "读书会")
                .putExtra("groupid", id).putExtra("isCompany", false).putExtra("isGroupOwner", true));
        waitFor("the name loaded", () -> "读书会".equals(((EditText) e.findViewById(R.id.edit)).getText().toString()));
        ((EditText) e.findViewById(R.id.edit)).setText("夜读会");
        e.titleView.getTextRight().performClick();
        waitFor("the edit screen closing", e::isFinishing);

        GroupInfoActivity again = open(GroupInfoActivity.class, info(id));
        waitFor("the new name", () -> texts(again).contains("夜读会"));
        assertTrue(texts(again), !texts(again).contains("读书会\n"));
    }

    @Test
    public void ownerEditsTheIntroFromTheCirclesInfo() throws Exception {
        login();
        String id = createGroup(5, "读书会", "10002");
        GroupInfoActivity a = open(GroupInfoActivity.class, info(id));
        waitFor("the intro", () -> texts(a).contains("每月读一本书"));
        a.findViewById(R.id.quan_intro_view).performClick();
        GroupEditIntroActivity e = open(GroupEditIntroActivity.class, Shadows.shadowOf(a).getNextStartedActivity());
        EditText edit = e.findViewById(R.id.edit);
        waitFor("the intro loaded", () -> "每月读一本书".equals(edit.getText().toString()));
        edit.setText("每周读一本书");
        e.titleView.getTextRight().performClick();
        waitFor("the edit screen closing", e::isFinishing);
        waitFor("the new intro on the open info screen", () -> texts(a).contains("每周读一本书"));

        GroupInfoActivity again = open(GroupInfoActivity.class, info(id));
        waitFor("the new intro kept", () -> texts(again).contains("每周读一本书"));
    }
}
