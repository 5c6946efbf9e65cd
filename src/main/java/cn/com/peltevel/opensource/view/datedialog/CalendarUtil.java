package cn.com.peltevel.opensource.view.datedialog;

import java.util.Calendar;

/**
 * Date helpers for the date pickers.
 */
public class CalendarUtil {

    /** The quarter of the year (1 to 4) the date falls in. */
    public static int getSeasonNumFromCalendar(Calendar calendar) {
        return calendar.get(Calendar.MONTH) / 3 + 1;
    }
}
