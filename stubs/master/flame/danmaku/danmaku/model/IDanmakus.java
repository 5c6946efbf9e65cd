/* Stand-in for DanmakuFlameMaster (master.flame.danmaku.danmaku.model.IDanmakus): a collection of danmaku. */
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

public interface IDanmakus {
    Collection<BaseDanmaku> items();
}
