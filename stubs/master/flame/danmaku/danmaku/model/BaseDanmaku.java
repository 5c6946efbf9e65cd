/* Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model.BaseDanmaku): one danmaku, its text, look and time. */
package master.flame.danmaku.danmaku.model;

/**
 * Concrete here; the library's BaseDanmaku is abstract, subclassed per type.
 */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public final int type;
    public CharSequence text;
    public int padding;
    public boolean isLive;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public int borderColor;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
