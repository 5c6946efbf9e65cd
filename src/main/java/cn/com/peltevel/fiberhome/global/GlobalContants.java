/*
 * Shared millisecond time spans and the app's display name.
 */
package cn.com.peltevel.fiberhome.global;

public class GlobalContants {

    /**
     * Computed as int; 86,400,000 fits in int range before it is widened to long.
     */
    public static final long ONEDAY_MILLIS = 24 * 3600 * 1000; // 1天多少毫秒
    public static final long ONEHOUR_MILLIS = 3600 * 1000; // 1小时多少毫秒
    public static final long ONEMIN_MILLIS = 60 * 1000; // 1分钟多少毫秒

    public static final String AppName = "信科视界";
}
