/*
 * Formats counts for display: values below 10000 appear as plain digits, and larger ones in units
 * of 万 with one truncated decimal, so 12345 becomes 1.2万 and 20999 becomes 2万.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

public class MainPageUtils {
    public static String getDisplayNumber(int number) {
        String display;
        if (number < 10000) {
            display = String.valueOf(number);
        } else {
            int intUnit = number / 10000;
            // The thousands digit becomes the decimal; a zero digit drops the point entirely.
            int pointUnit = number % 10000 / 1000;
            if (pointUnit > 0) {
                display = intUnit + "." + pointUnit + "万";
            } else {
                display = intUnit + "万";
            }
        }
        return display;
    }
}
