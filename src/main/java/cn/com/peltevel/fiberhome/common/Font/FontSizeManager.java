/*
 * Keeps the app's reading font size as a level from 1 to 5, loaded from and saved to the
 * preferences. A screen feeds its touch events to changeEvent, and a two-finger spread or pinch
 * moves the level one step each time the finger distance grows or shrinks by the step ratio. When
 * the last finger lifts, each registered callback hears either the new level or that it is
 * unchanged. showPopHint shows the level's name briefly.
 */
package cn.com.peltevel.fiberhome.common.Font;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reading font size, level 1 (smallest) to 5 (largest), saved in the preferences. A
 * two-finger pinch on a screen that passes its touches to changeEvent changes it one level per
 * step; when the fingers lift, the registered callbacks hear the new size (or that it stayed).
 */
public class FontSizeManager {

    public interface SizeChangeCb {
        void sizeChanged(int size);

        void sizeNotChanged();
    }

    private static final String PREF_KEY = "font_size";
    private static final int MIN = 1, MAX = 5, DEFAULT = 2;
    /**
     * The ratio of finger distances that counts as one step: from 200 px apart, spreading past 260
     * px raises the level and pinching below about 153.8 px lowers it.
     */
    private static final float STEP = 1.3f;
    private static final String[] NAMES = {"小", "标准", "大", "较大", "超大"};

    private static FontSizeManager ins;
    /**
     * Copy-on-write, so a callback may unregister itself while the list is being walked.
     */
    private final List<SizeChangeCb> cbs = new CopyOnWriteArrayList<>();
    private Context context;
    private int fontSize = DEFAULT;
    private boolean scaling;
    private int sizeAtStart;
    private float baseDistance;
    private PopupWindow popup;

    public static synchronized FontSizeManager getIns() {
        if (ins == null) {
            ins = new FontSizeManager();
        }
        return ins;
    }

    /** Reads the saved size; called once when the application starts. */
    public static void intFontSize(Context context) {
        FontSizeManager m = getIns();
        m.context = context.getApplicationContext();
        m.fontSize = PreferenceUtils.getPrefInt(m.context, PREF_KEY, DEFAULT);
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setCurrentFont(int size) {
        // Clamps to 1..5, so 7 becomes 5 and 0 becomes 1. If intFontSize has not run, the level
        // changes but is not saved.
        fontSize = Math.max(MIN, Math.min(MAX, size));
        if (context != null) {
            PreferenceUtils.setPrefInt(context, PREF_KEY, fontSize);
        }
    }

    /** True while a pinch is going on, so that taps during it can be ignored. */
    public boolean isScaling() {
        return scaling;
    }

    public void registerCb(SizeChangeCb cb) {
        if (!cbs.contains(cb)) {
            cbs.add(cb);
        }
    }

    public void unRegisterCb(SizeChangeCb cb) {
        cbs.remove(cb);
    }

    public void changeEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third one does not restart it. The
                // level at this moment is what the end of the pinch compares against.
                if (ev.getPointerCount() == 2) {
                    scaling = true;
                    sizeAtStart = fontSize;
                    baseDistance = distance(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling && ev.getPointerCount() >= 2 && baseDistance > 0) {
                    float d = distance(ev);
                    if (d / baseDistance > STEP && fontSize < MAX) {
                        setCurrentFont(fontSize + 1);
                        // The base moves to the new distance, so each further step needs another
                        // 1.3 times: after going from 200 to 261 px, the next rise needs more than
                        // about 339 px.
                        baseDistance = d;
                    } else if (baseDistance / d > STEP && fontSize > MIN) {
                        setCurrentFont(fontSize - 1);
                        baseDistance = d;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // Only the last finger lifting ends the pinch. A level raised and lowered back within
            // one pinch is reported as unchanged.
            case MotionEvent.ACTION_CANCEL:
                if (scaling) {
                    scaling = false;
                    for (SizeChangeCb cb : cbs) {
                        if (fontSize != sizeAtStart) {
                            cb.sizeChanged(fontSize);
                        } else {
                            cb.sizeNotChanged();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private static float distance(MotionEvent ev) {
        float dx = ev.getX(0) - ev.getX(1);
        float dy = ev.getY(0) - ev.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Shows the current size for a moment in the middle of the given view. */
    public void showPopHint(Context context, View parent) {
        // A view with no window token is not attached to a window, and a popup cannot be shown
        // over it.
        if (parent == null || parent.getWindowToken() == null) {
            return;
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        TextView tv = new TextView(context);
        // Levels 1 to 5 index the five names as 0 to 4, and the clamping in setCurrentFont keeps
        // this in range.
        tv.setText("字号：" + NAMES[fontSize - 1]);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        int pad = BaseUtils.dip(context, 12);
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        tv.setBackgroundColor(0xCC000000);
        final PopupWindow pw = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
        popup = pw;
        // Each timer dismisses only its own popup, so an older timer cannot close a newer hint.
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pw.isShowing()) {
                    pw.dismiss();
                }
            }
        }, 1000);
    }
}
