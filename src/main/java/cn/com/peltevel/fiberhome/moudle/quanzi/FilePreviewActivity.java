/*
 * Shows one file attachment with its name, a type icon and a button that either downloads the file
 * or opens the local copy in another app. It takes one of three sources from the intent: a
 * notification attachment model, an IM message, or a serialized Chat, which the favorites entry
 * point also uses. initView turns whichever source is present into a remote URL, a unique name
 * taken from the URL's last path segment, a local path and a display name, then builds the views
 * and the pop-up menu. initData wires the button; downloads go into a shared directory under a
 * temporary name and are renamed once complete.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteBean;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.party.task.AttachPreviewModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 文件预览
 */
public class FilePreviewActivity extends BaseActivity {

    /**
     * Intent extra keys; initView reads the attachment model first, then the message, and only
     * falls back to the Chat extra when both are absent.
     */
    public static final String EXTRA_PREVIEWFILE = "preview_file";
    public static final String EXTRA_PREVIEW_FILE_MSG = "preview_file_msg";
    public static final String EXTRA_PREVIEW_FILE_CHAT = "preview_file_chat"; // 单聊、群聊、
    public static final String EXTRA_PREVIEW_FAVAORITE_ID = "preview_file_fav_id"; // 收藏id

    /**
     * Titles longer than this are cut to this many characters plus "...", so a 20-character name
     * shows its first 15 characters followed by "...".
     */
    private static final int MAX_TITLE_NAME_LENGTH = 15;
    /**
     * Downloads are written as the unique name plus this suffix and renamed only in onResponse, so
     * an interrupted download is not matched by the existence checks in initView, which look for
     * the bare unique name.
     */
    private static final String FILE_SUFIX = ".tmp";
    /**
     * Shared by all three forwarding paths; onActivityResult shows the "sent" toast only for this
     * code together with RESULT_OK.
     */
    private static final int REQUEST_CODE_REDIRECT = 201;

    private AttachPreviewModel taskFile;
    private EMMessage msg;
    private Chat mFileChat;
    private EaseMsgHelper.FileInfo fileInfo;
    /**
     * mUniqueFileName is the URL's last path segment and names the local copy, mFileName is the
     * name shown to the user, and mLocalFileUrl is where the file is or will be stored.
     */
    private String mFileUrl, mFileName, mUniqueFileName, mLocalFileUrl; // 原始文件url
    /**
     * mGroupId is set only for the Chat source; mFavoriteId stays -1 unless the favorites entry
     * point supplied an id.
     */
    private long mGroupId, mFavoriteId;
    /**
     * Set in initView when the local file already exists, or after a download completes; it
     * decides whether the button opens the file or downloads it.
     */
    private boolean mFileExist;

    private ProgressBar probarFileDownload;
    private TextView txFileHint, txFileName;
    private Button btnFileDownload;
    private ImageView imgFileType;
    private View viewDownload;

    private PopupWindow popRightMenu;
    private View rightMenu;

    public static void startActivity(Context context, EMMessage msg) {
        Intent intent = new Intent(context, FilePreviewActivity.class);
        intent.putExtra(EXTRA_PREVIEW_FILE_MSG, msg);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Chat chat) {
        Intent intent = new Intent(context, FilePreviewActivity.class);
        intent.putExtra(EXTRA_PREVIEW_FILE_CHAT, chat);
        context.startActivity(intent);
    }

    /**
     * 通知页跳转
     */
    public static void intoActivity(Context context, AttachPreviewModel fileModel) {
        Intent intent = new Intent(context, FilePreviewActivity.class);
        intent.putExtra(EXTRA_PREVIEWFILE, fileModel);
        context.startActivity(intent);
    }

    /**
     * Decrypts the favorite's content in place and copies type into contenttype before passing the
     * Chat on, so initView can parse the content as JSON; the cast assumes the favorite object is
     * a Chat. The favorite id also makes the delete item appear in the menu.
     */
    public static void startActivity(Context context, FavoriteBean bean) {
        Intent intent = new Intent(context, FilePreviewActivity.class);
        intent.putExtra(EXTRA_PREVIEW_FAVAORITE_ID, bean.id);

        Chat chat = (Chat) bean.getFavoriteObj();
        chat.content = AESOperator.getInstance().decrypt(chat.content);
        chat.contenttype = chat.type;
        intent.putExtra(EXTRA_PREVIEW_FILE_CHAT, chat);

        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_file_preview;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        // The menu button shows popRightMenu, which initPopupMenu builds later in this method.
        rightMenu = titleView.addRightDrawableMenu(FilePreviewActivity.this, R.drawable.ic_menu_black, 20, 20, new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                popRightMenu.showAsDropDown(rightMenu);
            }
        });

        Chat.CommonFileInfo info = null;
        Intent intent = getIntent();
        taskFile = (AttachPreviewModel) intent.getParcelableExtra(EXTRA_PREVIEWFILE);
        msg = intent.getParcelableExtra(EXTRA_PREVIEW_FILE_MSG);
        // Only the first non-null source is used: notification attachment, then IM message, then
        // Chat.
        if (taskFile != null) { // 通知列表页
            mFileUrl = ResServer.getAbsResUrl(taskFile.url, false);
            // Everything after the last '/' becomes the unique name, so a URL ending in
            // "/files/abc123.pdf" gives "abc123.pdf".
            mUniqueFileName = mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1);

            // For attachments, a copy left in the download directory by an earlier download is
            // reused.
            File localFile = new File(getCommonFileDownloadDir(), mUniqueFileName);
            if (localFile.exists()) {
                mLocalFileUrl = localFile.getAbsolutePath();
            } else {
                mLocalFileUrl = "";
            }

            if (!TextUtils.isEmpty(taskFile.content)) {
                info = GsonUtils.fromJson(taskFile.content, Chat.CommonFileInfo.class);
            }

            if (!taskFile.isFromNews) { // 不是从时间轴页来的，即是从会话频道页来的。则隐藏转发菜单。
                rightMenu.setVisibility(View.GONE);
            }

        } else if (msg != null) {
            // The message's custom attribute holds FileInfo as JSON; its localPath is filled in by
            // onResponse after an earlier download from this screen.
            fileInfo = GsonUtils.fromJson(msg.getStringAttribute("msg_custom_content", ""), EaseMsgHelper
                    .FileInfo.class);
            mFileUrl = ResServer.getAbsResUrl(fileInfo.remoteUrl, false);
            mLocalFileUrl = fileInfo.localPath; // 通过环信网络接口，下载到本地的路径
            mUniqueFileName = mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1);

        } else {
            // This fallback expects the Chat extra to be present; its content JSON provides the
            // display name.
            mFileChat = (Chat) intent.getSerializableExtra(EXTRA_PREVIEW_FILE_CHAT);
            mGroupId = mFileChat.groupId;
            mFileUrl = ResServer.getAbsResUrl(mFileChat.fileurl, false);
            mUniqueFileName = mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1);
            mLocalFileUrl = mFileChat.localFileUrl;
            info = GsonUtils.fromJson(mFileChat.content, Chat.CommonFileInfo.class);
        }

        // favoriteId
        mFavoriteId = intent.getLongExtra(EXTRA_PREVIEW_FAVAORITE_ID, -1);

        // Without a URL there is nothing to show or download, so the activity closes without
        // building its views.
        if (TextUtils.isEmpty(mFileUrl)) {
            finish();

        } else {
            File localFile;
            // With no known local path, the expected path in the download directory is used;
            // onResponse renames finished downloads to this same path, so the existence check and
            // later opens agree.
            if (TextUtils.isEmpty(mLocalFileUrl)) {
                localFile = new File(getCommonFileDownloadDir(), mUniqueFileName);
                mLocalFileUrl = localFile.getAbsolutePath();

            } else {
                localFile = new File(mLocalFileUrl);
            }
            if (localFile.exists()) {
                mFileExist = true;
            }

            // 文件名
            if (info == null) {
                mFileName = mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1); // 当无法在数据库获取文件名称时，取文件的uniqueName
            } else {
                mFileName = info.name;
            }
            if (fileInfo != null) {
                mFileName = fileInfo.name;
            }

            if (mFileName.length() > MAX_TITLE_NAME_LENGTH) {
                String tmpName = mFileName.substring(0, MAX_TITLE_NAME_LENGTH) + "...";
                titleView.setTitle(tmpName);
            } else {
                titleView.setTitle(mFileName);
            }

            imgFileType = (ImageView) findViewById(R.id.img_file_type);
            // The icon is picked from the display name's extension, not from the unique name.
            imgFileType.setImageResource(getResourceIdForDifferentFileType(mFileName));
            txFileName = (TextView) findViewById(R.id.tx_file_name);
            txFileName.setText(mFileName);
            txFileHint = (TextView) findViewById(R.id.tx_hint);
            viewDownload = findViewById(R.id.view_download);
            btnFileDownload = (Button) findViewById(R.id.btn_file_download);
            probarFileDownload = (ProgressBar) findViewById(R.id.progress_file_download);

            // Built last because its listeners read taskFile, msg, mFileChat and mFavoriteId,
            // which are all set above.
            initPopupMenu();
        }
    }

    @Override
    protected void initData() {
        setDownloadBtnText(mFileExist);
        btnFileDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the local copy with a MIME type derived from the display name's extension,
                // e.g. "report.pdf" opens as application/pdf.
                if (mFileExist) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String type = getMIMEType(mFileName);
                    if (!TextUtils.isEmpty(type)) {
                        intent.setDataAndType(Uri.fromFile(new File(mLocalFileUrl)), type);
                    }
                    isIntentAvailable(context, intent);
                    // When no installed app handles the type, the exception is logged and the
                    // user is shown a toast.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        ToastUtil.showShort("没有可以打开此文件的应用");
                    }
                } else {
                    // On a non-wifi network a confirmation dialog comes first; confirming starts
                    // the download and then closes the dialog.
                    if (!NetUtils.isWifi(context)) {
                        final CommonDialog dialog = new CommonDialog(context);
                        dialog.setContentText("您当前处于非wifi网络，是否继续下载？").setComfirmText("确定").setComfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadFileAsync();
                                dialog.dismiss();
                            }
                        }).setCancelText("取消").setCancelClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        downloadFileAsync();
                    }
                }
            }
        });
    }

    /**
     * Builds a full-screen, transparent pop-up whose items depend on the source: forward always,
     * favorite for attachments, delete when a favorite id was passed.
     */
    private void initPopupMenu() {
        View menus = LayoutInflater.from(context).inflate(R.layout.pop_activity_file_preview, null);
        // Any touch closes the menu; returning false lets the touched item's click listener still
        // run.
        menus.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent evt) {
                popRightMenu.dismiss();
                return false;
            }
        });

        TextView tx_redirect = (TextView) menus.findViewById(R.id.tx_pop_menu_redirect);
        tx_redirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding branches by source: an attachment is sent as a file bean of type 9
                // with its URL and JSON content, a message is forwarded by its id, and a Chat is
                // forwarded as is.
                if (taskFile != null) {

                    // 构造Redirect的文件bean
                    RedirectHelper.RedirectFileBean fileBean = new RedirectHelper.RedirectFileBean(
                            9, mFileUrl, taskFile.content);
                    RedirectHelper.intoSendSrcForResult(FilePreviewActivity.this, fileBean, REQUEST_CODE_REDIRECT);
                    popRightMenu.dismiss();

                } else if (msg != null) {
                    RedirectHelper.intoRedirectForResult(FilePreviewActivity.this, new RedirectHelper
                            .RedirectContentBean(msg.getMsgId()), REQUEST_CODE_REDIRECT);
                    popRightMenu.dismiss();
                } else if (mFileChat != null) {
                    RedirectHelper.intoRedirectForResult(FilePreviewActivity.this, mFileChat, REQUEST_CODE_REDIRECT);
                    popRightMenu.dismiss();
                }
            }
        });

        // 如果是从时间轴页来的，则要可以收藏
        if (taskFile != null) {
            // With a second item shown below it, the forward item switches to a different
            // background.
            tx_redirect.setBackgroundResource(R.drawable.selector_r3_top_ffffffff);

            TextView txFav = (TextView) menus.findViewById(R.id.tx_pop_menu_fav);
            txFav.setVisibility(View.VISIBLE);
            txFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popRightMenu.dismiss();
                    // Favoriting needs the attachment's JSON content; without it the attempt fails
                    // immediately with a toast.
                    if (TextUtils.isEmpty(taskFile.content)) {
                        ToastUtil.showShort("收藏失败");
                    } else {
                        // Builds a Chat from the attachment fields. groupId is -1, contenttype 9
                        // matches the file bean type used for forwarding, and createdate is the
                        // current time.
                        Chat chat = new Chat();
                        chat.fileurl = taskFile.url;
                        chat.chatid = BaseUtils.safeParseLong(taskFile.attachId);
                        chat.userid = BaseUtils.safeParseLong(taskFile.userId);
                        chat.username = taskFile.userName;
                        chat.txpic = taskFile.userPic;
                        chat.groupId = -1;
                        chat.createdate = DateUtil.getCurrentTimeMs();
                        chat.content = taskFile.content;
                        chat.contenttype = 9;
                        FavoriteHelper.setFavorite(12, chat, taskFile.userName, new FavoriteHelper
                                .FavoriteCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                FavoriteHelper.showFavoriteSuccess(FilePreviewActivity.this);
                            }

                            @Override
                            public void onFailed() {
                                ToastUtil.showShort("收藏失败");
                            }
                        });
                    }
                }
            });
        }

        // 如果是从收藏进入的，则要可以删除收藏项
        TextView tx_delete = (TextView) menus.findViewById(R.id.tx_pop_menu_delete);
        // The delete item appears only when a favorite id was passed, that is, not when it is
        // still the -1 default.
        if (mFavoriteId != -1) {
            tx_redirect.setBackgroundResource(R.drawable.selector_r3_top_ffffffff);
            tx_delete.setVisibility(View.VISIBLE);
            tx_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFavoriteItem();
                }
            });
        }

        // Filling the screen with a transparent background lets a tap anywhere reach the touch
        // listener that dismisses the menu.
        popRightMenu = new PopupWindow(menus, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        popRightMenu.setOutsideTouchable(true);
        popRightMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popRightMenu.setAnimationStyle(R.style.WindowStyleShort);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REDIRECT && resultCode == RESULT_OK) {
            ToastUtil.showShort("已发送");
        }
    }

    /**
     * Switches both the button label and the hint between the "open with another app" and
     * "download" states.
     */
    private void setDownloadBtnText(boolean fileExist) {
        if (fileExist) {
            btnFileDownload.setText("用其他应用打开");
            txFileHint.setText("暂不支持预览此类文件");
        } else {
            btnFileDownload.setText("请点此下载该文件");
            txFileHint.setText("如果你需要保存该文件");
        }
    }

    /**
     * Swaps the progress bar and the download controls so that only one of them is visible.
     */
    private void showDownloadProgress(boolean show) {
        if (show) {
            probarFileDownload.setVisibility(View.VISIBLE);
            viewDownload.setVisibility(View.GONE);
        } else {
            viewDownload.setVisibility(View.VISIBLE);
            probarFileDownload.setVisibility(View.GONE);
        }
    }

    /*****************************************************
     * 删除收藏项
     *****************************************************/
    private void deleteFavoriteItem() {
        // Deletes by the favorite id as a string and closes the preview on success, since the item
        // no longer exists; failure leaves the screen as it is.
        FavoriteHelper.deleteFavorite(true, FilePreviewActivity.this, true, mFavoriteId + "", new FavoriteHelper
                .FavoriteCallBack() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.showShort(FilePreviewActivity.this, "删除成功");
                finish();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 如果点返回键时，收藏菜单正显示着，就只是隐藏菜单。否则，直接关闭页面。
        if (popRightMenu != null && popRightMenu.isShowing()) {
            popRightMenu.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when at least one activity can handle the intent with MATCH_DEFAULT_ONLY.
     */
    public boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    // 下载文件
    private void downloadFileAsync() {
        String downloadFileName = mUniqueFileName + FILE_SUFIX;
        MyHttpUtils.downloadFile(context, mFileUrl, new FileCallBack(getCommonFileDownloadDir().getAbsolutePath(),
                downloadFileName) {

            private float lastProgress = 0f; // 最后一次进度

            @Override
            public void onError(Call call, Exception e, int id) {
                // Restores the download controls and button text; the failure dialog is shown only
                // while the activity is alive, because a dialog needs a live window.
                showDownloadProgress(false);
                setDownloadBtnText(false);
                if (!isActDestroyed) {
                    final CommonDialog dialog = new CommonDialog(context);
                    dialog.setContentText("下载失败").setOneBtnText("确定").setOneBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }

            @Override
            public void onResponse(File response, int id) {
                // mFileExist is set before the rename; mLocalFileUrl is updated only if the
                // temporary file is renamed to the unique name.
                if (response != null && response.exists()) {
                    showDownloadProgress(false);
                    setDownloadBtnText(true);
                    mFileExist = true;
                    File renameFile = new File(getCommonFileDownloadDir(), mUniqueFileName);

                    if (response.renameTo(renameFile)) {
                        mLocalFileUrl = renameFile.getAbsolutePath();
                        // 将此文件的"localPath"保存在消息的扩展属性中。如果是从时间轴页过来的，则不需要
                        if (taskFile == null && msg != null) {
                            fileInfo.localPath = mLocalFileUrl;
                            msg.setAttribute("msg_custom_content", GsonUtils.toJson(fileInfo));
                            EMClient.getInstance().chatManager().updateMessage(msg);
                        }
                    }
                }
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Hides the download controls and shows the progress bar before the request
                // starts.
                showDownloadProgress(true);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // 为取得平滑的进度条显示，加入以下逻辑，问题的根源是有些时候文件太小，百分比进度不足以每1%更新进度条
                if (progress < 0.03f) {
                    progress = 0.03f;
                }

                // Worked example: a first callback of 0.01 is raised to 0.03, which is 0.03 past
                // the starting value of 0, so the bar shows 3. Next, 0.05 is only 0.02 past and is
                // skipped, while 0.07 is 0.04 past and shows 7.
                if (progress - lastProgress < 0.03f) { // 进度太小则忽略。按百分比算，则为<3%
                    return;
                } else {
                    lastProgress = progress;
                }

                if (progress > 0) {
                    probarFileDownload.setProgress((int) (progress * 100));
                }
            }
        });
    }

    // 得到下载文件保存的目录
    public static File getCommonFileDownloadDir() {
        // A subfolder of the app's external files directory, created on demand and shared by both
        // the lookup in initView and the download target.
        File sampleDir = new File(MyApplication.getApplication().getExternalFilesDir(null), "chatCommonFile"); // 放在外置
        // SDcard目录下
        if (!sampleDir.exists()) {
            sampleDir.mkdirs();
        }
        return sampleDir;
    }

    public static String getMIMEType(String fName) {
        String type;
        if (fName.endsWith(".pdf")) {
            type = "application/pdf";
        } else if (fName.endsWith(".doc") || fName.endsWith(".docx")) {
            type = "application/msword";
        } else if (fName.endsWith(".xls") || fName.endsWith(".xlsx")) {
            type = "application/vnd.ms-excel";
        } else if (fName.endsWith(".ppt") || fName.endsWith(".pptx")) {
            type = "application/vnd.ms-powerpoint";
        } else if (fName.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
        } else if (fName.endsWith(".txt")) {
            type = "text/plain";
        } else if (fName.endsWith(".mp4")) {
            type = "video/*";
        } else if (fName.endsWith(".mp3") || fName.endsWith(".wav")) {
            type = "audio/*";
        } else if (fName.endsWith(".zip")) {
            type = "application/zip";
        } else if (fName.endsWith(".rar")) {
            type = "application/x-rar-compressed";
        } else if (fName.endsWith(".jpg") || fName.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (fName.endsWith(".bmp")) {
            type = "image/bmp";
        } else if (fName.endsWith(".gif")) {
            type = "image/gif";
        } else if (fName.endsWith(".png")) {
            type = "image/png";
        } else {
            type = "application/*";
        }
        return type;
    }

    // 为不同的文件类型，取得对应的图片资源id
    public static int getResourceIdForDifferentFileType(String fName) {
        // Starts from the generic icon and replaces it on a suffix match; ".zip" and ".rar" share
        // one icon, and matching is case-sensitive.
        int iconResId = R.drawable.file_type_other_big;

        if (fName.endsWith(".pdf")) {
            iconResId = R.drawable.file_type_pdf_big;
        } else if (fName.endsWith(".doc") || fName.endsWith(".docx")) {
            iconResId = R.drawable.file_type_word_big;
        } else if (fName.endsWith(".xls") || fName.endsWith(".xlsx")) {
            iconResId = R.drawable.file_type_excel_big;
        } else if (fName.endsWith(".ppt") || fName.endsWith(".pptx")) {
            iconResId = R.drawable.file_type_ppt_big;
        } else if (fName.endsWith(".zip") || fName.endsWith(".rar")) {
            iconResId = R.drawable.file_type_zip_big;
        } else if (fName.endsWith(".3dm")) {
            iconResId = R.drawable.file_type_3dm_big;
        } else if (fName.endsWith(".txt")) {
            iconResId = R.drawable.file_type_txt_big;
        } else if (fName.endsWith(".mp4")) {
            iconResId = R.drawable.file_type_video_big;
        }

        return iconResId;

    }
}
