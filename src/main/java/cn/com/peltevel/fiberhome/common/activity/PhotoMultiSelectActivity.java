package cn.com.peltevel.fiberhome.common.activity;

import android.database.Cursor;
import android.provider.MediaStore;

import cn.com.peltevel.fiberhome.base.MyApplication;

/**
 * Settings of the photo pickers: the selection limit that a screen sets right before it opens
 * the picker (PhotoAndVideoChooseActivity reads it), and the newest photo on the device, which
 * the chat offers to send.
 */
public class PhotoMultiSelectActivity {

    /** How many photos the next picker lets the user choose. */
    public static int DEFAULT_MAX_SELECTED_COUNT = 9;

    /** Path of the most recently added photo, or null when there is none or it can't be read. */
    public static String getNewestPhoto() {
        Cursor cursor = null;
        try {
            cursor = MyApplication.getContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no permission to read the photos
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
