/*
 * Reads every image in the external media store, newest modified first, and groups the images into
 * buckets by album name. The helper is a process-wide singleton. init must be called before
 * getImagesBucketList, since the query uses the context init stores. Buckets come back in the
 * order in which their newest image is met.
 */
package cn.com.peltevel.fiberhome.moudle.activity.xianshang;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.com.peltevel.fiberhome.model.ImageBucket;
import cn.com.peltevel.fiberhome.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册助手：从系统媒体库读出图片，按所在相册（bucket）分组。
 */
public class AlbumHelper {

    private static AlbumHelper instance;
    private Context context;

    /**
     * synchronized, so two threads that ask at the same moment still share one instance.
     */
    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    /**
     * Only the first call stores a context and later calls keep it; the singleton holds the
     * application context, not an activity.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    public List<ImageBucket> getImagesBucketList() {
        // LinkedHashMap keeps buckets in first-seen order, so the album holding the most recently
        // modified image comes first.
        Map<String, ImageBucket> buckets = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 1 is BUCKET_DISPLAY_NAME and column 0 is DATA, the file path, matching
                // the projection above.
                String name = cursor.getString(1);
                ImageBucket bucket = buckets.get(name);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = name;
                    bucket.imageList = new ArrayList<>();
                    buckets.put(name, bucket);
                }
                // Each image starts unselected, and count grows by one with each image added here.
                bucket.imageList.add(new ImageItem(cursor.getString(0), false));
                bucket.count++;
            }
            cursor.close();
        }
        // A null cursor gives an empty list.
        return new ArrayList<>(buckets.values());
    }
}
