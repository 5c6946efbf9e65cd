/*
 * Queries MediaStore in the background for videos when type is 2, and for images for any other
 * type, newest modified first, and turns each row into a Chat. A video chat carries JSON VideoInfo
 * built from width, height, duration and size; an image chat carries only its path. The callback
 * gets the list on the main thread; the list is empty when the query gives no cursor.
 */
package cn.com.peltevel.fiberhome.util.document;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's videos (type 2) or images (type 3), newest first.
 */
public class LocalVideoScannerTask extends AsyncTask<Void, Void, List<Chat>> {

    private final int type;
    private final Context context;
    private final FileResultCallback<List<Chat>> callback;

    public LocalVideoScannerTask(int type, Context context, FileResultCallback<List<Chat>> callback) {
        this.type = type;
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected List<Chat> doInBackground(Void... voids) {
        List<Chat> list = new ArrayList<>();
        // Only the value 2 selects videos; every other value, 3 included, lists images.
        boolean video = type == 2;
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The column order fixes the indices read below: 0 is the path, and for video 1 is width,
        // 2 height, 3 duration and 4 size.
        String[] cols = video
                ? new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE}
                : new String[]{MediaStore.Images.Media.DATA};
        Cursor c = context.getContentResolver().query(uri, cols, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (c == null) {
            return list;
        }
        while (c.moveToNext()) {
            Chat chat = new Chat();
            chat.fileurl = c.getString(0);
            // The device path serves as both the remote and the local URL.
            chat.localFileUrl = chat.fileurl;
            if (video) {
                chat.contenttype = Chat.TYPE_VIDEO_FILE;
                // VideoInfo takes width, height, duration and size in the query's column order.
                chat.content = GsonUtils.toJson(new Chat.VideoInfo(c.getInt(1), c.getInt(2), c.getLong(3), c.getLong(4)));
            } else {
                chat.contenttype = Chat.TYPE_PIC;
            }
            list.add(chat);
        }
        c.close();
        return list;
    }

    @Override
    protected void onPostExecute(List<Chat> result) {
        // Runs on the main thread, and the callback is called even when the list is empty.
        callback.onResultCallback(result);
    }
}
