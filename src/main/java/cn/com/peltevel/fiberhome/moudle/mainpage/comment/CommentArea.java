/*
 * Runs a single input screen that either posts a new comment, optionally with one picture (mode
 * 1), or posts a text reply to an existing comment (mode 2). Callers enter through the static
 * comment() or reply() methods, which build the intent. initData reads its extras and may restore
 * a draft kept in the static CommentContentState. The send button then goes to replyToComment, or
 * to sendComment, which for a picture first compresses it and uploads it to OSS before calling
 * requestComment. A successful server answer posts EventBus events, sets isCommentOK and finishes;
 * onStop saves the unsent input as a draft otherwise. The keyboard height is tracked in a static
 * field and used to size the emoji panel to match.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request039;
import cn.com.peltevel.fiberhome.http.response.Response039;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmojiIconDatas;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmojiUtils;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.FormatUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ImageUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.VolleyImageUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/*
* 评论页面
*/
public class CommentArea extends BaseActivity {

    /**
     * Holds the text for both modes; its TextWatcher keeps the send button and the length counter
     * in step with the content.
     */
    private EditText commentInput;
    /**
     * Replaced in initData by the "mode" extra; the send button does nothing for any value other
     * than 1 or 2.
     */
    private int mode = 1; // 1-评论 2-回复

    private View albumLayout;

    private View cameraLayout;

    private View faceLayout;

    private ImageView faceIcon;

    private Button sendBTN;

    /**
     * Null or empty means no picture is attached; only setImg sets it and deleteImg clears it, and
     * the send button, the text watcher and onStop all read it.
     */
    private String imgPath;

    private View imgLayout;

    private ImageView img;

    private TextView textLength;

    private EmjCollectionView emjCollectionView;

    /**
     * Container of the emoji panel; updateFaceLayout sets its height from the measured keyboard
     * height, so the panel takes the keyboard's place.
     */
    private View contentView;

    /**
     * When true, getCommentDisplayName prefers the user's nick over the plain name.
     */
    private boolean isNick;

    /**
     * commentParams
     */
    private String newsId;
    /**
     * The upload path also accepts "4" and maps it to the same folder as "1".
     */
    private String targetType;//targeType评论所指向的类型，1，活动点赞评论，2，资讯点赞评论，6，问答评论，7，他山之石评论
    /**
     * Sent back in CommentEvent so listeners can tell which list item was commented on.
     */
    private int newsPosition;

    /**
     * replyParams
     */
    private String replyId;
    /**
     * Shown in the reply hint and copied into the locally built CommentReply.
     */
    private String replyName;
    private int commentPosition;//回复的是哪条评论，在adapter中的位置
    /**
     * Sent with a reply, and compared by reply() to decide whether a saved draft still belongs to
     * the same comment.
     */
    private String commentId;
    private int rid;

    /**
     * Read in onStop: true clears the draft, false saves the current input; it is set just before
     * finish() on a successful post.
     */
    private boolean isCommentOK = false; // 评论请求是否有成功标志


    @Override
    protected int setContentViewResId() {
        // Layout inflated for BaseActivity; every view looked up in initView must exist in it.
        return R.layout.layout_comment;
    }

    @Override
    protected void initView() {
        commentInput = (EditText) findViewById(R.id.ed_comment_content);
        commentInput.requestFocus();
        albumLayout = findViewById(R.id.lay_comment_album);
        cameraLayout = findViewById(R.id.lay_comment_camera);
        faceLayout = findViewById(R.id.lay_comment_face);
        faceIcon = (ImageView) findViewById(R.id.face_icon);
        sendBTN = (Button) findViewById(R.id.btn_send);
        imgLayout = findViewById(R.id.comment_img_layout);
        img = (ImageView) findViewById(R.id.comment_img);
        textLength = (TextView) findViewById(R.id.text_input_length);
        emjCollectionView = (EmjCollectionView) findViewById(R.id.layout_emj_collection);
        contentView = findViewById(R.id.content);

        emjCollectionView.setOnEmojiconClickedListener(new EmjCollectionView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(EmojiIconDatas.EmojiIcon emojicon) {
                // Converts the emoji name into styled text and inserts it at the cursor, so text
                // after the cursor is kept rather than overwritten.
                SpannableStringBuilder ssb = EmojiUtils.getEmotionContent(CommentArea.this,
                        commentInput, emojicon.emojiName);
                int index = commentInput.getSelectionStart();
                Editable editable = commentInput.getText();
                editable.insert(index, ssb);
            }

            @Override
            public void onEmojiconBackspaceClicked() {
                // A synthetic key-down of DEL sent to the input makes it delete the way a hardware
                // backspace would, removing a whole emoji span when one sits before the cursor.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                        KeyEvent.KEYCODE_ENDCALL);
                commentInput.dispatchKeyEvent(event);
            }
        });

        findViewById(R.id.comment_img_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImg();
            }
        });

        sendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the text even when it is empty; the button is only enabled when there is
                // text or a picture.
                if (mode == 2) { //回复
                    replyToComment(commentInput.getText().toString());
                } else if (mode == 1) { //评论
                    sendComment(commentInput.getText().toString(), imgPath);
                }
            }
        });

        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard first so the picker or camera opens over a screen that is
                // not being resized.
                hideSoftInput();
                openPhotos();
            }
        });

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                openCamera();
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: empty text and a null imgPath disable the button, while one character
                // or an attached picture enables it; setImg applies the same rule when the picture
                // changes.
                if (s.length() <= 0 && TextUtils.isEmpty(imgPath)) {
                    sendBTN.setEnabled(false);
                } else {
                    sendBTN.setEnabled(true);
                }

                // Only shows the length against 200; this code does not cut the text to that
                // length.
                textLength.setText(s.length() + "/200");

            }
        });

        faceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the panel is hidden, it is shown 100 ms later so the keyboard has time to
                // close first and the two do not stack on screen; when the panel is already
                // visible, only the keyboard is hidden.
                if (contentView.getVisibility() == View.GONE) {
                    // 只有键盘收起，才显示表情
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
                hideSoftInput();
            }
        });

        // 监听键盘高度
        final View rootView = findViewById(R.id.root_view);
        // The height is static and shared by all instances, so the preference is read only while
        // it is still 0; the fallback of 250 dp is converted to pixels.
        if (KEYBORD_HEIGHT == 0) {
            KEYBORD_HEIGHT = PreferenceUtils.getPrefInt(this,
                    "sp_min_other_board_height", BaseUtils.dipToPx(250));
        }
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard height is the gap between the root view's height and the bottom of
                // the visible window frame.
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom);

                // Example: a 1920 px screen with a visible frame bottom of 1100 gives 820, which
                // is more than 640, so the keyboard counts as open; a bottom of 1900 gives 20 and
                // the method returns.
                boolean visible = heightDifference > screenHeight / 3;
                if (!visible) {
                    return;
                }

                // Skips the relayout when the keyboard height has not changed, because every
                // layout pass calls this listener again.
                if (KEYBORD_HEIGHT == heightDifference) {
                    // 软键盘没有改变大小，无需更新emoji键盘大小
                    return;
                }
                // Only the static field is updated here; nothing in this file writes the new
                // height back to the preference.
                KEYBORD_HEIGHT = heightDifference;
                updateFaceLayout(heightDifference);
            }

        });

        // Sizes the panel from the stored or default height before any keyboard has been measured,
        // so it opens at a sensible height.
        updateFaceLayout(KEYBORD_HEIGHT);
    }

    /**
     * Static, so a measured height outlives this activity and is reused by later instances in the
     * same process.
     */
    private static int KEYBORD_HEIGHT;

    @Override
    protected void initData() {
        // A missing "mode" extra gives 1, so such an intent opens in comment mode.
        mode = getIntent().getIntExtra("mode", 1);
        newsId = getIntent().getStringExtra("newsId");
        targetType = getIntent().getStringExtra("targetType");
        newsPosition = getIntent().getIntExtra("newsPosition", 0);

        replyId = getIntent().getStringExtra("replyId");
        replyName = getIntent().getStringExtra("replyName");
        commentId = getIntent().getStringExtra("commentId");
        rid = getIntent().getIntExtra("rid", 0);
        commentPosition = getIntent().getIntExtra("commentPosition", 0);
        isNick = getIntent().getBooleanExtra("isNick", false);

        if (mode == 1) {
            albumLayout.setVisibility(View.VISIBLE);
            cameraLayout.setVisibility(View.VISIBLE);

            commentInput.setHint("写评论...");

            // A draft is restored only when it was saved in the same mode; comment() has already
            // dropped any draft that belongs to a different newsId.
            if (CommentContentState.isSaved()) {
                if (CommentContentState.contentState.mode == mode) {
                    commentInput.setText(CommentContentState.contentState.contentStr);
                    setImg(CommentContentState.contentState.imgPath);
                }
            }

        } else if (mode == 2) {
            albumLayout.setVisibility(View.GONE);
            cameraLayout.setVisibility(View.GONE);

            // Reply mode has no picture buttons, and deleteImg drops any picture, because
            // Request039 for a reply carries no image list.
            commentInput.setHint("回复 " + replyName + "：");
            commentInput.setText("");
            deleteImg();

            // reply() has already cleared a draft for a different newsId or commentId, so a
            // matching draft belongs to this same reply target.
            if (CommentContentState.isSaved()) {
                if (CommentContentState.contentState.mode == mode) {
                    commentInput.setText(CommentContentState.contentState.contentStr);
                }
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs every time the screen stops, including when it leaves for the album or camera, so
        // unsent text and picture survive the round trip.
        if (!isCommentOK) { // 未成功评论，则保存当前内容
            CommentContentState.save(mode, commentInput.getText().toString(),
                    imgPath, newsId, commentId);
        } else {
            CommentContentState.clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the keyboard on every resume, for example after returning from the photo picker.
        showSoftInput();
    }

    private void updateFaceLayout(int height) {
        // Assumes the panel's parent is a LinearLayout; any other parent type would make this cast
        // throw.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.height = height;
        contentView.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes, such as a tap outside the input area, close the
        // keyboard and the screen; onStop then saves the draft.
        hideSoftInput();
        finish();
        return super.onTouchEvent(event);
    }

    /**
     * Does not recompute the send button; callers such as setImg and clearComment cause that
     * recompute themselves.
     */
    public void deleteImg() {
        imgLayout.setVisibility(View.GONE);
        imgPath = null;
        img.setImageBitmap(null);
    }

    /**
     * An empty or null path falls through to deleteImg, after which the button is re-enabled only
     * if some text remains.
     */
    public void setImg(String path) {
        if (!TextUtils.isEmpty(path)) {
            imgLayout.setVisibility(View.VISIBLE);
            imgPath = path;
            Glide.with(this).load(new File(path)).into(img);
        } else {
            deleteImg();
        }

        String input = commentInput.getText().toString();
        if (input.length() <= 0 && TextUtils.isEmpty(path)) {
            sendBTN.setEnabled(false);
        } else {
            sendBTN.setEnabled(true);
        }

    }

    public void clearComment() {
        deleteImg();
        // Clearing the text fires afterTextChanged, which disables the button, because imgPath is
        // already null by then.
        commentInput.getText().clear();
    }

    private void showSoftInput() {
        // Posted so the focus and keyboard request run after the input is attached and laid out,
        // not during initialisation.
        commentInput.post(showInputTask);
    }

    private void hideSoftInput() {
        commentInput.post(hideInputTask);
    }

    private Runnable showInputTask = new Runnable() {
        public void run() {
            commentInput.requestFocus();
            commentInput.performClick();
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED asks for the keyboard even though the focus was set in code rather than
            // by the user.
            imm.showSoftInput(commentInput,
                    InputMethodManager.SHOW_FORCED);
            isInputShow = true;
        }
    };

    private Runnable hideInputTask = new Runnable() {
        public void run() {
            View v = commentInput;
            commentInput.clearFocus();
            // Without a window token the view is not attached, so there is no window to hide the
            // keyboard from; the early return leaves isInputShow unchanged.
            if (v == null || v.getWindowToken() == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            isInputShow = false;
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Uses the same animation pair that comment() and reply() use on launch.
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }


    /**
     * Set true by showInputTask and false by hideInputTask.
     */
    private boolean isInputShow;

    @Override
    public void onViewCallback(int eventCode, Object... viewParam) {
        switch (eventCode) {
            // The first parameter is taken as the picture's file path and passed to setImg, which
            // also shows the preview and updates the send button.
            case ACTION_QUERY_IMAGE:
                String path = (String) viewParam[0];

                setImg(path);
                break;
            default:
                break;
        }
    }

    /**
     * 回复
     *
     * @param commentContent
     */
    private void replyToComment(String commentContent) {
        final String comment = commentContent;

        // Replies use the same APP039 message as comments; adding replyId and commentId, and
        // giving no image list, is what marks this one as a reply.
        Request039 request039 = new Request039();
        request039.msgId = "APP039";
        request039.targetId = newsId;
        request039.targetType = targetType;
        request039.userId = this.userId;
        request039.content = comment;
        request039.replyId = replyId;
        request039.commentId = commentId;

        String json = GsonUtils.toJson(request039);

        // Dismissed as soon as the success callback runs, whether the answer was accepted or not.
        showLoadingDialog("提交中...");

        MyHttpUtils.post(false, this, Servers.server_network, json, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String json) {
                dismissLoadingDialog();
                // An empty body shows a network error; a body that parses to null leaves the
                // screen open with no message.
                if (TextUtils.isEmpty(json)) {
                    showToast("网络异常");
                } else {
                    Response039 response039 = GsonUtils.fromJson(json, Response039.class);
                    if (null != response039) {
                        if (response039.code == 0) {
                            clearComment();
                            showToast("回复成功");

                            CommentReply commentReply = new CommentReply();

                            commentReply.content = comment;
                            commentReply.createDate = FormatUtil.formatDate
                                    (new Date(), "yyyy-MM-dd HH:mm:ss");
                            // replyId must be a numeric string and userId an integer string, or
                            // these parses throw inside the callback.
                            commentReply.id = Long.parseLong(String.valueOf(response039.resultMap.id));
                            commentReply.name = getCommentDisplayName();
                            commentReply.replyId = Long.parseLong(replyId);
                            commentReply.replyName = replyName;
                            commentReply.targetId = newsId;
                            commentReply.userId = Integer.parseInt(userId);

                            // Listeners get a refresh for this newsId and a ReplyEvent that
                            // carries commentPosition, so the matching list row can show the new
                            // reply without a reload.
                            EventBus.getDefault().post(new Event.RefreshNewsInfoEvent(1,
                                    newsId, 1));
                            EventBus.getDefault().post(new Event.ReplyEvent(commentPosition, replyId, commentReply));

                            // Set before finish() so that onStop clears the draft instead of
                            // saving the text that was just sent.
                            isCommentOK = true;
                            hideSoftInput();
                            finish();
                        } else {
                            showToast(response039.message);
                        }

                    }

                }
            }
        });
    }

    /**
     * Builds the OSS object key from the target type, a sequence name and the original file's
     * extension. It then uploads a compressed copy and posts the comment only after the upload
     * succeeds.
     */
    public void uploadCommentPic(final String imgPath, String commentContent) {
        final String comment = commentContent;
        File temp = new File(imgPath);
        String filename = temp.getName();

        String imgUrl = null;

        // Example: targetType "2" and a file "IMG_1.png" give "comment/news/" plus a 20-character
        // sequence plus ".png"; any other type only logs and leaves imgUrl null.
        if (targetType.equals("1") || targetType.equals("4")) {
            imgUrl = "comment/activity/" +
                    get20SeqNum() + filename.substring(filename.lastIndexOf("."));
        } else if (targetType.equals("2")) {
            imgUrl = "comment/news/" +
                    get20SeqNum() + filename.substring(filename.lastIndexOf("."));
        } else if (targetType.equals("6")) {
            imgUrl = "comment/answer/" +
                    get20SeqNum() + filename.substring(filename.lastIndexOf("."));
        } else if (targetType.equals("7")) {
            imgUrl = "comment/article/" +
                    get20SeqNum()
                    + filename.substring(filename.lastIndexOf("."));
        } else {
            LogUtil.e("没有设置评论对应的类型或ID（资讯 或者 活动）");
        }

        final String ossFileName = imgUrl;

        // 先压缩
        Bitmap bitmap = VolleyImageUtil.getScaledBitmapAjustRotate(imgPath,
                ScreenUtils.getScreenWidth(MyApplication.getApplication()) / 2,
                ScreenUtils.getScreenHeight(MyApplication.getApplication()) / 2);
        // The temporary file gets its own sequence name, separate from the one in the OSS key,
        // because get20SeqNum is called again here.
        final String picurlnew = Environment.getExternalStorageDirectory() + "/" + get20SeqNum() + ".jpeg";
        ImageUtil.saveImage_jpeg(bitmap, picurlnew);

        // 上传
        OSSAndroidUpload.upload(Servers.ossBucket, imgUrl, picurlnew,
                new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        Log.e("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                    }
                }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        dismissLoadingDialog();
                        File file = new File(picurlnew);
                        if (file.exists()) {
                            file.delete();
                        }
                        showToast("图片上传失败，请重试");
                    }

                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        Log.e("PutObject", "UploadSuccess");
                        // 删除压缩图片
                        File file = new File(picurlnew);
                        if (file.exists()) {
                            file.delete();
                        }

                        // 请求
                        requestComment(comment, ossFileName);
                    }
                });
    }

    private void requestComment(String commentContent, final String commentImg) {
        final String comments = commentContent;
        Request039 request039 = new Request039();
        request039.msgId = "APP039";
        request039.targetId = newsId;
        request039.targetType = targetType;
        request039.userId = this.userId;
        request039.content = comments;
        // The image list is sent only when a key was uploaded; a text-only comment leaves imageUrl
        // unset.
        if (!TextUtils.isEmpty(commentImg)) {
            List<String> imgUrls = new ArrayList<String>();
            imgUrls.add(commentImg);
            request039.imageUrl = imgUrls;
        }


        String json = GsonUtils.toJson(request039);

        MyHttpUtils.post(false, this, Servers.server_network, json, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String json) {
                dismissLoadingDialog();
                if (TextUtils.isEmpty(json)) {
                    showToast("网络异常");
                } else {
                    Response039 response039 = GsonUtils.fromJson(json, Response039.class);
                    if (null != response039) {
                        if (response039.code == 0) {
                            clearComment();
                            showToast("评论完成");

                            // CommentEvent goes out before the local Comment is built and carries
                            // only the list position and newsId.
                            EventBus.getDefault().post(new Event.CommentEvent(newsPosition, newsId));

                            Comment comment = new Comment();
                            comment.content = comments;
                            comment.createDate = FormatUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                            // The id and floor come from the server's resultMap, so the locally
                            // built comment matches what the server stored.
                            comment.id = response039.resultMap.id;
                            comment.name = getCommentDisplayName();
                            comment.floor = response039.resultMap.floor;
                            // newsId must be a numeric string here, unlike the reply path, which
                            // keeps it as a string.
                            comment.targetId = Long.parseLong(newsId);
                            comment.userId = Integer.parseInt(userId);
                            comment.userpic = MyApplication.getApplication().getUserInfo().getTxpic();
                            // Mirrors the request: the list holds the single OSS key, not a full
                            // URL.
                            if (!TextUtils.isEmpty(commentImg)) {
                                List<String> imgUrls = new ArrayList<String>();
                                imgUrls.add(commentImg);
                                comment.imageUrl = imgUrls;
                            }

                            EventBus.getDefault().post(new Event.RefreshNewsInfoEvent(1,
                                    newsId, 1));
                            EventBus.getDefault().post(new Event.CommentRespEvent(comment));

                            // Same order as the reply path: flag, then close the keyboard, then
                            // finish, so onStop sees a success.
                            isCommentOK = true;
                            hideSoftInput();
                            finish();
                        } else {
                            showToast(response039.message);
                        }

                    }

                }
            }
        });
    }

    /**
     * 发送评论
     *
     * @param commentContent
     * @param commenImg
     */
    private void sendComment(String commentContent, String commenImg) {
        // One dialog covers both paths; it is dismissed by the upload failure callback or by
        // requestComment's response.
        showLoadingDialog("提交中...");
        if (TextUtils.isEmpty(commenImg)) { // 单纯评论
            requestComment(commentContent, null);
        } else {
            uploadCommentPic(commenImg, commentContent);
        }

    }

    private String getCommentDisplayName() {
        // Starts from the real name; the nick replaces it only when isNick is true and the nick is
        // not empty.
        String displayName = MyApplication.getApplication().getUserInfo().getName();
        if (isNick) {
            String nick = MyApplication.getApplication().getUserInfo().getNick();
            if (!TextUtils.isEmpty(nick)) {
                displayName = nick;
            }
        }
        return displayName;
    }

    /**
     * One process-wide draft slot: save replaces any earlier draft whole, and the mode, newsId and
     * commentId stored with it decide where it can be restored.
     */
    private static class CommentContentState {
        private static CommentContentState contentState;

        private int mode;
        private String contentStr;
        private String imgPath;
        private String newsId;
        private String commentId;

        static void save(int mode, String contentStr, String imgPath,
                         String newsId, String commentId) {
            contentState = new CommentContentState();
            contentState.mode = mode;
            contentState.contentStr = contentStr;
            contentState.imgPath = imgPath;
            contentState.newsId = newsId;
            contentState.commentId = commentId;
        }

        static void clear() {
            contentState = null;
        }

        static boolean isSaved() {
            return contentState != null;
        }
    }


    /** 图片的命名规则*/
    public static String get20SeqNum() {
        // Gives 17 date-time digits (yyyyMMddHHmmssSSS) plus a random number from 100 to 999,
        // always three digits, for 20 characters in all.
        return getDateTimeSeq() + (new Random().nextInt(900) + 100);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateTimeSeq(){
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // callers.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * Keeps a saved draft only when both newsId and commentId match it; TextUtils.equals allows a
     * null commentId, but newsId must not be null.
     */
    public static void reply(Activity activity, boolean isNick, String newsId, String targetType,
                             String replyId, String replyName, String commentId, long rid,
                             int commentPosition) {
        if (CommentContentState.isSaved()) {
            if (!newsId.equals(CommentContentState.contentState.newsId)
                    || !TextUtils.equals(commentId, CommentContentState.contentState.commentId)) {
                CommentContentState.clear();
            }
        }

        Intent intent = new Intent(activity, CommentArea.class);
        // Mode 2 makes initData hide the picture buttons and use the reply hint.
        intent.putExtra("mode", 2);
        intent.putExtra("newsId", newsId);
        intent.putExtra("targetType", targetType);

        intent.putExtra("replyId", replyId);
        intent.putExtra("replyName", replyName);
        intent.putExtra("commentId", commentId);
        intent.putExtra("rid", rid);
        intent.putExtra("commentPosition", commentPosition);
        intent.putExtra("isNick", isNick);

        activity.startActivity(intent);
        // Applied right after startActivity so the screen opens with the same animation pair
        // finish() uses to close it.
        activity.overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    public static void comment(Activity activity, boolean isNick, String newsId, String targetType,
                               int newsPosition) {
        // Only the newsId is compared, so a reply draft for the same news survives; initData then
        // ignores it because its mode differs.
        if (CommentContentState.isSaved()) {
            if (!newsId.equals(CommentContentState.contentState.newsId)) {
                // 不同的帖子
                CommentContentState.clear();
            }
        }

        Intent intent = new Intent(activity, CommentArea.class);
        // Mode 1 shows the album and camera buttons and allows one attached picture.
        intent.putExtra("mode", 1);
        intent.putExtra("newsId", newsId);
        intent.putExtra("targetType", targetType);
        intent.putExtra("newsPosition", newsPosition);
        intent.putExtra("isNick", isNick);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }



}
