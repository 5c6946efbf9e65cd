/*
 * Provides a common base for the knowledge screens. onCreate locks portrait, resets the font
 * configuration, registers with ActivityCollector, and inflates the subclass layout inside a
 * touch-watching wrapper. It then wires the optional title bar, loading view and empty view,
 * snapshots the user fields from the application, and calls initView and initData in that order.
 * Subclasses choose EventBus registration and clipboard attribution through setters that must run
 * before super.onCreate. Image picking and camera capture both report the resulting file path
 * through onViewCallback with ACTION_QUERY_IMAGE. onDestroy undoes the registrations, drops view
 * references and sets the flag that isAlive and isDestroyed read.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.ShinyLayout;
import cn.com.peltevel.fiberhome.base.network.YQNetContext;
import cn.com.peltevel.fiberhome.common.permission.HiPermissionConfig;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ViewCallback;
import cn.com.peltevel.fiberhome.moudle.me.DialogUtils;
import cn.com.peltevel.fiberhome.moudle.upgrade.UpdateChecker;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.opensource.view.StatusBarCompat;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;

import me.weyye.hipermission.PermissionCallback;

public abstract class KonwledgeBaseActivity extends AppCompatActivity implements ViewCallback, YQNetContext {
    private static final String TAG = "BaseActivity";
    public FrameLayout loadingView;
    public View emptyView;
    private View emptyview_load;
    public TitleView titleView;
    public Dialog loadDialog;
    public ProgressBar mLoading;
    public DialogUtils dialogUtils;
    private ClipboardManager manager;
    /**
     * Read only in onCreate and onDestroy. Set it through setRegisterEvent before super.onCreate,
     * or the subscription is skipped, and keep it unchanged afterwards so that unregistering
     * matches registering.
     */
    private boolean registerEvent = false;
    /**
     * Set true in onDestroy and read by isAlive, by the pre-API-17 branch of isDestroyed, and by
     * the delayed clipboard re-registration.
     */
    public boolean isActDestroyed = false;
    /**
     * userId, mobile, department and adminId are copied once from MyApplication in onCreate and
     * are not refreshed while the activity lives.
     */
    public String userId;
    public String mobile;
    public String department;
    public Context context;
    public Gson gson;
    public String adminId;

    private String activityName;

    /**
     * Like registerEvent, this is read only in onCreate, so it must be set before super.onCreate
     * to enable the clipboard attribution listener.
     */
    private boolean copyright;
    /**
     * Switches only between VISIBLE and GONE, so an INVISIBLE empty view is left as it is whatever
     * isShow says. A null view, meaning the layout has no R.id.emptyview, is ignored.
     */
    public void toggleEmptyView(boolean isShow) {
        if (emptyView != null) {
            if (emptyView.getVisibility() == View.VISIBLE && !isShow) {
                emptyView.setVisibility(View.GONE);
            } else if (emptyView.getVisibility() == View.GONE && isShow) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
    public void setRegisterEvent(boolean registerEvent) {
        this.registerEvent = registerEvent;
    }


    public void setCopyright(boolean copyright) {
        this.copyright = copyright;
    }

    /**
     * Uses the shared onBackClickListener, so the keyboard is closed before onBack runs.
     */
    public void addLeftReturnMenu() {
        if (titleView != null) {
            titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, onBackClickListener);
        }
    }

    /**
     * Unlike addLeftReturnMenu, this listener calls onBackPressed directly, skipping both the
     * keyboard closing and any onBack override.
     */
    public void addLeftReturnMenuWithText() {
        if (titleView != null) {
            titleView.addLeftDrawableMenuWithText(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume" + activityName);
        UpdateChecker.updateVersionIfNeed(activityName);
        // Reapplied on every resume as well as in onCreate, so the default configuration is back
        // in force whenever the screen returns.
        keepFontWontChange();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause" + activityName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepFontWontChange();
        // Must be captured before the first log line, and before onResume hands it to
        // UpdateChecker.
        activityName = getComponentName().getShortClassName();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Log.d(TAG, "onCreate" + activityName);
        ActivityCollector.addActivity(this);
        // Goes through the overridden setContentView(int) below, so the layout ends up inside a
        // ShinyLayout wrapper and later lookups search that wrapper.
        setContentView(setContentViewResId());
        titleView = getViewById(R.id.titleView);
        
        // Subclass hook; it runs before StatusBarCompat adjusts the title bar.
        setStatusBar();
        if (titleView != null) {
            StatusBarCompat.setTitleStatus(this, titleView);
            titleView.setLeftDrawableMenu(this, R.drawable.ic_back_black, 20, 20, onBackClickListener);
        }
        loadingView = getViewById(R.id.loadingView);
        emptyView = getViewById(R.id.emptyview);
        // A click on R.id.emptyview_load inside the empty view calls the onLoadEmptyViewListener
        // hook, which does nothing unless overridden.
        if (emptyView != null) {
            emptyview_load = emptyView.findViewById(R.id.emptyview_load);
            emptyview_load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoadEmptyViewListener();
                }
            });
        }
        if (registerEvent) {
            EventBus.getDefault().register(this);
        }
        if (copyright) {
            registerClipEvents();
        }
        // gson, context, dialogUtils and the user fields are all ready before initView and
        // initData run, so subclasses can use them there.
        gson = new Gson();
        context = this;
        dialogUtils = DialogUtils.init(this);
        userId = MyApplication.getApplication().getUserId_2();
        adminId = MyApplication.getApplication().getAdminId();
        mobile = MyApplication.getApplication().getMobile();
        department = MyApplication.getApplication().getDepartment();
        initView();
        initData();
        isActDestroyed = false;

    }

    /**
     * Applies a fresh Configuration reset to defaults (fontScale 1.0, among other fields) so that
     * text sizes ignore the system font-size setting. The other fields it carries are reset along
     * with it.
     */
    public void keepFontWontChange() {
        Resources res = getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public void onLoadEmptyViewListener() {

    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract int setContentViewResId();

    public void showLoadingDialog() {
        showLoadingDialog("加载中");
    }

    public void showLoadingDialog(String msg) {
        showLoadingDialog(msg, false);
    }

    /**
     * 显示等待提示
     *
     * @param msg 提示的文本
     */
    public void showLoadingDialog(String msg, boolean showInBottom) {
        // Dismisses a visible previous dialog before replacing the reference, so at most one
        // loading dialog from this method is on screen and the old one is not left behind.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        loadDialog = DialogUtil.getCustomeDialog(this, R.style.loadingDialog, msg, showInBottom);
        // Cancelling by back or an outside touch routes to onCancelLoadingDialogListener, letting
        // subclasses abort pending work. dismissLoadingDialog does not trigger this listener.
        loadDialog.setCancelable(true);
        loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelLoadingDialogListener();
            }
        });
        loadDialog.show();

    }


    public void showDialog(String msg) {
        showLoadingDialog(msg);
    }

    /**
     * 当loading框被取消时返回的数据
     */
    public void onCancelLoadingDialogListener() {
    }

    public void dismissLoadingDialog() {
        // Does nothing when no dialog exists or it is already hidden. Exceptions thrown by
        // dismiss, for example once the window is gone, are swallowed.
        if (loadDialog != null && loadDialog.isShowing()) {
            try {
                loadDialog.dismiss();
            } catch (Exception e) {

            }

        }
    }

    public void dismissLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回事件
     */
    public void onBack() {
        exit();
    }


    public void exit() {
        onBackPressed();
    }

    public void startAnimation(View view, Animation animation) {
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();
        view.startAnimation(animation);
    }


    /**
     * Closes the keyboard first, then calls onBack, which by default reaches onBackPressed through
     * exit. Override onBack to intercept title-bar back clicks.
     */
    public View.OnClickListener onBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            KeyBoardUtils.closeKeybord(KonwledgeBaseActivity.this);
            onBack();

        }
    };

    /**
     * Unchecked cast whose type is inferred from the assignment target, so a mismatched view type
     * throws ClassCastException at the caller. Absent ids yield null.
     */
    protected <T extends View> T getViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        emptyView = null;
        loadingView = null;
        emptyview_load = null;
        dismissLoadingDialog();
        loadDialog = null;
        titleView = null;
        dialogUtils = null;
        mLoading = null;
        isActDestroyed = true;
        // Guarded by the same flag as the registration in onCreate, so a subclass that never
        // registered is not unregistered.
        if (registerEvent) {
            EventBus.getDefault().unregister(this);
        }
        // manager is non-null only when registerClipEvents ran.
        if (manager != null) {
            manager.removePrimaryClipChangedListener(listener);
        }
        MyHttpUtils.cancelRequests(this);
        Log.d(TAG, "onDestroy" + activityName);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }


    @Override
    public void finish() {
        super.finish();
    }

    public void showToast(String text) {
        Toast.makeText(MyApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int stringId) {
        Toast.makeText(MyApplication.getApplication(), getString(stringId), Toast.LENGTH_SHORT).show();
    }

    public void hideSoftInputFromWindow() {
        // Uses the focused view's window token; with no focused view nothing happens, and
        // exceptions from the input method service are ignored.
        if (getCurrentFocus() != null) {
            try {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        }
    }


    /**
     * View中交互事件的接口()
     *
     * @param action 交互事件的标志
     * @param datas  数据
     */
    @Override
    public void onViewCallback(int action, Object... datas) {
        // Subclasses overriding this should call super for LAY_HIDDEN_INPUT to keep the
        // tap-to-hide-keyboard behaviour. ACTION_QUERY_IMAGE from the image flows also arrives
        // here and is ignored by default.
        switch (action) {
            // 点击背景时收起软键盘
            case LAY_HIDDEN_INPUT:
                hideSoftInputFromWindow();
                break;
            default:
                break;
        }
    }


    /**
     * Created by setContentView(View, LayoutParams) as the root that holds the subclass layout at
     * index 0.
     */
    protected ShinyLayout layContentWrapper;


    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Every setContentView overload ends here. An ACTION_UP reported by the wrapper hides the
        // soft keyboard through onViewCallback.
        layContentWrapper = new ShinyLayout(this);
        layContentWrapper.setDispatchTouchEventListener(new ShinyLayout.DispatchTouchEventListener() {
            @Override
            public void onDispatchTouchEvent(MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_UP:
                        onViewCallback(LAY_HIDDEN_INPUT);
                        break;
                    default:
                        break;
                }
            }
        });
        layContentWrapper.addView(view, 0);
        // Null params come from the single-argument overloads, which fall back to the platform's
        // default content params.
        if (params != null) {
            super.setContentView(layContentWrapper, params);
        } else {
            super.setContentView(layContentWrapper);
        }

    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root element's layout_ attributes are not turned into
        // layout params; the wrapper then adds the view with its own defaults.
        setContentView(inflate(layoutResID));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    /**
     * inflate布局文件
     */
    public <T extends View> T inflate(int resource) {
        return (T) LayoutInflater.from(this).inflate(resource, null);
    }

    public <T extends View> T inflate(int resource, ViewGroup parent, boolean attachToRoot) {
        return (T) LayoutInflater.from(this).inflate(resource, parent, attachToRoot);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path is persisted to preferences, not the Bundle. If the process dies while the
        // camera app is open, onRestoreInstanceState reads it back so the capture result can still
        // be found.
        if (fCapturePicture != null) {
            PreferenceUtils.setPrefString(this, PICTURE_NAME, fCapturePicture.getAbsolutePath());
        }
        Log.d(TAG, "onSaveInstanceState" + activityName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The empty-string default means there is no pending capture, and fCapturePicture is left
        // as it is.
        String path = PreferenceUtils.getPrefString(this, PICTURE_NAME, "");
        if (!TextUtils.isEmpty(path)) {
            fCapturePicture = new File(path);
        }
        Log.d(TAG, "onRestoreInstanceState" + activityName);
    }

    /**
     * Target file of the latest openCamera call; onActivityResult reads its absolute path when the
     * capture returns.
     */
    private File fCapturePicture;
    protected static final int REQUEST_CODE_PICK_IMAGE = 1205;
    protected static final int REQUEST_CODE_CAPTURE_PICTURE = 1204;
    static final String PICTURE_NAME = "pic_pic";

    /**
     * open camera to shot,you can override onViewCallback() to get picture path!
     */
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name joins PICTURE_NAME, the current millisecond time and .jpg, so repeated captures
        // do not overwrite each other in the external cache directory.
        fCapturePicture = new File(getExternalCacheDir(), PICTURE_NAME + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fCapturePicture));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // The camera app writes the image to fCapturePicture rather than returning it in the
        // result Intent; the result arrives under REQUEST_CODE_CAPTURE_PICTURE.
        startActivityForResult(intent, REQUEST_CODE_CAPTURE_PICTURE);
    }

    /**
     * open photos,you can override onViewCallback() to get the path of the
     * selected image!
     */
    public void openPhotos() {
        // Each helper returns true when it could not launch anything, so a fallback runs only
        // after the previous one failed. The order is ACTION_PICK on the media store, then a
        // chooser over ACTION_GET_CONTENT, then a toast saying no album exists.
        if (openPhotosNormal()) {
            if (openPhotosBrowser()) {
                if (openPhotosFinally()) {
                }
            }
        }
    }

    private boolean openPhotosNormal() {
        boolean result = true;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        try {
            // If an activity starts, result becomes false and the caller stops.
            // ActivityNotFoundException leaves it true so the next method is tried.
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
            result = false;
        } catch (ActivityNotFoundException exc) {

        }
        return result;
    }

    private boolean openPhotosBrowser() {
        boolean result = true;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(intent, null);
        try {
            startActivityForResult(wrapperIntent, REQUEST_CODE_PICK_IMAGE);
            result = false;
        } catch (ActivityNotFoundException exc) {

        }
        return result;
    }

    /**
     * Last resort: it only shows the toast and always returns false.
     */
    private boolean openPhotosFinally() {
        boolean result = false;
        showToast(R.string.frame_no_photo_album);
        return result;
    }

    /**
     * the picture path is passed on through onViewCallback(401, path)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both pick routes share REQUEST_CODE_PICK_IMAGE, so this result may come from the
        // media-store picker or from a GET_CONTENT app.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                String picPath = null;
                Uri mImageUri = data.getData();
                // A file URI already carries the path. Content URIs are resolved to a filesystem
                // path through SystemUtils, and any other scheme is reported as a failure.
                if (IMAGE_FROM_FILE.equals(mImageUri.getScheme())) {
                    picPath = mImageUri.getPath();
                    LogUtil.d("openPhotos pick_image\n" + picPath);
                    onViewCallback(ACTION_QUERY_IMAGE, picPath);
                } else if (IMAGE_FROM_CONTENT.equals(mImageUri.getScheme())) {
                    // 查询选择图片
                    picPath = SystemUtils.getRealPathFromURI(this, mImageUri);
                    // Null when the URI cannot be mapped to a file path; the user then gets a
                    // failure toast and no callback fires.
                    if (picPath != null) {
                        LogUtil.d("openPhotos pick_image\n" + picPath);
                        onViewCallback(ACTION_QUERY_IMAGE, picPath);
                    } else {
                        showToast("图片获取失败");
                    }
                } else {
                    // 未知格式
                    showToast("图片获取失败");
                    LogUtil.e("openPhotos unkown uri :" + mImageUri.getPath());
                }
            }
        } else if (requestCode == REQUEST_CODE_CAPTURE_PICTURE
                && resultCode == RESULT_OK) {
            // 调用相机返回的直接处理
            LogUtil.d("openCamera capture_picture\n"
                    + fCapturePicture.getAbsolutePath());
            // Uses the stored file rather than data. Afterwards it removes the preference key so a
            // later restore does not bring this path back.
            onViewCallback(ACTION_QUERY_IMAGE,
                    fCapturePicture.getAbsolutePath());
            PreferenceUtils.removeSpKey(this, PICTURE_NAME);
        }
        // Runs in every case after the local handling, so the base class still sees each result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static final String IMAGE_FROM_FILE = "file";
    private static final String IMAGE_FROM_CONTENT = "content";


    @Override
    public Context getYQContext() {
        return this;
    }

    @Override
    public boolean isAlive() {
        // Mirrors isActDestroyed, so it is true from onCreate until onDestroy.
        return !isActDestroyed;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1); earlier versions fall
        // back to the flag set in onDestroy.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? isActDestroyed : super.isDestroyed();
    }

    /**
     * True between onAttachedToWindow and onDetachedFromWindow.
     */
    protected boolean isAttached;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
    }

    /**
     * Adds an attribution notice to copied text. For example, 60 characters without the 来源:悠趣
     * marker gain the source line and the reprint notice. Text of 30 characters, or text that
     * already contains the marker, is written back unchanged.
     */
    private ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            if (manager.hasPrimaryClip() && manager.getPrimaryClip().getItemCount() > 0) {
                CharSequence addedText = manager.getPrimaryClip().getItemAt(0).getText();
                if (addedText != null) {
                    // Detached before setText, because writing the clipboard would otherwise fire
                    // this listener again on its own write.
                    manager.removePrimaryClipChangedListener(listener);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(addedText.toString());
                    if (addedText.toString().length() > 50 && !addedText.toString().contains("来源:悠趣")) {
                        buffer.append("\n来源:悠趣");
                        buffer.append("\n著作权归作者所有。商业转载请联系作者获得授权，非商业转载请注明出处。");
                    }
                    manager.setText(buffer.toString());
                    // Reattached after one second on the main thread, and only while the activity
                    // is alive, so the notification from this write is missed and a destroyed
                    // activity is not re-registered.
                    BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                        @Override
                        public void run() {
                            if (!isActDestroyed) {
                                manager.addPrimaryClipChangedListener(listener);
                            }
                        }
                    }, 1000L);
                }
            }
        }
    };


    private void registerClipEvents() {
        manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        manager.addPrimaryClipChangedListener(listener);
    }

    /**
     * Same unchecked cast as getViewById.
     */
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    protected void setPermission(PermissionCallback permissionCallback, String... permissions) {
        new HiPermissionConfig().setPermission(this, permissionCallback, permissions);
    }
    /**
     * Hook called in onCreate after setContentView and before the title-bar status adjustment;
     * empty by default.
     */
    protected void setStatusBar(){

    }
}
