/*
 * Wraps one system Toast behind IToast. makeText builds it from the application context, and each
 * setter passes its value on and returns this, so calls can be chained before show.
 */
package cn.com.peltevel.opensource.toastcompat;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * An IToast over the system Toast.
 */
public class ToastCompat implements IToast {

    private final Toast toast;

    private ToastCompat(Context context, String text, int duration) {
        // Using the application context keeps the toast from holding on to an activity that is
        // passed in.
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
    }

    public static IToast makeText(Context context, String text, int duration) {
        return new ToastCompat(context, text, duration);
    }

    @Override
    public IToast setText(String text) {
        toast.setText(text);
        return this;
    }

    @Override
    public IToast setMargin(float horizontalMargin, float verticalMargin) {
        toast.setMargin(horizontalMargin, verticalMargin);
        return this;
    }

    @Override
    public IToast setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    /** Up to 2 s shows short, longer shows long. */
    @Override
    public IToast setDuration(long duration) {
        // The milliseconds map onto the two system lengths: 2000 gives LENGTH_SHORT and 2001 gives
        // LENGTH_LONG.
        toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        return this;
    }

    @Override
    public IToast setView(View view) {
        toast.setView(view);
        return this;
    }

    @Override
    public void show() {
        toast.show();
    }

    @Override
    public void cancel() {
        toast.cancel();
    }
}
