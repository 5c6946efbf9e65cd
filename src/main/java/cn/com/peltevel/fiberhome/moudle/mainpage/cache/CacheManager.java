/*
 * Reports a video play position; the shown method always returns zero.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.cache;

public class CacheManager {
    public long getVideoPlayPosition(String idString) {
        return 0;
    }
}
