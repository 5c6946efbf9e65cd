/*
 * Hosts an article editor that runs as an HTML page inside a BridgeWebView and passes data between
 * that page's JavaScript and native screens. The page calls the handlers registered here to open
 * the cover picker, report focus, open image editing and report whether the draft is valid. The
 * activity calls page handlers to push upload progress, uploaded image URLs and deletions.
 * Pictures go through uploadPicture into one FileUploadUtils queue, whose callback decides whether
 * an event concerns the cover by matching the remote path against mArticleCoverBean.url. initData
 * uses the views assigned in initView, so initView must run first.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.article;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.http.request.RequestAskQuestion;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.moudle.knowledge.FileUploadBean;
import cn.com.peltevel.fiberhome.moudle.knowledge.FileUploadUtils;
import cn.com.peltevel.fiberhome.moudle.knowledge.InputResponse;
import cn.com.peltevel.fiberhome.moudle.knowledge.question.QuestionDescriptionActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.question.QuestionTopicActivity;
import cn.com.peltevel.fiberhome.moudle.me.SelectImageActivity;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.PhotoAndVideoChooseActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.FileUpload;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 写文章Activity
 */

public class ArticleDescriptionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The "next step" menu; it stays disabled until the page reports valid content through
     * checkContentValid.
     */
    private TextView rightMenu;
    private BridgeWebView webview_content;
    private ImageView img_picture;
    /**
     * Body images the page currently holds, each pairing a remote URL with its local path; indexOf
     * on it matches by id through ArticlePictureUpload.equals.
     */
    private ArrayList<ArticlePictureUpload> mSelectedList = new ArrayList<>();
    private String mArticleDescription;
    /**
     * Held in a field so the dialog's own listeners can dismiss it.
     */
    private Dialog dialog;
    /**
     * Editing toolbar, shown only while the page reports focus in its content area.
     */
    private View viewTool;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_article_description;
    }

    @Override
    protected void initView() {
        // Cancel goes through onBackPressed, so it gets the same discard check as the back key.
        titleView.addLeftTextMenu(this, R.string.cancel, 10, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewTool = findViewById(R.id.view_tool);
        img_picture = (ImageView) findViewById(R.id.img_picture);
        webview_content = (BridgeWebView) findViewById(R.id.webview_content);
        rightMenu = titleView.createRightTextMenu(context, R.string.next_step, R.color.right_menu_text_color, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The draft is only available through this asynchronous callback, so the next
                // screen is started inside it; an empty string stands in for the cover URL when no
                // cover is set.
                webview_content.callHandler("generateDescData4Android", "", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        mArticleDescription = data;
                        QuestionTopicActivity.startActivity(ArticleDescriptionActivity.this, "", mArticleDescription, mArticleCoverBean == null ? "" : mArticleCoverBean.url);
                    }
                });
            }
        });
        rightMenu.setEnabled(false);
        titleView.addRightMenu(rightMenu);
        // A no-argument Handler binds to the looper of the thread running initView; onProgress
        // posts here, and the page call runs on that thread.
        mainHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // what 1 carries an upload percentage in arg1, forwarded to the page as a
                    // decimal string.
                    case 1:
                        webview_content.callHandler("setProgressOnImage", String.valueOf(msg.arg1), null);
                        break;
                    default:
                        break;

                }
            }
        };
    }

    @Override
    protected void initData() {
        // Used by onResume and onPause to pad and later restore the primary clip.
        mCM = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        img_picture.setOnClickListener(this);
        // The upload queue and bridge handlers are set up before the page is loaded, so the page's
        // first calls find a registered handler.
        initFileUpload();
        registerHandler();
        webview_content.loadUrl(ARTICLE_EDIT_HTML_ADDR);
    }

    private void registerHandler() {
        // The picked path comes back in onActivityResult under REQUEST_CODE_SELECT_COVER and is
        // uploaded as the cover.
        webview_content.registerHandler("choseCoverImg", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                SelectImageActivity.startActivityForResult(ArticleDescriptionActivity.this, SelectImageActivity.TYPE_SELECT_ARTICLE_COVER, REQUEST_CODE_SELECT_COVER);
            }
        });
        // Only the value "content" shows the toolbar; any other value, null included, hides it.
        webview_content.registerHandler("handleFocusChange", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if ("content".equals(data)) {
                    viewTool.setVisibility(View.VISIBLE);
                } else {
                    viewTool.setVisibility(View.GONE);
                }
            }
        });
        // The page sends the tapped image as JSON. A URL equal to the cover's opens the cover
        // alone, flagged true. Otherwise the full body list opens at the index indexOf finds by
        // id, which is -1 when no id matches.
        webview_content.registerHandler("clickImg4Android", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("clickImg4Android", data);
                ArticlePictureUpload bean = GsonUtils.fromJson(data, ArticlePictureUpload.class);
                if (mArticleCoverBean != null && bean.url.equals(mArticleCoverBean.url)) {
                    ArrayList<ArticlePictureUpload> list = new ArrayList<>();
                    list.add(mArticleCoverBean);
                    ArticleImageEditActivity.startActivityForResult(ArticleDescriptionActivity.this, 0, list, true, REQUEST_CODE_EDIT_COVER);
                } else {
                    int pos = mSelectedList.indexOf(bean);
                    ArticleImageEditActivity.startActivityForResult(ArticleDescriptionActivity.this, pos, mSelectedList, false, REQUEST_CODE_EDIT_CONTENT_IMG);
                }

            }
        });
        // Code 0 enables Next; any other code, or JSON that fails to parse, disables it. When the
        // response parses, its attachList replaces the local image list.
        webview_content.registerHandler("checkContentValid", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("checkContentValid", data);
                InputResponse response = GsonUtils.fromJson(data, InputResponse.class);
                if (response != null && response.code == 0)
                    rightMenu.setEnabled(true);
                else
                    rightMenu.setEnabled(false);
                if (response != null)
                    updateLocalSelectedList(response.attachList);
            }
        });
        // The data is a retry count as a decimal string. Above 3, for example 4, a dialog asks
        // whether to go on and reports "1" or "0" to the page through getConfirmResult; 3 or fewer
        // re-uploads at once. A re-upload makes a new cover bean with a new remote path.
        webview_content.registerHandler("reUploadCover", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (Integer.parseInt(data) > 3) {
                    final CommonDialog dialog = new CommonDialog(ArticleDescriptionActivity.this);
                    dialog.setContentText("当前网络较差，还继续添加封面吗？").setComfirmText("继续")
                            .setComfirmClick(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    webview_content.callHandler("getConfirmResult", "1", null);
                                    uploadPicture(mArticleCoverBean.localurl, true);
                                    dialog.dismiss();
                                }
                            }).setCancelText(R.string.cancel).setCancelClick(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            webview_content.callHandler("getConfirmResult", "0", null);
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    uploadPicture(mArticleCoverBean.localurl, true);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The draft is fetched from the page first. A non-empty title, content or title image asks
        // for confirmation before leaving; otherwise the screen closes straight away with the
        // bottom_out exit animation.
        webview_content.callHandler("generateDescData4Android", "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                RequestAskQuestion request = GsonUtils.fromJson(data, RequestAskQuestion.class);
                if (request != null && (!TextUtils.isEmpty(request.title) || !TextUtils.isEmpty(request.content) || !TextUtils.isEmpty(request.titleImg))) {
                    dialog = DialogUtil.NewDialogBuidler.init().create((BaseActivity) context, false).setConfirmTeet("确定").setCancelText("取消")
                            .setContent("是否放弃本次编辑").setContentHint("(取消后编辑内容将不做保留)").setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }).setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                    overridePendingTransition(0, R.anim.bottom_out);
                                }
                            }).show();
                } else {
                    finish();
                    overridePendingTransition(0, R.anim.bottom_out);
                }
            }
        });
    }

    /**
     * Each incoming bean gets its local path by looking up its remote URL in the current list.
     * That lookup must finish before the list is cleared, and URLs with no match get an empty
     * string.
     */
    private void updateLocalSelectedList(List<ArticlePictureUpload> list) {
        if (list != null) {
            for (ArticlePictureUpload bean : list) {
                String localPath = getLocalpathFromOsspath(bean.url);
                bean.localurl = localPath;
            }
            mSelectedList.clear();
            mSelectedList.addAll(list);
        }
    }

    /**
     * Next is enabled only when both flags are true; for example (true, false) disables it.
     */
    private void updateTitleValid(boolean titleValid, boolean contentValid) {
        if (contentValid && titleValid)
            rightMenu.setEnabled(true);
        else
            rightMenu.setEnabled(false);
    }

    /**
     * The counters below belong to this single callback object, so all uploads share them; success
     * and error reset both to 0 for the next upload.
     */
    private void initFileUpload() {
        mFileUpload = new FileUploadUtils<>(new FileUploadUtils.UploadCallBack() {
            // Last percentage posted to the page, used to throttle progress messages.
            long lastProgress = 0;
            long progress = 0;

            @Override
            public void onSuccess(FileUploadBean succEntity) {
                dismissLoadingDialog();
                lastProgress = 0;
                progress = 0;
                FileUploadBean.PictureFileUploadBean bean = (FileUploadBean.PictureFileUploadBean) succEntity;
                ArticlePictureUpload select = new ArticlePictureUpload();
                select.url = bean.mOssPath;
                select.width = bean.mWidth;
                select.height = bean.mHeight;
                select.localurl = bean.mLocalPath;
                String params = GsonUtils.toJson(select);
                // The cover is matched by a suffix test: the queued remote path ends with the
                // relative path stored in mArticleCoverBean.url. A match stores the full path and
                // sends it to the page; any other upload is a body image, added to the list and
                // passed to the page.
                if (mArticleCoverBean != null && bean.mOssPath.endsWith(mArticleCoverBean.url)) {
                    mArticleCoverBean.url = bean.mOssPath;
                    webview_content.callHandler("acceptImgRemoteUrl", params, null);
                } else {
                    // 上传成功的正文图片信息，给js
                    mSelectedList.add(select);
                    webview_content.callHandler("acceptDescImgUrl4Android", params, null);
                }
            }

            // A failed cover is still reported to the page, with local path and size but no URL; a
            // failed body image only shows a toast.
            @Override
            public void onError(FileUploadBean errEntity) {
                lastProgress = 0;
                progress = 0;
                dismissLoadingDialog();
                FileUploadBean.PictureFileUploadBean bean = (FileUploadBean.PictureFileUploadBean) errEntity;
                ArticlePictureUpload select = new ArticlePictureUpload();
                select.localurl = bean.mLocalPath;
                select.width = bean.mWidth;
                select.height = bean.mHeight;
                String params = GsonUtils.toJson(select);
                // 上传失败的封面图信息，给js
                if (mArticleCoverBean != null && bean.mOssPath.endsWith(mArticleCoverBean.url)) {
                    webview_content.callHandler("acceptImgRemoteUrl", params, null);
                } else {
                    ToastUtil.showShort(context, "上传图片失败，请重试");
                }
            }

            // Only a cover upload gets a start event, which sends the page the local path and size
            // before the upload finishes.
            @Override
            public void onStart(FileUploadBean entity) {
                FileUploadBean.PictureFileUploadBean bean = (FileUploadBean.PictureFileUploadBean) entity;
                if (mArticleCoverBean != null && bean.mOssPath.endsWith(mArticleCoverBean.url)) {
                    ArticlePictureUpload select = new ArticlePictureUpload();
                    select.localurl = bean.mLocalPath;
                    select.width = bean.mWidth;
                    select.height = bean.mHeight;
                    String params = GsonUtils.toJson(select);
                    // 上传封面图，悄悄的，给js
                    webview_content.callHandler("acceptCoverUrl", params, null);
                }
            }

            // Progress is reported only for the cover. For example, 30,000 of 200,000 bytes gives
            // 15 by integer division. With lastProgress at 12 the gap is 3 and nothing is sent; at
            // 17 the gap is 5, so 17 is posted and becomes lastProgress.
            @Override
            public void onProgress(FileUploadBean entity, long currentSize, long totalSize) {
                FileUploadBean.PictureFileUploadBean bean = (FileUploadBean.PictureFileUploadBean) entity;
                // 触发给webview进度
                if (mArticleCoverBean != null && bean.mOssPath.endsWith(mArticleCoverBean.url)) {
                    mArticleCoverBean.url = bean.mOssPath;
                    progress = currentSize * 100 / totalSize;
                    if (progress - lastProgress >= 5) {
                        lastProgress = progress;
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg1 = (int) progress;
                        mainHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    ClipboardManager mCM;
    private ClipData mClipData;
    /**
     * Distinct request codes let onActivityResult route each returning screen.
     */
    private static final int REQUEST_CODE_SELECT_COVER = 61;
    private static final int REQUEST_CODE_EDIT_COVER = 62;
    private static final int REQUEST_CODE_EDIT_CONTENT_IMG = 63;
    private static final int REQUEST_CODE_SELECT_PHOTOS = 60;
    private Handler mainHandler;
    private final int ARTICLE_TITLE_MAX_COUNT = 10;
    /**
     * Single upload queue for both cover and body pictures; its callback is installed in
     * initFileUpload.
     */
    FileUploadUtils<FileUploadBean.PictureFileUploadBean> mFileUpload;
    /**
     * Current cover, or null when none is set. Its url first holds the relative path from
     * uploadPicture and is then replaced by the full path in onProgress or onSuccess; the endsWith
     * checks rely on this.
     */
    private ArticlePictureUpload mArticleCoverBean;
    private boolean mTitleEnabled;
    private boolean mContentEnabled;

    @Override
    public void onResume() {
        super.onResume();
        // When the primary clip holds non-empty text, the original clip is kept in mClipData and
        // replaced by the same text plus four spaces under the same label.
        ClipData data = mCM.getPrimaryClip();
        if (data != null) {
            ClipData.Item item = data.getItemAt(0);
            if (item != null && !TextUtils.isEmpty(item.getText())) {
                mClipData = data;
                ClipData newData = ClipData.newPlainText(data.getDescription().getLabel(), item.getText() + "    ");
                mCM.setPrimaryClip(newData);
            }
        }

        // Focus and the soft keyboard are requested from a task posted 50 ms later, not directly
        // in onResume.
        webview_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                webview_content.requestFocus();
                LogUtil.e("zzzzz", "hasFocus: " + webview_content.hasFocus());
                InputMethodManager imm = (InputMethodManager) webview_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(webview_content, 0);
            }
        }, 50);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the clip saved in onResume, once, unless a new clip was copied here. Pending
        // progress messages are then dropped so none reach the page while paused.
        if (mClipData != null) {
            ClipData current = mCM.getPrimaryClip();
            CharSequence text = current != null && current.getItemCount() > 0 ? current.getItemAt(0).getText() : null;
            // For example, saved text "abc" with the clipboard still "abc    " is restored; if
            // "xyz" was copied meanwhile, the clipboard is left as is.
            if (text != null && TextUtils.equals(text, mClipData.getItemAt(0).getText() + "    ")) {
                mCM.setPrimaryClip(mClipData);
            }
            mClipData = null;
        }
        if (mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Bundled editor page loaded by initData.
     */
    private final String ARTICLE_EDIT_HTML_ADDR = "file:///android_asset/knowledge/article.html";

    /**
     * Serializable so lists of these can travel in intent extras. equals compares only id, and a
     * bean with a null or empty id equals nothing, itself included.
     */
    public static class ArticlePictureUpload extends QuestionDescriptionActivity.UploadPictureBean implements Serializable {
        public String id;
        public String localurl;

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof ArticlePictureUpload) {
                ArticlePictureUpload other = (ArticlePictureUpload) o;
                if (!TextUtils.isEmpty(this.id) && this.id.equals(other.id)) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * The picture button opens the chooser flagged with forQuestionDes; the cover view opens the
     * cover, alone, in the image editor.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_picture:
                Intent i = new Intent(this, PhotoAndVideoChooseActivity.class);
                i.putExtra("forQuestionDes", true);
                startActivityForResult(i, REQUEST_CODE_SELECT_PHOTOS);
                break;
            case R.id.img_article_cover:
                ArrayList<ArticlePictureUpload> list = new ArrayList<>();
                list.add(mArticleCoverBean);
                ArticleImageEditActivity.startActivityForResult(this, 0, list, true, REQUEST_CODE_EDIT_COVER);
                break;
        }
    }

    /**
     * Results are handled only when RESULT_OK comes with non-null data. A photo pick uploads a
     * body image only when exactly one item came back, so zero or several are ignored. Any OK
     * result from the cover editor clears the cover locally and on the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && null != data) {
            if (requestCode == REQUEST_CODE_SELECT_PHOTOS) {
                List<LocalMedia> list = (ArrayList<LocalMedia>) data.getSerializableExtra("photo_list");
                if (list != null && list.size() == 1) {
                    LocalMedia localMedia = list.get(0);
                    String localPath = localMedia.path;
                    uploadPicture(localPath, false);
                }
            } else if (requestCode == REQUEST_CODE_SELECT_COVER) {
                String path = data.getStringExtra("picPath");
                uploadPicture(path, true);
            } else if (requestCode == REQUEST_CODE_EDIT_COVER) {
                mArticleCoverBean = null;
                webview_content.callHandler("deleteCoverImg", "", null);
            } else if (requestCode == REQUEST_CODE_EDIT_CONTENT_IMG) {
                // The deleted bean is sent to the page as JSON and removed locally only after the
                // page answers with code 0, so the page and mSelectedList stay in step.
                final ArticlePictureUpload delete = (ArticlePictureUpload) data.getSerializableExtra("delete");
                if (delete != null) {
                    String url = GsonUtils.toJson(delete);
                    webview_content.callHandler("deleteImg4Android", url, new CallBackFunction() {

                        @Override
                        public void onCallBack(String data) {
                            BaseResponse response = GsonUtils.fromJson(data, BaseResponse.class);
                            if (response.code == 0) {
                                removeSelectBean(delete.localurl);
                            } else {
                                ToastUtil.showShort(ArticleDescriptionActivity.this, "删除图片失败，请重试");
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * Linear search returning the local path of the first entry with this remote URL, or an empty
     * string when none matches.
     */
    private String getLocalpathFromOsspath(String ossPath) {
        String ret = "";
        for (ArticlePictureUpload item : mSelectedList) {
            if (item.url.equals(ossPath)) {
                ret = item.localurl;
                break;
            }
        }
        return ret;
    }

    /**
     * Reverse lookup: remote URL of the first entry with this local path, or an empty string when
     * none matches.
     */
    private String getOsspathFromLocalpath(String localPath) {
        String ret = "";
        for (ArticlePictureUpload item : mSelectedList) {
            if (item.localurl.equals(localPath)) {
                ret = item.url;
                break;
            }
        }
        return ret;
    }

    /**
     * Removes at most one entry: the first whose local path matches.
     */
    private void removeSelectBean(String localPath) {
        Iterator<ArticlePictureUpload> iterator = mSelectedList.iterator();
        while (iterator.hasNext()) {
            ArticlePictureUpload bean = iterator.next();
            if (bean.localurl.equals(localPath)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Builds a fresh remote path under the temp folder from the file's suffix. A body image shows
     * the loading dialog that onSuccess or onError dismisses. A cover replaces mArticleCoverBean
     * before queuing, so callbacks can tell the cover upload apart by its path.
     */
    private void uploadPicture(String localPath, boolean isCover) {
        String suffix = FileUploadUtils.getFileSuffix(localPath);
        String ossPath = getArticlePicOssPath(suffix);
        final FileUploadBean.PictureFileUploadBean fileBean = new FileUploadBean.PictureFileUploadBean(localPath, ossPath, false);
        if (!isCover) {
            showLoadingDialog();
        } else {
            ArticlePictureUpload upload = new ArticlePictureUpload();
            upload.url = fileBean.mOssPath;
            upload.localurl = fileBean.mLocalPath;
            upload.width = fileBean.mWidth;
            upload.height = fileBean.mHeight;
            mArticleCoverBean = upload;
        }
        mFileUpload.addToList(fileBean);
    }

    /**
     * Joins the fixed folder, the value from FileUpload.get20SeqNum and the suffix, so each call
     * yields a new path for the same suffix.
     */
    public static String getArticlePicOssPath(String suffix) {
        return "knowledge/article/temp/" + FileUpload.get20SeqNum() + suffix;
    }

    /**
     * Wraps the URL in an img tag followed by a line break.
     */
    private static String generatePictureHtml(String picUrl) {
        return "<img src='" + picUrl + "'/> <br/>";
    }

    /**
     * Treats a touch as a tap when down and up are within 10 pixels on both axes. The up point is
     * mapped into text layout coordinates, and an ImageSpan at that offset is selected with the
     * event consumed; anything else goes to LinkMovementMethod.
     */
    public class HtmlImageSpanLinkMethod extends LinkMovementMethod {

        int x1;
        int x2;
        int y1;
        int y2;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x1 = (int) event.getX();
                y1 = (int) event.getY();
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                x2 = (int) event.getX();
                y2 = (int) event.getY();
                // For example, down at (100,200) and up at (105,207) is a tap; up at (112,200) is
                // not.
                if (Math.abs(x1 - x2) < 10 && Math.abs(y1 - y2) < 10) {
                    // Padding is removed and scroll added, so the point is measured against the
                    // text layout rather than the view.
                    x2 -= widget.getTotalPaddingLeft();
                    y2 -= widget.getTotalPaddingTop();

                    x2 += widget.getScrollX();
                    y2 += widget.getScrollY();
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y2);
                    int off = layout.getOffsetForHorizontal(line, x2);
                    // Equal start and end return spans covering that single offset; the first one
                    // found is selected.
                    ImageSpan[] imageSpans = buffer.getSpans(off, off, ImageSpan.class);
                    if (imageSpans.length != 0) {
                        Selection.setSelection(buffer, buffer.getSpanStart(imageSpans[0]), buffer.getSpanEnd(imageSpans[0]));
                        return true;
                    }
                }
            }
            return super.onTouchEvent(widget, buffer, event);

        }
    }
}
