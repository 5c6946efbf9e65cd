/*
 * Lets the user name a work, write a description for each image chosen on XianShangActivity2, and
 * submit the images one at a time. The image paths, the title and the per-path descriptions live
 * in static fields of XianShangActivity2. This screen reads them in initView and onResume, writes
 * them in onPause and clears them when it leaves. upload() checks the input and then handles the
 * image at position: UploadApp018 puts the file into the OSS bucket, its success callback calls
 * requestData to register the picture, and a zero response code advances position and calls
 * upload() again on the UI thread. Once position passes the last image the shared state is cleared
 * and ActivityDetailInfoActivity is brought back, while failures end the chain through handler
 * message 2 or a toast.
 */
package cn.com.peltevel.fiberhome.moudle.activity.xianshang;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.News;
import cn.com.peltevel.fiberhome.model.UploadBean;
import cn.com.peltevel.fiberhome.moudle.activity.XianShangActivity2;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UploadImgActivity extends BaseActivity implements View.OnClickListener {

    private EditText uplaod_title;
    private ScrollView mScrollView;
    private LinearLayout addViewGroup;
    private ImageView addView;
    /**
     * One bean per displayed image, in upload order; position indexes into this list, and the
     * delete handler removes entries from it.
     */
    private List<UploadBean> dataList = new ArrayList<UploadBean>();
    /** 作品名称 **/
    private String name;
    /**
     * Set when the loading dialog is cancelled; the next upload() call returns at once and clears
     * it, which stops the chain of per-image uploads.
     */
    private boolean stop;
    /**
     * Set by the button entry point so that a retry resumed at position > 0 still shows the
     * loading dialog.
     */
    private boolean newAttempt;
    private List<News> list = new ArrayList<News>();
    /**
     * Message 2 is the single failure signal, sent from the OSS failure callback and when the
     * server reply cannot be parsed. Going through this handler puts the dialog and toast work on
     * the thread that created the activity.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    dismissLoadingDialog();
                    stop = false;
                    ToastUtil.showShort(context, "上传失败");
                    break;
            }
        };
    };
    /**
     * True once the descriptions have passed validation, so the recursive upload() calls for later
     * images skip the check. It is reset on cancel and on a server error.
     */
    private boolean firstCheck;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_xianshang_upload;
    }

    @Override
    protected void initView() {
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        addViewGroup = (LinearLayout) findViewById(R.id.xianshang_addview);
        addView = (ImageView) findViewById(R.id.upload_footerview);
        addView.setOnClickListener(this);
        uplaod_title = (EditText) findViewById(R.id.uplaod_title);
        // The paths come from the static selection kept by XianShangActivity2, so this screen
        // always shows what was picked there.
        for (String path : XianShangActivity2.imagePathList) {
            News news = new News(path);
            list.add(news);
        }
        // 照片数量达到上限时隐藏添加按钮
        if (XianShangActivity2.imagePathList.size() >= XianShangActivity2.MAX) {
            addView.setVisibility(View.GONE);
        }
        for (int i = 0; i < list.size(); i++) {
            UploadBean bean = new UploadBean();
            View item = View.inflate(context, R.layout.activity_xianshang_upload_item, null);
            bean.item = item;
            ImageView del = (ImageView) item.findViewById(R.id.upload_item_del);
            // 设置唯一标识
            del.setId(i);
            ImageView img = (ImageView) item.findViewById(R.id.upload_item_img);
            EditText desc = (EditText) item.findViewById(R.id.upload_item_desc);
            bean.editText = desc;
            bean.path = list.get(i).imagepath;
            desc.setId(i);
            bean.deleteId = i;
            Glide.with(this).load(list.get(i).imagepath).placeholder(R.drawable.default_zixun).crossFade().into(img);
            del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (int i = 0; i < dataList.size(); i++) {
                        UploadBean uploadBean = dataList.get(i);
                        if (uploadBean.deleteId == v.getId()) {
                            // Removing the path from the shared list keeps the picker's selection
                            // in step with this screen. Because the count has dropped below the
                            // limit, the add button is shown again.
                            XianShangActivity2.imagePathList.remove(uploadBean.path);
                            addViewGroup.removeView(uploadBean.item);
                            dataList.remove(i);
                            if (addView.getVisibility() == View.GONE)
                                addView.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    list.remove(v.getId());
                }
            });
            addViewGroup.addView(item);
            dataList.add(bean);
        }
        // Scrolls back to the top (y = 0) after all item views have been added.
        mScrollView.smoothScrollTo(10, 0);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 添加图片
            case R.id.upload_footerview:
                IntentUtil.goToActivity(context, XianShangActivity2.class);
                break;

        }
    }

    public void upload(View v) {
        // Clears newAttempt's counterpart state by marking this as a fresh attempt before entering
        // the upload chain.
        KeyBoardUtils.closeKeybordByEditText(uplaod_title, context);
        newAttempt = true;
        upload();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyBoardUtils.closeKeybordByEditText(uplaod_title, context);
        // Saves the title and every description, keyed by image path, into the shared statics so
        // that onResume can restore them.
        XianShangActivity2.title = uplaod_title.getText().toString().trim();
        XianShangActivity2.photeMap.clear();
        for (UploadBean bean : dataList) {
            XianShangActivity2.photeMap.put(bean.path, bean.editText.getText().toString().trim());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty saved title is not restored, so it never overwrites whatever the field already
        // holds.
        if (!MyTextUtils.isEmpty(XianShangActivity2.title)) {
            uplaod_title.setText(XianShangActivity2.title);
            uplaod_title.setSelection(XianShangActivity2.title.length());
        }
        for (UploadBean bean : dataList) {
            bean.editText.setText(XianShangActivity2.photeMap.get(bean.path));
        }
    }

    public void exit(View v) {
        // Finishes this screen, clears all shared selection state, and relaunches the detail
        // screen with CLEAR_TOP | SINGLE_TOP. If that screen is already in the task it is reused
        // instead of stacked, and it receives success false and type2 true.
        super.onBackPressed();
        XianShangActivity2.title = null;
        XianShangActivity2.photeMap.clear();
        KeyBoardUtils.closeKeybordByEditText(uplaod_title, context);
        // 清除选择过的照片
        XianShangActivity2.imagePathList.clear();
        Intent i = new Intent(this, ActivityDetailInfoActivity.class);
        i.putExtra("success", false);
        i.putExtra("type2", true);

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);

    }

    @Override
    public void onBackPressed() {
        // Does the same cleanup as exit, but the detail screen receives success true and no type2
        // extra.
        super.onBackPressed();
        XianShangActivity2.title = null;
        XianShangActivity2.photeMap.clear();
        KeyBoardUtils.closeKeybordByEditText(uplaod_title, context);
        // 清除选择过的照片
        XianShangActivity2.imagePathList.clear();
        Intent i = new Intent(this, ActivityDetailInfoActivity.class);
        i.putExtra("success", true);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);

    }

    /**
     * Index of the next image to upload. It only ever increases, so a retry after a failure
     * resumes at the image that failed.
     */
    private int position = 0;

    // 一张一张上传
    public void upload() {
        if (stop) {// 如果停止上传
            stop = false;
            return;
        }
        name = uplaod_title.getText().toString().trim();
        if (MyTextUtils.isEmpty(name)) {
            ToastUtil.showShort(context, "请先添加作品名称");
            return;
        }
        if (dataList.size() == 0) {
            ToastUtil.showShort(context, "请先添加照片");
            return;
        }
        // Each description must be non-empty and at most 16 characters; a 17-character text is
        // rejected.
        if (!firstCheck) {
            for (UploadBean b : dataList) {
                if (MyTextUtils.isEmpty(b.editText.getText().toString())) {
                    ToastUtil.showShort(context, "照片描述不能为空");
                    return;
                } else if (b.editText.getText().toString().length() > 16) {
                    ToastUtil.showShort(context, "照片描述不能大于16位");
                    return;
                }
            }
            firstCheck = true;
        }
        // The dialog is shown for the first image (position 0) or when the user has just pressed
        // the button. Chained calls for image 1, 2 and so on skip it because the dialog is already
        // up.
        if (position == 0 || newAttempt) {
            newAttempt = false;
            showLoadingDialog("提交中");
        }
        // With 3 images, position reaches 3 after the third success, and 3 >= 3 leads here.
        if (position >= dataList.size()) {// 上传成功
            super.onBackPressed();
            dismissLoadingDialog();
            XianShangActivity2.title = null;
            XianShangActivity2.photeMap.clear();
            XianShangActivity2.imagePathList.clear();
            ToastUtil.showShort(context, " 报名成功");
            Intent i = new Intent(this, ActivityDetailInfoActivity.class);
            i.putExtra("success", true);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            return;
        }

        LogUtil.i(context, "-------------" + position);

        UploadBean bean = dataList.get(position);

        File temp = new File(bean.path);
        // The object key is only the file name of the local path, so "/dir/a.jpg" becomes "a.jpg".
        String ossname = temp.getName();
        String picurl = bean.path;
        Log.e("devlog", "ossname------------>" + ossname);
        Log.e("devlog", "picurl------------>" + bean.path);
        UploadApp018(ossname, picurl, bean.editText.getText().toString());

    }

    /**
     * 请求网络
     *
     * @param ossname
     * @param desc
     */
    public void requestData(final String ossname, final String desc) {
        // Without a network the dialog is closed here, and position stays where it was.
        if (!NetUtils.hasNetwork(context)) {
            ToastUtil.showShort(context, R.string.net_error);
            dismissLoadingDialog();
            return;
        }
        Request008 request = new Request008();
        request.msgId = "APP018";
        request.activityId = XianShangActivity2.activityId + "";
        request.mobile = mobile;
        // The server-side name joins the activity, the phone number and the file name. Activity 5,
        // mobile m and file a.jpg give "activity/5/m/a.jpg".
        request.picName = "activity/" + XianShangActivity2.activityId + "/" + mobile + "/" + ossname;
        request.userId = userId;
        request.picDesc = desc;
        request.title = name;
        Log.e("devlog", "request.activityId------------>" + request.activityId);
        Log.e("devlog", "request.mobile----------->" + request.mobile);
        Log.e("devlog", "request.ossname----------->" + request.picName);

        String requestString = gson.toJson(request);
        // Called synchronously, so the reply string is ready on the next line and is parsed
        // straight away.
        String setImgByStr = (String) UploadUtils.setImgByStr(Servers.server_network, requestString);
        LogUtil.i(context, setImgByStr);
        final ResponseCommon response = GsonUtils.fromJson(setImgByStr, ResponseCommon.class);
        if (response == null) {
            handler.sendEmptyMessage(2);
            return;
        }
        // Code 0 counts as success. Advancing position before the posted upload() call makes that
        // call move on to the next image.
        if (response.code == 0) {
            position++;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    upload();
                }
            });

        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    ToastUtil.showShort(context, response.message);
                    dismissLoadingDialog();
                    // Clears firstCheck so the descriptions are checked again on the next attempt;
                    // position is kept, so that attempt starts at this image.
                    firstCheck = false;
                    stop = false;
                }
            });
        }

    }

    public void UploadApp018(final String ossname, final String picurl, final String desc) {

        // Uploads the local file at picurl into Servers.ossBucket under ossname. The progress
        // callback only logs, and only onSuccess continues the chain, by way of requestData.
        OSSAndroidUpload.upload(Servers.ossBucket, ossname, picurl, new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.e("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                requestData(ossname, desc);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Both client and service failures end up as message 2, which closes the dialog
                // and shows a failure toast.
                handler.sendEmptyMessage(2);

            }
        });

    }

    public void delay() {
        try {
            // Blocks the calling thread for 30000 ms, which is 30 seconds, and prints any
            // exception, including an interruption, instead of rethrowing it.
            Thread.sleep(30000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelLoadingDialogListener() {
        // The image already in flight still finishes. When its success triggers upload(), the stop
        // flag makes that call return, so no further image is started.
        firstCheck = false;
        stop = true;
    }
}
