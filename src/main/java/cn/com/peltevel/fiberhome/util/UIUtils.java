/*
 * Converts dp to pixels by delegating to BaseUtils.dip.
 */
package cn.com.peltevel.fiberhome.util;

public class UIUtils {

    public static int dip2px(int dip) {
        return BaseUtils.dip(dip);
    }
}
