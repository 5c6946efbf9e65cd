/*
 * Loads the device's images, and optionally its videos, from MediaStore on a background thread and
 * returns them as one LocalMedia list, newest first. loadInBackground queries each table ordered
 * by DATE_ADDED descending and skips rows whose files are missing. It then merges the two
 * already-sorted lists. The query cursors stay open in fields with a ForceLoadContentObserver
 * registered, so a MediaStore change triggers a reload. mLoading and mCloseOnFinish, guarded by
 * this object's lock, let a reset that arrives during a load defer closing those cursors until the
 * load ends.
 */
package cn.com.peltevel.fiberhome.moudle.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalMediaAsyncTaskLoader extends AsyncTaskLoader<List<LocalMedia>> {

    /**
     * The last delivered list; onStartLoading reuses it to answer at once, and it is cleared when
     * a newer list replaces it.
     */
    private List<LocalMedia> mData;

    /**
     * When false, only images are queried and the video cursor stays null.
     */
    boolean hasViedo;
    Cursor mImageCursor;
    Cursor mViedoCursor;
    /**
     * True while loadInBackground runs; onReset reads it under the same lock to decide whether it
     * may close the cursors now.
     */
    private boolean mLoading;
    /**
     * Set by onReset during a load so that the finally block of loadInBackground closes the
     * cursors instead.
     */
    private boolean mCloseOnFinish;
    /**
     * Registered on both cursors; a content change calls onContentChanged, which reloads when
     * started or is kept for takeContentChanged otherwise.
     */
    final Loader<List<LocalMedia>>.ForceLoadContentObserver mObserver;

    public LocalMediaAsyncTaskLoader(Context context, boolean hasViedo) {
        super(context);
        this.hasViedo = hasViedo;
        mObserver = new Loader.ForceLoadContentObserver();
    }

    private static final String[] IMAGE_PROJECTION = {//查询图片需要的数据列
        MediaStore.Images.Media.DATA,//图片的真实路径
        MediaStore.Images.Media.DISPLAY_NAME,//图片的显示名称
        MediaStore.Images.Media.DATE_ADDED, //图片被添加的时间
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.SIZE,
    };

    /**
     * As with the image projection, entries are read back by index (0 path, 1 name, 2 date, 4
     * size, 5 duration), so the order here must stay fixed.
     */
    private static final String[] VIDEO_PROJECTION = {
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.DISPLAY_NAME,
        MediaStore.Video.Media.DATE_ADDED,
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.SIZE,
        MediaStore.Video.Media.DURATION,
    };

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Cached data is handed over at once; a reload then runs only if content changed while
        // stopped or nothing has been loaded yet.
        if (mData != null) {
            deliverResult(mData);
        }

        if (takeContentChanged()) {
            forceLoad();
        } else if (mData == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(List<LocalMedia> data) {
        if (isReset()) {
            if (data != null) {

            }
        }
        // The new list becomes the cache even when not started, so the next onStartLoading can
        // deliver it.
        List<LocalMedia> oldDatas = mData;
        mData = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        // The previous list is emptied in place, so anyone still holding that old reference sees
        // it empty after a new result arrives.
        if (oldDatas != null && oldDatas != data) {
            oldDatas.clear();
        }
    }

    @Override
    public void onCanceled(List<LocalMedia> data) {
        super.onCanceled(data);
        cancelLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // If a background load is still using the cursors, closing is handed to that load's
        // finally block; otherwise they are closed here.
        synchronized (this) {
            if (mLoading) {
                mCloseOnFinish = true;
            } else {
                closeAllCursor();
            }
        }
    }

    /**
     * Unregisters the observer before closing so a closed cursor no longer triggers reloads; the
     * isClosed checks make repeated calls harmless.
     */
    private void closeAllCursor() {
        if (mViedoCursor != null && !mViedoCursor.isClosed()) {
            mViedoCursor.unregisterContentObserver(mObserver);
            mViedoCursor.close();
        }

        if (mImageCursor != null && !mImageCursor.isClosed()) {
            mImageCursor.unregisterContentObserver(mObserver);
            mImageCursor.close();
        }
    }

    @Override
    public List<LocalMedia> loadInBackground() {
        ContentResolver mResolver = getContext().getContentResolver();
        List<LocalMedia> imageList = new ArrayList<LocalMedia>();
        List<LocalMedia> videoList = new ArrayList<LocalMedia>();

        // Clearing mCloseOnFinish drops any close request left from an earlier reset, since the
        // cursors are reopened below.
        synchronized (this) {
            mLoading = true;
            mCloseOnFinish = false;
        }
        // Cursors from the previous load are released before new queries overwrite the fields.
        closeAllCursor();
        try {
            mImageCursor = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null, IMAGE_PROJECTION[2] + " DESC");//IMAGE_PROJECTION[2]代表MediaStore.Images.Media.DATE_ADDED，逆序
            if (null != mImageCursor) {
                int count = mImageCursor.getCount();
                // The observer is registered even when the query returns no rows, so adding the
                // first image still triggers a reload.
                mImageCursor.registerContentObserver(mObserver);
                if (count > 0) {
                    mImageCursor.moveToFirst();
                    do {
                        String path = mImageCursor.getString(mImageCursor.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                        // Rows without a path, or whose file no longer exists, are skipped;
                        // continue in a do-while still runs moveToNext, so the loop advances.
                        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                            continue;
                        }

                        String name = mImageCursor.getString(mImageCursor.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));

                        long dateTime = mImageCursor.getLong(mImageCursor.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));
                        long size = mImageCursor.getLong(mImageCursor.getColumnIndexOrThrow(IMAGE_PROJECTION[4]));
                        LocalMedia info = new LocalMedia();
                        info.type = LocalMedia.TYPE_PIC;
                        info.name = name;
                        info.path = path;
                        info.lastUpdateAt = dateTime;
                        info.size = size;
                        imageList.add(info);
                    } while (mImageCursor.moveToNext());
                }
            }
            if (hasViedo) {
                mViedoCursor = mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, null, null, VIDEO_PROJECTION[2] + " DESC");
                if (null != mViedoCursor) {
                    int count = mViedoCursor.getCount();
                    mViedoCursor.registerContentObserver(mObserver);
                    if (count > 0) {
                        mViedoCursor.moveToFirst();
                        do {
                            String path = mViedoCursor.getString(mViedoCursor.getColumnIndexOrThrow(VIDEO_PROJECTION[0]));
                            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                                continue;
                            }

                            String name = mViedoCursor.getString(mViedoCursor.getColumnIndexOrThrow(VIDEO_PROJECTION[1]));
                            long dateTime = mViedoCursor.getLong(mViedoCursor.getColumnIndexOrThrow(VIDEO_PROJECTION[2]));
                            long size = mViedoCursor.getLong(mViedoCursor.getColumnIndexOrThrow(VIDEO_PROJECTION[4]));
                            int duration = mViedoCursor.getInt(mViedoCursor.getColumnIndexOrThrow(VIDEO_PROJECTION[5]));

                            // Videos with zero size or zero duration are dropped; a 500 ms clip
                            // passes this check yet stores duration 0 after the division below.
                            if (size == 0 || duration == 0) {
                                continue;
                            }

                            LocalMedia info = new LocalMedia();
                            info.type = LocalMedia.TYPE_VIDEO;
                            info.name = name;
                            info.path = path;
                            info.lastUpdateAt = dateTime;
                            info.size = size;
                            // Milliseconds become whole seconds by integer division, e.g. 65900
                            // becomes 65.
                            info.duration = duration / 1000;
                            videoList.add(info);
                        } while (mViedoCursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; rows collected before it are still merged and returned.
            e.printStackTrace();
        } finally {
            synchronized (this) {
                mLoading = false;
                // A reset that came in during this load asked for the close; doing it here, under
                // the lock, closes the cursors only once they are no longer being read.
                if (mCloseOnFinish) {
                    closeAllCursor();
                }
            }
        }

        return mergeTwoSortedList(imageList, videoList);
    }

    /**
     * Both inputs must already be sorted by lastUpdateAt descending. When one list is empty the
     * other is returned as is, without copying. Ties go to blist because the comparison is strict:
     * images [30, 10] and videos [20, 10] merge to 30 image, 20 video, 10 video, 10 image.
     */
    private List<LocalMedia> mergeTwoSortedList(List<LocalMedia> alist, List<LocalMedia> blist) {
        List mergeList;

        if (null == alist || alist.size() == 0) {
            mergeList = blist;
        } else if (null == blist || blist.size() == 0) {
            mergeList = alist;
        } else {
            int aLength = alist.size();
            int bLength = blist.size();
            int i = 0;
            int j = 0;

            mergeList = new ArrayList();
            while (i < aLength && j < bLength) {
                if (alist.get(i).lastUpdateAt > blist.get(j).lastUpdateAt) {
                    mergeList.add(alist.get(i));
                    i++;
                } else {
                    mergeList.add(blist.get(j));
                    j++;
                }
            }

            // Once one list runs out, the rest of the other is appended; it is already in order.
            while (i < aLength) {
                mergeList.add(alist.get(i));
                i++;
            }

            while (j < bLength) {
                mergeList.add(blist.get(j));
                j++;
            }

        }

        return mergeList;
    }
}
