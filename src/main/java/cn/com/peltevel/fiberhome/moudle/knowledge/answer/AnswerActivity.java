/*
 * Lets the user write an answer to a question in a bundled HTML editor inside a BridgeWebView,
 * then publish it to the server. The JavaScript page drives the publish button through the
 * checkContentValid handler. A tap on that button asks the page for the answer JSON through
 * generateAnswerData4Android, and publishAnswer posts it. Picked photos come back in
 * onActivityResult and are uploaded through the FileUploadUtils built in initFileUpload, and their
 * URL and size are then handed back to the page. onResume pads the system clipboard text and
 * onPause restores it.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.answer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestReplyAnswer;
import cn.com.peltevel.fiberhome.http.response.AnswerResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.knowledge.FileUploadBean;
import cn.com.peltevel.fiberhome.moudle.knowledge.FileUploadUtils;
import cn.com.peltevel.fiberhome.moudle.knowledge.InputResponse;
import cn.com.peltevel.fiberhome.moudle.knowledge.question.QuestionDescriptionActivity;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.PhotoAndVideoChooseActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.FileUpload;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AnswerActivity extends BaseActivity {

    private String questionId;
    private String topicId;
    private BridgeWebView webView;
    private ClipboardManager mCM;
    /**
     * Original clipboard contents saved by onResume so that onPause can put them back; it is null
     * when nothing was padded.
     */
    private ClipData mClipData;
    /**
     * Read from the launching intent; when true, publishAnswer sends extra fields to the bbs
     * server instead of the knowledge server.
     */
    private boolean isMyHelp;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_answer_input;
    }

    @Override
    protected void initView() {
        isMyHelp = getIntent().getBooleanExtra("isMyHelp",false);
        titleView.removeAllLeftMenu(false);
        titleView.addLeftDrawableMenuWithText(this, R.drawable.ic_back_black, 20, 20, onBackClickListener);
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.callHandler("generateAnswerData4Android", "", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        AnswerContent answerContent = GsonUtils.fromJson(data, AnswerContent.class);
                        // Since && binds tighter than ||, this rejects a null result, or a result
                        // with empty text and no attachments; text alone or a picture alone is
                        // enough to publish.
                        if (answerContent == null || TextUtils.isEmpty(answerContent.content) && (answerContent.attachList == null || answerContent.attachList.size() == 0)) {
                            ToastUtil.showShort("请输入回答内容");
                        } else {
                            publishAnswer(answerContent);
                        }
                    }
                });
            }
        }, "发布");
        // The publish button starts disabled and is enabled only by the page's checkContentValid
        // call.
        titleView.getTextRight().setEnabled(false);
        webView = (BridgeWebView) findViewById(R.id.webview_content);
        webView.loadUrl("file:///android_asset/knowledge/answer.html");
        findViewById(R.id.img_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AnswerActivity.this, PhotoAndVideoChooseActivity.class);
                i.putExtra("forQuestionDes", true);
                startActivityForResult(i, REQUEST_CODE_SELECT_PHOTOS);
            }
        });
        webView.registerHandler("checkContentValid", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("handler", data);
                InputResponse response = GsonUtils.fromJson(data, InputResponse.class);
                // A response code of 0 enables publishing; any other code or unparsable JSON
                // disables it again, so the button follows each validity report from the page.
                if (response != null && response.code == 0) {
                    titleView.getTextRight().setEnabled(true);
                } else {
                    titleView.getTextRight().setEnabled(false);
                }

            }
        });
    }

    /**
     * Builds the request from the page's content plus the questionId and topicId read in initData;
     * the loading dialog shown here is dismissed in onFinish, whatever the outcome.
     */
    private void publishAnswer(AnswerContent answerContent) {
        showLoadingDialog();
        String url=Servers.server_network_knowledge;
        RequestReplyAnswer replyAnswer = new RequestReplyAnswer();
        replyAnswer.content = answerContent.content;
        replyAnswer.attachList = answerContent.attachList;
        replyAnswer.questionId = questionId;
        replyAnswer.topicId = topicId;
        // For the help variant the same request gets msgId REPLY_BBS_ANSWER and bbsType 2 and goes
        // to the bbs server URL; otherwise those fields stay unset.
        if (isMyHelp) {
            replyAnswer.msgId = "REPLY_BBS_ANSWER";
            replyAnswer.bbsType = 2;
            url = Servers.server_network_bbs;
        }
        YQNetWork yqNetWork = new YQNetWork(this, url);
        yqNetWork.postRequest(replyAnswer, new YQNetCallBack<AnswerResponse>() {
            @Override
            public AnswerResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, AnswerResponse.class);
            }

            @Override
            public void onSuccess(AnswerResponse result) {
                super.onSuccess(result);
                // The screen closes first. The experience toast appears only when the reply
                // carries a positive exp, while AnswerListEvent is posted on every success
                // whatever the exp.
                finish();
                if (result != null && result.resultMap != null && result.resultMap.exp > 0) {
                    ToastUtil.showShort(String.format("已回答，获得%d经验值", result.resultMap.exp));
                }
                EventBus.getDefault().post(new Event.AnswerListEvent());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void initData() {
        // mCM, set here, is what onResume and onPause read, and the upload helper must exist
        // before any photo result arrives.
        mCM = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        questionId = getIntent().getStringExtra("questionId");
        topicId = getIntent().getStringExtra("topicId");
        initFileUpload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pads the first clip item's text with four trailing spaces and keeps the original in
        // mClipData; a missing clip or a clip with empty text is left alone.
        ClipData data = mCM.getPrimaryClip();
        if (data != null) {
            ClipData.Item item = data.getItemAt(0);
            if (item != null && !TextUtils.isEmpty(item.getText())) {
                mClipData = data;
                ClipData newData = ClipData.newPlainText(data.getDescription().getLabel(), item.getText() + "    ");
                mCM.setPrimaryClip(newData);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mClipData != null) {
            ClipData current = mCM.getPrimaryClip();
            CharSequence text = current != null && current.getItemCount() > 0 ? current.getItemAt(0).getText() : null;
            // Restores the saved clip only if the clipboard still holds exactly the padded text,
            // so anything copied in the meantime is kept; mClipData is cleared either way so the
            // next onResume starts fresh.
            if (text != null && TextUtils.equals(text, mClipData.getItemAt(0).getText() + "    ")) {
                mCM.setPrimaryClip(mClipData);
            }
            mClipData = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results for REQUEST_CODE_SELECT_PHOTOS are handled, and only a selection
        // of exactly one item is uploaded; zero or several items are ignored.
        if (resultCode == RESULT_OK && data != null && requestCode == REQUEST_CODE_SELECT_PHOTOS) {
            @SuppressWarnings("unchecked")
            ArrayList<LocalMedia> photoList = (ArrayList<LocalMedia>) data.getSerializableExtra("photo_list");
            if (photoList != null && photoList.size() == 1) {
                String localPath = photoList.get(0).path;
                uploadPicture(localPath);
            }
        }
    }

    /**
     * Names the remote object with getQuestionPicOssPath and queues the local file on mFileUpload;
     * the loading dialog shown here is dismissed by the success or error callback in
     * initFileUpload.
     */
    private void uploadPicture(String localPath) {
        String suffix = FileUploadUtils.getFileSuffix(localPath);
        String ossPath = getQuestionPicOssPath(suffix);
        FileUploadBean.PictureFileUploadBean fileBean = new FileUploadBean.PictureFileUploadBean(localPath, ossPath,false);
        mFileUpload.addToList(fileBean);
        showLoadingDialog();
    }

    FileUploadUtils<FileUploadBean.PictureFileUploadBean> mFileUpload;
    /**
     * One shared bean is reused for every upload; each success overwrites its url, width and
     * height before it is serialized, so the page receives the latest picture's values.
     */
    private QuestionDescriptionActivity.UploadPictureBean mSelectedPic = new QuestionDescriptionActivity.UploadPictureBean();

    private void initFileUpload() {
        mFileUpload = new FileUploadUtils<>(new FileUploadUtils.UploadCallBack() {
            @Override
            public void onSuccess(FileUploadBean succEntity) {
                dismissLoadingDialog();
                FileUploadBean.PictureFileUploadBean bean = (FileUploadBean.PictureFileUploadBean) succEntity;
                mSelectedPic.url = bean.mOssPath;
                mSelectedPic.width = bean.mWidth;
                mSelectedPic.height = bean.mHeight;
                String params = GsonUtils.toJson(mSelectedPic);
                // Sends the uploaded picture's JSON to the page; the page's reply is only logged.
                webView.callHandler("acceptAnsImgUrl4Android", params, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        Log.i("sss", data);
                    }
                });
            }

            @Override
            public void onError(FileUploadBean errEntity) {
                // On failure only the dialog is closed and a retry toast shown; the page is told
                // nothing.
                dismissLoadingDialog();
                ToastUtil.showShort(context, "上传图片失败，请重试");
            }
        });
    }

    /**
     * Concatenates knowledge/question/temp/, a sequence number from FileUpload.get20SeqNum and the
     * suffix exactly as getFileSuffix returns it, with no separator added between the last two.
     */
    public static String getQuestionPicOssPath(String suffix) {
        return "knowledge/question/temp/" + FileUpload.get20SeqNum() + suffix;
    }

    /**
     * Request code shared by the picker launch in initView and the check in onActivityResult.
     */
    private final int REQUEST_CODE_SELECT_PHOTOS = 0x01F4;

    /**
     * Shape of the JSON returned by the page's generateAnswerData4Android handler.
     */
    private static class AnswerContent {
        public String content;
        public List<QuestionDescriptionActivity.UploadPictureBean> attachList;
    }

    /**
     * Packs the three extras read back in initView and initData; a null context starts nothing.
     */
    public static void toActivity(Context context,String questionId,String topicId,boolean isMyHelp){
        if(context!=null){
            Intent intent=new Intent(context,AnswerActivity.class);
            intent.putExtra("questionId",questionId);
            intent.putExtra("topicId",topicId);
            intent.putExtra("isMyHelp",isMyHelp);
            context.startActivity(intent);
        }
    }
}
