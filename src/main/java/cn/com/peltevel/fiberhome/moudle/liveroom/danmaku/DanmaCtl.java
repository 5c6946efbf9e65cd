/*
 * Wraps a DanmakuFlameMaster view. setDanmakuView prepares the view with an empty parser, and each
 * addDanmaku builds one right-to-left scrolling item and adds it to the view. Items are created
 * only after the view is prepared; before that, or after destroy, adds are dropped. pause, resume
 * and destroy pass the host's lifecycle on to the view.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.danmaku;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Scrolling text danmaku of the live room, right to left over the player. The viewer's own words
 * get a border; a gift shows its picture in front of its words.
 */
public class DanmaCtl {

    private final Context context;
    /**
     * A single context for all items; its factory creates each danmaku.
     */
    private final DanmakuContext danmakuContext;
    /**
     * Null until a view is set and again after destroy; create checks for this.
     */
    private IDanmakuView danmakuView;

    public DanmaCtl(Context context) {
        this.context = context;
        danmakuContext = DanmakuContext.create();
    }

    public void setDanmakuView(IDanmakuView view) {
        danmakuView = view;
        if (view == null) {
            return;
        }
        view.enableDanmakuDrawingCache(true);
        // Danmaku are added live, so the parser has none to start with.
        view.prepare(new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        }, danmakuContext);
    }

    public void addDanmaku(CharSequence text, boolean isSelf) {
        BaseDanmaku danmaku = create(text);
        if (danmaku != null) {
            // A border color of 0 means no border.
            danmaku.borderColor = isSelf ? Color.GREEN : 0;
            danmakuView.addDanmaku(danmaku);
        }
    }

    public void addDanmaku(String text, int drawableRes) {
        // The picture is sized to the text size so it is as tall as the words; for example, 16 sp
        // at a scaled density of 2.0 gives 32 px.
        Drawable d = context.getResources().getDrawable(drawableRes);
        int size = (int) textSize();
        d.setBounds(0, 0, size, size);
        // Of the two leading spaces, the span over 0..1 replaces the first with the picture and
        // the second leaves a gap before the words. A null text leaves only the picture.
        SpannableStringBuilder sb = new SpannableStringBuilder("  ").append(text == null ? "" : text);
        sb.setSpan(new ImageSpan(d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        BaseDanmaku danmaku = create(sb);
        if (danmaku != null) {
            danmakuView.addDanmaku(danmaku);
        }
    }

    private BaseDanmaku create(CharSequence text) {
        // Returns null when there is no prepared view, and callers then add nothing.
        if (danmakuView == null || !danmakuView.isPrepared()) {
            return null;
        }
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        danmaku.text = text;
        danmaku.padding = 5;
        danmaku.isLive = true;
        danmaku.textSize = textSize();
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = Color.BLACK;
        // Scheduled 500 ms after the view's current time.
        danmaku.setTime(danmakuView.getCurrentTime() + 500);
        return danmaku;
    }

    private float textSize() {
        // Converts 16 sp to pixels using the display's scaled density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
    }

    public void pause() {
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    public void resume() {
        // Resumes only from a paused state, so a call while the view is running does nothing.
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    public void destroy() {
        if (danmakuView != null) {
            // After release the field is nulled, so later adds are dropped in create.
            danmakuView.release();
            danmakuView = null;
        }
    }
}
