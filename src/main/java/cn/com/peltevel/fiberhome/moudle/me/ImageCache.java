/*
 * Holds bitmaps in one shared in-memory LRU cache, created eagerly when the class loads. Each
 * entry is weighed by its bitmap's byte size, and the least recently used entries are evicted once
 * the total passes the limit. Puts and evictions are logged.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;

import cn.com.peltevel.fiberhome.util.MemoryUtil;

/**
 * 图片缓存
 */
public class ImageCache {


    protected static final String TAG = "ImageCache";
    /**
     * Half of what MemoryUtil.getTotalMemory4app() returns; since sizeOf counts bytes, this limit
     * is compared against the total bytes of cached bitmaps.
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = MemoryUtil.getTotalMemory4app() / 2;


    private static ImageCache cache = new ImageCache();

    private LruCache<Object, Bitmap> mMemoryCache;

    private ImageCache(){
        mMemoryCache = new LruCache<Object, Bitmap>(DEFAULT_MEM_CACHE_SIZE){
            @SuppressLint("NewApi")
            @Override
            protected int sizeOf(Object key, Bitmap value) {

                Log.i(TAG, "size:" + getBitmapSize(value));
                // The weight is taken once when an entry is added, so the bitmap must not change
                // size while cached.
                return getBitmapSize(value);
            }

            @Override
            protected void entryRemoved(boolean evicted, Object key,
                                        Bitmap oldValue, Bitmap newValue) {

                // Only evictions made to free space are logged, not replacements or explicit
                // removals.
                if(evicted){
                    Log.i(TAG, "remove:" + key.toString());
                }
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
    }

    public static ImageCache getInstance(){
        return cache;
    }

    /**
     * 从缓存中获取一个Bitmap对象
     * @param key 缓存内的key值
     * @return 返回一个Bitmap对象
     */
    public Bitmap get(Object key){
        // Returns null on a miss, and the get also marks the entry as most recently used.
        return mMemoryCache.get(key);
    }

    /**
     * 设置一个Bitmap缓存
     * @param key 缓存内的key值
     * @param bitmap 值对象
     */
    public void put(Object key, Bitmap bitmap){
        // A null key throws here on toString(), before it reaches the cache.
        Log.i(TAG, "put:" + key.toString());
        mMemoryCache.put(key, bitmap);
    }

    @SuppressLint("NewApi")
    public static int getBitmapSize(Bitmap bitmap) {
        // From API 12 the byte count comes directly; before that it is row bytes times height,
        // e.g. a 100x100 ARGB_8888 bitmap gives 400 * 100 = 40000 bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        // Pre HC-MR1

        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public void clear(){
        // Eviction runs entryRemoved with evicted set, so each cleared key is logged.
        mMemoryCache.evictAll();
    }


}
