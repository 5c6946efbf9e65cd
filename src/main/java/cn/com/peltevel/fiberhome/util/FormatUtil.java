/*
 * Converts between date strings, Date values and time spans with SimpleDateFormat. Most string
 * helpers expect a "yyyy-MM-dd HH:mm:ss" prefix: they cut the input to its first 19 characters so
 * trailing text such as a fraction is ignored, and they swallow errors, returning a fallback
 * value. parseDate and the formatDate pair share one static SimpleDateFormat and reset its pattern
 * on every call. The span helpers build on parseDate and subtract epoch milliseconds.
 */
package cn.com.peltevel.fiberhome.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class FormatUtil {
    /**
     * 2011-11-11 11:11:11
     */
    public static final String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";

    /**
     * 2011-11-11
     */

    public static final String yyyy_MM_dd = "yyyy-MM-dd";
    /**
     * 20:00
     */
    public static final String HH_mm = "HH:mm";
    /**
     * yyyyMMdd
     */
    public static final String yyyyMMdd = "yyyyMMdd";
    /**
     * 172933
     */
    public static final String HHmmss = "HHmmss";
    /**
     * 27
     */
    public static final String dd = "dd";
    /**
     * 10/10
     */
    public static final String MM_dd = "MM/dd";
    /**
     * 10月11日
     */
    public static final String MM_dd_ = "MM月dd日";
    /**
     * 日
     */
    public static final String E = "E";
    /**
     * Shared formatter; its pattern is replaced by applyPattern on every use, so no caller depends
     * on a previous pattern.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat();

    /**
     *
     * @param time "2016-07-20 17:31:00";
     */
    public static long getLongTime(String time) {
        // Stays -1 when time is null, shorter than 19 characters, or unparsable.
        long l = -1;
        try {
            SimpleDateFormat f = new SimpleDateFormat(FormatUtil.yyyy_MM_dd_HH_mm_ss);
            Date d = f.parse(time.substring(0, yyyy_MM_dd_HH_mm_ss.length()));
            l = d.getTime();
        } catch (Exception e) {
        }
        return l;
    }

    /**
     * 将YYYY-MM-DD HH:MM:SS 转化为10月11日 20:20
     */
    public static String getChineseData(String time) {
        // Stays null on any failure.
        String value = null;
        try {
            SimpleDateFormat f = new SimpleDateFormat(FormatUtil.yyyy_MM_dd_HH_mm_ss);
            Date d = f.parse(time.substring(0, yyyy_MM_dd_HH_mm_ss.length()));
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
            value = sdf.format(d);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 将YYYY-MM-DD HH:MM:SS至 MM-DD HH:mm
     */
    public static String formatTIime(String time) {
        String value = null;
        try {
            SimpleDateFormat f = new SimpleDateFormat(FormatUtil.yyyy_MM_dd_HH_mm_ss);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            // Parses the whole string without cutting; DateFormat.parse reads from the start and
            // tolerates trailing text.
            Date d = f.parse(time);
            value = sdf.format(d);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * current系统时间，endtime活动结束时间 （true已结束，false未结束）
     */
    public static boolean activityIsFinish(String nows, String endtime) {
        // An empty end time, a parse failure or equal times all leave the result false (not
        // finished).
        boolean value = false;
        if (!MyTextUtils.isEmpty(endtime)) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(FormatUtil.yyyy_MM_dd_HH_mm_ss);
                Date nowtime = f.parse(nows.substring(0, yyyy_MM_dd_HH_mm_ss.length()));
                Date endtimes = f.parse(endtime.substring(0, yyyy_MM_dd_HH_mm_ss.length()));
                //当前时间晚于结束时间，表示已结束
                if (nowtime.getTime() > endtimes.getTime()) {
                    value = true;
                }
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * current系统时间，applybegin报名开始时间，applyend活动报名结束时间 （true可报名，false不可报名）
     *
     */
    public static boolean canApplyActivity(String nows, String applybegin, String applyend) {
        // Starts true, so a null argument or a parse failure reports that applying is allowed.
        // Both bounds are exclusive: a now equal to applybegin gives false.
        boolean value = true;
        try {
            SimpleDateFormat f = new SimpleDateFormat(FormatUtil.yyyy_MM_dd_HH_mm_ss);
            Date nowtime = f.parse(nows.substring(0, yyyy_MM_dd_HH_mm_ss.length()));
            Date applybegintime = f.parse(applybegin.substring(0, yyyy_MM_dd_HH_mm_ss.length()));
            Date applyendstime = f.parse(applyend.substring(0, yyyy_MM_dd_HH_mm_ss.length()));
            if (nowtime.getTime() > applybegintime.getTime() && nowtime.getTime() < applyendstime.getTime() ) {
                value = true;
            } else {
                value = false;
            }
        } catch (Exception e) {
        }
        return value;
    }




    /**
     * 将YYYY-MM-DD HH:MM:SS至 MM-DD HH:mm
     */
    public static CharSequence formatTIimeNoYear_Senond(
            String createdate) {
        // On failure the input string is returned unchanged.
        try {
            SimpleDateFormat f = new SimpleDateFormat(FormatUtil.yyyy_MM_dd_HH_mm_ss);
            Date d = f.parse(createdate.substring(0, yyyy_MM_dd_HH_mm_ss.length()));
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            createdate = sdf.format(d);
        } catch (Exception e) {
        }
        return createdate;
    }
    public static CharSequence formatTIimeNoYear_Senond2(
            String createdate) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(FormatUtil.yyyy_MM_dd_HH_mm_ss);
            Date d = f.parse(createdate.substring(0, yyyy_MM_dd_HH_mm_ss.length()));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            createdate = sdf.format(d);
        } catch (Exception e) {
        }
        return createdate;
    }

    /**
     * Returns null when the string does not match the pattern.
     */
    public static Date parseDate(String date, String pattern) {
        Date d = null;
        try {
            sdf.applyPattern(pattern);
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static String formatDate(Date d, String pattern) {
        sdf.applyPattern(pattern);
        return sdf.format(d);
    }

    /**
     * Reparses through the shared formatter, e.g. "20160720" with yyyyMMdd and MM/dd gives
     * "07/20"; returns null on a parse failure.
     */
    public static String formatDate(String source, String src_pattern, String des_pattern) {
        String des = null;
        try {
            sdf.applyPattern(src_pattern);
            Date d = sdf.parse(source);
            sdf.applyPattern(des_pattern);
            des = sdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return des;
    }

    @Deprecated
    public static int calcIndexOfWeek(String date, String pattern) {
        boolean ok = true; // open: 正确的方法
        int idx;
        if (!ok) { // not work.
            String WEEK[] = new String[]{"日", "一", "二", "三", "四", "五", "六"};
            String day = formatDate(date, pattern, FormatUtil.E);
            for (int i = 0; i < WEEK.length; i++) {
                if (day.contains(WEEK[i])) return i;
            }
            idx = -1;
        } else { // OK 正确的方法
            // Returns calcIdxOfWeek's result, so the value runs from Sunday 1 to Saturday 7.
            idx = calcIdxOfWeek(date, pattern);
        }
        return idx;
    }

    /**
     * 计算指定日期是星期?
     * 
     * @param date
     * @param pattern
     * @return [1-7]: idx+1
     */
    public static int calcIdxOfWeek(String date, String pattern) {
        Calendar cc = Calendar.getInstance();
        cc.setTime(FormatUtil.parseDate(date, pattern));
        // Calendar.DAY_OF_WEEK counts Sunday as 1 and Saturday as 7, e.g. a Wednesday gives 4.
        return cc.get(Calendar.DAY_OF_WEEK);
    }

    public static int timeSpcaing(String date1, String date2, String pattern) {
        System.out.println("data1:" + date1);
        System.out.println("date2:" + date2);
        Date d1 = FormatUtil.parseDate(date1, pattern);
        Date d2 = FormatUtil.parseDate(date2, pattern);
        return timeSpcaing(d1, d2);
    }


    public static int daysBetween(String smdate, String bdate) {
        int groupDifferentDays = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(smdate));
            long time1 = cal.getTimeInMillis();
            cal.setTime(sdf.parse(bdate));
            long time2 = cal.getTimeInMillis();
            // Divides by 86,400,000 ms and truncates toward zero: a 36-hour difference gives 1,
            // and a later smdate gives a negative count. A ParseException leaves 0.
            long between_days = (time2 - time1) / (1000 * 3600 * 24);
            groupDifferentDays = Integer.parseInt(String.valueOf(between_days));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return groupDifferentDays;
    }


    public static int timeSpcaing(Date date1, Date date2) {
        System.out.println(date1 + "  " + date2);
        // date1 minus date2 in whole days, truncated toward zero: +30 hours gives 1, -30 hours
        // gives -1.
        return (int) ((date1.getTime() - date2.getTime()) / (1000 * 3600 * 24));
    }

    public static int timeSpcaingHour(String date1, String date2, String pattern) {
        Date d1 = FormatUtil.parseDate(date1, pattern);
        Date d2 = FormatUtil.parseDate(date2, pattern);
        return timeSpcaingHour(d1, d2);
    }


    public static int timeSpcaingHour(Date date1, Date date2) {
        // Same subtraction in whole hours, dividing by 3,600,000 ms: 5,400,000 ms gives 1.
        return (int) ((date1.getTime() - date2.getTime()) / (1000 * 3600));
    }

    /**
     * 返回秒
     */
    public static long timeSpcaingL(String date1, String date2, String pattern) {
        Date d1 = FormatUtil.parseDate(date1, pattern);
        Date d2 = FormatUtil.parseDate(date2, pattern);
        // Milliseconds cut to whole seconds, e.g. 90,500 ms gives 90.
        return timeSpcaingL(d1, d2) / 1000;
    }

    /**
     * 返回毫秒
     */
    public static long timeSpcaingL(Date date1, Date date2) {
        return date1.getTime() - date2.getTime();
    }

}
