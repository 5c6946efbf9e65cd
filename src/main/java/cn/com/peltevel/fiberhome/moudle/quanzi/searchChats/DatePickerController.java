/*
 * Callback through which a date picker reports the chosen year, month and day.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.searchChats;

public interface DatePickerController {

	public void onDayOfMonthSelected(int year, int month, int day);

}
