/*
 * Uploads local images to the OSS bucket from Servers under task/images/ with generated names.
 * Each result is reported as an AttachInfo holding the absolute resource URL and a JSON
 * width-and-height record. Non-GIF files are first scaled against half the screen width and height
 * and re-encoded as a JPEG at the root of external storage; GIFs are sent as they are. Completion
 * callbacks are moved onto the UI thread through the context, so the context must be an Activity.
 * uploadFiles runs uploadFile once per item and gathers the results.
 */
package cn.com.peltevel.fiberhome.moudle.party.newtask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.AttachInfo;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.GsonUtils;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class UploadUtils {
    /**
     * Starts every upload at once and adds each result to one shared list as it arrives, so the
     * list follows completion order, not input order. success(list) fires when the list reaches
     * the input size; each failed item calls error, so the batch success never fires after any
     * failure. An empty list starts nothing and calls neither callback.
     */
    public static void uploadFiles(final Context context,final ArrayList<LocalMedia> photoList,final UploadCallBacks callBack){
        final List<AttachInfo> list=new ArrayList<>();
        for (int i=0;i<photoList.size();i++){
            uploadFile(context, photoList.get(i).path, new UploadCallBacks() {
                @Override
                public void success(AttachInfo attachInfo) {
                    // The list is touched only inside UI-thread callbacks, so adds need no
                    // locking.
                    list.add(attachInfo);
                    if (list.size()==photoList.size()){
                        callBack.success(list);
                    }
                }

                @Override
                public void success(List<AttachInfo> attachInfos) {

                }

                @Override
                public void error() {
                    callBack.error();
                }
            });
        }
    }
    public static void uploadFile(final Context context, String path, final UploadCallBacks callBack){
        final String picurl;
        final String picname;
        // The lower-case check also catches upper-case .GIF names.
        if (path.toLowerCase().endsWith(".gif")) {
            //图片是gif图
            picname = "task/images/" + get20SeqNum() + ".gif";

            picurl = path;
        } else {
          //图片
            File file = new File(path);


            // 处理图片质量
            Bitmap bm = VolleyImageUtil.getScaledBitmapAjustRotate(file.getAbsoluteFile().getAbsolutePath(), ScreenUtils.getScreenWidth(MyApplication.getApplication()) / 2, ScreenUtils.getScreenHeight(MyApplication.getApplication()) / 2);
            // The local JPEG copy and the remote object each call get20SeqNum, so their names are
            // generated separately and can differ.
            picurl = Environment.getExternalStorageDirectory() + "/" + get20SeqNum() + ".jpeg";
            ImageUtil.saveImage_jpeg(bm, picurl);
            picname = "task/images/" + get20SeqNum() + ".jpeg";
        }
        // picurl is the local file that is sent; picname is the object key, later turned into the
        // absolute URL.
        OSSAndroidUpload.upload(Servers.ossBucket, picname, picurl, new OSSProgressCallback<PutObjectRequest>() {


            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {


            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, final ClientException clientExcepion, ServiceException serviceException) {

                // Only the client exception is logged and the service exception is not inspected;
                // either way error runs on the UI thread.
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.error();
                    }
                });

            }

            @Override
            public void onSuccess(PutObjectRequest request, final PutObjectResult result) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // Bounds-only decoding reads the dimensions of the uploaded local file
                        // without allocating pixels.
                        opts.inJustDecodeBounds = true; // Get the size of the image only
                        BitmapFactory.decodeFile(picurl, opts);
                        Chat.ImageInfo imageInfo = new Chat.ImageInfo(opts.outWidth, opts.outHeight);
                        String content = GsonUtils.toJson(imageInfo);
                        callBack.success(new AttachInfo(ResServer.getAbsResUrl(picname), content));
                    }
                });
            }
        });
    }
    /**
     * 生成序号
     * 20位
     */
    public static String get20SeqNum() {
        // Appends a random number from 100 to 999 to the 17 timestamp digits, since nextInt(900)
        // gives 0 to 899. The suffix always has three digits, so the result is 20 characters.
        return getDateTimeSeq() + (new Random().nextInt(900) + 100);
    }

    /**
     * 获得当前日期的字符串格式
     */
    public static String getDateTimeSeq() {
        // Uses the device's default time zone and includes milliseconds, giving 17 digits.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return df.format(new Date());
    }

}
