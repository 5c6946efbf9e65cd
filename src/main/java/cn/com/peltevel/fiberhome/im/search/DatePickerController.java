/*
 * Receives the year, month and day chosen in a day picker.
 */
package cn.com.peltevel.fiberhome.im.search;

public interface DatePickerController {
    void onDayOfMonthSelected(int year, int month, int day);
}
