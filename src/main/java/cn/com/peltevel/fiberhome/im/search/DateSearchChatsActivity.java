/*
 * Builds a calendar of the days on which a conversation has messages, and opens the chat for a
 * chosen day. A background task finds the earliest message, walks every day from its month to the
 * current month, and queries the store once per day. The resulting month entries fill
 * mAllChatsCreateDate, which the DayPickerView receives. Tapping a day re-queries it: with no
 * messages the day is dropped and the picker refreshed; otherwise NewChatActivity opens with a
 * message id from that day.
 */
package cn.com.peltevel.fiberhome.im.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.util.DateUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DateSearchChatsActivity extends BaseActivity implements DatePickerController {
    /**
     * Shared with the day picker through setController; onDayOfMonthSelected edits it in place and
     * hands it back.
     */
    private List<ChatDaysOfMonth> mAllChatsCreateDate = new ArrayList<ChatDaysOfMonth>();
    private DayPickerView dayPickerRecyleView;

    private String mGroupId;
    private int chat_type;

    private EMConversation conversation = null;

    public static void startActivity(Context context, String groupId, int chat_type) {
        Intent intent = new Intent(context, DateSearchChatsActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("chat_type", chat_type);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_date_newsearch_chats;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();

        dayPickerRecyleView = (DayPickerView) findViewById(R.id.pickerView);
    }

    @Override
    protected void initData() {
        mGroupId = getIntent().getStringExtra("groupId");
        // Defaults to -1 when no type was passed; it is only forwarded to NewChatActivity.
        chat_type = getIntent().getIntExtra("chat_type", -1);

        conversation = EMClient.getInstance().chatManager().getConversation(mGroupId);


        initAllChatsCreateDate();
    }

    /**
     * 获取所有聊天记录集合，然后得到所有日期
     */
    private void initAllChatsCreateDate() {
        // The loading dialog is dismissed in postForeground, once the results arrive.
        showLoadingDialog();
        BGTaskExecutors.executors().post(new AsyncRunnable<List<ChatDaysOfMonth>>() {
            @Override
            public void postForeground(List<ChatDaysOfMonth> result) {
                dismissLoadingDialog();
                // The scan returns an empty list rather than null when nothing is found, so addAll
                // always gets a list.
                mAllChatsCreateDate.addAll(result);
                dayPickerRecyleView.setController(DateSearchChatsActivity.this, mAllChatsCreateDate);
            }

            @Override
            public List<ChatDaysOfMonth> run() {
                return getAllChatsDateByQueryEveryDay();
            }
        });
    }


    private List<ChatDaysOfMonth> getAllChatsDateByQueryEveryDay() {
        List<ChatDaysOfMonth> retAllDates = new ArrayList<>();
        String firstDateStr = "";

        // Fetches one message searching DOWN from timestamp 0, which the scan takes as the
        // conversation's earliest message.
        List<EMMessage> emMessageList = conversation.searchMsgFromDB(0L, 1, EMConversation.EMSearchDirection.DOWN);
        if (emMessageList != null && emMessageList.size() > 0) {
            firstDateStr = DateUtil.format(new Date(emMessageList.get(0).getMsgTime()), "yyyy-MM-dd");
        }

        // With no messages firstDateStr is never filled in, so the scan is skipped and an empty
        // list is returned.
        if (!TextUtils.isEmpty(firstDateStr)) {
            String[] strs = firstDateStr.split("-");
            int year = Integer.valueOf(strs[0]);
            // Shifts the month into Calendar's 0-based range, matching CalendarUtils and
            // ChatDaysOfMonth.
            int month = Integer.valueOf(strs[1]) - 1;
            int day = Integer.valueOf(strs[2]);

            Calendar calendar = Calendar.getInstance();

            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);


            int tmpYear = year;
            while (tmpYear <= currentYear) {
                // Earlier years run through December (11) and the current year stops at the
                // current month; the first year starts at the first message's month and later
                // years at January. If the first message is in November of last year and it is now
                // February, the scan covers November, December, January and February.
                int tmpMonthMax = tmpYear < currentYear ? 11 : currentMonth;
                int tmpMonthStart = tmpYear > year ? 0 : month;
                for (int tmpMonth = tmpMonthStart; tmpMonth <= tmpMonthMax; tmpMonth++) {
                    boolean hasChats;
                    int dayCount = CalendarUtils.getDaysInMonth(tmpMonth, tmpYear);
                    List<Integer> chatDaysList = new ArrayList<>();
                    for (int tmpDay = 1; tmpDay <= dayCount; tmpDay++) {
                        hasChats = hasChatOnSearchedCalendarDay(tmpYear, tmpMonth, tmpDay);
                        if (hasChats) {
                            chatDaysList.add(tmpDay);
                        }
                    }
                    if (chatDaysList.size() != 0) {
                        ChatDaysOfMonth tmpDate = new ChatDaysOfMonth(tmpYear, tmpMonth, chatDaysList);

                        retAllDates.add(tmpDate);
                    }
                }

                tmpYear++;
            }
        }

        return retAllDates;
    }

    private boolean hasChatOnSearchedCalendarDay(int calendarYear, int calendarMonth, int calendarDay) {

        // Rebuilds a yyyy-MM-dd string, adding 1 to the 0-based month and zero-padding; month 0
        // and day 5 give "-01-05" after the year.
        String s = (calendarYear + "-" + String.format("%02d", calendarMonth + 1) + "-" + String.format("%02d", calendarDay));
        long endTime;
        long startTime;
        try {
            startTime = DateUtil.parse(s, "yyyy-MM-dd").getTime();

            // The window is 86,400,000 ms, one day after the parsed start; a limit of 1 suffices
            // because only presence matters.
            endTime = startTime + 60 * 60 * 24 * 1000;

            List<EMMessage> emMessageList = conversation.searchMsgFromDB(startTime, endTime, 1);
            if (emMessageList != null && emMessageList.size() > 0) {
                return true;
            }
        } catch (ParseException e) {
            // A date that fails to parse counts as having no chats.
            e.printStackTrace();
        }

        return false;
    }


    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        String msgId = "";
        Log.e("zzzzzz", day + " / " + (month + 1) + " / " + year);

        boolean hasChats = hasChatOnSearchedCalendarDay(year, month, day);
        if (!hasChats) {
            //重新刷新日期
            Iterator<ChatDaysOfMonth> iterator = mAllChatsCreateDate.iterator();
            while (iterator.hasNext()) {
                ChatDaysOfMonth chatDates = iterator.next();
                if (chatDates.chatMonth == month && chatDates.chatYear == year) {
                    // Boxing the day selects List.remove(Object), which removes the value rather
                    // than the element at index day.
                    chatDates.chatDays.remove(Integer.valueOf(day));
                    //无数据，删除
                    if (chatDates.chatDays.size() == 0) {
                        iterator.remove();
                    }
                    // Entries are built once per year and month, so the loop stops at the first
                    // match.
                    break;
                }
            }

            // The picker is refreshed with the edited list, whether or not an entry matched.
            dayPickerRecyleView.resetAllOrderedSelectedDays(mAllChatsCreateDate);
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // The window starts at local midnight of the chosen day, with milliseconds cleared, and
        // ends 24 hours later.
        calendar.set(year, month, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();
        long endTime = startTime + 24 * 60 * 60 * 1000;

        List<EMMessage> emMessageList = conversation.searchMsgFromDB(startTime, endTime, Integer.MAX_VALUE);
        if (emMessageList != null && emMessageList.size() > 0) {
            msgId = emMessageList.get(0).getMsgId();
        }

        NewChatActivity.startAct(this, chat_type, mGroupId, msgId);
    }


    static class ChatDaysOfMonth implements Serializable {
        public int chatYear;    //年份
        public int chatMonth;   //月份从0开始
        public List<Integer> chatDays = new ArrayList<>();

        /**
         * The days are copied into the object's own list, so later changes to the caller's list do
         * not reach it; null leaves it empty.
         */
        public ChatDaysOfMonth(int chatYear, int chatMonth, List<Integer> chatDays) {
            this.chatYear = chatYear;
            this.chatMonth = chatMonth;
            if (chatDays != null) {
                this.chatDays.addAll(chatDays);
            }
        }
    }
}
