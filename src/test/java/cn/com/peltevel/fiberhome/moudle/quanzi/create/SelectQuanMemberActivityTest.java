package cn.com.peltevel.fiberhome.moudle.quanzi.create;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;

/** A tall screen lets the list lay out all its rows. */
@Config(qualifiers = "w400dp-h4000dp")
public class SelectQuanMemberActivityTest extends CircleTestBase {
    @Test
    public void creatingALifeCircleOpensItsChatAndListsIt() throws Exception {
        FragmentActivity list = openCircleList();
        SelectQuanMemberActivity.startActivityToCreateGroup(list, 5);
        SelectQuanMemberActivity select = next(list);
        waitFor("the contacts", () -> texts(select).contains("王秀英"));
        tap(select, "李娜");
        tap(select, "王秀英");
        tap(select, "确定(2)");
        ChatActivity chat = next(select);
        waitFor("the new circle in the list", () -> texts(list).contains("张伟、李娜、王秀英"));
        // The creator and both picked contacts (the family member has no account of her own).
        waitFor("the chat titled with its three members", () -> texts(chat).contains("张伟、李娜、王秀英(3)"));
    }
}
