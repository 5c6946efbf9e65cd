/*
 * Each upload entry point builds a PutObjectRequest that carries the key and passes it to start
 * with a base address. The Ali variants choose a resource host by bucket; the AWS variants use
 * AWS_URL and BucketName, which must be set before they are called. start uploads on a new thread
 * and reads the whole file into memory when no byte array is given. Progress is reported only at
 * the start and at the end. Callbacks run on that worker thread, and any error, a non-2xx reply
 * included, goes to onFailure.
 */
package cn.com.peltevel.fiberhome.util.oss;

import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.util.FileUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.FileInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads objects to the resource host: an HTTP PUT of the bytes to the same address
 * ResServer.getAbsResUrl reads them back from (base + "/" + object key).
 */
public class OssUtils {

    /** The AWS resource base address, set by Servers.init and Servers.initServer. */
    public static String AWS_URL;
    /** The bucket of the company's resources, set by Servers.init and Servers.initServer. */
    public static String BucketName;

    /**
     * A single client is shared by every upload, so its connection pool and dispatcher are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void aliOssUpload(String bucket, String object, String path, OSSProgressCallback<PutObjectRequest> progress,
                                    OSSCompletedCallback<PutObjectRequest, PutObjectResult> completed) {
        PutObjectRequest req = new PutObjectRequest(bucket, object, path);
        start(aliBase(bucket), req, null, path, progress, completed);
    }

    public static void aliOssUpload(String bucket, String object, byte[] data, OSSProgressCallback<PutObjectRequest> progress,
                                    OSSCompletedCallback<PutObjectRequest, PutObjectResult> completed) {
        PutObjectRequest req = new PutObjectRequest(bucket, object, data);
        start(aliBase(bucket), req, data, null, progress, completed);
    }

    public static void awsOssUpload(String object, String path, OSSProgressCallback<PutObjectRequest> progress,
                                    OSSCompletedCallback<PutObjectRequest, PutObjectResult> completed) {
        start(AWS_URL, new PutObjectRequest(BucketName, object, path), null, path, progress, completed);
    }

    public static void awsOssUpload(String object, byte[] data, OSSProgressCallback<PutObjectRequest> progress,
                                    OSSCompletedCallback<PutObjectRequest, PutObjectResult> completed) {
        start(AWS_URL, new PutObjectRequest(BucketName, object, data), data, null, progress, completed);
    }

    /** The common bucket's files live on the common resource host, all others on the company's. */
    private static String aliBase(String bucket) {
        // A null bucket, or any bucket other than CommonServer.ossBucket, goes to
        // Servers.server_network_pic_line.
        return bucket != null && bucket.equals(CommonServer.ossBucket) ? CommonServer.server_network_pic_line : Servers.server_network_pic_line;
    }

    private static void start(final String base, final PutObjectRequest req, final byte[] data, final String path,
                              final OSSProgressCallback<PutObjectRequest> progress,
                              final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completed) {
        // Each call starts its own named thread and returns at once, so several uploads can run
        // side by side.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A given byte array is used as it is; otherwise the file at path is read
                    // completely, and the whole file is held in memory.
                    byte[] body = data != null ? data : FileUtil.InputStreamToByte(new FileInputStream(path));
                    if (progress != null) {
                        // Progress is reported twice: 0 of n before the request and n of n after a
                        // successful reply, for example 0/2048 and then 2048/2048.
                        progress.onProgress(req, 0, body.length);
                    }
                    String key = req.getObjectKey();
                    String url = (base.endsWith("/") ? base : base + "/") + (key.startsWith("/") ? key.substring(1) : key);
                    // execute blocks this worker thread until the reply arrives; network errors
                    // surface as IOException and reach the catch.
                    Response resp = client.newCall(new Request.Builder().url(url)
                            .put(RequestBody.create(MediaType.parse("application/octet-stream"), body)).build()).execute();
                    // isSuccessful means a 2xx status, and the reply body is never read.
                    boolean ok = resp.isSuccessful();
                    resp.close();
                    if (!ok) {
                        // The status code stays readable after close, so the message shows it, for
                        // example "upload failed: HTTP 403".
                        throw new ClientException("upload failed: HTTP " + resp.code());
                    }
                    if (progress != null) {
                        progress.onProgress(req, body.length, body.length);
                    }
                    if (completed != null) {
                        // An empty PutObjectResult is passed, since nothing from the reply is
                        // copied into it.
                        completed.onSuccess(req, new PutObjectResult());
                    }
                } catch (Exception e) {
                    if (completed != null) {
                        // Any other exception is wrapped in a ClientException, and the service
                        // exception argument is always null. An exception thrown by onSuccess
                        // itself also lands here.
                        completed.onFailure(req, e instanceof ClientException ? (ClientException) e : new ClientException(e), null);
                    }
                }
            }
        }, "oss-upload").start();
    }
}
