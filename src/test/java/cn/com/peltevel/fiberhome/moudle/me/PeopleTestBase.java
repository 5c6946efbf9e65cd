package cn.com.peltevel.fiberhome.moudle.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.com.peltevel.AppTestBase;

import static org.junit.Assert.assertNotNull;

/** Helpers for the people part's screens; a tall screen lets lists lay out all their rows. */
@Config(qualifiers = "w400dp-h4000dp")
public abstract class PeopleTestBase extends AppTestBase {

    protected static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The intent a static starter of a screen sends from the screen it is given. */
    protected static Intent started(java.util.function.Consumer<Activity> starter) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(host);
        return Shadows.shadowOf(host).getNextStartedActivity();
    }

    /** The first visible TextView showing text, or null. */
    protected static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Clicks the view showing text, or its nearest clickable parent. */
    protected static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    protected static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    /** A finger on the text shown: a tap at its centre, taken by whatever lies on top there. */
    protected static void touch(Activity a, String text) throws Exception {
        View root = a.getWindow().getDecorView();
        waitFor("\"" + text + "\" laid out", () -> find(root, text) != null && find(root, text).getWidth() > 0);
        touch(a, find(root, text), 50);
        // a list takes a tapped row after the pressed state's moment
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    protected static View dialogView() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d.getWindow().getDecorView();
    }

    protected static void waitText(Activity a, String text) throws Exception {
        waitFor("\"" + text + "\" on " + a.getClass().getSimpleName(), () -> texts(a).contains(text));
    }

    /** The next screen a starts. */
    protected static Intent next(Activity a) throws Exception {
        Intent[] next = new Intent[1];
        waitFor("a screen started by " + a.getClass().getSimpleName(),
                () -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }
}
