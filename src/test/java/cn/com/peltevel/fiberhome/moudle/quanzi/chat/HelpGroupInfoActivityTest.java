package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;

import org.junit.Test;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;

import static org.junit.Assert.assertTrue;

/** The remind helper's info, as its chat's title button opens it: pinning is stored on the server. */
public class HelpGroupInfoActivityTest extends CircleTestBase {
    private static HelpGroupInfoActivity info(ChatActivity chat) throws Exception {
        android.widget.LinearLayout right = ((TitleView) chat.findViewById(R.id.titleView)).getLayRight();
        right.getChildAt(right.getChildCount() - 1).performClick();
        HelpGroupInfoActivity info = next(chat);
        waitFor("the helper's name from the server", () -> texts(info).contains("提醒小助手"));
        return info;
    }

    @Test
    public void pinnedHelperStaysPinned() throws Exception {
        FragmentActivity list = openCircleList();
        // found among the circles (its chat is the circle chat)
        list.findViewById(R.id.search_layout).performClick();
        cn.com.peltevel.fiberhome.moudle.quanzi.SearchQuanziActivity search = next(list);
        ((android.widget.EditText) search.findViewById(R.id.search_edit)).setText("提醒");
        waitFor("the remind helper found", () -> view(search, "提醒小助手") != null);
        tap(search, "提醒小助手");
        ChatActivity chat = next(search);
        HelpGroupInfoActivity info = info(chat);
        CompoundButton top = (CompoundButton) info.findViewById(R.id.quan_toggle_zhiding);
        assertTrue(!top.isChecked());
        top.performClick();
        // The circle's record is pinned once the server has taken it.
        waitFor("the pin stored", () -> QuanZiController.getQuanZiGoup(2004L).isPlacedTop());
    }
}
