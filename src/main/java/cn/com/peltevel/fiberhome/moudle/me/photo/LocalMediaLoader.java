/*
 * Runs a CursorLoader over external MediaStore images, using type as the loader id, filtering by
 * MIME type and sorting newest first. onLoadFinished skips rows whose file is missing. Each
 * remaining picture goes into the all-pictures folder and into its parent-directory folder, found
 * or created by getImageFolder. The directory folders are then sorted by count, the all folder is
 * put in front, and the list goes to the listener. Each folder's cover is its newest picture.
 */
package cn.com.peltevel.fiberhome.moudle.me.photo;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the pictures on the device (MediaStore), newest first, and groups them by folder. The
 * first folder is "所有图片" with every picture. Type 3 (emotions) also takes GIFs; other types
 * take JPEG and PNG only.
 */
public class LocalMediaLoader {

    public interface LocalMediaLoadListener {
        void loadComplete(List<LocalMediaFolder> folders);
    }

    private final FragmentActivity activity;
    private final int type;

    public LocalMediaLoader(FragmentActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void loadAllImage(final LocalMediaLoadListener listener) {
        // The type doubles as the loader id, so loaders of different types on one activity stay
        // separate.
        activity.getSupportLoaderManager().initLoader(type, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // The placeholder count matches the arguments: two for other types and three for
                // type 3, giving "mime_type=? or mime_type=? or mime_type=?".
                String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                        + (type == 3 ? " or " + MediaStore.Images.Media.MIME_TYPE + "=?" : "");
                String[] selectionArgs = type == 3 ? new String[]{"image/jpeg", "image/png", "image/gif"}
                        : new String[]{"image/jpeg", "image/png"};
                // The projection order DATA, DISPLAY_NAME, DATE_ADDED matches the column indexes
                // 0, 1, 2 read below.
                return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED},
                        selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                ArrayList<LocalMediaFolder> folders = new ArrayList<>();
                LocalMediaFolder all = new LocalMediaFolder();
                all.setName("所有图片");
                if (data != null && data.moveToFirst()) {
                    // A do-while is used because moveToFirst has already placed the cursor on the
                    // first row.
                    do {
                        String path = data.getString(0);
                        if (path == null || !new File(path).exists()) {
                            // In a do-while, continue jumps to the moveToNext condition, so the
                            // row is skipped and the loop still advances.
                            continue;
                        }
                        LocalMedia media = new LocalMedia(path);
                        media.type = LocalMedia.TYPE_PIC;
                        media.name = data.getString(1);
                        // MediaStore's DATE_ADDED is in seconds, not milliseconds.
                        media.lastUpdateAt = data.getLong(2);
                        all.getImages().add(media);
                        LocalMediaFolder folder = getImageFolder(path, folders);
                        folder.getImages().add(media);
                        folder.setImageNum(folder.getImageNum() + 1);
                    } while (data.moveToNext());
                }
                // Sorting before the all folder is inserted keeps it first whatever its count.
                sortFolder(folders);
                all.setImageNum(all.getImages().size());
                if (all.getImageNum() > 0) {
                    // The newest picture becomes the cover. With no pictures, the all folder still
                    // comes first, with count 0 and no cover.
                    all.setFirstImagePath(all.getImages().get(0).path);
                }
                folders.add(0, all);
                // A CursorLoader can deliver again when the media store changes; the list is
                // rebuilt from scratch each time.
                listener.loadComplete(folders);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
    }

    /**
     * The folder of the file's parent directory, added to the list (with the file as cover) when
     * it is not there yet.
     */
    public static LocalMediaFolder getImageFolder(String path, List<LocalMediaFolder> imageFolders) {
        // A path without a parent gets an empty path and name, so all such files share one folder.
        File folderFile = new File(path).getParentFile();
        String folderPath = folderFile == null ? "" : folderFile.getAbsolutePath();
        // A linear search by path, done once per picture.
        for (LocalMediaFolder folder : imageFolders) {
            if (folderPath.equals(folder.getPath())) {
                return folder;
            }
        }
        LocalMediaFolder newFolder = new LocalMediaFolder();
        newFolder.setName(folderFile == null ? "" : folderFile.getName());
        newFolder.setPath(folderPath);
        // The first picture seen becomes the cover, which is the newest one given the query order.
        newFolder.setFirstImagePath(path);
        imageFolders.add(newFolder);
        return newFolder;
    }

    /**
     * Folders with more items first.
     */
    public static void sortFolder(List<LocalMediaFolder> imageFolders) {
        Collections.sort(imageFolders, new Comparator<LocalMediaFolder>() {
            @Override
            public int compare(LocalMediaFolder lhs, LocalMediaFolder rhs) {
                // Descending by count: for 5 and 12, 12 - 5 = 7 is positive, so 12 sorts first.
                // Collections.sort is stable, so equal counts keep the order they were first seen
                // in.
                return rhs.getImageNum() - lhs.getImageNum();
            }
        });
    }
}
