/*
 * Static helpers grouped by purpose. Dimension conversions use the application's display metrics,
 * or a given Context's, and round by adding 0.5 before truncating. Stream reading and lenient
 * number parsing turn failures into null or 0. Sequence numbers and image sizes are delegated to
 * the chat classes. The rest format counts and test whether the current time falls within a daily
 * window.
 */
package cn.com.peltevel.fiberhome.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity_Old;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.FileUpload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * 通用工具：尺寸换算、序号、解析等
 */
public class BaseUtils {

    /**
     * Uses the application's resources, so callers need no Context, but the application object
     * must already exist.
     */
    private static float density() {
        return MyApplication.getApplication().getResources().getDisplayMetrics().density;
    }

    public static int dip(int dip) {
        // Adding 0.5 rounds positive values to the nearest pixel; for example, 3 dp at density 1.5
        // gives 4.5 + 0.5, which is 5.
        return (int) (dip * density() + 0.5f);
    }

    public static int dip(android.content.Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(int dip) {
        return dip(dip);
    }

    public static int sp(int sp) {
        // scaledDensity includes the user's font-size setting, so text sizes follow it.
        return (int) (sp * MyApplication.getApplication().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int pxToDip(int px) {
        // For example, 5 px at density 1.5 gives 3.33 + 0.5, which truncates to 3.
        return (int) (px / density() + 0.5f);
    }

    public static float pxToDipF(float px) {
        return px / density();
    }

    public static int getScreenWidth(android.content.Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(android.content.Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The whole stream as UTF-8 text, closed afterwards; null on a read failure. */
    public static String inputStreamToString(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The bytes are decoded once at the end, so a multi-byte character split across two
            // reads stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed on both success and failure; an error while closing is ignored.
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static long safeParseLong(String s) {
        try {
            // null, blank, non-numeric and out-of-range input all give 0, which cannot be told
            // apart from a real "0".
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static int safeParseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String get20SeqNum() {
        return FileUpload.get20SeqNum();
    }

    public static boolean is20SeqNumPath(String lastFilePrefix) {
        // Only the length is checked, not whether the characters are digits.
        return !TextUtils.isEmpty(lastFilePrefix) && lastFilePrefix.length() == 20;
    }

    public static int[] calcImageSize(int wdip, int hdip) {
        return ChatActivity_Old.calcImageSize(wdip, hdip);
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** Counts over 10000 as "1.2万", others as they are. */
    public static String getFormatNum(long num) {
        if (num >= 10000) {
            // For example, 12345 gives 1.2345, formatted as "1.2万"; 10000 itself gives "1.0万".
            return String.format("%.1f万", num / 10000f);
        }
        return String.valueOf(num);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned, so changes to it show up in the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, which becomes a 1×1 bitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Whether now lies between two "HH:mm" times; an end before the start spans midnight. */
    public static boolean isInDate(String startTime, String endTime) {
        Calendar now = Calendar.getInstance();
        // Minutes since midnight; for example, 21:30 is 1290.
        int cur = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int start = toMinutes(startTime);
        int end = toMinutes(endTime);
        if (start <= end) {
            return cur >= start && cur <= end;
        }
        // The window wraps past midnight. With 22:00 to 06:00 (1320 to 360), 21:30 gives false and
        // 02:00 (120) gives true. Both ends are inclusive, to the minute.
        return cur >= start || cur <= end;
    }

    private static int toMinutes(String hhmm) {
        // Input without a colon, or with a non-number, throws, and isInDate does not catch it.
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
    }

    /** Sign-in information is honoured in every build of the app. */
    public static boolean isIngoreSignInfo() {
        // A constant false, so sign-in information is never ignored.
        return false;
    }
}
