/*
 * Builds a calendar of the days on which one chat group has messages and lets the user open the
 * history for a picked day. initData reads the group id from the intent and loads the group. A
 * background task then walks every month from the first message's date to the current month and
 * asks the database about each day. On the main thread, the months with hits are stored in
 * mAllChatsCreateDate and handed to the day picker. When a picked day turns out to have no
 * messages, it is removed from that list and the picker is reset; otherwise the history screen
 * opens at that day.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.searchChats;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class DateSearchChatsActivity extends BaseActivity implements DatePickerController {

    /**
     * Kept as the string extra; initData parses it with Long.parseLong, so a missing or
     * non-numeric extra makes initData throw.
     */
    private String mGroupId;
    private QuanZiGroup mQuanZiGroup;
    private DayPickerView dayPickerRecyleView;
    /**
     * Holds only months with at least one message day, in ascending year-month order as the scan
     * builds them; it is passed to the picker and edited in place by onDayOfMonthSelected.
     */
    List<ChatDaysOfMonth> mAllChatsCreateDate = new ArrayList<>();


    /**
     * 启动该activity
     *
     * @param c
     * @param groupId
     */
    public static void startActivity(Context c, String groupId) {
        // The "groupId" key must match the one initData reads.
        Intent intent = new Intent(c, DateSearchChatsActivity.class);
        intent.putExtra("groupId", groupId);
        c.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_date_search_chats;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        dayPickerRecyleView = (DayPickerView) findViewById(R.id.pickerView);
    }

    @Override
    protected void initData() {
        mGroupId = getIntent().getStringExtra("groupId");
        mQuanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(mGroupId));
        // 先耗时查询所有有过聊天记录的日期。
        initAllChatsCreateDate();
    }

    private void initAllChatsCreateDate() {
        // The dialog stays up until postForeground runs, which covers the whole day-by-day scan.
        showLoadingDialog();
        // The list returned by run is the one postForeground receives; the database work happens
        // in run.
        BGTaskExecutors.executors().post(new AsyncRunnable<List<ChatDaysOfMonth>>() {
            @Override
            public void postForeground(List<ChatDaysOfMonth> result) {
                dismissLoadingDialog();
                // Filled with addAll rather than replaced, so the picker and later removals use
                // this same list object.
                mAllChatsCreateDate.addAll(result);
                dayPickerRecyleView.setController(DateSearchChatsActivity.this, mAllChatsCreateDate);
            }

            @Override
            public List<ChatDaysOfMonth> run() {
                // 从最早一条聊天信息开始，查询每一月，所有有聊天记录的日期。每个月尝试查询每一天是否有聊天
                return getAllChatsDateByQueryEveryDay();
            }
        });
    }

    /**
     * 异步初始化所有聊天记录的创建日期。
     */
    private void initAllChatsCreateDate2() {
        showLoadingDialog();
        BGTaskExecutors.executors().post(new AsyncRunnable<List<ChatDaysOfMonth>>() {
            @Override
            public void postForeground(List<ChatDaysOfMonth> result) {
                dismissLoadingDialog();
                mAllChatsCreateDate.addAll(result);
                dayPickerRecyleView.setController(DateSearchChatsActivity.this, mAllChatsCreateDate);
            }

            @Override
            public List<ChatDaysOfMonth> run() {
                // 查询全部历史消息的创建日期。
                List<String> chatsDateStrs = QuanZiController.getAllQuanziChatsCreateDate(mQuanZiGroup.getGroupId());
                parseAllChatsCreateStr(chatsDateStrs);

                return getAllChatsDateByQueryEveryDay();
            }
        });
    }

    /**
     * 从最早一条聊天信息创建开始，查询每一月，所有有聊天记录的日期。每个月尝试查询每一天是否有聊天。
     */
    private List<ChatDaysOfMonth> getAllChatsDateByQueryEveryDay() {
        // Stays empty when the group has no first message date, which leaves the picker with no
        // highlighted days.
        List<ChatDaysOfMonth> retAllDates = new ArrayList<>();
        String firstDateStr = QuanZiController.getFirstChatCreateDate(mQuanZiGroup.getGroupId());
        if (!TextUtils.isEmpty(firstDateStr)) {
            // The third "-" piece must be digits only, so the string must be a bare date such as
            // 2020-03-05; the month becomes 0-based as Calendar uses it, so 03 becomes 2.
            String[] strs = firstDateStr.split("-");
            int year = Integer.valueOf(strs[0]);
            int month = Integer.valueOf(strs[1]) - 1;
            int day = Integer.valueOf(strs[2]);

            // The current date caps the scan; days are checked up to the end of the current month.
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

            for (int tmpYear = year; tmpYear <= currentYear; tmpYear++) {
                // 每年的1月份到12月份
                int tmpMonthMax = tmpYear < currentYear ? 11 : currentMonth;
                // Only the first year starts at the first message's month; inside each month, days
                // are always checked from 1.
                int tmpMonthStart = tmpYear > year ? 0 : month;
                for (int tmpMonth = tmpMonthStart; tmpMonth <= tmpMonthMax; tmpMonth++) {
                    // 每月的1日到28日、29日、30日、31日
                    int dayCount = CalendarUtils.getDaysInMonth(tmpMonth, tmpYear);
                    List<Integer> chatDaysList = new ArrayList<>();
                    for (int tmpDay = 1; tmpDay <= dayCount; tmpDay++) {
                        // 每一天查询，在数据库中是否有聊天记录
                        boolean hasChats = hasChatOnSearchedCalendarDay(tmpYear, tmpMonth, tmpDay);
                        if(hasChats){
                            chatDaysList.add(tmpDay);
                        }
                    }
                    // 有多少天，加多少天
                    if(chatDaysList.size() != 0){
                        ChatDaysOfMonth tmpDate = new ChatDaysOfMonth(tmpYear, tmpMonth, chatDaysList);
                        retAllDates.add(tmpDate);// add每个月的满足条件的聊天天数
                    }
                }
            }
        }

        return retAllDates;
    }

    /**
     * 将聊天日期字符串按月分组，得到每月有聊天记录的日期。
     */
    private List<ChatDaysOfMonth> parseAllChatsCreateStr(List<String> dateStr) {

        // Groups consecutive date strings by year and month, so the input must be sorted for a
        // month to appear once. Example: ["2023-01-05","2023-01-09","2023-02-01"] gives
        // (2023,0,[5,9]) and (2023,1,[1]).
        List<ChatDaysOfMonth> retAllDates = new ArrayList<>();

        // A year of 0 means no month has been started yet, so the first string never flushes an
        // empty month.
        int lastYear = 0;
        int lastMonth = 0;
        List<Integer> lastMonthDays = new ArrayList<>();

        for (String s : dateStr) {
            String[] strs = s.split("-");
            int year = Integer.valueOf(strs[0]);
            int month = Integer.valueOf(strs[1]) - 1;
            int day = Integer.valueOf(strs[2]);

            if ((lastYear != year || lastMonth != month) && lastYear != 0) {
                // 新的一年,或者新的一个月
                ChatDaysOfMonth tmpDate = new ChatDaysOfMonth(lastYear, lastMonth, lastMonthDays);
                retAllDates.add(tmpDate);
                // Clearing is possible because the ChatDaysOfMonth constructor copies the days
                // into its own list.
                lastMonthDays.clear();
            }

            lastMonthDays.add(day);

            lastYear = year;
            lastMonth = month;
        }

        // 增加最后一个月
        if (lastYear != 0 && lastMonthDays.size() > 0) {
            ChatDaysOfMonth tmpDate = new ChatDaysOfMonth(lastYear, lastMonth, lastMonthDays);
            retAllDates.add(tmpDate);
        }

        return retAllDates;
    }

    /**
     * 判断所选日期，是否有消息发送（即聊天日期）
     */
    private boolean hasChatOnSearchedCalendarDay(int calendarYear, int calendarMonth, int calendarDay) {
        // Builds "yyyy-MM-dd" with a 1-based, zero-padded month and day; for example, (2023, 0, 5)
        // gives "2023-01-05".
        String searchStr = calendarYear + "-" + String.format("%02d", (calendarMonth + 1)) + "-" + String.format("%02d", calendarDay);
        return QuanZiController.hasChatOnSearchData(mQuanZiGroup.getGroupId(), searchStr);
    }

    /**
     * 日历控件选中回调
     */
    @Override
    public void onDayOfMonthSelected(int calendarYear, int calendarMonth, int calendarDay) {
        Log.e("zzzzzz", calendarDay + " / " + (calendarMonth + 1) + " / " + calendarYear);

        // 查询所选日期，是否有聊天消息
        boolean hasChats = hasChatOnSearchedCalendarDay(calendarYear, calendarMonth, calendarDay);

        // The day is checked again in the database at tap time, not taken from the cached list.
        if (!hasChats) {
            // 所选日期，没有聊天消息发送。
            // 更新 mAllChatsCreateDate 移除该天，月份没有剩余日期时移除该月。
            Iterator<ChatDaysOfMonth> iterator = mAllChatsCreateDate.iterator();
            while (iterator.hasNext()) {
                ChatDaysOfMonth chatDates = iterator.next();
                if (chatDates.chatMonth != calendarMonth || chatDates.chatYear != calendarYear) {
                    continue;
                }
                // 按值移除该日期
                chatDates.chatDays.remove(Integer.valueOf(calendarDay));
                if (chatDates.chatDays.size() == 0) {
                    // Removal goes through the iterator so the loop does not hit a
                    // ConcurrentModificationException.
                    iterator.remove();
                }
                // Only one entry can match a year and month, so the search stops at the first
                // match.
                break;
            }
            // The picker redraws from the edited list, so the dead day is no longer highlighted.
            dayPickerRecyleView.resetAllOrderedSelectedDays(mAllChatsCreateDate);
        } else {
            Calendar calendar = Calendar.getInstance();
            // Midnight of the picked day in local time; the month is passed 0-based, as
            // Calendar.set expects.
            calendar.set(calendarYear, calendarMonth, calendarDay, 0, 0, 0);
            long time = calendar.getTimeInMillis();
            String selectDateStr = DateUtil.dateToString(time);
            Log.e("zzzzzz", "onDayOfMonthSelected  date str: " + selectDateStr);

            // 跳转到历史聊天界面。
            HistoryChatActivity.startActivity(context, Long.valueOf(mGroupId), selectDateStr, true);
        }

    }

    /**
     * One month with message days: chatMonth is 0-based and chatDays holds 1-based days. The
     * constructor copies the given days, so callers may reuse their list; null gives an empty
     * list.
     */
    static class ChatDaysOfMonth implements Serializable {
        public int chatYear;
        public int chatMonth;
        public List<Integer> chatDays = new ArrayList<>();

        public ChatDaysOfMonth(int chatYear, int chatMonth, List<Integer> chatDays) {
            this.chatYear = chatYear;
            this.chatMonth = chatMonth;
            if (chatDays != null) {
                this.chatDays.addAll(chatDays);
            }
        }
    }
}
