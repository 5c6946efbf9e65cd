/*
 * Checks the chat search inside a circle. Two messages are sent, a keyword narrows the results to
 * one, and tapping it opens its history. The search by day then opens today's history. The search
 * screen stays open across both halves, so the second half reuses it after the history screen.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.searchChats;

import android.widget.EditText;

import org.junit.Test;

import java.util.Calendar;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;


public class SearchChatsActivityTest extends CircleTestBase {
    private static SearchChatsActivity searchIn(ChatActivity chat) throws Exception {
        send(chat, "周五下午评审");
        send(chat, "会议室改到三楼");
        // The circle id comes from the chat's own groupid extra, turned into a string, with 0 as
        // the default when the extra is missing.
        SearchChatsActivity.startActivity(chat, chat.getIntent().getLongExtra("groupid", 0) + "");
        return next(chat);
    }

    @Test
    public void foundWordAndChosenDayOpenTheHistoryThere() throws Exception {
        ChatActivity chat = openChat("研发部工作圈");
        SearchChatsActivity search = searchIn(chat);
        ((EditText) search.findViewById(R.id.edit_search_layout)).setText("三楼");
        waitFor("only the found message", () -> texts(search).contains("会议室改到三楼") && !texts(search).contains("周五下午评审"));
        tap(search, "会议室改到三楼");
        HistoryChatActivity history = next(search);
        waitFor("the history", () -> texts(history).contains("会议室改到三楼"));

        // an emptied field offers the search by day again
        ((EditText) search.findViewById(R.id.edit_search_layout)).setText("");
        tap(search, "按日期查找");
        DateSearchChatsActivity dates = next(search);
        // Today's day of month, e.g. "7", is the label tapped in the day picker, because the
        // messages were sent during this run.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        waitFor("today among the chat days", () -> view(dates, today) != null);
        tap(dates, today);
        HistoryChatActivity day = next(dates);
        waitFor("the day's history", () -> texts(day).contains("周五下午评审"));
    }
}
