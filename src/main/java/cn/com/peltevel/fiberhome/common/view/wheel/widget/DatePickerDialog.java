package cn.com.peltevel.fiberhome.common.view.wheel.widget;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Wheels of year, month and day, starting at the date shown ("yyyy/MM/dd", else today); the
 * listener gets the picked date (month 1-12, month and day of two digits).
 */
public class DatePickerDialog extends WheelDialog {

    public interface OnDatePickListener {
        void onClick(String year, String month, String day);
    }

    private OnDatePickListener datePickListener;
    private final NumberPicker year, month, day;

    public DatePickerDialog(Context context, String date) {
        super(context);
        Calendar now = Calendar.getInstance();
        int[] ymd = parse(date, "/", 3);
        if (ymd == null) {
            ymd = new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
        }
        year = addWheel(Math.min(ymd[0], now.get(Calendar.YEAR)) - 10, Math.max(ymd[0], now.get(Calendar.YEAR)) + 10, ymd[0]);
        month = addWheel(1, 12, ymd[1]);
        day = addWheel(1, 31, ymd[2]);
        NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fitDays();
            }
        };
        year.setOnValueChangedListener(fitDays);
        month.setOnValueChangedListener(fitDays);
        fitDays();
    }

    /** The day wheel ends at the last day of the chosen month. */
    private void fitDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setDatePickListener(OnDatePickListener listener) {
        datePickListener = listener;
    }

    @Override
    void onConfirm() {
        if (datePickListener != null) {
            datePickListener.onClick(String.valueOf(year.getValue()), two(month.getValue()), two(day.getValue()));
        }
    }
}
