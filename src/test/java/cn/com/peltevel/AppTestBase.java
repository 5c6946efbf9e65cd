package cn.com.peltevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.Callable;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.quanzi.storage.QuanziCache;
import cn.com.peltevel.fiberhome.moudle.register_login.control.CallBack;
import cn.com.peltevel.fiberhome.moudle.register_login.control.LoginControl;

import static org.junit.Assert.assertTrue;

/**
 * The app under Robolectric against the stand-in server (started once, in a process of its own,
 * its state reset before each test): helpers to log in, open a screen and wait for the network.
 * Real graphics, as the start runs: a picture the code decodes must be one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected static final String MOBILE = "13800000001";
    protected static final String PASSWORD = "123456";

    @BeforeClass
    public static void startServer() throws Exception {
        if (listening()) {
            return;
        }
        String cp = new File("target/classes").getAbsolutePath();
        // The server's libraries: Gson and pinyin4j.
        for (String c : new String[]{"com/google/gson/Gson.class", "net/sourceforge/pinyin4j/PinyinHelper.class"}) {
            String jar = ClassLoader.getSystemResource(c).getPath();
            cp += File.pathSeparator + new File(new URL(jar.substring(0, jar.indexOf('!'))).toURI()).getPath();
        }
        final Process server = new ProcessBuilder("java", "-cp", cp, "stubserver.Server").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.destroy();
            try {
                server.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }));
        // It binds its ports in turn, waiting for one still held; it is up once the last is bound.
        while (server.isAlive() && !listening()) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", 8070)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Before
    public void resetState() throws Exception {
        new URL("http://127.0.0.1:8070/stubserver/reset").openStream().close();
        // Each test is a fresh app process: the circles' process-wide cache starts empty.
        field(QuanziCache.class, "quanZiGroupList").set(null, new java.util.ArrayList<>());
        silenceEarlierScreens();
        ShadowLog.stream = System.out;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The screens of an earlier process (an earlier test, the other phone) hear nothing more, not
     * even a local broadcast that process left queued after it ended (they would read this one's
     * state: no user logged in yet).
     */
    protected static void silenceEarlierScreens() throws Exception {
        LocalBroadcastManager earlier = (LocalBroadcastManager) field(LocalBroadcastManager.class, "mInstance").get(null);
        if (earlier != null) {
            for (Object receiver : ((java.util.Map<?, ?>) field(LocalBroadcastManager.class, "mReceivers").get(earlier)).keySet().toArray()) {
                earlier.unregisterReceiver((android.content.BroadcastReceiver) receiver);
            }
        }
    }

    /** A field the app keeps to itself, made readable. */
    protected static java.lang.reflect.Field field(Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper until {@code done} holds or 60 s pass (a busy machine answers slowly); fails then. */
    protected static void waitFor(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Logs in through the app's own login engine and waits for it. */
    protected static void login() throws Exception {
        loginAs(MOBILE);
    }

    /** Logs in as a seed user (the common password) and waits for it. */
    protected static void loginAs(String mobile) throws Exception {
        String result = loginAnswer(mobile, PASSWORD);
        assertTrue(result, "ok".equals(result));
    }

    /** What the app's login engine answers for this number and password: "ok", or its message. */
    protected static String loginAnswer(String mobile, String password) throws Exception {
        final String[] result = new String[1];
        LoginControl.performLogin(MyApplication.getApplication(), mobile, password, "", new CallBack() {
            @Override
            public void success() {
                result[0] = "ok";
            }

            @Override
            public void fail(String msg) {
                result[0] = "fail: " + msg;
            }
        });
        waitFor("login of " + mobile, () -> result[0] != null);
        return result[0];
    }

    /** A finger put on the screen at the middle of the view and lifted after {@code holdMs} (a long press from 500 ms). */
    protected static void touch(Activity a, View v, long holdMs) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View screen = a.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMs));
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The photo picker started by {@code picker} hands back one picture, a small JPEG. */
    protected static void pickPhoto(Activity a, Intent picker) throws IOException {
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(jpg)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        java.util.ArrayList<cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia> photos = new java.util.ArrayList<>();
        photos.add(new cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia(jpg.getPath()));
        Shadows.shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photo_list", photos));
    }

    /** A GPS fix the device reports. */
    protected static void gpsFix(double lat, double lon) {
        android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Every visible text on the screen, one a line. */
    protected static String texts(Activity a) {
        StringBuilder out = new StringBuilder();
        collect(a.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A provider that only answers queries, standing in for one of the device's (media, contacts). */
    protected abstract static class QueryOnlyProvider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
