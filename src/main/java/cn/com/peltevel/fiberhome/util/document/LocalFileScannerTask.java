/*
 * Runs one MediaStore query over external files in the background, newest modified first. Each row
 * whose DocumentFragment type is WORD, EXCEL, PPT, PDF or TXT becomes a common-file Chat, whose
 * content is JSON holding the file name and formatted size. The chats are grouped in a
 * LinkedHashMap keyed by group name, so groups keep the order in which their newest file was met,
 * and each list stays newest first. The callback gets the map on the main thread; the map is empty
 * when the query returns no cursor.
 */
package cn.com.peltevel.fiberhome.util.document;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import cn.com.peltevel.fiberhome.im.attachFile.DocumentFragment;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.FileSizeUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Finds the documents on the device (MediaStore files) and groups them by kind.
 */
public class LocalFileScannerTask extends AsyncTask<Void, Void, LinkedHashMap<String, List<Chat>>> {

    private final Context context;
    private final FileResultCallback<LinkedHashMap<String, List<Chat>>> callback;

    public LocalFileScannerTask(Context context, FileResultCallback<LinkedHashMap<String, List<Chat>>> callback) {
        // Only the application context is kept, so a running task holds no activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public static int getFileRes(String path) {
        return DocumentFragment.getFileRes(path);
    }

    @Override
    protected LinkedHashMap<String, List<Chat>> doInBackground(Void... voids) {
        LinkedHashMap<String, List<Chat>> result = new LinkedHashMap<>();
        // The selection is null, so every row of the external files table is read and then
        // filtered here; DATA is column 0 and SIZE is column 1.
        Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE},
                null, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        if (c == null) {
            return result;
        }
        while (c.moveToNext()) {
            String path = c.getString(0);
            // A row without a path cannot be classified, so it is skipped.
            if (path == null) {
                continue;
            }
            // A null group means a kind outside the five document groups, such as UNKNOWN, so the
            // row is skipped.
            String group = groupOf(DocumentFragment.getFileType(path));
            if (group == null) {
                continue;
            }
            Chat chat = new Chat();
            // The device path serves as both the file URL and the local copy, since the file is
            // already on the device.
            chat.contenttype = Chat.TYPE_COMMON_FILE;
            chat.fileurl = path;
            chat.localFileUrl = path;
            Chat.CommonFileInfo info = new Chat.CommonFileInfo();
            info.name = new File(path).getName();
            // The SIZE column is formatted by FileSizeUtil for display before it is stored in the
            // JSON.
            info.length = FileSizeUtil.FormetFileSize(c.getLong(1));
            chat.content = GsonUtils.toJson(info);
            // The first file of a group creates that group's list, which fixes the group's place
            // in the map order.
            List<Chat> list = result.get(group);
            if (list == null) {
                list = new ArrayList<>();
                result.put(group, list);
            }
            list.add(chat);
        }
        c.close();
        return result;
    }

    /**
     * Maps each document kind to its group key. A null type would throw NullPointerException at
     * the switch.
     */
    private static String groupOf(FilePickerConst.FILE_TYPE type) {
        switch (type) {
            case WORD:
                return "WORD";
            case EXCEL:
                return "EXCEL";
            case PPT:
                return "PPT";
            case PDF:
                return "PDF";
            case TXT:
                return "TXT";
            default:
                return null;
        }
    }

    @Override
    protected void onPostExecute(LinkedHashMap<String, List<Chat>> result) {
        // Runs on the main thread, and the callback is called even when the map is empty.
        callback.onResultCallback(result);
    }
}
