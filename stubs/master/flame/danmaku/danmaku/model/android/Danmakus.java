/* Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model.android.Danmakus): a list of danmaku. */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
    /**
     * Kept in adding order; the library's Danmakus sorts by time.
     */
    private final List<BaseDanmaku> list = new ArrayList<>();

    @Override
    public Collection<BaseDanmaku> items() {
        return list;
    }
}
