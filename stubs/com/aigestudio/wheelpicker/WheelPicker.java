/* Stand-in for WheelPicker (com.aigestudio.wheelpicker.WheelPicker): a scrolling wheel of items, built on Android's NumberPicker. */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class WheelPicker extends NumberPicker {
    public WheelPicker(Context context) {
        super(context);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The items shown, each by its toString(). */
    public void setData(List data) {
        String[] shown = new String[data.size()];
        for (int i = 0; i < shown.length; i++) shown[i] = String.valueOf(data.get(i));
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, shown.length - 1));
        // An empty list leaves the range 0 to 0 with no labels, so the wheel shows the number 0
        // instead of nothing.
        if (shown.length > 0) setDisplayedValues(shown);
        setWrapSelectorWheel(false);
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }
}
