/*
 * Turns switches between foreground and background into session records that span from the last
 * switch, and checks whether an upload is due on each return to foreground.
 */
package cn.com.peltevel.fiberhome.moudle.statistic;

public class StatUtils {

    /**
     * Stays 0 until goForeground runs, so a goBackground call before it records a start time of 0.
     */
    private static long lastForeTime = 0;

    /**
     * 进入到前台
     */
    public static void goForeground(){
        lastForeTime = System.currentTimeMillis();

        StatHelper.triggleUpload();
    }

    /**
     * 退出到后台
     */
    public static void goBackground(){
        long curTime = System.currentTimeMillis();
        StatHelper.addEnterItem(lastForeTime, curTime);
        lastForeTime = curTime;
    }
}
