package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import cn.com.peltevel.AppTestBase;

/** Circle tests: the circle tab as the main screen shows it, and taps on what a screen shows. */
public abstract class CircleTestBase extends AppTestBase {

    /**
     * Logs in and shows the circle list (QuanZiFragment, the circle tab's first page) in a screen
     * of its own; waits for the list from the server.
     */
    protected static FragmentActivity openCircleList() throws Exception {
        login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new QuanZiFragment()).commitNow();
        waitFor("the circle list", () -> texts(host).contains("研发部工作圈"));
        return host;
    }

    /** Taps the nearest clickable view (or list row) around the text shown on the screen. */
    protected static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName() + ":\n" + texts(a));
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the screen that {@code from} started last (as the system would). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Context from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("a screen started by " + from.getClass().getSimpleName(),
                () -> (next[0] = Shadows.shadowOf((ContextWrapper) from).getNextStartedActivity()) != null);
        Class<T> c = (Class<T>) Class.forName(next[0].getComponent().getClassName());
        return Robolectric.buildActivity(c, next[0]).setup().get();
    }
}
