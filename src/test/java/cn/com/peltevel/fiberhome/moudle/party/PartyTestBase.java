package cn.com.peltevel.fiberhome.moudle.party;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.com.peltevel.AppTestBase;

import static org.junit.Assert.assertNotNull;

/**
 * Helpers for the party screens: find a view by its text, click it, follow the screen it starts.
 * A tall screen lets lists lay out all their rows.
 */
@Config(qualifiers = "w400dp-h4000dp")
public abstract class PartyTestBase extends AppTestBase {

    protected static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The first visible view showing {@code text} (TextViews), or null. */
    protected static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing {@code text}, or its nearest clickable parent. */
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

    protected static View dialogView() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d.getWindow().getDecorView();
    }

    /** Taps {@code trigger} until its list dialog shows {@code item} (its list loads first), then picks it. */
    protected static void pick(View trigger, String item) throws Exception {
        waitFor("\"" + item + "\" in a list dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                return find(d.getWindow().getDecorView(), item) != null;
            }
            trigger.performClick();
            return false;
        });
        click(dialogView(), item);
    }

    /** Ticks the receiver-tree row (a direct child of the list) that shows {@code name}. */
    protected static void tick(Activity a, String name) {
        View row = find(a.getWindow().getDecorView(), name);
        assertNotNull("no row shows " + name, row);
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        row.findViewById(cn.com.peltevel.R.id.view_selected).performClick();
    }

    /** Waits for the screen to show {@code text}. */
    protected static void waitText(final Activity a, final String text) throws Exception {
        waitFor("\"" + text + "\" on " + a.getClass().getSimpleName(), () -> texts(a).contains(text));
    }

    /** Waits for the next screen {@code a} starts. */
    protected static Intent next(final Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("a screen started by " + a.getClass().getSimpleName(),
                () -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The party-member world as the main page opens it, on its office-task tab. */
    protected static PartyMemberWorldActivity taskTab() throws Exception {
        PartyMemberWorldActivity w = open(PartyMemberWorldActivity.class, intent(PartyMemberWorldActivity.class)
                .putExtra("menuId", 6L).putExtra("titleName", "党员世界"));
        waitText(w, "党务工作");
        click(w, "党务工作");
        return w;
    }
}
