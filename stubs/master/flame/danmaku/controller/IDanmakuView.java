/* Stand-in for DanmakuFlameMaster (master.flame.danmaku.controller.IDanmakuView): the members the app calls on a danmaku view. */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
    void enableDanmakuDrawingCache(boolean enable);

    /** Loads the parser's danmaku and starts the clock. */
    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    boolean isPrepared();

    boolean isPaused();

    void addDanmaku(BaseDanmaku item);

    /** Milliseconds since prepare, not counting pauses. */
    long getCurrentTime();

    void pause();

    void resume();

    void release();
}
