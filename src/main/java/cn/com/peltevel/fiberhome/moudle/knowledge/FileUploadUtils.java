/*
 * Uploads FileUploadBean items to OSS one at a time. addToList queues an item and starts sending
 * when idle, and send pulls the next item. Each finished upload calls send again before posting
 * onSuccess or onError to the main thread. Pictures are first re-read as a scaled bitmap,
 * re-encoded to bytes and given their width and height. The queue and isSending flag are shared by
 * callers and the upload callbacks; addToList and send are synchronized on this object.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.graphics.Bitmap;

import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.util.ImageUtil;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.VolleyImageUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileUploadUtils<T extends FileUploadBean> {

    /**
     * Polled items leave the queue, so the item in flight is no longer in it.
     */
    private ConcurrentLinkedQueue<T> pendingFileChats = new ConcurrentLinkedQueue<>();
    /**
     * True while an upload is in progress; send clears it when the queue is empty.
     */
    private boolean isSending;
    private UploadCallBack mCallback;

    /**
     * Only onSuccess must be overridden; the other hooks are no-ops by default. onStart and
     * onProgress run on the thread that calls them, while onSuccess and onError are posted to the
     * main thread.
     */
    public abstract static class UploadCallBack {
        public void onStart(FileUploadBean errEntity) {

        }

        public abstract void onSuccess(FileUploadBean entity);

        public void onError(FileUploadBean errEntity) {

        }

        /**
         * Receives the bytes sent so far and then the total size, in that order, from the OSS
         * progress callback.
         */
        public void onProgress(FileUploadBean errEntity, long secend, long thrid) {

        }
    }

    public FileUploadUtils(UploadCallBack callBack) {
        mCallback = callBack;
    }

    /**
     * If nothing is uploading, the item starts at once. Otherwise it waits until the current
     * upload finishes and send runs again.
     */
    public synchronized void addToList(T fileChatEntrity){
        pendingFileChats.offer(fileChatEntrity);
        if (!isSending) {
            send();
        }
    }

    /**
     * Returns everything from the last dot on, dot included, e.g. "a/b.jpg" gives ".jpg", or ""
     * when there is no dot. A dot in a directory counts too, e.g. "a.b/c" gives ".b/c".
     */
    public static String getFileSuffix(String path) {
        String suffix = "";
        int idx = path.lastIndexOf(".");
        if (idx == -1){
            return "";
        }
        suffix =  path.substring(idx);
        return suffix;
    }

    /**
     * Resets isSending first so an empty queue leaves the uploader idle. Because fileUpload can
     * fail at once and call back into send, an item that fails early moves straight on to the
     * next.
     */
    public synchronized void send(){
        isSending = false;
        T fileChatEntity = pendingFileChats.poll();
        if (fileChatEntity != null) {
            isSending = true;
            fileUpload(fileChatEntity);
        }
    }

    /**
     * Starts the next queued item before the result is delivered, so the queue keeps moving
     * whatever the callbacks do.
     */
    private void processFileUploadFinish(final boolean succ, final T entity) {
        send();

        BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
            @Override
            public void run() {
                if (succ) {
                    if (mCallback != null) {
                        mCallback.onSuccess(entity);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onError(entity);
                    }
                }
            }
        });
    }

    private void fileUpload(final T entity){
        // With a local path, the file must exist; without one, mUploadData must be non-null.
        // Either missing source fails the item without contacting OSS.
        final File sendfile = entity.mLocalPath == null ? null : new File(entity.mLocalPath);
        if(sendfile == null ? entity.mUploadData == null : !sendfile.exists()){
            processFileUploadFinish(false, entity);
            return;
        }
        // mTargetCommon false selects the Servers bucket, and true selects the CommonServer
        // bucket.
        boolean isTargetCompany = !entity.mTargetCommon;
        String targetClass = isTargetCompany ? Servers.ossBucket :CommonServer.ossBucket;  ;
        // A picture with a local file is decoded scaled against half the screen width and height
        // and adjusted for rotation. Its bytes become the upload source, since byte data wins
        // below.
        if (sendfile != null && entity instanceof FileUploadBean.PictureFileUploadBean) {
            Bitmap srcbitmap = VolleyImageUtil.getScaledBitmapAjustRotate(sendfile.getAbsoluteFile().getAbsolutePath(),  ScreenUtils.getScreenWidth(MyApplication.getApplication()) / 2, ScreenUtils.getScreenHeight(MyApplication.getApplication()) / 2);
            // A decode failure fails the item before onStart is called.
            if (srcbitmap == null) {
                processFileUploadFinish(false, entity);
                return;
            }

            int imgWidth  = srcbitmap.getWidth();
            int imgHeight = srcbitmap.getHeight();

            FileUploadBean.PictureFileUploadBean pictureEntity = (FileUploadBean.PictureFileUploadBean)entity;
            pictureEntity.mWidth = imgWidth;
            pictureEntity.mHeight = imgHeight;
            pictureEntity.mUploadData = ImageUtil.bitmapToBytes(srcbitmap);
        }

        if (mCallback != null) {
            mCallback.onStart(entity);
        }

        OSSProgressCallback<PutObjectRequest> progressCallback = new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize,
                                   long totalSize) {
                if (mCallback != null) {
                    mCallback.onProgress(entity, currentSize, totalSize);
                }
            }
        };

        OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback = new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                                  ServiceException serviceException) {
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                processFileUploadFinish(false, entity);
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // On success the stored object path is replaced with ResServer's absolute resource
                // URL, so onSuccess receives the URL rather than the relative path.
                String ossPath = ResServer.getAbsResUrl(entity.mOssPath, entity.mTargetCommon);
                entity.mOssPath = ossPath;
                processFileUploadFinish(true, entity);
            }
        };

        // Byte data takes precedence over the local path, which is why pictures upload the
        // re-encoded bitmap.
        if(entity.mUploadData != null){
            OSSAndroidUpload.upload(targetClass, entity.mOssPath, entity.mUploadData, progressCallback, completedCallback);
        }else {
            OSSAndroidUpload.upload(targetClass, entity.mOssPath, entity.mLocalPath, progressCallback, completedCallback);
        }

    }
}
