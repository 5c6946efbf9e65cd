package cn.com.peltevel.fiberhome.common.loadimage;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The process-wide memory cache of decoded images (video covers, thumbnails), keyed by their
 * path or URL, using an eighth of the heap.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> lruCache;

    private ImageLoader() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        lruCache = new LruCache<String, Bitmap>(maxKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void addBitmapToLruCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null && lruCache.get(key) == null) {
            lruCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromLruCache(String key) {
        return key == null ? null : lruCache.get(key);
    }
}
