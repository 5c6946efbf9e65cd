/*
 * Lays out a vertical column: a centred row that addWheel fills, and under it a full-width confirm
 * button. Subclasses add their wheels in their constructors and read them back in onConfirm. The
 * static helpers parse a shown date or time and pad numbers to two digits for both display and
 * results.
 */
package cn.com.peltevel.fiberhome.common.view.wheel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * A dialog of number wheels side by side over a 确定 button; the pickers below fill it.
 */
abstract class WheelDialog extends Dialog {

    private final LinearLayout wheels;

    WheelDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        root.addView(wheels);
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before onConfirm runs, so the listener is called once the
                // dialog is already gone.
                dismiss();
                onConfirm();
            }
        });
        root.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    NumberPicker addWheel(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // A start value outside the range is pulled inside it; min 1, max 12 and value 15 give 12.
        picker.setValue(Math.max(min, Math.min(max, value)));
        // Shows every wheel value zero-padded: 5 appears as "05", while 2024 is unchanged.
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                return two(v);
            }
        });
        wheels.addView(picker);
        return picker;
    }

    /** Parses the numbers of a shown date or time ("2024/03/05", "9:05"); null when it has fewer. */
    static int[] parse(String text, String separator, int count) {
        // A null text (NullPointerException) and a non-number part (NumberFormatException) both
        // end in the catch below and give null.
        try {
            // split takes a regular expression; "/" and ":" match themselves literally. Parts
            // beyond count are ignored, so "2024/03/05/x" still yields three numbers.
            String[] parts = text.trim().split(separator);
            if (parts.length < count) {
                return null;
            }
            int[] values = new int[count];
            for (int i = 0; i < count; i++) {
                values[i] = Integer.parseInt(parts[i].trim());
            }
            return values;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String two(int v) {
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    abstract void onConfirm();
}
