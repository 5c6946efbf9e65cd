/*
 * Provides a shared base for screens. onCreate puts the subclass layout inside a touch-watching
 * wrapper, looks up optional title, loading and empty views by fixed ids, and registers optional
 * EventBus and clipboard hooks. It then loads user fields from the application object and calls
 * initView and initData, in that order. Helpers manage a single loading dialog, toasts and the
 * soft keyboard, and the isActDestroyed flag backs isAlive and isDestroyed. Gallery picks and
 * camera captures both end in onActivityResult, which passes a file path to onViewCallback with
 * ACTION_QUERY_IMAGE, and onDestroy undoes the registrations made in onCreate.
 */
package cn.com.peltevel.fiberhome.base;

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

/**
 * Subclasses supply the layout id, initView and initData; the rest of onCreate runs around those
 * three calls.
 */
@SuppressLint("InlinedApi")
public abstract class CompatBaseActivity extends AppCompatActivity implements ViewCallback, YQNetContext {

    private static final String TAG = "BaseActivity";
    /**
     * These two request codes let onActivityResult tell a camera result from a gallery pick, so
     * subclasses starting their own activities for a result should avoid these values.
     */
    protected static final int REQUEST_CODE_CAPTURE_PICTURE = 1204;
    protected static final int REQUEST_CODE_PICK_IMAGE = 1205;
    /**
     * This value is both the preference key that holds the pending camera file path and the prefix
     * of that file's name.
     */
    static final String PICTURE_NAME = "pic_pic";
    public Context context;

    private static final String IMAGE_FROM_FILE = "file";
    private static final String IMAGE_FROM_CONTENT = "content";

    /**
     * Read only in onCreate and onDestroy, so setRegisterEvent takes effect only if it is called
     * before super.onCreate reaches the registration check.
     */
    private boolean registerEvent = false;// 标志是否需要注册EventBus事件

    /**
     * Set to true in onDestroy; isAlive, isDestroyed below API 17 and the delayed clipboard
     * re-registration all read it.
     */
    public boolean isActDestroyed = false;
    /**
     * Set by openCamera and restored from preferences in onRestoreInstanceState, so the capture
     * result can still find the file after the activity is recreated.
     */
    private File fCapturePicture;// 拍照获取的图片

    private String activityName;

    /**
     * Holds the ShinyLayout that wraps every content view passed through setContentView.
     */
    protected ShinyLayout layContentWrapper;

    public FrameLayout loadingView;
    public View emptyView;
    private View emptyview_load;
    public TitleView titleView;
    /**
     * Like registerEvent, this is read only in onCreate, so setCopyright must run before
     * super.onCreate to have any effect.
     */
    private boolean copyright;

    private ClipboardManager manager;// 监听系统复制事件

    /**
     * Kept in step with window attachment by onAttachedToWindow and onDetachedFromWindow.
     */
    protected boolean isAttached;

    public ProgressBar mLoading;

    public Dialog loadDialog;

    public DialogUtils dialogUtils;     // dialog显示类

    /**
     * These are copied once from the application object in onCreate, so later changes there are
     * not seen here.
     */
    public String userId, adminId, mobile, department;      // 用户ID，用户管理员ID，电话，部门

    public Gson gson;

    protected abstract int setContentViewResId(); // 获取布局ID

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume" + activityName);
        UpdateChecker.updateVersionIfNeed(activityName); // 如有需要检查版本更新
        // Reapplied on every resume, so a system font size changed while the screen was in the
        // background is reset again.
        keepFontWontChange();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause" + activityName);
    }

    /**
     * Switches only between VISIBLE and GONE; an emptyView that is INVISIBLE is left unchanged for
     * both values of show.
     */
    public void toggleEmptyView(boolean show) {
        if (emptyView != null) {
            if (emptyView.getVisibility() == View.VISIBLE && !show) {
                emptyView.setVisibility(View.GONE);
            } else if (emptyView.getVisibility() == View.GONE && show) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setRegisterEvent(boolean register) {
        this.registerEvent = register;
    }

    public void setCopyright(boolean copyright) {
        this.copyright = copyright;
    }

    public void addLeftReturnMenu() {
        if (titleView != null) {
            // Uses the shared onBackClickListener, so the keyboard is closed before onBack runs.
            titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, onBackClickListener);
        }
    }

    public void addLeftReturnMenuWithText() {
        if (titleView != null) {
            titleView.addLeftDrawableMenuWithText(this, R.drawable.ic_back, 20, 20,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Unlike onBackClickListener, this path goes straight to onBackPressed
                            // without closing the keyboard first.
                            CompatBaseActivity.this.onBackPressed();
                        }
                    });
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepFontWontChange();
        // The short class name is used only to tag the log lines and as the argument to the update
        // check.
        activityName = getComponentName().getShortClassName();
        // Every screen based on this class is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Log.d(TAG, "onCreate" + activityName);
        ActivityCollector.addActivity(this);
        // This must run before any getViewById call, because the ids below are looked up in this
        // layout; the call goes through the wrapping setContentView overloads.
        setContentView(setContentViewResId());
        titleView = (TitleView) getViewById(R.id.titleView);

        // The title, loading and empty views are optional: a layout without one of these ids
        // leaves its field null, and the helpers below skip it.
        if (titleView != null) {
            StatusBarCompat.setTitleStatus(this, titleView);
            titleView.setLeftDrawableMenu(this, R.drawable.ic_back_black, 20, 20, onBackClickListener);
        }
        loadingView = (FrameLayout) getViewById(R.id.loadingView);
        emptyView = getViewById(R.id.emptyview);
        if (emptyView != null) {
            // A layout that has emptyview must also contain emptyview_load inside it, because the
            // click listener is set without a null check.
            emptyview_load = emptyView.findViewById(R.id.emptyview_load);
            emptyview_load.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onLoadEmptyViewListener();
                }
            });
        }

        // Both flags must already be set at this point; setting them from initView or later does
        // not change registration.
        if (registerEvent) {
            EventBus.getDefault().register(this);
        }
        if (copyright) {
            registerClipEvents();
        }


        // These fields are filled before initView and initData so that subclasses can rely on them
        // there.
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
     * 保持字体大小不随系统变化
     */
    public void keepFontWontChange() {
        // 屏蔽系统字体大小,防止字体大小跟随系统字体变化
        Resources res = getResources();
        // setToDefaults produces a configuration whose fontScale is 1, so pushing it into the
        // resources undoes the system font scaling for this activity.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public void onLoadEmptyViewListener() {

    }

    public void showLoadingDialog() {
        showLoadingDialog("加载中");
    }

    public void showLoadingDialog(String string) {
        showLoadingDialog(string, false);
    }

    public void showLoadingDialog(String string, boolean showInBottom) {
        // A dialog that is already showing is dismissed first, because the field is about to point
        // to a new one and the old dialog could no longer be reached.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        loadDialog = DialogUtil.getCustomeDialog(this, R.style.loadingDialog, string, showInBottom);
        loadDialog.setCancelable(true);// 防止加载时无法取消
        // Cancelling the dialog routes to onCancelLoadingDialogListener, which subclasses can
        // override to stop the work being waited on.
        loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelLoadingDialogListener();
            }
        });
        loadDialog.show();
    }

    public void showDialog(String string) {
        showLoadingDialog(string);
    }

    public void onCancelLoadingDialogListener() {
    }

    public void dismissLoadingDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            // Errors from dismiss are swallowed, so calls made while the window is going away, as
            // from onDestroy, do not crash.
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
     * onBack goes through exit to onBackPressed, so overriding either hook changes what the title
     * back icon does.
     */
    public void onBack() {
        exit();
    }

    public void exit() {
        onBackPressed();
    }

    public void startAnimation(View mView, Animation mAnimation) {
        mView.setVisibility(View.VISIBLE);
        // Clearing first drops any animation still running, so the new one starts from its
        // beginning.
        mView.clearAnimation();
        mView.startAnimation(mAnimation);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int resId) {

        // The unchecked cast means a wrong target type fails with ClassCastException at the
        // caller, and an id not in the layout returns null.
        return (T) findViewById(resId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        emptyView = null;
        loadingView = null;
        emptyview_load = null;
        // The dialog is dismissed before its field is cleared, because dismissLoadingDialog reads
        // that field.
        dismissLoadingDialog();
        loadDialog = null;
        titleView = null;
        dialogUtils = null;
        mLoading = null;
        isActDestroyed = true;
        if (registerEvent) {
            EventBus.getDefault().unregister(this);
        }

        // manager is assigned only by registerClipEvents, so the listener is removed only when it
        // was added.
        if (manager != null)
            manager.removePrimaryClipChangedListener(listener);

        MyHttpUtils.cancelRequests(this);

        Log.d(TAG, "onDestroy" + activityName);
    }

    /**
     * These overrides only call super, so starting activities and finishing keep the framework
     * behaviour.
     */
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

    public void showToast(String string) {
        // Null or empty text shows no toast, and the toast is built on the application context
        // rather than on this activity.
        if (!TextUtils.isEmpty(string)) {
            Toast.makeText(MyApplication.getApplication(), string, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int string) {
        // This overload has no empty check, and getString throws for a resource id that does not
        // exist.
        Toast.makeText(MyApplication.getApplication(), getString(string), Toast.LENGTH_SHORT).show();
    }

    public void hideSoftInputFromWindow() {
        // Without a focused view there is no window token to pass, so nothing is done; errors from
        // the input service are swallowed.
        if (getCurrentFocus() != null) {
            try {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(CompatBaseActivity.this.getCurrentFocus()
                                        .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onViewCallback(int type, Object... valuse) {
        // Only LAY_HIDDEN_INPUT is handled here. A subclass that overrides this to receive
        // ACTION_QUERY_IMAGE should pass other types to super so that hiding the keyboard on touch
        // keeps working.
        switch (type) {
            case LAY_HIDDEN_INPUT: // 隐藏软键盘
                hideSoftInputFromWindow();
                break;
        }
    }

    /* 创建内容包裹体ShinyLayout，该容器负责监听执行回调函数 */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Every setContentView overload ends here, so each layout sits inside a ShinyLayout whose
        // listener sees every touch event.
        layContentWrapper = new ShinyLayout(this);
        layContentWrapper.setDispatchTouchEventListener(new ShinyLayout.DispatchTouchEventListener() {
            @Override
            public void onDispatchTouchEvent(MotionEvent event) {
                switch (event.getAction()) {
                    // On each finger lift the keyboard is hidden through onViewCallback, so a tap
                    // anywhere in the content closes the soft input.
                    case MotionEvent.ACTION_UP:
                        // 抬起手指时隐藏软键盘
                        onViewCallback(LAY_HIDDEN_INPUT);
                        break;
                }
            }
        });

        layContentWrapper.addView(view, 0);
        if (params != null) {
            // With null params the one-argument super overload is used, so the wrapper gets the
            // framework's default layout parameters.
            super.setContentView(layContentWrapper, params);
        } else {
            super.setContentView(layContentWrapper);
        }
    }

    @Override
    public void setContentView(int resId) {
        // The layout is inflated without a parent, so the layout parameters on its root are not
        // applied when it is added to the wrapper.
        setContentView(inflate(resId));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    /* 根据布局ID加载view */
    public <T extends View> T inflate(int resourceId) {
        // Inflates without a parent and without attaching; callers add the returned view
        // themselves.
        return inflate(resourceId, null, false);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T inflate(int resourceId, ViewGroup root, boolean attachToRoot) {
        return (T) LayoutInflater.from(this).inflate(resourceId, root, attachToRoot);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending capture path is kept in preferences rather than in the Bundle, and
        // onRestoreInstanceState reads it back. It is removed only after a successful capture
        // result.
        if (fCapturePicture != null) {
            PreferenceUtils.setPrefString(this, PICTURE_NAME, fCapturePicture.getAbsolutePath());
        }
        Log.d(TAG, "onSaveInstanceState" + activityName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // An empty stored value leaves fCapturePicture as it was.
        String pictureName = PreferenceUtils.getPrefString(this, PICTURE_NAME, "");
        if (!TextUtils.isEmpty(pictureName)) {
            fCapturePicture = new File(pictureName);
        }
        Log.d(TAG, "onRestoreInstanceState" + activityName);
    }

    /*************
     * 功能：调用系统相机拍照
     *************/
    public void openCamera() {
        // The camera app writes into a file in the external cache directory, named from
        // PICTURE_NAME plus the current time in milliseconds, for example pic_pic12345.jpg at time
        // 12345.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 把拍摄的图片保存在外部存储卡的缓存目录
        fCapturePicture = new File(getExternalCacheDir(), PICTURE_NAME + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fCapturePicture));
        // 请求高质量
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // The result returns to onActivityResult under REQUEST_CODE_CAPTURE_PICTURE, which reads
        // the same fCapturePicture.
        startActivityForResult(intent, REQUEST_CODE_CAPTURE_PICTURE);
    }

    /*************
     * 功能：调用选择图片功能，依次尝试相册、图片浏览，都失败时到openPhotosFinally中提示
     *************/
    public void openPhotos() {
        // Each helper returns true only when its picker could not be started, so the && chain
        // stops at the first one that launches. It tries the gallery first, then a chooser for any
        // image content, then shows a toast; the if has no body because the calls run for their
        // effects.
        if (openPhotosNormal() && openPhotosBrowser() && openPhotosFinally()) {
        }
    }

    /*************
     * @return boolean 启动失败返回true
     * 功能：直接调用相册
     *************/
    private boolean openPhotosNormal() {
        // 启动手机相册程序获取图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        // 尝试相册
        try {
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            // Only a missing target activity counts as failure here; other exceptions propagate.
            return true;
        }
        return false;
    }

    /*************
     * @return boolean 启动失败返回true
     * 功能：使用系统自带的图片浏览选择
     *************/
    private boolean openPhotosBrowser() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chooser wraps the GET_CONTENT request, and its result still arrives under
        // REQUEST_CODE_PICK_IMAGE.
        Intent wrapperIntent = Intent.createChooser(intent, null);

        // 尝试图片浏览
        try {
            startActivityForResult(wrapperIntent, REQUEST_CODE_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            return true;
        }
        return false;
    }

    /*************
     * @return boolean
     * 功能：提示没有图片浏览的工具
     *************/
    private boolean openPhotosFinally() {
        showToast(R.string.frame_no_photo_album);
        // Returns false because nothing follows it in the chain.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed result for either request code is ignored, and the super call at
        // the end runs in every case.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (resultCode == RESULT_OK) {

                Uri uri = data.getData();
                // A file URI already carries a path; a content URI is resolved to a path by
                // SystemUtils.getRealPathFromURI; any other scheme counts as a failure.
                if (IMAGE_FROM_FILE.equals(uri.getScheme())) {
                    String imagePath = uri.getPath();
                    LogUtil.d("openPhotos pick_image\n" + imagePath);
                    onViewCallback(ACTION_QUERY_IMAGE, imagePath);
                } else if (IMAGE_FROM_CONTENT.equals(uri.getScheme())) {
                    String imagePath = SystemUtils.getRealPathFromURI(this, uri);
                    if (imagePath == null) {
                        showToast("图片获取失败");
                        LogUtil.e("openPhotos no path for uri :" + uri);
                    } else {
                        LogUtil.d("openPhotos pick_image\n" + imagePath);
                        onViewCallback(ACTION_QUERY_IMAGE, imagePath);
                    }
                } else {
                    showToast("图片获取失败");
                    LogUtil.e("openPhotos unkown uri :" + uri.getPath());
                }
            }
        } else if (requestCode == REQUEST_CODE_CAPTURE_PICTURE) {
            if (resultCode == RESULT_OK) {
                LogUtil.d("openCamera capture_picture\n" + fCapturePicture.getAbsolutePath());
                onViewCallback(ACTION_QUERY_IMAGE, fCapturePicture.getAbsolutePath());
                // Because the saved path is removed only after success, a cancelled capture leaves
                // it stored.
                PreferenceUtils.removeSpKey(this, PICTURE_NAME);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Context getYQContext() {
        return this;
    }

    @Override
    public boolean isAlive() {
        return !isActDestroyed;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17; on older versions the flag set in
        // onDestroy answers instead.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? isActDestroyed : super
                .isDestroyed();
    }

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

    private void registerClipEvents() {
        manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        manager.addPrimaryClipChangedListener(listener);
    }

    /**
     * Shared by the title back icons: it closes the keyboard and then calls onBack.
     */
    public View.OnClickListener onBackClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            KeyBoardUtils.closeKeybord(CompatBaseActivity.this);
            onBack();
        }
    };

    private ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {

        @Override
        public void onPrimaryClipChanged() {
            // Only the first clip item is read, and an item without text gives null and is
            // skipped.
            if (manager.hasPrimaryClip() && manager.getPrimaryClip().getItemCount() > 0) {

                CharSequence s = manager.getPrimaryClip().getItemAt(0).getText();

                if (s != null) {

                    // The listener removes itself before setText, because setText changes the
                    // primary clip and would call it again. It is added back after 1000 ms on the
                    // main thread, unless the activity has been destroyed by then.
                    manager.removePrimaryClipChangedListener(this);

                    StringBuffer contentBuffer = new StringBuffer();
                    contentBuffer.append(s.toString());
                    // Text over 50 characters that lacks the source line gets two lines appended.
                    // A 51-character copy is extended and a 50-character one is not, while text
                    // that already holds the line is left alone, so copying it again does not tag
                    // it twice.
                    if ((s.toString().length() > 50)
                            && (!s.toString().contains("来源:悠趣"))) {
                        contentBuffer.append("\n来源:悠趣");
                        contentBuffer.append("\n著作权归作者所有。商业转载请联系作者获得授权，非商业转载请注明出处。");
                    }
                    manager.setText(contentBuffer.toString());
                    BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {

                        @Override
                        public void run() {
                            // This check keeps the listener from being added back after onDestroy
                            // has removed it.
                            if (!isActDestroyed) {
                                manager.addPrimaryClipChangedListener(listener);
                            }
                        }
                    }, 1000);
                }
            }
        }
    };

    // 根据id获取view
    public <T extends View> T $(int resId) {
        // Performs the same unchecked lookup as getViewById, under a shorter name.
        return (T) findViewById(resId);
    }

    /**
     * 权限设置
     *
     * @param callback
     * @param permissions
     */
    protected void setPermission(PermissionCallback callback, String... permissions) {
        // Delegates the request to HiPermissionConfig, and the outcome is reported through
        // callback.
        new HiPermissionConfig().setPermission(this, callback, permissions);
    }
}
