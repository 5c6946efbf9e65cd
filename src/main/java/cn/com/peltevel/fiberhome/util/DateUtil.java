/*
 * Formats, parses and describes dates for display. Most parsing and formatting goes through one
 * shared SimpleDateFormat that is given a new pattern under a lock on each call, while
 * getFormatDate and stringPattern build their own formatters. The relative-time methods compare a
 * date's calendar day with today's by shifting the date forward one or two days. They return
 * labels that a static initializer loads from the application's resources when the class is first
 * used. getNetTime compares the device clock with a web server's Date header on a background
 * executor and opens the system date settings when the two disagree.
 */
package cn.com.peltevel.fiberhome.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Time;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * None of the formatters here is given a Locale, so locale-dependent text, such as the am/pm
 * marker of the a pattern letter, follows the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {
    // yyyy-MM-dd HH:mm:ss
    public final static String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
    // yyyy年MM月dd日 HH:mm:ss
    public final static String yyyy_MM_dd_HH_mm_ss_ch = "yyyy年MM月dd日 HH:mm:ss";
    // yyyy-MM-dd HH:mm
    public final static String yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";
    // yyyy-MM-dd
    public final static String yyyy_MM_dd = "yyyy-MM-dd";
    // yyyy年MM月dd日
    public final static String YYYY_MM_DD_ = "yyyy年MM月dd日";
    // MM-dd HH:mm
    public final static String MM_dd_HH_mm = "MM-dd HH:mm";
    // MM-dd
    public final static String MM_dd = "MM-dd";
    // HH:mm
    public final static String HH_mm = "HH:mm";
    // a hh:mm
    public final static String a_HH_mm = "a hh:mm";
    // hh:mm
    public final static String hh_mm = "hh:mm";
    // mm:ss
    public final static String mm_ss = "mm:ss";
    // yyyy年MM月dd日 HH:mm
    public final static String YYYY_MM_DD_HH_MM = "yyyy年MM月dd日 HH:mm";
    // dd
    public final static String dd = "dd";

    // MM月dd日
    public final static String MM_dd_ = "MM月dd日";

    // MM月dd日 HH:mm
    public final static String MM_dd_HH_mm_ch = "MM月dd日 HH:mm";

    /**
     * 时间字符串格式化到秒
     */
    public final static String yyyyMMddHHmmss = "yyyyMMddHHmmss";

    /**
     * 时间字符串格式化到毫秒
     */
    public final static String yyyyMMddHHmmssSSS = "yyyyMMddHHmmssSSS";

    /**
     * 时间字符串格式化到分
     */
    public final static String yyyyMMddHHmm = "yyyyMMddHHmm";

    public final static String HHmmss = "HHmmss";
    /**
     * 时间字符串格式化带毫秒
     */
    public final static String YYYY_MM_DD_HH_MM_SS_SSS = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * Seconds in one day, 24 × 60 × 60.
     */
    public final static int dailySeconds = 86400;

    /***
     * SimpleDateFormat    注意:对SimpleDateFormat 使用了synchronized 修饰符，确保了同时只有一个线程使用。
     * 多线程当中同时使用 则保证某一时刻只有一个线程执行。
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat();

    /**
     * Indexed by Time.weekDay, which runs from 0 for Sunday to 6, so the resource array needs at
     * least seven entries in that order.
     */
    private static String[] timeDayInfo;
    private static String timeYesterday;
    private static String timeTwoDaysAgo;
    private static String timeMonthAgo;
    private static String timeTwoMonthsAgo;
    private static String timeLongTimeAgo;

    static {
        // Runs when DateUtil is first used, so MyApplication.getApplication() must already return
        // the application by then, or class initialization fails.
        Resources res = MyApplication.getApplication().getResources();
        timeDayInfo = res.getStringArray(R.array.frame_time_dayinfo);
        timeYesterday = res.getString(R.string.frame_time_yesterday);
        timeTwoDaysAgo = res.getString(R.string.frame_time_two_days_ago);
        timeMonthAgo = res.getString(R.string.frame_time_month_ago);
        timeTwoMonthsAgo = res.getString(R.string.frame_time_two_months_ago);
        timeLongTimeAgo = res.getString(R.string.frame_time_long_time_ago);
    }

    /**
     * Builds the text by hand, so single-digit months and days stay one digit, unlike the
     * zero-padded YYYY_MM_DD_ pattern; MONTH is zero-based, hence the +1.
     */
    public static String formatCurrentTime() {
        Calendar currentTime = Calendar.getInstance();
        return currentTime.get(Calendar.YEAR) + "年" + (currentTime.get(Calendar.MONTH) + 1) + "月"
                + currentTime.get(Calendar.DAY_OF_MONTH) + "日";
    }


    public static String getCurrentTime() {
        return format(new Date(), yyyy_MM_dd_HH_mm_ss);
    }

    /**
     * 获取当前天的开始时间
     */

    public static String getCurrentDayBeginTime() {
        // Clearing hour, minute, second and millisecond in local time gives today's midnight, so
        // the result always ends in 00:00:00.
        Calendar dateTime = Calendar.getInstance();
        dateTime.set(Calendar.HOUR_OF_DAY, 0);
        dateTime.set(Calendar.MINUTE, 0);
        dateTime.set(Calendar.SECOND, 0);
        dateTime.set(Calendar.MILLISECOND, 0);
        return format(dateTime.getTime(), yyyy_MM_dd_HH_mm_ss);
    }

    /**
     * Any pattern the caller passes goes through the shared formatter, and an invalid pattern
     * makes applyPattern throw IllegalArgumentException.
     */
    public static String formatCurrentTime(String pattern) {
        return format(new Date(), pattern);
    }

    public static String getCurrentTimeMs() {
        return format(new Date(), YYYY_MM_DD_HH_MM_SS_SSS);
    }

    /**
     * Null and empty input are both rejected here with error offset 0, before the lock is taken.
     */
    public static Date parse(String date, String pattern) throws ParseException {
        if (TextUtils.isEmpty(date)) {
            throw new ParseException("date is null", 0);
        }
        // Applying the pattern and parsing must happen under one lock; otherwise another thread
        // could change the pattern between the two steps.
        synchronized (sdf) {
            String realPattern = pattern;
            // The test is by reference, so it matches when the caller passes this constant or an
            // equal string literal, since literals are interned. A seconds-pattern string that
            // contains a dot, such as one ending in .123, is then parsed with the millisecond
            // pattern.
            if (date.contains(".") && realPattern == DateUtil.yyyy_MM_dd_HH_mm_ss) {
                realPattern = DateUtil.YYYY_MM_DD_HH_MM_SS_SSS;
            }

            // Parsing reads from the start of the string and may stop before its end, so trailing
            // text after a full match is ignored.
            sdf.applyPattern(realPattern);
            return sdf.parse(date);
        }
    }

    public static String format(Date date, String pattern) {
        // Same lock as parse, for the same reason.
        synchronized (sdf) {
            sdf.applyPattern(pattern);
            return sdf.format(date);
        }
    }

    /**
     * Parse and format each take the lock on their own, so another thread may use the formatter
     * between the two steps. Example: "2020-01-02" from yyyy-MM-dd to MM月dd日 gives "01月02日".
     */
    public static String convert(String string, String oldPattern, String newPattern)
            throws ParseException {
        return format(parse(string, oldPattern), newPattern);
    }

    /**
     * 计算两个时间差，返回的是的秒s
     *
     * @param date1
     * @param date2
     * @return 计算两个时间差，返回的是的秒s
     */
    public static long intervalSeconds(Date date1, Date date2) {
        // Positive when date1 is later. Integer division truncates toward zero, so -1500 ms gives
        // -1, not -2.
        return (date1.getTime() - date2.getTime()) / 1000;
    }
    public static long intervalSeconds(String sDate1, String sDate2, String format)
            throws ParseException {
        // Either string failing to parse ends the call with ParseException, and no partial result
        // is returned.
        Date date1 = DateUtil.parse(sDate1, format);
        Date date2 = DateUtil.parse(sDate2, format);
        return (date1.getTime() - date2.getTime()) / 1000;
    }

    /**
     * Short label for a date: future dates get full date and minute, dates under a week get a day
     * label plus HH:mm, and older ones get MM-dd HH:mm.
     */
    public static String timeInfoDetail(Date date) throws Exception {
        if (date == null) {
            // date为空,返回空字符串
            return "";
        }
        // 当前手机时间
        long now = System.currentTimeMillis();
        // 计算秒数差，即多长时间前
        long diff = (now - date.getTime()) / 1000;
        // Example: now is Wednesday 10:00 and the date is Monday 20:00. The date is under 7 days
        // old, is not today, Monday plus 24 h is Tuesday, and Monday plus 48 h is Wednesday, so
        // the 前天 label is chosen.
        String info = "";
        // 当前时间——年、月、日
        Time timeObj = new Time();
        timeObj.set(now);
        int thisYear = timeObj.year;
        int thisMonth = timeObj.month;
        int thisDay = timeObj.monthDay;
        // A date after the current time gives a negative diff.
        if (diff < 0) {
            // 时间大于现在,返回'年-月-日 时:分' (2011-08-04 17:06)
            info = DateUtil.format(date, DateUtil.yyyy_MM_dd_HH_mm);
        } else if (diff < 7 * 24 * 60 * 60) {
            // 7天内
            // 判断消息时间属于一周内的哪一天
            timeObj.set(date.getTime());
            // Calendar fields are compared rather than elapsed time, so 23:59 yesterday counts as
            // yesterday even when only a minute has passed.
            if (thisDay == timeObj.monthDay && thisMonth == timeObj.month
                    && thisYear == timeObj.year) {
                // 当天——时:分 (08:08)
                info = DateUtil.format(date, DateUtil.HH_mm);
            } else {
                // If the date moved forward one day lands on today's calendar date, the date was
                // yesterday.
                timeObj.set(date.getTime() + 24 * 60 * 60 * 1000);
                if (thisDay == timeObj.monthDay && thisMonth == timeObj.month
                        && thisYear == timeObj.year) {
                    // 昨天——昨天 时:分 (昨天 06:02)
                    info = timeYesterday + " " + DateUtil.format(date, DateUtil.HH_mm);
                } else {
                    timeObj.set(date.getTime() + 2 * 24 * 60 * 60 * 1000);
                    if (thisDay == timeObj.monthDay && thisMonth == timeObj.month
                            && thisYear == timeObj.year) {
                        // 前天——前天 时:分 (前天 11:08)
                        info = timeTwoDaysAgo + " " + DateUtil.format(date, DateUtil.HH_mm);
                    } else {
                        // 非当天、昨天、前天
                        // 返回 星期? 时:分 (周日 11:08)
                        timeObj.set(date.getTime());
                        // Reached for dates three to six days back, which get their weekday name.
                        info = timeDayInfo[timeObj.weekDay] + " "
                                + DateUtil.format(date, DateUtil.HH_mm);
                    }
                }
            }
        } else {
            // 一周前:返回'月-日 时:分' (03-25 11:08)
            info = DateUtil.format(date, DateUtil.MM_dd_HH_mm);
        }
        return info;
    }

    /**
     * Coarser than timeInfoDetail: same-day dates keep HH:mm, yesterday and the day before get a
     * bare label, and older dates step through MM-dd, then the one-month, two-month and long-ago
     * labels at 30, 60 and 90 days.
     */
    public static String timeInfo(Date date) throws Exception {
        if (date == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        // 计算秒数差，即多长时间前
        long diff = (now - date.getTime()) / 1000;
        String info = "";
        // 当前时间——年、月、日
        Time timeObj = new Time();
        timeObj.set(now);
        int thisYear = timeObj.year;
        int thisMonth = timeObj.month;
        int thisDay = timeObj.monthDay;
        // For a future date, the result is only yyyy-MM-dd.
        if (diff < 0) {
            // 时间大于现在,返回'年-月-日' (2011-08-04)
            info = DateUtil.format(date, DateUtil.yyyy_MM_dd);
        } else if (diff < 7 * 24 * 60 * 60) {
            // 7天内
            // 判断消息时间属于一周内的哪一天
            timeObj.set(date.getTime());
            if (thisDay == timeObj.monthDay && thisMonth == timeObj.month
                    && thisYear == timeObj.year) {
                // 当天——时:分 (08:08)
                info = DateUtil.format(date, DateUtil.HH_mm);
            } else {
                // Unlike timeInfoDetail, the yesterday and day-before labels carry no time of day.
                timeObj.set(date.getTime() + 24 * 60 * 60 * 1000);
                if (thisDay == timeObj.monthDay && thisMonth == timeObj.month
                        && thisYear == timeObj.year) {
                    // 昨天——
                    info = timeYesterday;
                } else {
                    timeObj.set(date.getTime() + 2 * 24 * 60 * 60 * 1000);
                    if (thisDay == timeObj.monthDay && thisMonth == timeObj.month
                            && thisYear == timeObj.year) {
                        // 前天——
                        info = timeTwoDaysAgo;
                    } else {
                        // 非当天、昨天、前天
                        // 返回 星期?(周日)
                        timeObj.set(date.getTime());
                        // Needs seven weekday entries, as noted at timeDayInfo.
                        info = timeDayInfo[timeObj.weekDay];
                    }
                }
            }
        } else if (diff < 30 * 24 * 60 * 60) {
            // 一月内——月-日
            info = DateUtil.format(date, DateUtil.MM_dd);
        } else if (diff < 60 * 24 * 60 * 60) {
            // 2个月内
            info = timeMonthAgo;
        } else if (diff < 90 * 24 * 60 * 60) {
            // 3个月内
            info = timeTwoMonthsAgo;
        } else {
            // 很久以前
            info = timeLongTimeAgo;
        }
        // Thresholds are in seconds: 30 × 86400, 60 × 86400 and 90 × 86400 split the ranges past
        // one week.
        return info;
    }

    /**
     * 转换动态的时间格式
     */
    public static String toCommentTime(String time) {
        // Starts as the input so that, if parsing fails, the caller gets the string back
        // unchanged.
        String result = time;
        try {
            // The input must be yyyy-MM-dd HH:mm:ss; a fractional part switches parse to the
            // millisecond pattern, as parse allows. Null or empty input raises ParseException and
            // is returned as is.
            Date date = DateUtil.parse(time, DateUtil.yyyy_MM_dd_HH_mm_ss);
            long now = System.currentTimeMillis();
            long diff = (now - date.getTime()) / 1000;
            Time timeObj = new Time();
            timeObj.set(now);
            int thisYear = timeObj.year;
            int thisMonth = timeObj.month;
            int thisDay = timeObj.monthDay;
            // Future times fall back to the date alone.
            if (diff < 0) {
                result = DateUtil.format(date, DateUtil.yyyy_MM_dd);
            } else if (diff < 7 * 24 * 60 * 60) {
                timeObj.set(date.getTime());
                if (thisDay == timeObj.monthDay && thisMonth == timeObj.month
                        && thisYear == timeObj.year) {
                    // These labels are inline text, not the resource strings that timeInfo uses.
                    result = "今天 " + DateUtil.format(date, DateUtil.HH_mm);
                } else {
                    timeObj.set(date.getTime() + 24 * 60 * 60 * 1000);
                    if (thisDay == timeObj.monthDay && thisMonth == timeObj.month
                            && thisYear == timeObj.year) {
                        result = "昨天 " + DateUtil.format(date, DateUtil.HH_mm);
                    } else {
                        timeObj.set(date.getTime() + 2 * 24 * 60 * 60 * 1000);
                        if (thisDay == timeObj.monthDay && thisMonth == timeObj.month
                                && thisYear == timeObj.year) {
                            result = "前天 " + DateUtil.format(date, DateUtil.HH_mm);
                        } else {
                            // Three to six days back give a plain date here, not a weekday.
                            result = DateUtil.format(date, DateUtil.yyyy_MM_dd);
                        }
                    }
                }
            } else {
                // A week or older also gives yyyy-MM-dd.
                result = DateUtil.format(date, DateUtil.yyyy_MM_dd);
            }
        } catch (ParseException e) {
            // Only parse failures are caught; the input string is returned.
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isToday(String time) {
        try {
            // Only the date part is read. Anything after yyyy-MM-dd is ignored, and the parsed
            // value is local midnight of that day.
            Date date = DateUtil.parse(time, DateUtil.yyyy_MM_dd);
            Time timeObj = new Time();
            long now = System.currentTimeMillis();
            timeObj.set(now);
            int thisYear = timeObj.year;
            int thisMonth = timeObj.month;
            int thisDay = timeObj.monthDay;
            timeObj.set(date.getTime());
            // A match with today's calendar date in the device zone returns true; a parse failure
            // falls through to false.
            if (thisDay == timeObj.monthDay && thisMonth == timeObj.month
                    && thisYear == timeObj.year)
                return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same calendar-day test as the string overload, but for an epoch millisecond value, so no
     * parsing can fail.
     */
    public static boolean isToday(long timemillis) {
        Date date = new Date(timemillis);
        Time timeObj = new Time();
        long now = System.currentTimeMillis();
        timeObj.set(now);
        int thisYear = timeObj.year;
        int thisMonth = timeObj.month;
        int thisDay = timeObj.monthDay;
        timeObj.set(date.getTime());
        return (thisDay == timeObj.monthDay && thisMonth == timeObj.month
                && thisYear == timeObj.year);
    }
    /**
     * 时间信息2：当天返回时:分，昨天返回昨天，其余返回年-月-日
     *
     * @param thisTime
     * @return 时间描述
     */
    public static String timeInfo2(Date thisTime) throws Exception {
        // Returns HH:mm for today, the yesterday label, and otherwise yyyy-MM-dd.
        if (thisTime == null) {
            // date为空,返回空字符串
            return "";
        }
        // 当前手机时间
        long now = System.currentTimeMillis();
        // 计算秒数差，即多长时间前
        long diff = (now - thisTime.getTime()) / 1000;
        String info = "";
        // 当前时间——年、月、日
        Time timeObj = new Time();
        timeObj.set(now);
        int thisYear = timeObj.year;
        int thisMonth = timeObj.month;
        int thisDay = timeObj.monthDay;
        // There is no separate future-date branch. A future date on today's calendar day still
        // gives HH:mm, and later future dates fall through to yyyy-MM-dd.
        if (diff < 7 * 24 * 60 * 60) {
            // 7天内
            // 判断消息时间属于一周内的哪一天
            timeObj.set(thisTime.getTime());
            if (thisDay == timeObj.monthDay && thisMonth == timeObj.month
                    && thisYear == timeObj.year) {
                // 当天——时:分 (08:08)
                info = DateUtil.format(thisTime, DateUtil.HH_mm);
                return info;
            } else {
                // Only yesterday gets a label here; two to six days back fall through to the plain
                // date.
                timeObj.set(thisTime.getTime() + 1 * 24 * 60 * 60 * 1000);
                if (thisDay == timeObj.monthDay && thisMonth == timeObj.month
                        && thisYear == timeObj.year) {
                    // 昨天——昨天
                    info = timeYesterday;
                    return info;
                }
            }
        }
        // Reached for dates older than a week and for any date that is neither today nor
        // yesterday.
        info = DateUtil.format(thisTime, DateUtil.yyyy_MM_dd);
        return info;
    }

    /**
     * Pairs with stringToDate(String) and stringToMs, which parse this same millisecond pattern.
     */
    public static String dateToString(long time) {
        return DateUtil.format(new Date(time), DateUtil.YYYY_MM_DD_HH_MM_SS_SSS);
    }

    public static Date stringToDate(String begin) {
        Date d = null;
        try {
            // Returns null on empty or unparseable input instead of throwing, so callers must
            // check for null.
            d = DateUtil.parse(begin, DateUtil.YYYY_MM_DD_HH_MM_SS_SSS);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Same null-on-failure contract with a caller-chosen pattern, which is passed to parse
     * unchanged.
     */
    public static Date stringToDate(String begin, String formatPattern) {
        Date d = null;
        try {
            d = DateUtil.parse(begin, formatPattern);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Second-precision variant; input with a dot is parsed with milliseconds, as parse allows.
     */
    public static Date stringToDateSec(String begin) {
        Date d = null;
        try {
            d = DateUtil.parse(begin, DateUtil.yyyy_MM_dd_HH_mm_ss);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * 获得时间字符串转化后的毫秒时间
     *
     * @param dateString
     * @return 毫秒时间，解析失败返回0
     */
    public static long stringToMs(String dateString) {
        // Zero is also what empty or unparseable input yields, so a result of 0 cannot be told
        // apart from the epoch instant.
        long millis = 0;
        if (!TextUtils.isEmpty(dateString)) {
            try {
                Date date = DateUtil.parse(dateString, DateUtil.YYYY_MM_DD_HH_MM_SS_SSS);
                // Guard against a null Date before reading its time.
                if (date == null) return 0;
                millis = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return millis;
    }

    /**
     * 返回距现在的相对时间描述，无法识别时返回null
     *
     * @param dateString 时间字符串或Date
     */
    public static String getTimeFormatText(Object dateString) {
        // Fixed-length units; a month counts as 31 days and a year as 12 × 31 = 372 days.
        long minute = 60 * 1000;//1分钟
        long hour = 60 * minute;//1小时
        long day = 24 * hour;//1天
        long month = 31 * day;//月
        long year = 12 * month;//年

        Date date = null;
        // A string that fails to parse leaves date null, so the method returns null.
        if (dateString instanceof String) {
            try {
                date = DateUtil.parse((String) dateString, "yyyy-MM-dd HH:mm:ss");
            } catch (ParseException e) {
            }
        }
        // A Date is used directly. Any other type, or null, returns null below.
        if(dateString instanceof Date){
            date = (Date) dateString;
        }
        if (date == null) {
            return null;
        }

        // Negative for a future date. That passes none of the checks below and yields 刚刚.
        long diff = new Date().getTime() - date.getTime();
        long r = 0;
        // Comparisons are strict, so exactly 24 h is not more than a day and reads as 24小时前.
        if (diff > year) {
            r = (diff / year);
            return r + "年前";
        }
        if (diff > month) {
            r = (diff / month);
            return r + "个月前";
        }
        // Example: 50 h gives 50 / 24 = 2, so 前天. This counts elapsed whole days, not calendar
        // days as timeInfo does.
        if (diff > day) {
            r = (diff / day);
            if (r == 1) {
                return "昨天";
            } else if (r == 2) {
                return "前天";
            } else {
                return r + "天前";
            }
        }
        if (diff > hour) {
            r = (diff / hour);
            return r + "小时前";
        }
        // 90 s gives 1分钟前; 60 s or less gives 刚刚.
        if (diff > minute) {
            r = (diff / minute);
            return r + "分钟前";
        }
        // Under a minute, a future date or an exact one-minute gap.
        return "刚刚";
    }

    /**
     * 毫秒数格式化为 时:分:秒，不足一小时为 分:秒
     */
    public static String getExamDate(long countTime) {
        // Example: 3725000 ms gives hour 1, minute 2, second 5, so 01:02:05; 65000 ms gives 01:05.
        String strHour;
        String strMinute;
        String strSecond;
        int msPerSecond = 1000;
        int msPerMinute = msPerSecond * 60;
        int msPerHour = msPerMinute * 60;

        // Each step removes the larger units already counted, so minute stays 0 to 59 and second
        // stays 0 to 59 for non-negative input.
        long hour = countTime / msPerHour;
        long minute = (countTime - hour * msPerHour) / msPerMinute;
        long second = (countTime - hour * msPerHour - minute * msPerMinute) / msPerSecond;

        // Pads to two digits. Hours of 100 or more just print all their digits.
        if (hour < 10) {
            strHour = "0" + hour;
        } else {
            strHour = "" + hour;
        }

        if (minute < 10) {
            strMinute = "0" + minute;
        } else {
            strMinute = "" + minute;
        }

        if (second < 10) {
            strSecond = "0" + second;
        } else {
            strSecond = "" + second;
        }
        // The hour field is left out entirely when under one hour.
        if (hour > 0) {
            return strHour + ":" + strMinute + ":" + strSecond;
        }
        return strMinute + ":" + strSecond;
    }

    /**
     * 时间转化成字符串
     *
     * @param date    日期
     * @param pattern 格式
     * @return 字符串时间格式
     */
    public static String getFormatDate(@NonNull Date date, @NonNull String pattern) {
        // Stays null if the pattern is invalid or formatting throws, and is then returned as an
        // empty string.
        String dateResult = null;
        try {
            // Uses its own formatter, so it neither takes nor needs the shared lock.
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            dateResult = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers always get a non-null string.
        if (dateResult == null) {
            return "";
        }
        return dateResult;
    }

    /**
     * 时间字符串转成另一种格式
     *
     * @param date        时间字符串
     * @param oldPattern  字符串已经存在的格式
     * @param newPattern1 转换之后的格式
     * @return 转换之后的时间字符串
     */
    public static String stringPattern(String date, String oldPattern, String newPattern1) {
        // Any null argument gives an empty string before any formatter is built.
        if (date == null || oldPattern == null || newPattern1 == null) return "";
        // Both formatters are local, so no lock is needed. An invalid pattern throws here, outside
        // the try.
        SimpleDateFormat sdf1 = new SimpleDateFormat(oldPattern); // 实例化模板对象
        SimpleDateFormat sdf2 = new SimpleDateFormat(newPattern1); // 实例化模板对象
        Date d = null;
        try {
            // A parse failure leaves d null, and the method then returns an empty string.
            d = sdf1.parse(date); // 将给定的字符串中的日期提取出来
        } catch (Exception e) { // 如果提供的字符串格式有错误，则进行异常处理
            e.printStackTrace(); // 打印异常信息
        }
        // Example: "2020-01-02" with yyyy-MM-dd to MM-dd gives "01-02".
        return d == null ? "" : sdf2.format(d); // 将日期变为新的格式
    }


    /**
     * 将本机时间与网络时间比对，相差超过3秒时打开系统日期设置
     *
     * @param ac
     */
    public static  void getNetTime(final Activity ac) {


        // run() reports false only after a server date was read and it differs from the device
        // clock by more than 3000 ms: the Date header is in whole seconds (up to 1 s behind) and
        // arrives after the request's round trip, so a correct clock can be a second or two off.
        // Connection errors return true, so the settings screen stays closed.
        BGTaskExecutors.executors().post(new AsyncRunnable<Boolean>() {
            // Receives the value returned by run.
            @Override
            public void postForeground(Boolean result) {
                // Opens the system date settings screen only when run reported that the clocks
                // disagree.
                if (!result) {
                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                    ac.startActivity(intent);
                }
            }
            @Override
            public Boolean run() {

                URLConnection uc = null;
                try {
                    // Plain HTTP request to a public web server, used only for the Date header in
                    // its response.
                    URL url = new URL("http://www.baidu.com");
                    uc = url.openConnection();
                    uc.connect();
                    // getDate returns 0 when the response has no Date header. The difference is
                    // then the full current time, so the check below returns false.
                    long ld = uc.getDate();
                    // Clocks are taken as matching when they are within 3000 ms in either
                    // direction.
                    if(Math.abs(System.currentTimeMillis() - ld) > 3000){
                        return false;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Only HTTP connections have disconnect, hence the type test; uc is null if
                    // opening failed.
                    if (uc instanceof HttpURLConnection) {
                        ((HttpURLConnection) uc).disconnect();
                    }
                }
                // Reached when the clocks agree or when any URL or IO error was caught.
                return true;
            }
        });

    }




}
