package cn.com.peltevel.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.login.WelcomeActivity;

/**
 * The program's start, not a test: runs the app under Robolectric from its manifest
 * (MyApplication, then the launcher WelcomeActivity) against the stand-in server, which start.sh
 * starts first. It follows the screens the app goes to, logs in on the login screens with
 * -Dstart.user / -Dstart.password, prints each screen's class and texts and saves a screenshot of
 * it under target/start/ (the app's log: target/start/app.log). -Dstart.screen=CLASS (with -Dstart.extras=key=value,...; whole numbers as ints, '…' as text) names a screen
 * to open after login. Run by start.sh (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final long WAIT_MS = Long.getLong("start.wait", 20000);
    private int shot;

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user", "13800000001");
        String password = System.getProperty("start.password", "123456");
        new File("target/start").mkdirs();
        ShadowLog.stream = new PrintStream(new FileOutputStream("target/start/app.log"), true);
        // A user who grants what the app asks for.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CALL_PHONE);
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        List<String> seen = new ArrayList<>();
        for (int step = 0; activity != null && step < 12; step++) {
            settle(1500);
            show(activity);
            seen.add(activity.getClass().getSimpleName());
            String name = activity.getClass().getSimpleName();
            if (name.equals("ServiceAgreementActivity")) {
                activity.findViewById(R.id.btn_agree).performClick();
            } else if (name.equals("DaoHangPageActivity")) {
                activity.findViewById(R.id.btn_enter).performClick();
            } else if (name.equals("FirstPageActivity")) {
                act(activity, R.id.edit_phone, user, R.id.btn_verify);
            } else if (name.equals("PsdLoginActivity") || name.equals("NewLoginActivity")) {
                if (name.equals("NewLoginActivity")) {
                    ((EditText) activity.findViewById(R.id.edit_name)).setText(user);
                }
                act(activity, name.equals("NewLoginActivity") ? R.id.edit_psd : R.id.et_psd, password,
                        name.equals("NewLoginActivity") ? R.id.btn_login : R.id.btn_next);
            } else if (name.equals("MainActivity") && System.getProperty("start.screen") != null) {
                Intent i = new Intent(activity, Class.forName(System.getProperty("start.screen")));
                for (String kv : System.getProperty("start.extras", "").split(",")) {
                    if (kv.contains("=")) {
                        String key = kv.substring(0, kv.indexOf('=')), value = kv.substring(kv.indexOf('=') + 1);
                        // whole numbers go as ints (screens read them with getIntExtra), the rest as text;
                        // a value in single quotes goes as text ('1005' for a screen that reads a string id)
                        if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
                            i.putExtra(key, value.substring(1, value.length() - 1));
                        } else if (value.matches("-?\\d{1,9}")) {
                            i.putExtra(key, Integer.parseInt(value));
                        } else {
                            i.putExtra(key, value);
                        }
                    }
                }
                System.clearProperty("start.screen");
                activity.startActivity(i);
            }
            activity = next(activity);
        }
        System.out.println("screens: " + seen);
    }

    /** Runs the main looper while the app's background work (the network) answers. */
    private static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void act(Activity a, int field, String value, int button) {
        ((EditText) a.findViewById(field)).setText(value);
        a.findViewById(button).performClick();
    }

    /** The next screen the app started, made and shown; null when it started none in time. */
    private Activity next(Activity current) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i == null) {
                i = Shadows.shadowOf(current).getNextStartedActivity();
            }
            if (i != null && i.getComponent() != null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
                    return Robolectric.buildActivity(c, i).setup().get();
                } catch (ClassNotFoundException e) {
                    System.out.println("no such screen: " + i.getComponent());
                    return null;
                }
            }
            settle(200);
        }
        return null;
    }

    private void show(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
        System.out.println(texts);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
