/*
 * Second step of writing a question: the description is edited in a local HTML page inside a
 * BridgeWebView, and native code talks to it through named JS bridge handlers. The page reports
 * through checkContentValid whether the next-step menu may be enabled, and pressing that menu
 * fetches the description and opens QuestionTopicActivity. A picked picture is uploaded and its
 * URL and size are passed to the page, and inviters from InviteActivity arrive through onNewIntent
 * and are passed on too. A grid of reward amounts lets the user choose one no larger than their
 * own points.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.question;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.moudle.party.newtask.KeyboardChangeListener;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.KNOWLEDGE_AWARD_INFO;
import cn.com.peltevel.fiberhome.http.response.GetAwardResponse;
import cn.com.peltevel.fiberhome.http.response.InviteResponse;
import cn.com.peltevel.fiberhome.moudle.knowledge.FileUploadBean;
import cn.com.peltevel.fiberhome.moudle.knowledge.FileUploadUtils;
import cn.com.peltevel.fiberhome.moudle.knowledge.InputResponse;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.PhotoAndVideoChooseActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.FileUpload;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.ArrayList;
import java.util.List;

public class QuestionDescriptionActivity extends BaseActivity implements View.OnClickListener, KeyboardChangeListener.KeyBoardListener {
    private ImageView img_camera;
    private ImageView img_picture;
    private BridgeWebView webview_des;
    private TextView tv_treasure;
    private MyAdapter myAdapter;
    private GridView gridView;
    private View view_treasure;
    private ImageView icon_write_reward_default;
    private ImageView icon_write_invite;
    /**
     * Reward chosen in the grid; stays 0 until a cell is picked and is passed to
     * QuestionTopicActivity.
     */
    private int treasure;//选中的悬赏分
    /**
     * User's own points from the award reply; a grid cell can be selected only if its value is no
     * more than this.
     */
    private int mytreasure;//我的悬赏分
    private View rightMenu;
    private View rootView;
    private boolean isMyHelp;

    /**
     * Single instance reused for every upload; its fields are overwritten each time and it is
     * serialized to the page.
     */
    private UploadPictureBean mSelectedPic = new UploadPictureBean();//选中的图片
    private KeyboardChangeListener mKeyboardChangeListener;

    private String mQuestionTitle;
    private String mQuestionDescription;
    /**
     * Request code matched in onActivityResult for the picture picker.
     */
    private final int REQUEST_CODE_SELECT_PHOTOS = 450;
    private final int REQUEST_CODE_INVITE = 550;


    ClipboardManager mCM;
    /**
     * The user's clip as it was before onResume changed it, kept so onPause can restore it; null
     * when nothing needs restoring.
     */
    private ClipData mClipData;

    /**
     * title becomes mQuestionTitle in initData and is forwarded unchanged, together with the
     * description, to the topic screen.
     */
    public static void startActivity(Context context, String title, boolean isMyHelp) {
        Intent intent = new Intent(context, QuestionDescriptionActivity.class);
        intent.putExtra("queTitle", title);
        intent.putExtra("isMyHelp", isMyHelp);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Inviters returned by InviteActivity in the "data" extra. A missing or empty list is not
        // sent, so the page keeps what it shows. Otherwise the list goes to the page as
        // {"inviterLists":[...]}, and the page's reply is ignored.
        final List<InviteResponse.HtmlBean> inviterLists = (List<InviteResponse.HtmlBean>) intent.getSerializableExtra("data");
        if (inviterLists != null && inviterLists.size() > 0) {
            webview_des.callHandler("addInvitersOnPage", "{\"inviterLists\":" + GsonUtils.toJson(inviterLists) + "}", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // Only hides the reward panel when the keyboard appears; it never reopens it.
        if (isShow) {
            if (view_treasure.getVisibility() == View.VISIBLE) {
                view_treasure.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_question_description;
    }

    @Override
    protected void initView() {
        isMyHelp = getIntent().getBooleanExtra("isMyHelp", false);
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);

        addLeftReturnMenu();
        // Next step asks the page for its description through generateDescData4Android and
        // launches the topic screen in the callback with that data. The menu starts disabled until
        // checkContentValid reports code 0.
        rightMenu = titleView.createRightTextMenu(context, R.string.next_step, R.color.right_menu_text_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview_des.callHandler("generateDescData4Android", "", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        mQuestionDescription = data;
                        QuestionTopicActivity.startActivity(context, mQuestionTitle, mQuestionDescription, treasure, isMyHelp);
                    }
                });
            }
        });
        rightMenu.setEnabled(false);
        titleView.addRightMenu(rightMenu);

        webview_des = (BridgeWebView) findViewById(R.id.webview_content);
        img_camera = (ImageView) findViewById(R.id.img_camera);
        img_picture = (ImageView) findViewById(R.id.img_picture);
        img_camera.setOnClickListener(this);
        img_camera.setVisibility(View.GONE);
        img_picture.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gridview);

        tv_treasure = (TextView) findViewById(R.id.tv_treasure);
        view_treasure = findViewById(R.id.view_treasure);

        icon_write_reward_default = (ImageView) findViewById(R.id.img_treasure);
        icon_write_invite = (ImageView) findViewById(R.id.img_invite);

        icon_write_invite.setOnClickListener(this);

        icon_write_reward_default.setOnClickListener(this);
        gridView.setAdapter(myAdapter = new MyAdapter(this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Award values are numeric strings, and parseInt throws on anything else. E.g.
                // with options 5, 10 and 20 and mytreasure 12, tapping 10 selects it and sets
                // treasure to 10. Tapping 20 only shows the shortage toast and keeps the previous
                // choice.
                if (Integer.parseInt(myAdapter.getItem(position)) <= mytreasure) {
                    // Selection lives only on the cell views, found by the position tag set in
                    // getView; only visible cells are scanned, and the first selected one is reset
                    // to gray.
                    for (int i = gridView.getFirstVisiblePosition(); i <= gridView.getLastVisiblePosition(); i++) {
                        TextView temp = (TextView) gridView.findViewWithTag(i);
                        if (temp != null && temp.isSelected()) {
                            temp.setSelected(false);
                            temp.setTextColor(0xff666666);
                            break;
                        }
                    }
                    // findViewWithTag returns the cell for this position, which is visible because
                    // it was just tapped.
                    TextView textView = (TextView) gridView.findViewWithTag(position);
                    textView.setSelected(true);
                    textView.setTextColor(0xffffffff);
                    treasure = Integer.parseInt(myAdapter.getItem(position));
                } else {
                    ToastUtil.showShort("您的积分不足");
                }
            }
        });

        // Second check besides onKeyboardChange: when the window's root view is taller than the
        // content root by more than half the screen, the open reward panel is hidden. E.g. on a
        // 1920 screen a difference of 1000 exceeds 960 and hides it.
        final int screenHeight = BaseUtils.getScreenHeight(context);
        rootView = findViewById(R.id.root);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                Log.d("BaseSoftInputLayout", "heightDiff:" + heightDiff + " visibility: " + view_treasure.getVisibility() + ", height: " + screenHeight);
                if (view_treasure.getVisibility() == View.VISIBLE) {
                    if (heightDiff > screenHeight / 2) {
                        view_treasure.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {

        // onResume and onPause both use mCM, so it must be set before the first onResume.
        mCM = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        mQuestionTitle = getIntent().getStringExtra("queTitle");

        // The uploader must exist before uploadPicture adds a file to it.
        initFileUpload();
        webview_des.loadUrl("file:///android_asset/knowledge/PublishDesc.html");
        // Page-to-native handler: code 0 in the parsed reply enables next step; any other code, or
        // data Gson cannot turn into InputResponse, disables it.
        webview_des.registerHandler("checkContentValid", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("handler", data);
                InputResponse response = GsonUtils.fromJson(data, InputResponse.class);
                if (response != null) {
                    if (response.code == 0) {
                        rightMenu.setEnabled(true);
                    } else {
                        rightMenu.setEnabled(false);
                    }
                } else {
                    rightMenu.setEnabled(false);
                }
            }
        });

        // Relies on isMyHelp having been read from the intent in initView to pick the server.
        getAwardList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the clipboard text with the same text plus four trailing spaces and the same
        // label, and saves the original for onPause; e.g. "abc" becomes "abc    ". Clips whose
        // first item has empty or no text are left alone.
        ClipData data = mCM.getPrimaryClip();

        if (data != null) {
            ClipData.Item item = data.getItemAt(0);
            if (item != null) {
                if (!TextUtils.isEmpty(item.getText())) {
                    mClipData = data;
                    ClipData newData = ClipData.newPlainText(data.getDescription().getLabel(), item.getText() + "    ");
                    mCM.setPrimaryClip(newData);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Puts the user's original clip back, unless a new clip was copied here, and forgets it,
        // so a later pause with no new clip leaves the clipboard alone.
        if (mClipData != null) {
            ClipData current = mCM.getPrimaryClip();
            // text is null when the clipboard is empty or has no items, and then nothing is
            // restored.
            CharSequence text = current != null && current.getItemCount() > 0 ? current.getItemAt(0).getText() : null;
            if (text != null && TextUtils.equals(text, mClipData.getItemAt(0).getText() + "    ")) {
                mCM.setPrimaryClip(mClipData);
            }
            mClipData = null;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_picture:
                Intent i = new Intent(this, PhotoAndVideoChooseActivity.class);
                i.putExtra("forQuestionDes", true);
                startActivityForResult(i, REQUEST_CODE_SELECT_PHOTOS);
                break;
            case R.id.img_invite:
                InviteActivity.startActivity(this,isMyHelp);
                break;
            case R.id.img_treasure:
                // When opening, the keyboard is hidden first and the panel is shown 50 ms later;
                // shown at once, the layout listener could still see the keyboard's height and
                // hide the panel again.
                if (view_treasure.getVisibility() == View.GONE) {
                    KeyBoardUtils.hideKeyboard(this);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view_treasure.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                } else {
                    view_treasure.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                // Only a picker result with exactly one photo is uploaded; results with none or
                // several are dropped.
                if (requestCode == REQUEST_CODE_SELECT_PHOTOS) {
                    ArrayList<LocalMedia> photoList = (ArrayList<LocalMedia>) data.getSerializableExtra("photo_list");

                    if (photoList != null) {
                        if (photoList.size() == 1) {//只允许一张
                            String localPath = photoList.get(0).path;
                            uploadPicture(localPath);
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues the file under a new OSS path and shows the loading dialog; the upload callback set
     * in initFileUpload dismisses it on success or failure.
     */
    private void uploadPicture(String localPath) {
        String suffix = FileUploadUtils.getFileSuffix(localPath);
        String ossPath = getQuestionPicOssPath(suffix);
        FileUploadBean.PictureFileUploadBean fileBean = new FileUploadBean.PictureFileUploadBean(localPath, ossPath, false);
        mFileUpload.addToList(fileBean);
        showLoadingDialog();
    }

    FileUploadUtils<FileUploadBean.PictureFileUploadBean> mFileUpload;

    private void initFileUpload() {
        mFileUpload = new FileUploadUtils<>(new FileUploadUtils.UploadCallBack() {
            @Override
            public void onSuccess(FileUploadBean succEntity) {
                dismissLoadingDialog();
                // On success the OSS path and image size are copied into mSelectedPic and passed
                // to the page as JSON through acceptDescImgUrl4Android, with no reply callback.
                FileUploadBean.PictureFileUploadBean bean = (FileUploadBean.PictureFileUploadBean) succEntity;
                mSelectedPic.url = bean.mOssPath;
                mSelectedPic.width = bean.mWidth;
                mSelectedPic.height = bean.mHeight;
                String params = GsonUtils.toJson(mSelectedPic); //{'url':'图片url地址', 'width':图片宽度, 'height':图片高度}
                webview_des.callHandler("acceptDescImgUrl4Android", params, null);
            }

            @Override
            public void onError(FileUploadBean errEntity) {
                dismissLoadingDialog();
                ToastUtil.showShort(context, "上传图片失败，请重试");
            }
        });
    }

    /**
     * The suffix is appended directly after the sequence number, e.g. suffix S gives
     * knowledge/question/temp/<seq>S.
     */
    public static String getQuestionPicOssPath(String suffix) {
        return "knowledge/question/temp/" + FileUpload.get20SeqNum() + suffix;
    }


    /**
     * Shape sent to the page for an uploaded picture; type is not assigned in this file.
     */
    public static class UploadPictureBean {
        public String url;
        public int width;
        public int height;
        public int type;
    }

    /**
     * Loads the reward options and the user's points. With isMyHelp the bbs server and the
     * BBS_AWARD_INFO message id are used; otherwise the request's default id goes to the knowledge
     * server. The loading dialog shown here is closed in onFinish.
     */
    private void getAwardList() {
        showLoadingDialog();
        KNOWLEDGE_AWARD_INFO request = new KNOWLEDGE_AWARD_INFO();
        String url = null;
        if(isMyHelp){
            url = Servers.server_network_bbs;
            request.msgId = "BBS_AWARD_INFO";
        }else{
            url = Servers.server_network_knowledge;
        }

        YQNetWork yqNetWork = new YQNetWork(this, url, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<GetAwardResponse>() {
            @Override
            public void onSuccess(GetAwardResponse response) {
                List<String> awardList = response.resultMap.awardList;
                // A null or empty award list keeps the grid's current options, while the user's
                // points are always updated and shown.
                if (awardList != null && awardList.size() > 0) {
                    myAdapter.setList(awardList);
                }
                mytreasure = response.resultMap.treasure;
                tv_treasure.setText(String.valueOf(mytreasure));
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public GetAwardResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, GetAwardResponse.class);
            }
        });
    }

    class MyAdapter extends MyBaseAdapter<String> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.layout_knowledge_award_item, null);
                holder.mTextView = (TextView) convertView.findViewById(R.id.tv_value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Tagging the text view with its position lets the grid click handler find the cell by
            // position.
            holder.mTextView.setTag(position);
            holder.mTextView.setText(list.get(position));
            return convertView;
        }

        class ViewHolder {
            private TextView mTextView;
        }
    }

}
