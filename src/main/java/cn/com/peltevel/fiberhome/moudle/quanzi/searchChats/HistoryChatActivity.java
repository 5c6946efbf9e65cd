/*
 * Shows a read-only history of a group chat, opened at a searched date. It reuses the chat screen
 * but removes the title's right-hand menus and ignores chat-state refresh events and unread
 * display. loadHistoryMsgAsync reads the search date and animation flag from the intent, then
 * fetches messages before and after that date in a background task. On the main thread it fills
 * the adapter and scrolls to the searched message.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.searchChats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.VoiceControl;

import java.util.ArrayList;
import java.util.List;

public class HistoryChatActivity extends ChatActivity {


    // 被搜索的原消息 的聊天记录
    public static void startActivity(Context c, long groupId, String searchDate, boolean showSearchAnimation) {
        Bundle b = new Bundle();
        Intent i = new Intent(c, HistoryChatActivity.class);
        i.putExtra("groupid", groupId);
        i.putExtra("searchCreateDate", searchDate);
        i.putExtra("showAnimation", showSearchAnimation);
        c.startActivity(i);
    }

    @Override
    public void initView() {
        super.initView();
        // The false argument is passed through to removeAllRightMenu unchanged.
        titleView.removeAllRightMenu(false);
    }

    @Override
    public void onEventMainThread(Event.RefreshChatState event) {
        // 历史查看不关注排序，新消息，新通知等，统一都不管
    }

    @Override
    protected void initUnreadView() {
        // 历史查看没有未读消息
    }

    /**
     * Replaces the parent's history loading with a load centred on the searched date.
     */
    @Override
    protected void loadHistoryMsgAsync() {
        final String searchDate = this.getIntent().getStringExtra("searchCreateDate");
        final boolean showAnim = this.getIntent().getBooleanExtra("showAnimation", false);

        BGTaskExecutors.executors().post(new AsyncRunnable<SearchedChatsClass>() {
            @Override
            public void postForeground(SearchedChatsClass result) {
                // 现在可以下拉刷新！
                isCanOrNeedPullToRefresh = true;
                // 设置聊天气泡
                adapter.set(result.chatList, false);
                int goToPos = result.movePos;
                // Example: 20 earlier messages put the searched one at index 20 of chatList, and
                // the list selects position 21.
                listChat.setSelection(goToPos + 1);
            }

            @Override
            public SearchedChatsClass run() {
                List<Chat> temporaryChatList = new ArrayList<>();
                // 往前拉
                List<QuanZiChatMessage> dbMsgBeforeList = QuanZiController.getHistoryMessageBefore(quanZiGroup.getGroupId(), searchDate, -1L);
                // Earlier messages are appended first, so later ones follow them in the combined
                // list.
                for (QuanZiChatMessage m : dbMsgBeforeList) {
                    Chat c = Chat.convertByQuanZiChatMessage(m);
                    temporaryChatList.add(c);
                }

                // 往后拉
                List<QuanZiChatMessage> dbMsgAfterList = QuanZiController.getHistoryMessageAfter(quanZiGroup.getGroupId(), searchDate);
                int i = 0;
                for (QuanZiChatMessage m : dbMsgAfterList) {
                    Chat c = Chat.convertByQuanZiChatMessage(m);
                    temporaryChatList.add(c);
                    // Only the first message from the "after" query gets the mark, and only when
                    // the intent asked for the animation.
                    if (i == 0 && showAnim) {
                        // 被搜索的消息显示动画
                        c.displayState = 102;
                    }
                    i++;
                }

                SearchedChatsClass retChats = new SearchedChatsClass();
                retChats.chatList = temporaryChatList;
                // 第一个就是被搜索的那个item
                retChats.movePos = dbMsgBeforeList.size();

                return retChats;
            }
        });
    }

    /**
     * 界面从停止或跳出到此界面后，重新载入
     */
    @Override
    protected void onResumeAsync() {
        // Only voice playback is resumed; the parent's resume work is not called.
        VoiceControl.myControl().onResume();
    }

    /**
     * Carries the built list and the scroll index from run to postForeground.
     */
    private static class SearchedChatsClass {
        List<Chat> chatList;
        int movePos;
    }
}
