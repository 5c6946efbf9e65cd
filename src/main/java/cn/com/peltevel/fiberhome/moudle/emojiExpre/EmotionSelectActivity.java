/*
 * Previews a locally chosen image and, if it passes the size checks, adds it to the user's
 * favorite emojis. initData reads the "path" extra, shows the image and checks its pixel size and
 * byte length; an oversized image gets a dialog that leads to EditEmotionCollectorActivity.
 * Otherwise the saved collection is loaded in the background and compared by file name. The
 * title's right text starts a chain: OSS upload, then a server add request, then a background save
 * of a scaled local copy and collector entry, ending in EditEmotionCollectorActivity with the new
 * entity. mSelectedImgPath and the width and height set in initData are read by every later step.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.ResponseFavoriteEmojiAdd;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.FileUpload;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ImageUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择表情的界面
 */
public class EmotionSelectActivity extends BaseActivity {

    /**
     * 要上传的表情图片的最长高度和宽度
     */
    public static int MAX_PIXEL_LENGTH = 300;

    /**
     * 要上传的表情图片的字节最大限度
     */
    public static int MAX_BITMAP_FILE_SIZE = 2 * 1024 * 1024;

    /**
     * 已有的表情集
     */
    private List<EmotionEntity> mAllEmotions = new ArrayList<>();

    /**
     * 要添加的表情图片在手机本地的绝对路径
     */
    private String mSelectedImgPath;

    /**
     * Preview of the selected image, filled by Glide in initData.
     */
    private ImageView mSelectedView;

    /**
     * Pixel size of the original image, set in initData, sent with the add request and stored on
     * the saved entity.
     */
    private int mSelectedImgWidth;
    private int mSelectedImgHeight;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_emotion_select;
    }

    @Override
    protected void initView() {
        titleView.setBackGround2(Color.parseColor("#000000"));
        titleView.addRightText(EmotionSelectActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the upload chain; the loading dialog it shows is dismissed only on a
                // failure path or when the final save finishes.
                saveSelectedEmotion(mSelectedImgPath);
            }
        }, "使用");
        titleView.getTextRight().setTextColor(Color.WHITE);
        mSelectedView = (ImageView) findViewById(R.id.img_selected);
    }


    /**
     * Matches by file name only: the part of each entity's local URI after the last separator is
     * tested against the end of the selected path. For example, "/x/emoji/cat.png" gives
     * "cat.png", which matches "/sdcard/DCIM/cat.png". Entities with an empty URI are skipped, and
     * mSelectedImgPath must be non-null.
     */
    public boolean existSpecifiedEmotion() {
        boolean ret = false;
        for (EmotionEntity entity : mAllEmotions) {
            String itemUri = entity.getLocalUri();
            if (TextUtils.isEmpty(itemUri)) {
                continue;
            }

            String tmpName = itemUri;
            // With no separator, the whole URI is used as the name.
            int index = itemUri.lastIndexOf(File.separator);
            if (index != -1) {
                tmpName = itemUri.substring(index + 1);
            }

            if (!TextUtils.isEmpty(tmpName) && mSelectedImgPath.endsWith(tmpName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }


    /**
     * Confirming closes this screen and opens the collector editor instead of adding a duplicate.
     */
    private void showExistSameEmotionDialog() {
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setContentText("本地已有相同表情")
                .setOneBtnText("确定")
                .setOneBtnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        EmotionSelectActivity.this.finish();
                        IntentUtil.goToActivity(EmotionSelectActivity.this, EditEmotionCollectorActivity.class);
                    }
                })
                .show();
    }

    /**
     * run() parses the collection off the main thread; postForeground then appends the result and
     * runs the duplicate check.
     */
    private void initEmotionCollectorList() {
        BGTaskExecutors.executors().post(new AsyncRunnable<List<EmotionEntity>>() {
            @Override
            public void postForeground(List<EmotionEntity> result) {
                mAllEmotions.addAll(result);
                if (existSpecifiedEmotion()) {
                    showExistSameEmotionDialog();
                }
            }

            @Override
            public List<EmotionEntity> run() {
                return ParseEmotionDataUtils.parseEmotionsInCollector(context);
            }
        });
    }

    /**
     * 上传本地选中的图片
     */
    private void saveSelectedEmotion(String path) {
        showLoadingDialog("正在添加");
        uploadSelectedEmotion();
    }

    private void uploadSelectedEmotion() {
        // The suffix is taken from the last dot, dot included, so "/x/a.gif" gives ".gif"; ".jpeg"
        // is used when the path has no dot.
        String suffix = ".jpeg";
        int lastIndex = mSelectedImgPath.lastIndexOf(".");
        if (lastIndex != -1) {
            suffix = mSelectedImgPath.substring(lastIndex);
        }
        // Object key of the form emoji/<user id>/<sequence number><suffix>; it is final because
        // the completion callback passes it on to requestAddEmotion.
        final String ossname = "emoji/" + MyApplication.getApplication().getUserId_2() + "/" + FileUpload.get20SeqNum() + suffix;
        OSSAndroidUpload.upload(CommonServer.ossBucket, ossname, mSelectedImgPath, new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                // Progress is only logged and does not update the UI.
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
                // The server is told about the emoji only after the upload succeeds, using the
                // same key.
                requestAddEmotion(ossname);
            }

            @Override
            public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
                dismissLoadingDialog();
                ToastUtil.showShort("表情添加失败，稍后重试");
            }
        });
    }

    private void requestAddEmotion(final String ossUri) {
        // Registers the uploaded key with the server, along with the image's original width and
        // height.
        EmotionUtil.requestAddFavoriteEmotion(userId, ossUri, mSelectedImgWidth, mSelectedImgHeight, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // Only a parsed response with code 0 goes on to the local save. An empty body, an
                // unparsable body or a non-zero code all end in the same dismiss-and-toast.
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.i(result);
                    ResponseFavoriteEmojiAdd response = GsonUtils.fromJson(result, ResponseFavoriteEmojiAdd.class);
                    if (response != null) {
                        if (response.code == 0) {
                            // resultMap.id is the server-side id of the new favorite, kept in the
                            // local entry.
                            saveEmotionFile(response.resultMap.id, ossUri);
                            return;
                        } else {
                            dismissLoadingDialog();
                            ToastUtil.showShort(getApplicationContext(), "表情添加失败，稍后重试");
                            return;
                        }
                    }
                }
                dismissLoadingDialog();
                ToastUtil.showShort(getApplicationContext(), "表情添加失败，稍后重试");
            }
        });
    }

    private void saveEmotionFile(final String emotionId, final String ossUri) {
        // Copied into a final local so the background runnable can read it.
        final String path = mSelectedImgPath;
        BGTaskExecutors.executors().post(new AsyncRunnable<EmotionEntity>() {
            @Override
            public void postForeground(EmotionEntity result) {
                // Runs after run() returns: sends the new entity as JSON under "AddEntity" to the
                // editor, then closes this screen.
                dismissLoadingDialog();
                Bundle bundle = new Bundle();
                bundle.putString("AddEntity", GsonUtils.toJson(result));
                IntentUtil.goToActivity(EmotionSelectActivity.this, EditEmotionCollectorActivity.class, bundle);
                finish();
            }

            @Override
            public EmotionEntity run() {
                // Square target size taken from a dimension resource.
                int size = (int) context.getResources().getDimension(R.dimen.select_emotion_size);
                String uri;
                // The local name is the file name after the last "/"; a path without "/" falls
                // back to the current time in milliseconds.
                int lastPos = path.lastIndexOf("/");
                if (lastPos != -1) {
                    uri = path.substring(lastPos + 1);
                } else {
                    uri = String.valueOf(System.currentTimeMillis());
                }
                // The scaled, rotation-adjusted copy is written to the emotion directory under
                // that name.
                Bitmap scaledBitmap = BitmapUtil.getScaleImageAdjustRotate(path, size, size);
                EmotionUtil.saveScaledEmotionBitmap(scaledBitmap, EmotionUtil.getEmotionDirectoryPath(context), uri);

                // The collector entry records both the local scaled copy and the absolute remote
                // URL built from the OSS key.
                EmotionEntity entity = EmotionUtil.saveSelectedEmotionToCollectorFile(
                        context, emotionId, EmotionUtil.getImagePathInEmotionCollector(context, uri),
                        ResServer.getAbsCommResUrl(ossUri));

                // Keeps the original pixel size, not the scaled size.
                entity.setEmotionSizeParams(mSelectedImgWidth, mSelectedImgHeight);
                return entity;
            }
        });
    }

    @Override
    protected void initData() {
        // Absolute local path supplied by the launching intent.
        mSelectedImgPath = getIntent().getStringExtra("path");
        // DiskCacheStrategy.NONE keeps this preview out of Glide's disk cache.
        Glide.with(this)
                .load(mSelectedImgPath)
                .placeholder(R.drawable.loading_circle_bg)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .crossFade()
                .into(mSelectedView);


        boolean isToLarge = false;
        // params[0] is the width and params[1] the height.
        int[] params = ImageUtils.getImageWidthAndHeight(mSelectedImgPath);
        // The file length is read only when both dimensions fit. For example, 320x200 is rejected
        // at once, while 200x200 at 3 MB is rejected because 3,145,728 exceeds 2,097,152.
        if (params[0] > MAX_PIXEL_LENGTH || params[1] > MAX_PIXEL_LENGTH) {
            isToLarge = true;
        } else {
            File file = new File(mSelectedImgPath);
            long length = file.length();
            if (length > MAX_BITMAP_FILE_SIZE) {
                isToLarge = true;
            }
        }

        // Stored whether or not the image is rejected.
        mSelectedImgWidth = params[0];
        mSelectedImgHeight = params[1];

        if (isToLarge) {
            final CommonDialog dialog = new CommonDialog(context);

            dialog.setContentText("所选图片过大")
                    .setOneBtnText("确定")
                    .setOneBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            EmotionSelectActivity.this.finish();
                            IntentUtil.goToActivity(EmotionSelectActivity.this, EditEmotionCollectorActivity.class);
                        }
                    })
                    .show();
        } else {
            // The duplicate check runs only for an image that passed the size limits.
            initEmotionCollectorList();
        }
    }

}
