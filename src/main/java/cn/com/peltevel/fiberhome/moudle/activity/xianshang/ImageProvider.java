/*
 * Returns the file path of every image in the external media store as a flat list of Image
 * objects, newest modified first; a null cursor gives an empty list.
 */
package cn.com.peltevel.fiberhome.moudle.activity.xianshang;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.com.peltevel.fiberhome.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统媒体库中的全部图片，最新的在前。
 */
public class ImageProvider implements AbstructProvider {

    private final Context context;

    public ImageProvider(Context context) {
        this.context = context;
    }

    /**
     * Builds a new list on each call.
     */
    @Override
    public List<?> getList() {
        List<Image> list = new ArrayList<>();
        // Only the DATA column, the file path, is requested, and getString(0) below relies on
        // that.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new Image(cursor.getString(0)));
            }
            cursor.close();
        }
        return list;
    }
}
