/*
 * Builds two wheels, hours 0-23 and minutes 0-59, starting at the parsed time or else the current
 * time. Confirming hands the values back zero-padded, so "9:5" comes back as "09" and "05".
 */
package cn.com.peltevel.fiberhome.common.view.wheel.widget;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Wheels of hour and minute, starting at the time shown ("HH:mm", else now); the listener gets
 * the picked time as two-digit strings.
 */
public class TimePickerDialog extends WheelDialog {

    public interface OnTimePickListener {
        void onClick(String hour, String minute);
    }

    private OnTimePickListener timePickListener;
    private final NumberPicker hour, minute;

    public TimePickerDialog(Context context, String time) {
        super(context);
        // Text such as "9" (one part) or "a:b" gives null and falls back to now.
        int[] hm = parse(time, ":", 2);
        if (hm == null) {
            Calendar now = Calendar.getInstance();
            hm = new int[]{now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)};
        }
        // addWheel clamps out-of-range starts, so "25:70" opens at 23:59.
        hour = addWheel(0, 23, hm[0]);
        minute = addWheel(0, 59, hm[1]);
    }

    public void setTimePickListener(OnTimePickListener listener) {
        timePickListener = listener;
    }

    @Override
    void onConfirm() {
        if (timePickListener != null) {
            timePickListener.onClick(two(hour.getValue()), two(minute.getValue()));
        }
    }
}
