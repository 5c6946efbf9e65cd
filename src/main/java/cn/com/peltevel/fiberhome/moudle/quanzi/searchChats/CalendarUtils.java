package cn.com.peltevel.fiberhome.moudle.quanzi.searchChats;

import java.util.Calendar;

/**
 * Calendar sums of the date search.
 */
public class CalendarUtils {

	/** Days in a month; month counts from 0 (Calendar's way). */
	public static int getDaysInMonth(int month, int year) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Weekday of the month's first day, 0 for Sunday. */
	static int getFirstDayOfWeek(int month, int year) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	/** Whether the given minute (month counts from 0) lies before the current time. */
	public static boolean isBeforeCurrentTime(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute);
		return c.getTimeInMillis() < System.currentTimeMillis();
	}
}
