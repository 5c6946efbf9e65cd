/*
 * Wraps an OSSAndroidUpload upload so that progress, success and failure each reach the
 * UploadListener through a Handler on the main looper, where listeners may touch views. Success
 * reports back the local path and object name that were passed in. Failure reports the client
 * exception's message, or a fixed text when there is none.
 */
package cn.com.peltevel.fiberhome.util;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Uploads a local file through OSSAndroidUpload and reports on the main thread.
 */
public class YQOssUpload {

    /**
     * Created once at class load; each callback posts a Runnable here, so the listener is called
     * in post order on the main thread.
     */
    private static final android.os.Handler MAIN = new android.os.Handler(android.os.Looper.getMainLooper());

    public interface UploadListener {
        void onSuccess(String localPath, String ossName);

        void onFailure(String localPath, String errorMsg);

        void onProgress(long currentSize, long totalSize);
    }

    /**
     * Returns at once. The listener must not be null, since every callback calls it without a
     * check.
     */
    public static void upload(String bucket, final String ossName, final String localPath, final UploadListener listener) {
        OSSAndroidUpload.upload(bucket, ossName, localPath, new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, final long current, final long total) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(current, total);
                    }
                });
            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(localPath, ossName);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, final ClientException e, ServiceException se) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(localPath, e != null ? e.getMessage() : "upload failed");
                    }
                });
            }
        });
    }
}
