/*
 * A month calendar that lets the user pick one day and shows a dot on days that have a sign
 * record. getDaysByYearMonth builds a list of cells for the shown month: empty cells up to the
 * first weekday, the day cells, and more empty cells to fill the last week row. The adapter's
 * getView then renders that list. The arrows and setDate change the shared selected year and
 * month, and maxCount tracks how many months back from today is shown. Each rebuild and each day
 * tap reports the selected date through OnClickCalenderListener, with isInit true for rebuilds.
 * For the current month, only days up to today are listed.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.common.view.NoScrollGridView;
import cn.com.peltevel.fiberhome.http.response.SignAddressResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyCalenderView extends LinearLayout {

    private ImageView iv_left;
    private TextView tv_year_month;
    private ImageView iv_right;
    private NoScrollGridView grid_date;

    private int currentYear;
    private int currentWeek;
    private int currentMonth;
    private int currentDay;
    private String currentDate;
    private MyAdapter adapter;
    /**
     * The cell list behind the grid. getView and the click listener index it directly by grid
     * position, so it must always match what the adapter was given.
     */
    private List<SignDate> listDate = new ArrayList<>();
    /**
     * Count of leading empty cells: DAY_OF_WEEK minus 1, so 0 for Sunday up to 6 for Saturday,
     * with weeks starting on Sunday.
     */
    private int frontEmptyDays;
    public int selectorYear;
    public int selectorMonth;
    public int selectorDay;
    /**
     * Header label "yyyy年M月" of the shown month; comparing it with currentDate detects the current
     * month.
     */
    private String selectorDate;
    /**
     * 1 when the current month is shown, plus one for each month stepped back. The left arrow
     * hides at 12, so at most eleven months back can be reached with the arrows.
     */
    private int maxCount = 1;


    public MyCalenderView(Context context) {
        super(context);
        initView(context);
        initListener();
    }

    public MyCalenderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initListener();
    }

    public MyCalenderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initListener();
    }


    private void initView(Context context) {
        setOrientation(VERTICAL);
        // Inflated with no parent and added to this layout only after the grid is filled.
        View view = View.inflate(context, R.layout.calender_layout, null);
        iv_left = view.findViewById(R.id.iv_left);
        tv_year_month = view.findViewById(R.id.tv_year_month);
        iv_right = view.findViewById(R.id.iv_right);
        grid_date = view.findViewById(R.id.grid_date);

        Calendar calender = Calendar.getInstance();
        currentYear = calender.get(Calendar.YEAR);
        currentMonth = calender.get(Calendar.MONTH) + 1;
        currentWeek = calender.get(Calendar.WEEK_OF_MONTH);
        currentDay = calender.get(Calendar.DAY_OF_MONTH);
        currentDate = currentYear + "年" + currentMonth + "月";
        selectorYear = currentYear;
        selectorMonth = currentMonth;
        selectorDay = currentDay;
        selectorDate = currentDate;

        tv_year_month.setText(currentDate);

        grid_date.setAdapter(adapter = new MyAdapter(context));
        // The listener is still null during construction, so this first build reports nothing.
        getDaysByYearMonth(currentYear, currentMonth);
        addView(view);
    }

    private void initListener() {
        iv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeft();
            }
        });

        iv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRight();
            }
        });

        grid_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Padding cells have a null day, so taps on them are ignored.
                if (listDate.get(position).day != null) {
                    for (int i = 0; i < listDate.size(); i++) {
                        listDate.get(i).isSelector = false;
                    }
                    listDate.get(position).isSelector = true;
                    adapter.notifyDataSetChanged();
                    selectorDay = Integer.valueOf(listDate.get(position).day);
                    if (onClickCalenderListener != null) {
                        // isInit false marks a user selection, as opposed to a month rebuild.
                        onClickCalenderListener.onSelectorDay(getDate(), false);
                    }
                }
            }
        });
    }

    /**
     * 根据年月，获取每一天(按一周展示7天)
     */
    private void getDaysByYearMonth(int year, int month) {
        listDate.clear();
        // Rolling the 1st back one day wraps within the same month, giving its last day, e.g. 30
        // for April.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        calendar.roll(Calendar.DATE, -1);
        int maxDate = calendar.get(Calendar.DATE);
        // The month is zero-padded to fit the "yyyy-MM-dd" pattern.
        if (month < 10)
            frontEmptyDays = getWeekOfWeekByDate(year + "-0" + month + "-01");
        else
            frontEmptyDays = getWeekOfWeekByDate(year + "-" + month + "-01");
        for (int i = 0; i < frontEmptyDays; i++) {
            SignDate signDate = new SignDate();
            signDate.isEmpty = true;
            listDate.add(signDate);
        }
        // In the current month, days 1 to today are listed and today is selected; other months
        // list every day and select the 1st.
        if (selectorDate.equals(currentDate)) {
            for (int i = 1; i <= currentDay; i++) {
                SignDate signDate = new SignDate();
                signDate.day = i + "";
                if (i == currentDay) {
                    signDate.isSelector = true;

                }
                listDate.add(signDate);
            }
            selectorDay = currentDay;
        } else {
            for (int i = 1; i <= maxDate; i++) {
                SignDate signDate = new SignDate();
                signDate.day = i + "";
                if (i == 1) {
                    signDate.isSelector = true;
                }
                listDate.add(signDate);
            }
            selectorDay = 1;
        }
        // Example: a month starting on Wednesday has 3 leading cells, and 31 days make 34 cells.
        // 34 % 7 = 6, so 1 trailing cell is added for 35. An exact multiple of seven gives 7, and
        // nothing is added.
        int lastEmptyDay = 7 - listDate.size() % 7;
        if (lastEmptyDay < 7) {
            for (int i = 0; i < lastEmptyDay; i++) {
                SignDate signDate = new SignDate();
                signDate.isEmpty = true;
                listDate.add(signDate);
            }
        }
        adapter.clearAll();
        adapter.addAll(listDate);
        // isInit true tells the listener the selection came from rebuilding a month.
        if (onClickCalenderListener != null) {
            onClickCalenderListener.onSelectorDay(getDate(), true);
        }
    }

    /**
     * 根据日期,获取该日在本周的第几天
     */
    private int getWeekOfWeekByDate(String date) {
        // If parsing fails, 0 is returned and the month gets no leading cells.
        int week = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(date));
            week = c.get(Calendar.DAY_OF_WEEK) - 1;// 得到日期的周属性
        } catch (Exception e) {
            e.printStackTrace();
        }
        return week;
    }

    /**
     * Month and day are zero-padded; for example, month 3 and day 7 end in "-03-07 00:00:00".
     */
    public String getDate() {
        StringBuilder strDate = new StringBuilder();
        strDate.append(selectorYear + "-");
        if (selectorMonth < 10) {
            strDate.append("0" + selectorMonth + "-");
        } else {
            strDate.append(selectorMonth + "-");
        }
        if (selectorDay < 10) {
            strDate.append("0" + selectorDay);
        } else {
            strDate.append(selectorDay);
        }
        strDate.append(" 00:00:00");
        return strDate.toString();
    }

    /**
     * Steps to the month of a "yyyy-MM-dd HH:mm:ss" date and taps its day, so the listener hears
     * that day alone.
     */
    public void setDate(String date) {
        // The listener is detached while the month is rebuilt, so only the tap below is reported,
        // with isInit false.
        OnClickCalenderListener listener = onClickCalenderListener;
        onClickCalenderListener = null;
        selectorYear = Integer.parseInt(date.substring(0, 4));
        selectorMonth = Integer.parseInt(date.substring(5, 7));
        // Months from the chosen month to today, counting both; for example, current month 5 and
        // chosen month 2 of the same year give 4.
        maxCount = (currentYear - selectorYear) * 12 + currentMonth - selectorMonth + 1;
        iv_left.setVisibility(maxCount >= 12 ? INVISIBLE : VISIBLE);
        iv_right.setVisibility(maxCount == 1 ? INVISIBLE : VISIBLE);
        selectorDate = selectorYear + "年" + selectorMonth + "月";
        tv_year_month.setText(selectorDate);
        getDaysByYearMonth(selectorYear, selectorMonth);
        onClickCalenderListener = listener;
        // The position skips the leading empty cells. performItemClick runs the grid's item
        // listener, which marks the cell and reports the date.
        grid_date.performItemClick(null, frontEmptyDays + Integer.parseInt(date.substring(8, 10)) - 1, 0);
    }

    public void setCalenderData(List<SignAddressResponse.SignDate> list) {
        for (int i = 0; i < list.size(); i++) {
            // The text from index 8 to the end is read as the day of month, so a value like
            // "yyyy-MM-dd" is expected. The shown month must already be built and contain that
            // day.
            listDate.get(Integer.valueOf(list.get(i).signdate.substring(8)) - 1 + frontEmptyDays).isSign = true;
        }
        adapter.notifyDataSetChanged();
    }

    class MyAdapter extends MyBaseAdapter<SignDate> {
        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_day, null);
                holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
                holder.v_sign_dot = convertView.findViewById(R.id.v_sign_dot);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Cells are read from listDate rather than from the adapter's own items.
            SignDate signDate = listDate.get(position);
            holder.tv_day.setText(signDate.day);
            if (signDate != null) {
                // Saturday and Sunday columns get the light text colour; other days get the dark
                // one.
                boolean isWeek = judgeWeek(signDate.day);
                if (!isWeek) {
                    holder.tv_day.setTextColor(getResources().getColor(R.color.text_color_333333));
                } else {
                    holder.tv_day.setTextColor(getResources().getColor(R.color.text_color_cccccc));
                }
                if (signDate.isSelector == true) {
                    holder.tv_day.setBackgroundResource(R.drawable.shape_day);
                    holder.tv_day.setTextColor(getResources().getColor(R.color.white));
                    // The selected cell shows "今" in place of the number when it is today in the
                    // current month.
                    if (Integer.valueOf(signDate.day) == currentDay && currentDate.equals(selectorDate)) {
                        holder.tv_day.setText("今");
                    }
                } else {
                    holder.tv_day.setBackgroundColor(getResources().getColor(R.color.white));
                }
                if (signDate.isSign == true) {
                    holder.v_sign_dot.setVisibility(VISIBLE);
                } else {
                    holder.v_sign_dot.setVisibility(INVISIBLE);
                }
            } else {
                holder.tv_day.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            private TextView tv_day;
            private View v_sign_dot;
        }
    }

    private boolean judgeWeek(String day) {
        boolean isWeek = true;
        if (day != null) {
            // 1-based cell number of the day; remainder 1 is the Sunday column and remainder 0 the
            // Saturday column. For example, 3 leading cells plus day 4 gives 7, a Saturday. A null
            // day returns false.
            int position = Integer.parseInt(day) + frontEmptyDays;
            if (position % 7 == 0 || position % 7 == 1)
                return isWeek;
        }
        return false;
    }

    private void onLeft() {
        maxCount++;
        iv_right.setVisibility(VISIBLE);
        if (maxCount == 12) {
            iv_left.setVisibility(INVISIBLE);
        }
        // Stepping back from January moves to December of the previous year.
        if (selectorMonth == 1) {
            selectorMonth = 12;
            selectorYear = selectorYear - 1;
        } else {
            selectorMonth = selectorMonth - 1;
        }
        selectorDate = selectorYear + "年" + selectorMonth + "月";
        tv_year_month.setText(selectorDate);
        getDaysByYearMonth(selectorYear, selectorMonth);
    }

    private void onRight() {
        // Stepping forward undoes one count; on reaching the current month the count is reset to 1
        // and the right arrow is hidden.
        maxCount = maxCount - 1;
        iv_left.setVisibility(VISIBLE);
        if (selectorMonth == 12) {
            selectorMonth = 1;
            selectorYear = selectorYear + 1;
        } else {
            selectorMonth = selectorMonth + 1;
        }
        selectorDate = selectorYear + "年" + selectorMonth + "月";
        getDaysByYearMonth(selectorYear, selectorMonth);
        tv_year_month.setText(selectorDate);
        if (selectorDate.equals(currentDate)) {
            iv_right.setVisibility(INVISIBLE);
            maxCount = 1;
        }
    }

    private OnClickCalenderListener onClickCalenderListener;

    public void setOnClickCalenderListener(OnClickCalenderListener onClickCalenderListener) {
        this.onClickCalenderListener = onClickCalenderListener;
    }

    public interface OnClickCalenderListener {
        /**
         * isInit is true when the report comes from rebuilding a month and false when a day was
         * tapped.
         */
        void onSelectorDay(String date, boolean isInit);
    }

}
