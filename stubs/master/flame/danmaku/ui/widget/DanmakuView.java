/* Stand-in for DanmakuFlameMaster (master.flame.danmaku.ui.widget.DanmakuView): draws scrolling danmaku right to left over its area, one lane per line, each from its time on. */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    private static final long DURATION = 6000;
    private final List<Shown> shown = new ArrayList<>();
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint border = new Paint();
    private boolean prepared, paused;
    private long startedAt, pausedAt, pausedTotal;
    private int nextLane;

    private static class Shown {
        BaseDanmaku d;
        StaticLayout layout;
        int lane;
    }

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
        setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        shown.clear();
        for (BaseDanmaku d : parser.getDanmakus().items()) addDanmaku(d);
        startedAt = SystemClock.uptimeMillis();
        pausedTotal = 0;
        paused = false;
        // Here the view is ready and playing as soon as prepare returns. The library prepares on
        // its own handler thread, reports through its Callback's prepared, and plays only after
        // start().
        prepared = true;
        invalidate();
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public long getCurrentTime() {
        if (!prepared) return 0;
        return (paused ? pausedAt : SystemClock.uptimeMillis()) - startedAt - pausedTotal;
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        Shown s = new Shown();
        s.d = item;
        paint.setTextSize(item.textSize);
        String t = String.valueOf(item.text);
        s.layout = new StaticLayout(item.text, new TextPaint(paint), (int) Math.ceil(paint.measureText(t)) + 1,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        // Lanes are handed out in the order danmaku are added. The library's retainers instead
        // pick each line from where earlier danmaku still are.
        s.lane = nextLane++;
        shown.add(s);
        invalidate();
    }

    @Override
    public void pause() {
        if (!paused) {
            paused = true;
            pausedAt = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void resume() {
        if (paused) {
            paused = false;
            pausedTotal += SystemClock.uptimeMillis() - pausedAt;
            invalidate();
        }
    }

    @Override
    public void release() {
        prepared = false;
        shown.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!prepared) return;
        long now = getCurrentTime();
        Iterator<Shown> it = shown.iterator();
        while (it.hasNext()) {
            Shown s = it.next();
            long age = now - s.d.getTime();
            if (age < 0) continue;
            int w = s.layout.getWidth() + 2 * s.d.padding;
            if (age > DURATION) {
                it.remove();
                continue;
            }
            float x = getWidth() - (getWidth() + w) * (age / (float) DURATION);
            int lineH = s.layout.getHeight() + 2 * s.d.padding;
            int lanes = Math.max(1, getHeight() / Math.max(1, lineH));
            float y = (s.lane % lanes) * lineH;
            canvas.save();
            canvas.translate(x, y);
            if (s.d.borderColor != 0) {
                border.setColor(s.d.borderColor);
                canvas.drawRect(0, 0, w, lineH, border);
            }
            canvas.translate(s.d.padding, s.d.padding);
            s.layout.getPaint().setColor(s.d.textColor);
            s.layout.getPaint().setShadowLayer(2f, 1f, 1f, s.d.textShadowColor);
            s.layout.draw(canvas);
            canvas.restore();
        }
        if (!paused && !shown.isEmpty()) postInvalidateOnAnimation();
    }
}
