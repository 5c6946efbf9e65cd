/*
 * Common base for the app's screens: onCreate locks portrait, resets font scaling, inflates the
 * subclass layout inside a touch-watching wrapper, wires the optional title, loading and empty
 * views, reads the user fields from the application, then calls initView and initData in that
 * order. Subclasses must call setRegisterEvent or setCopyright before super.onCreate, since both
 * flags are read there. onDestroy undoes the bus and clipboard registrations and cancels pending
 * HTTP requests for this activity. Camera and gallery results are handed to onViewCallback with
 * ACTION_QUERY_IMAGE, which subclasses override to receive the image path.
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
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.network.YQNetContext;
import cn.com.peltevel.fiberhome.common.permission.HiPermissionConfig;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.im.utils.HandleBackUtil;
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
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements ViewCallback, YQNetContext {

    private static final String TAG = "BaseActivity";
    /**
     * URI schemes compared in onActivityResult to decide how a picked image's path is obtained.
     */
    private static final String IMAGE_FROM_FILE = "file";
    private static final String IMAGE_FROM_CONTENT = "content";
    /**
     * Prefix for camera output file names, and also the preference key that holds the pending
     * capture path.
     */
    static final String PICTURE_NAME = "pic_pic";
    /**
     * Request codes routed in onActivityResult: 1204 for the camera, 1205 for the gallery pick.
     */
    protected static final int REQUEST_CODE_CAPTURE_PICTURE = 1204; // 拍照
    protected static final int REQUEST_CODE_PICK_IMAGE = 1205;
    /**
     * Replaced on each showLoadingDialog call; the previous one is dismissed first if it is still
     * showing.
     */
    public Dialog loadDialog;
    /**
     * Looked up from R.id.emptyview in onCreate; null when the layout has none, and each use here
     * checks for null.
     */
    public View emptyView;
    private View emptyview_load;
    public FrameLayout loadingView;
    // 顶部TitleView
    public TitleView titleView;
    public Context context;
    public Gson gson;
    /**
     * Read in onCreate to register and in onDestroy to unregister, so it must not change between
     * the two or the calls would not pair.
     */
    private boolean registerEvent = false;
    public DialogUtils dialogUtils;
    public String userId;
    public String mobile;
    public String adminId;
    public String department;
    // 进度条
    public ProgressBar mLoading;
    /**
     * When true before onCreate, text copied while this activity lives may get a source line
     * appended by the clipboard listener below.
     */
    private boolean copyright;
    // 返回侦听器
    public View.OnClickListener onBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            KeyBoardUtils.closeKeybord(BaseActivity.this);
            onBack();
        }
    };
    /**
     * Set true in onDestroy; backs isAlive, isDestroyed below API 17, and the check before the
     * delayed clipboard re-registration.
     */
    public boolean isActDestroyed = false;
    /**
     * Target file of the last camera request; its path is saved to preferences in
     * onSaveInstanceState so it survives the activity being recreated.
     */
    private File fCapturePicture;
    private String activityName;

    /**
     * Only switches between VISIBLE and GONE; an INVISIBLE view is left as is whatever show is.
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

    public void setRegisterEvent(boolean registerEvent) {
        this.registerEvent = registerEvent;
    }

    public void setCopyright(boolean copyright) {
        this.copyright = copyright;
    }

    public void addLeftReturnMenu() {
        if (this.titleView != null) {
            titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, onBackClickListener);
        }
    }

    public void addLeftReturnMenuWithText() {
        if (this.titleView != null) {
            titleView.addLeftDrawableMenuWithText(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    protected abstract int setContentViewResId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before inflation so the views are built with the reset configuration.
        keepFontWontChange();
        // Short class name used in the lifecycle logs and passed to the update check in onResume.
        activityName = this.getComponentName().getShortClassName();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//仅竖屏
        Log.d(TAG, "onCreate" + activityName);
        // Stays in ActivityCollector until onDestroy removes it.
        ActivityCollector.addActivity(this);

        // Goes through the overridden setContentView(int), so the layout ends up inside the
        // ShinyLayout wrapper.
        setContentView(setContentViewResId());
        titleView = (TitleView) this.getViewById(R.id.titleView);
        if (titleView != null) {
            StatusBarCompat.setTitleStatus(this, titleView);
            titleView.setLeftDrawableMenu(this, R.drawable.ic_back_black, 20, 20, onBackClickListener); //默认体贴返回键，如果没有隐藏即可
        }
        loadingView = (FrameLayout) getViewById(R.id.loadingView);
        emptyView = getViewById(R.id.emptyview); //默认有emptyview ， 没有的自己隐藏
        if (emptyView != null) {
            // Assumes any layout containing emptyview also contains emptyview_load; its click goes
            // to the onLoadEmptyViewListener hook.
            emptyview_load = emptyView.findViewById(R.id.emptyview_load);
            emptyview_load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoadEmptyViewListener();
                }
            });
        }
        // Registration happens before initView and initData, so events posted during them can
        // reach this subscriber.
        if (registerEvent) {
            EventBus.getDefault().register(this);
        }
        if (copyright) {
            registerClipEvents();
        }
        gson = new Gson();
        // context and the user fields are set before initView and initData so subclasses can use
        // them there.
        context = this;
        dialogUtils = DialogUtils.init(this);
        this.userId = MyApplication.getApplication().getUserId_2();
        this.adminId = MyApplication.getApplication().getAdminId();
        this.mobile = MyApplication.getApplication().getMobile();
        this.department= MyApplication.getApplication().getDepartment();
        initView();
        initData();
        isActDestroyed = false;
    }

    /**
     * Replaces the resources configuration with defaults, so a changed system font size is not
     * applied; onResume calls this again each time the screen returns.
     */
    public void keepFontWontChange() {
        Resources resources=getResources();
        Configuration configuration=new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
    }

    /**
     * Hook for the empty view's reload button; does nothing unless overridden.
     */
    public void onLoadEmptyViewListener() {

    }

    public void showLoadingDialog() {
        showLoadingDialog("加载中");
    }


    public void showLoadingDialog(String hint) {
        showLoadingDialog(hint, false);
    }

    /**
     * Dismisses a showing dialog first, then always builds a new one; cancelling it, e.g. with the
     * back key, calls onCancelLoadingDialogListener.
     */
    public void showLoadingDialog(String hint, boolean showInBottom) {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
        loadDialog = DialogUtil.getCustomeDialog(this, R.style.loadingDialog, hint, showInBottom);
        loadDialog.setCancelable(true);
        loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelLoadingDialogListener();
            }
        });
        loadDialog.show();
    }

    public void showDialog(String hint) {
        showLoadingDialog(hint);
    }

    /**
     * Hook run when the user cancels the loading dialog; empty by default.
     */
    public void onCancelLoadingDialogListener() {

    }

    public void dismissLoadingDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            // Any exception from dismiss is swallowed.
            try {
                loadDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    public void dismissLoadingView() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    public void showLoadingView() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);

    }

    /**
     * 返回操作，默认退出当前界面，如有特殊操作可重写此方法
     */
    public void onBack() {
        exit();
    }

    /**
     * Routes through onBackPressed, so HandleBackUtil gets the first chance to consume it.
     */
    public void exit() {
        onBackPressed();
    }

    /**
     * Makes the view visible and clears any running animation before starting the new one.
     */
    public void startAnimation(View view, Animation animation) {
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();
        view.startAnimation(animation);
    }

    /**
     * Unchecked cast: the caller's expected type must match the view, or a ClassCastException
     * surfaces at the assignment.
     */
    protected <T extends View> T getViewById(int id) {
        return (T) this.findViewById(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        // View and dialog references are dropped so these fields no longer hold the destroyed
        // activity's views.
        emptyView = null;
        loadingView = null;
        emptyview_load = null;
        // Must run before loadDialog is nulled, since dismissLoadingDialog reads it.
        dismissLoadingDialog();
        loadDialog = null;
        titleView = null;
        dialogUtils = null;
        mLoading = null;
        isActDestroyed = true;
        if (registerEvent)
            EventBus.getDefault().unregister(this);
        if (manager != null)
            manager.removePrimaryClipChangedListener(listener);
        // Cancels outstanding requests associated with this activity through MyHttpUtils.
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

    /**
     * Null or empty text is skipped; the toast uses the application context rather than the
     * activity.
     */
    public void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(MyApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * No emptiness check here; getString throws if resId does not exist.
     */
    public void showToast(int resId) {
        Toast.makeText(MyApplication.getApplication(), getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInputFromWindow() {
        // The window token comes from the focused view, so nothing is done without focus; errors
        // from the input manager are swallowed.
        if (getCurrentFocus() != null) {
            try {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Base handling only hides the keyboard; other actions, including ACTION_QUERY_IMAGE, hit
     * default and are ignored unless a subclass overrides this method.
     */
    public void onViewCallback(int action, Object... args) {
        switch (action) {
            case LAY_HIDDEN_INPUT: // 隐藏软键盘
                hideSoftInputFromWindow();
                break;
            default:
                break;
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Every content view is wrapped in a fresh ShinyLayout; each touch ACTION_UP anywhere in
        // it hides the soft keyboard through onViewCallback.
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
        // Index 0 puts the content first among the wrapper's children.
        layContentWrapper.addView(view, 0);
        // Null params, coming from setContentView(View), let the framework use default layout
        // params.
        if (params != null) {
            super.setContentView(layContentWrapper, params);
        } else {
            super.setContentView(layContentWrapper);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent, then goes through setContentView(View) to setContentView(View,
        // null), so all three overloads end in the wrapped path.
        setContentView(inflate(layoutResID));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    /**
     * Built in setContentView and replaced on each call.
     */
    protected ShinyLayout layContentWrapper;

    @SuppressWarnings("unchecked")
    public <T extends View> T inflate(int resource) {
        // With a null root the layout's own root layout_ attributes are not applied.
        return (T) LayoutInflater.from(this).inflate(resource, null);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T inflate(int resource, ViewGroup root, boolean attachToRoot) {
        return (T) LayoutInflater.from(this).inflate(resource, root, attachToRoot);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The capture path goes into preferences rather than outState and stays there until a
        // successful camera result removes it.
        if (fCapturePicture != null) {
            PreferenceUtils.setPrefString(this, PICTURE_NAME, fCapturePicture.getAbsolutePath());
        }
        Log.d(TAG, "onSaveInstanceState" + activityName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // fCapturePicture is restored only when a non-empty path was stored.
        String picturePath = PreferenceUtils.getPrefString(this, PICTURE_NAME, "");
        if (!TextUtils.isEmpty(picturePath)) {
            fCapturePicture = new File(picturePath);
        }
        Log.d(TAG, "onRestoreInstanceState" + activityName);
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Name is PICTURE_NAME plus the current millis, e.g. millis 1234 gives pic_pic1234.jpg in
        // the external cache dir, so each capture gets a new file.
        fCapturePicture = new File(getExternalCacheDir(), PICTURE_NAME
                + System.currentTimeMillis() + ".jpg");
        // The camera app is asked to write the full image to this file URI, which onActivityResult
        // later reads back through fCapturePicture.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fCapturePicture));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, BaseActivity.REQUEST_CODE_CAPTURE_PICTURE);
    }

    public void openPhotos() {
        // Each helper returns true on failure, so a later fallback runs only when the earlier one
        // could not start: gallery pick, then a GET_CONTENT chooser, then a toast.
        boolean failed = true; //判断开启其他页面是否失败
        if (failed)
            failed = openPhotosNormal();
        if (failed)
            failed = openPhotosBrowser();
        if (failed)
            failed = openPhotosFinally();
    }

    private boolean openPhotosNormal() {
        boolean failed = true;
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Picks from the media store's external images; startActivityForResult throws
        // ActivityNotFoundException when no app handles it.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            this.startActivityForResult(intent,
                    BaseActivity.REQUEST_CODE_PICK_IMAGE);
            failed = false;
        } catch (ActivityNotFoundException ex) {
        }
        return failed;
    }

    private boolean openPhotosBrowser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Wrapped in a chooser with no title.
        intent = Intent.createChooser(intent, null);
        boolean failed = true;
        try {
            this.startActivityForResult(intent,
                    BaseActivity.REQUEST_CODE_PICK_IMAGE);
            failed = false;
        } catch (ActivityNotFoundException ex) {
        }
        return failed;
    }

    private boolean openPhotosFinally() {
        showToast(R.string.frame_no_photo_album);
        // Reports success, as the toast is the last fallback.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery results: file URIs give their path directly, content URIs are resolved to a file
        // path via SystemUtils, any other scheme shows a failure toast.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                Uri imageUri = data.getData();
                if (IMAGE_FROM_FILE.equals(imageUri.getScheme())) {
                    String picturePath = imageUri.getPath();
                    LogUtil.d("openPhotos pick_image\n" + picturePath);
                    onViewCallback(ACTION_QUERY_IMAGE, picturePath);
                } else if (IMAGE_FROM_CONTENT.equals(imageUri.getScheme())) {
                    String picturePath = SystemUtils.getRealPathFromURI(this, imageUri);
                    // An empty path means the URI could not be resolved, so the image is not
                    // delivered.
                    if (TextUtils.isEmpty(picturePath)) {
                        showToast("图片获取失败");
                        LogUtil.e("openPhotos no path for uri :" + imageUri);
                    } else {
                        LogUtil.d("openPhotos pick_image\n" + picturePath);
                        onViewCallback(ACTION_QUERY_IMAGE, picturePath);
                    }
                } else {
                    showToast("图片获取失败");
                    LogUtil.e("openPhotos unkown uri :" + imageUri.getPath());
                }
            }
        } else if (requestCode == REQUEST_CODE_CAPTURE_PICTURE) {
            if (resultCode == RESULT_OK) {
                // Uses the file chosen in openCamera, restored from preferences if the activity
                // was recreated meanwhile.
                LogUtil.d("openCamera capture_picture\n" + fCapturePicture.getAbsolutePath());
                onViewCallback(ACTION_QUERY_IMAGE,
                        fCapturePicture.getAbsolutePath());
                // Clears the saved path once the capture has been delivered.
                PreferenceUtils.removeSpKey(this, PICTURE_NAME);
            }
        }
        // super runs for every request code, including the two handled above.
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

    @SuppressLint("NewApi")
    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17, so older devices fall back to the flag set
        // in onDestroy.
        return Build.VERSION.SDK_INT < 17 ? isActDestroyed : super.isDestroyed();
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


    private ClipboardManager manager;
    private ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {

            // Only the first clip item is examined; items without text give null and are skipped.
            if (manager.hasPrimaryClip() && manager.getPrimaryClip().getItemCount() > 0) {
                CharSequence addedText = manager.getPrimaryClip().getItemAt(0).getText();
                if (addedText != null) {
                    // Removed before setText because writing the clipboard would fire this
                    // listener again; it is re-added 1000 ms later unless the activity has been
                    // destroyed.
                    manager.removePrimaryClipChangedListener(listener);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(addedText.toString());
                    // The contains check keeps the suffix from being appended twice when already
                    // tagged text is copied again.
                    if (addedText.toString().length() > 50 && !addedText.toString().contains(String.format("来源:%s", getResources().getString(R.string.app_name)))) {
                        buffer.append(String.format("\n来源:%s", getResources().getString(R.string.app_name)));
                        buffer.append("\n著作权归作者所有。商业转载请联系作者获得授权，非商业转载请注明出处。");
                    }
                    manager.setText(buffer.toString());
                    BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                        @Override
                        public void run() {
                            if (!isActDestroyed) {
                                manager.addPrimaryClipChangedListener(listener);
                            }
                        }
                    }, 1000);
                }
            }
        }
    };


    private void registerClipEvents() {
        manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        manager.addPrimaryClipChangedListener(listener);
    }

    /**
     * Same unchecked lookup as getViewById under a shorter name.
     */
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    protected void setPermission(PermissionCallback callback, String... permissions) {
        // The permission request is delegated to HiPermissionConfig, which reports the outcome
        // through callback.
        new HiPermissionConfig().setPermission(this, callback, permissions);
    }

    /**
     * Lowers the window alpha and sets FLAG_DIM_BEHIND, e.g. 0.5f makes the window half
     * transparent; resetBackgroundAlpha undoes both.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    public void resetBackgroundAlpha(){
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    @Override
    public void onBackPressed() {
        // HandleBackUtil is asked first; the default back behaviour runs only when it reports the
        // press as unhandled.
        if (!HandleBackUtil.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume" + activityName);
        // Each resume checks for an app update with this screen's name and re-applies the default
        // font configuration.
        UpdateChecker.updateVersionIfNeed(activityName);
        keepFontWontChange();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause" + activityName);
    }
}
