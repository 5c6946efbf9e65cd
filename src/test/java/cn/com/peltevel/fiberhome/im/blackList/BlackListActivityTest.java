/*
 * Exercises blocking from the single-chat info screen and unblocking from BlackListActivity. It
 * toggles the block switch for user 10002 on GroupInfoActivity, waits for that user in the
 * blacklist, taps the first row's remove button and waits until the adapter is empty. It then
 * waits until the IM client's server blacklist no longer holds 10002 and opens a fresh list to
 * show the user stays gone.
 */
package cn.com.peltevel.fiberhome.im.blackList;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.hyphenate.chat.EMClient;

import org.junit.Test;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupInfoActivity;

import static org.junit.Assert.assertTrue;

public class BlackListActivityTest extends AppTestBase {
    @Test
    public void blockingFromSingleChatInfoListsTheUserAndRemovingTakesHimOut() throws Exception {
        login();
        GroupInfoActivity info = open(GroupInfoActivity.class, new Intent().putExtra("userId", "10002"));
        // The block option's label must be on screen before its switch is toggled; on failure the
        // message shows every text found.
        assertTrue(texts(info), texts(info).contains("屏蔽此人"));
        ((android.widget.CompoundButton) info.findViewById(R.id.quan_toggle_msg)).setChecked(true);

        BlackListActivity list = open(BlackListActivity.class, new Intent());
        waitFor("the blocked user", () -> texts(list).contains("李娜"));
        RecyclerView rv = list.findViewById(R.id.rv_black_list);
        // Only the first row is touched; the earlier wait makes sure the blocked user has been
        // listed by then.
        rv.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        waitFor("the list emptied", () -> rv.getAdapter().getItemCount() == 0);

        // the IM cloud no longer holds him, so a new list (its cache, then the cloud's) can't show him
        waitFor("李娜 out of the cloud's blacklist", () -> !EMClient.getInstance().contactManager().getBlackListFromServer().contains("10002"));
        BlackListActivity again = open(BlackListActivity.class, new Intent());
        assertTrue(texts(again), !texts(again).contains("李娜"));
    }
}
