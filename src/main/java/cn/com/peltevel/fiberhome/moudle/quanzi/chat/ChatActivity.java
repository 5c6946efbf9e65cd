/*
 * Runs one group chat or one-to-one chat screen. initView wires the input bar, emoji panel, reply
 * frame and notice board; initData restores a draft, registers the broadcast receiver and starts
 * loading remote history. Each resume reloads the group record, clears its unread count and fills
 * the notice board from stored messages. Outgoing text, media, files, locations and signs go
 * through a MessageSendController, which reports back through the MessageSendListener callbacks
 * that add or redraw items in the shared adapter. Changes made elsewhere arrive as local
 * broadcasts and EventBus events, most of them checked against groupId, and leaving with back
 * saves the draft, notice counters and last message to the group record.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.activity.PhotoMultiSelectActivity;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.common.view.CustomTouchRelativeLayout;
import cn.com.peltevel.fiberhome.common.view.FhMenuDialog;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request092;
import cn.com.peltevel.fiberhome.http.request.Request100;
import cn.com.peltevel.fiberhome.http.request.Request105;
import cn.com.peltevel.fiberhome.http.request.Request106;
import cn.com.peltevel.fiberhome.http.request.Request107;
import cn.com.peltevel.fiberhome.http.request.RequestModifySign;
import cn.com.peltevel.fiberhome.http.request.RequestUnreadSignMsg;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.Content;
import cn.com.peltevel.fiberhome.http.response.Response092;
import cn.com.peltevel.fiberhome.http.response.Response105;
import cn.com.peltevel.fiberhome.http.response.ResponseFavoriteEmojiAdd;
import cn.com.peltevel.fiberhome.http.response.ResponseUnreadSignMsg;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.LinkModel;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.activity.PhotoActivity555;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.CustomEmotion;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EditEmotionCollectorActivity;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmojiIconDatas;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmojiUtils;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmotionClickListener;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmotionEntity;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmotionUtil;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmotionsLayout;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmotionsViewPagerAdapter;
import cn.com.peltevel.fiberhome.moudle.lotterydraw.ShakeActivity;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatAtActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatPlayVideoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatSoftInputLayout;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatSpeakStateLayout;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.FhAtSpanEditView;
import cn.com.peltevel.fiberhome.moudle.quanzi.HelpQuanInfoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziListHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.map.LocationActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.map.LocationAjustActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.map.LocationWrapper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessageManager;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.MessageSendController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.MessageSendListener;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.reply.BeReplyFrame;
import cn.com.peltevel.fiberhome.moudle.quanzi.noticeboard.NoticeBean;
import cn.com.peltevel.fiberhome.moudle.quanzi.noticeboard.NoticeBoard;
import cn.com.peltevel.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.moudle.signin.SigninRankActivity;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.moudle.tipoff.TipoffTypeActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.CaptureResult;
import cn.com.peltevel.fiberhome.util.ClipboardUtil;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.QRUtils;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import com.fiberhome.filepickerlib.ExFilePickerActivity;
import com.fiberhome.filepickerlib.ExFilePickerParcelObject;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.tendcloud.tenddata.TCAgent;
import com.zhy.http.okhttp.callback.FileCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 聊天类（包括单人，群聊）
 */
public class ChatActivity extends BaseChatActivity implements View.OnClickListener, MessageSendListener, MsgViewListener {

    /**
     * Intent extra key for the group id. makeChatIntent and shareFromOtherApp store it as a long,
     * while the group info menu passes the string form under the same key to QuanZiInfoActivity.
     */
    public static final String EXTRA_GROUP_ID = "groupid";
    /**
     * When this extra is non-empty, recalls, removed notices and finished downloads also post
     * Event.RefreshChatState, so a screen that listens for it can update its own copy of the
     * message.
     */
    public static final String EXTRA_SEARCH_CREATEDATE = "searchCreateDate";
    //签到
    public static final String EXTRA_SING_LOCATION = "sign";
    public static final String REMARK_FEEDBACK = "feedback";
    public static final String REMARK_INVITE = "invite";

    /**
     * Read from the intent in initData and consumed once by checkSharedMsg, which clears it first.
     * Later resumes therefore do not send the shared content again.
     */
    private boolean isSharedFromOther = false;
    public static final String EXTRA_SHARE_FROM_OTHER = "share_from_other";
    public static final String EXTRA_SHARE_TYPE = "share_type";
    public static final String EXTRA_SHARE_CONTENT = "share_content";
    /**
     * Half-width and full-width at signs. Typing either one as a single character opens the member
     * picker, and sending a text with mentions replaces every full-width sign with the half-width
     * one.
     */
    public static final String AT = "@";
    public static final String AT_CH = "＠";
    /**
     * Request codes that onActivityResult dispatches on. Each value must stay distinct, including
     * from 1204 and 1205, which onActivityResult accepts and does nothing with;
     * REQUEST_CODE_RECOMMEND_PHOTO is the only public one.
     */
    private static final int REQUEST_CODE_LOCATION = 10;
    private static final int REQUEST_CODE_AT = 11;
    private static final int REQUEST_CODE_VIDEO_RECORD = 12;
    private static final int REQUEST_CODE_REDIRECT = 13;
    private static final int REQUEST_CODE_SELECT_PHOTOS = 14;
    public static final int REQUEST_CODE_RECOMMEND_PHOTO = 15;
    private static final int REQUEST_CODE_AJUST_LOCATION = 16;
    private static final int REQUEST_CODE_SEND_FILE = 21;

    /**
     * 界面布局
     */
    private CustomTouchRelativeLayout rootLay;
    private Button btnPressedSpeak;
    private Button btnTakepic;
    private Button btnSelectPic;
    private Button btnSend;
    private Button btnUnread;
    private FhAtSpanEditView mEditTextContent;
    /**
     * Attendance buttons. They are looked up only for group types that switch the input layout to
     * chat type 1 in initView and stay null for the rest, which is why the delayed sign click
     * checks btnSign before using it.
     */
    private Button btnSign, btnTrip, btnVocation;
    private Button btnVideo;
    /**
     * Set false in onResume and true in onPause, and exposed through isPause() so other code can
     * tell whether the chat is in the foreground.
     */
    private boolean isPause = false;

    private ChatSoftInputLayout layChatSoftInput;
    private ChatSpeakStateLayout layChatSpeakState;

    private EmotionsLayout emotionsView;
    private EmotionsViewPagerAdapter mAdapter;
    private RecommendPhotoPop recommendPhotoPop;
    private BeReplyFrame llReply;
    private View bottomInputView, mBatchActionView, mCancelLeftMenuView;
    private Button btnVoice;
    private Button btnEmotion;
    private Button btn_small_yao;
    private Button btnLocation;
    private Button btnMore;
    /**
     * Set when the user chose to open wifi from the sign hint. The wifi state receiver then shows
     * one toast when wifi reaches the enabled state and clears the flag, so later wifi changes
     * stay silent.
     */
    private boolean isEnableWifiForSign = false;
    /**
     * Creation time of the first unread message, read from the group in initUnreadView.
     * getUnreadChatMessageList uses it as the lower bound when it collects the unread messages for
     * the jump button.
     */
    private String mFirstUnreadTime = null;
    /**
     * Minimum unread count for the jump-to-unread button: with 9 unread messages nothing appears,
     * with 10 the button slides in one second after initUnreadView runs.
     */
    private final int LIMIT_UNREAD_MSG_COUNT = 10;
    private ImageView imgBatchRedirect;
    private ImageView imgBatchCollect;
    private ImageView imgBatchDelete;

    private NoticeBoard mNoticeBoardView;
    private Dialog dialog;
    /**
     * Height of the title bar. It is measured in a posted runnable, because getHeight returns 0
     * until the view has been laid out.
     */
    private int minTopMargin;

    /**
     * 定位
     **/
    private LocationCallback mLocationCallback;
    private LocationWrapper mLocationWrapper;

    /**
     * Static, so its value lasts for the whole process and is shared by every chat screen;
     * runTestHook flips it with one of its commands.
     */
    private static boolean isDisplayLocationAcurray = false;
    /**
     * False while the press-to-speak button is held. sizeChangeCb then neither redraws the list
     * nor shows the size hint, so a recording gesture is not taken as a font change.
     */
    private boolean isFontChangeEnable = true;

    private MessageSendController messageSendController;

    /**
     * Filled from EXTRA_SEARCH_CREATEDATE in initView; only whether it is empty is ever checked,
     * and that decides if RefreshChatState events are posted.
     */
    private String mSearchDateStr = null;
    private long enterTime;
    /**
     * True while multi-select mode is on. onBackPressed leaves that mode first instead of closing
     * the screen, and the cancel title menu goes through the same path.
     */
    private boolean mEditable = false;
    /**
     * Together with mIsFirstResume, this makes the sign button fire once, 100 ms after the first
     * resume, when the chat was opened through intoChatAndSign for a company group.
     */
    private boolean mIsSignImmediately = false;
    private boolean mIsFirstResume = true;

    /**
     * The long-press menu currently on screen. Each menu action dismisses it, and the asynchronous
     * QR scan adds its extra entry only while this dialog is still showing.
     */
    protected FhMenuDialog dlgMessageMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before the content view is set, so this
        // call has to come before super.onCreate.
        this.requestWindowFeature(10);
        super.onCreate(savedInstanceState);
        // Prepares the shared voice player. onResumeAsync initialises it again if its mInited flag
        // is still false, onPause pauses it and onDestroy destroys it.
        VoiceControl.myControl().init();
    }

    @Override
    protected int setContentViewResId() {
        // Switches on the base class's event registration flag while it asks for the layout, then
        // returns the chat layout resource.
        setRegisterEvent(true);
        return R.layout.activity_quanzi_chat_adapter;
    }

    /**
     * True while voice input mode is on. The voice button toggles it, and the
     * LAY_CHAT_SOFTINPUT_OTHER callback forces it back to false and restores the keyboard mode
     * button.
     */
    private boolean isSpeechPatterns;

    /**
     * Builds the emoji panel with the shared click listener, then loads the user's favourite
     * emotions in the background. A successful load is posted as RefreshEmotionCollector, so this
     * screen's handler and any other subscriber fill the collector page; a non-empty failure
     * message is shown as a toast.
     */
    private void initEmotionsView() {

        emotionsView = (EmotionsLayout) findViewById(R.id.emotion_container);
        mAdapter = EmotionUtil.getCommonAdapter(this, emoticonClickListener);

        emotionsView.setAdapter(mAdapter);

        EmotionUtil.initFavoriteEmotionList(context, userId, new EmotionUtil.InitFavoriteEmotionListCallback() {
            @Override
            public void onSuccess(List<EmotionEntity> list) {
                EventBus.getDefault().post(new Event.RefreshEmotionCollector(list));
            }

            @Override
            public void onFailed(String msg) {
                if (!TextUtils.isEmpty(msg)) ToastUtil.showShort(getApplicationContext(), msg);
            }
        });
    }

    public void onEventMainThread(Event.RefreshEmotionCollector event) {
        // Updates only when a collector page exists (its position is not -1) and the panel has
        // been built. Type 1 replaces the whole collector list; any other type appends the one
        // emotion that was added.
        if (EmotionUtil.EMOTION_COLLECTOR_POS != -1 && emotionsView != null) {
            if (event.type == 1) emotionsView.updateEmotionListInCollector(event.mDatas);
            else emotionsView.addEmotionInCollector(event.mAddedData);
        }
    }

    public void onEventMainThread(Event.RefreshChatState event) {
        // Redraws one item when another screen reports a changed chat; the event is ignored until
        // the adapter exists.
        if (adapter != null) adapter.updateItemDisplay(event.mChat);
    }


    public void onEventMainThread(Event.SignAjustClock e) {
        // A sign adjustment made elsewhere can change how sign items are drawn, so the whole list
        // is redrawn rather than one item.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Size info is attached only when both dimensions are non-zero. For example, width 240 with
     * height 0 sends the emotion with null info and only its remote uri.
     */
    private void onSendEmotion(final String ossUri, int width, int height) {
        Chat.EmotionInfo ii = null;
        if (width != 0 && height != 0) ii = new Chat.EmotionInfo(width, height);

        messageSendController.sendEmotion(ii, ossUri);
    }

    private void onSendCustomEmotion(String content) {
        // Built-in custom emotions are sent at a fixed 240 by 240 size, carrying their description
        // in place of a remote uri, which is passed as an empty string.
        Chat.EmotionInfo info = new Chat.EmotionInfo(240, 240, content);
        messageSendController.sendEmotion(info, "");

    }


    /**
     * Dispatches emoji panel clicks. The delete key goes to EmotionUtil.delClick, big images and
     * custom emotions are sent at once, the collector edit entry opens its editor, and small emoji
     * are inserted into the editor as spans.
     */
    EmotionClickListener emoticonClickListener = new EmotionClickListener() {
        @Override
        public void onEmotionClick(Object data, int actionType, boolean isDelBtn) {
            if (isDelBtn) {
                EmotionUtil.delClick(mEditTextContent);
                return;
            }

            // A non-delete click with no payload is ignored, so the type checks below never see
            // null.
            if (data == null) return;

            if (actionType == EmotionUtil.EMOTICON_CLICK_BIGIMAGE) {
                if (data instanceof EmotionEntity) {
                    EmotionEntity entity = (EmotionEntity) data;
                    onSendEmotion(entity.getOssUri(), entity.getWidth(), entity.getHeight());
                }
            } else if (actionType == EmotionUtil.EMOTION_CLICK_COLLECTOR_EDIT) {
                IntentUtil.goToActivity(ChatActivity.this, EditEmotionCollectorActivity.class);
            } else if (actionType == EmotionUtil.EMOTION_CLICK_CUSTOM_BIGIMGE) {
                // 自定义大表情
                CustomEmotion entity = (CustomEmotion) data;
                onSendCustomEmotion(entity.emotionDes);
            } else if (data instanceof EmojiIconDatas.EmojiIcon) {
                EmojiIconDatas.EmojiIcon emojiIcon = (EmojiIconDatas.EmojiIcon) data;
                // The emoji name is turned into a span-bearing builder and inserted at the
                // selection start, so it lands at the cursor rather than at the end of the text.
                SpannableStringBuilder ssb = EmojiUtils.getEmotionContent(ChatActivity.this, mEditTextContent, emojiIcon.emojiName);
                Editable et = mEditTextContent.getText();
                et.insert(mEditTextContent.getSelectionStart(), ssb);
            }
        }
    };

    @Override
    protected void initView() {
        super.initView();

        layChatSoftInput = (ChatSoftInputLayout) findViewById(R.id.lay_chat_softinput);

        mLocationCallback = new LocationCallback();
        mLocationWrapper = new LocationWrapper(mLocationCallback);
        // Both extras are read once. A non-empty search date turns on RefreshChatState posting;
        // the sign flag is acted on at the first resume.
        mSearchDateStr = getIntent().getStringExtra(EXTRA_SEARCH_CREATEDATE);
        mIsSignImmediately = getIntent().getBooleanExtra(EXTRA_SING_LOCATION, false);
        // The info menu reads the group type at click time: file-helper and helper groups open
        // their own info screens with the numeric id, every other type opens the general info
        // screen with the id as a string.
        titleView.addRightDrawableMenu(context, R.drawable.ic_groupinformation_black, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (quanZiGroup.getType() == QuanZiGroup.TYPE_FILE_HELP) {
                    HelpQuanInfoActivity.toActivity(ChatActivity.this, groupId);
                } else if (quanZiGroup.getType() == QuanZiGroup.TYPE_HELP) {
                    HelpGroupInfoActivity.toActivity(ChatActivity.this, groupId);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(EXTRA_GROUP_ID, groupId);
                    IntentUtil.goToActivity(MyApplication.getApplication(), QuanZiInfoActivity.class, bundle);
                }
            }
        });

        titleView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the first layout pass, when the title bar has a real
                // height.
                minTopMargin = titleView.getHeight();
            }
        });

        mEditTextContent = (FhAtSpanEditView) findViewById(R.id.et_sendmessage);
        bottomInputView = findViewById(R.id.layout_bottom);
        mBatchActionView = findViewById(R.id.layout_more_action);
        imgBatchRedirect = (ImageView) mBatchActionView.findViewById(R.id.batch_redirect);
        imgBatchCollect = (ImageView) mBatchActionView.findViewById(R.id.batch_collection);
        imgBatchDelete = (ImageView) mBatchActionView.findViewById(R.id.batch_delete);

        imgBatchRedirect.setOnClickListener(this);
        imgBatchCollect.setOnClickListener(this);
        imgBatchDelete.setOnClickListener(this);

        // Everything below needs the group record. When it is null no controls are wired here, and
        // onResume closes the screen if reloading the group also finds nothing.
        if (quanZiGroup != null) {
            // The controller is bound to this group and the current user. updateQuanziNameDisplay
            // replaces it on every resume with one built from the freshly loaded group.
            messageSendController = new MessageSendController(this, quanZiGroup, MyApplication.getApplication().getUserInfo(), this);

            // Single, life, file-helper and bus chats skip the attendance buttons. Every other
            // type switches the input layout to chat type 1 and wires sign, vacation and trip.
            if (quanZiGroup.getType() != QuanZiGroup.TYPE_SINGLE && quanZiGroup.getType() != QuanZiGroup.TYPE_LIFE && quanZiGroup.getType() != QuanZiGroup.TYPE_FILE_HELP && quanZiGroup.getType() != QuanZiGroup.TYPE_BUS) {
                layChatSoftInput.setChatType(1);

                btnSign = (Button) findViewById(R.id.btn_sign);
                btnSign.setOnClickListener(this);
                btnVocation = (Button) findViewById(R.id.btn_vocation);
                btnVocation.setOnClickListener(this);
                btnTrip = (Button) findViewById(R.id.btn_trip);
                btnTrip.setOnClickListener(this);
                // The 'new' badge on the more button stays visible until the flag key for it has
                // been recorded.
                if (!layChatSoftInput.checkNewFlag("more_quanzi")) {
                    findViewById(R.id.newflag_more).setVisibility(View.VISIBLE);
                }
                // Shows the stored job status on the three buttons as soon as they have been
                // found.
                updateJobStatus();
            }

            Button sendFile = (Button) findViewById(R.id.btn_send_file);
            sendFile.setOnClickListener(this);


            btnMore = (Button) findViewById(R.id.btn_more);

            btnSend = (Button) findViewById(R.id.btn_send);
            btnSend.setOnClickListener(this);

            btnVoice = (Button) findViewById(R.id.btn_voice);
            btnVoice.setOnClickListener(this);

            btnVideo = (Button) findViewById(R.id.btn_small_video);
            btnVideo.setOnClickListener(this);
            btnTakepic = (Button) findViewById(R.id.btn_takepic);
            btnSelectPic = (Button) findViewById(R.id.btn_select_pic);
            btn_small_yao = (Button) findViewById(R.id.btn_small_yao);
            btnTakepic.setOnClickListener(this);
            btnSelectPic.setOnClickListener(this);
            btn_small_yao.setOnClickListener(this);
            // The lucky-draw flag comes from the group record. Other groups hide the shake entry
            // but keep its space in the row, because INVISIBLE is used rather than GONE.
            isLuckyDraw = quanZiGroup.isLuckyDraw();

            if (!isLuckyDraw) {
                //如果不是抽奖群
                findViewById(R.id.view_yaoyiyao).setVisibility(View.INVISIBLE);
            }

            btnEmotion = (Button) findViewById(R.id.btn_face_mark);

            btnLocation = (Button) findViewById(R.id.btn_location);
            btnLocation.setOnClickListener(this);

            btnPressedSpeak = (Button) findViewById(R.id.btn_pressed_speak);
            // Hold-to-talk listener. It hands every touch to the speak-state overlay together with
            // the button's top edge and the numeric group id, and switches the button text, audio
            // focus and font handling at the start and end of the press.
            btnPressedSpeak.setOnTouchListener(new View.OnTouchListener() {

                private int btnDividerHeight;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        btnDividerHeight = btnPressedSpeak.getTop();
                        int[] d = new int[2];
                        // The button's y position in window coordinates replaces the earlier local
                        // top value. That is the height dealTouchEvent receives for the rest of
                        // the gesture.
                        btnPressedSpeak.getLocationInWindow(d);
                        btnDividerHeight = d[1];
                    }

                    if (layChatSpeakState != null) {
                        layChatSpeakState.dealTouchEvent(event, btnDividerHeight, Long.parseLong(groupId));
                    }

                    boolean consumed = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Returning true only for ACTION_DOWN makes this view the target of
                            // the gesture, so the following move, up and cancel events keep
                            // arriving here.
                            consumed = true;
                            btnPressedSpeak.setText("松开 结束");
                            // Playback stops and audio focus is muted for the recording, and
                            // font-size callbacks are suspended until the finger lifts or the
                            // gesture is cancelled.
                            VoiceControl.myControl().stopVoice();
                            VoiceControl.myControl().muteAudioFocus(true);
                            isFontChangeEnable = false;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            btnPressedSpeak.setText("按住 说话");
                            VoiceControl.myControl().muteAudioFocus(false);
                            isFontChangeEnable = true;

                            break;
                        default:
                            break;
                    }
                    return consumed;

                }
            });

            btnUnread = (Button) findViewById(R.id.btn_unread);

            layChatSpeakState = (ChatSpeakStateLayout) findViewById(R.id.lay_chat_speak_state);
            layChatSpeakState.setVisibility(View.GONE);

            // A touch on the message list closes the keyboard and any open panel. The flag set on
            // ACTION_DOWN is handled straight after the switch, so panels hide as soon as a touch
            // starts. The listener returns false, so the list still scrolls and takes clicks.
            listChat.setOnTouchListener(new View.OnTouchListener() {

                private boolean isMaybeInputUp = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isMaybeInputUp = true;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            isMaybeInputUp = false;

                            // While the unread button is visible, lifting a finger schedules it to
                            // slide 500 px to the right, starting after 3 s and lasting 1 s. When
                            // the slide ends, the button loses its click handler and is set GONE.
                            if (btnUnread.getVisibility() == View.VISIBLE) {
                                float curTranslationX = btnUnread.getTranslationX();
                                ObjectAnimator animator = ObjectAnimator.ofFloat(btnUnread, "translationX", curTranslationX, curTranslationX + 500);
                                animator.setStartDelay(3000);
                                animator.setDuration(1000);
                                animator.start();
                                animator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);

                                        btnUnread.setOnClickListener(null);
                                        btnUnread.setVisibility(View.GONE);

                                    }
                                });
                            }
                            break;
                    }

                    if (isMaybeInputUp) {
                        isMaybeInputUp = false;
                        layChatSoftInput.hideAll();
                    }
                    return false;
                }
            });

            rootLay = (CustomTouchRelativeLayout) getViewById(R.id.root_layout);
            // Every touch that passes through the root layout is also handed to
            // FontSizeManager.changeEvent, whichever child view it is meant for.
            rootLay.addDispatchHook(new CustomTouchRelativeLayout.IDispatchHook() {
                @Override
                public void dispatchHookCallback(MotionEvent e) {
                    FontSizeManager.getIns().changeEvent(e);
                }
            });

            // Built only when a group exists, because the emoji panel sends through
            // messageSendController.
            initEmotionsView();

            //NoticeboardView
            mNoticeBoardView = (NoticeBoard) findViewById(R.id.view_notice_board);
            mNoticeBoardView.setNoticeItemListener(mOnNoticeItemListener);

            //replyView
            llReply = (BeReplyFrame) findViewById(R.id.view_bereply);
            // Reply mode follows the reply frame's data: a quoted message switches the input
            // layout into reply mode, and clearing the frame switches it back.
            llReply.setDataChangeListener(new BeReplyFrame.DataChangeListener() {
                @Override
                public void onDataChange(Content.BeReply data) {
                    layChatSoftInput.setReplyMode(data != null);
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        pollingFlag = true;
        // Reloads the group from storage on each resume, so changes saved while the screen was in
        // the background are picked up; a group that no longer exists closes the chat.
        quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));

        if (quanZiGroup == null) {
            finish();
            return;
        }

        updateQuanziNameDisplay();

        onResumeAsync();
        // If storage holds no messages for the group, for example after its history was cleared
        // elsewhere, the list is emptied as well.
        int messageCount = QuanZiController.groupMsgCount(quanZiGroup.getGroupId());
        if (messageCount < 1) {
            if (adapter != null)
                adapter.clear();
        }
        // The font callback is registered only while the screen is visible and removed in onPause.
        // If the size differs from the one recorded in initData, the list is redrawn.
        FontSizeManager.getIns().registerCb(sizeChangeCb);
        if (currentFontSize != FontSizeManager.getIns().getFontSize()) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        if (mIsFirstResume) {
            mIsFirstResume = false;
            if (mIsSignImmediately && quanZiGroup.isCompany()) {
                // Posted with a 100 ms delay so the click runs after resume has finished. btnSign
                // is null for group types without attendance buttons, and then nothing happens.
                listChat.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (btnSign != null) btnSign.performClick();
                    }
                }, 100);
            }

        }
    }

    /**
     * Sets the title from the reloaded group. Names longer than 10 characters are cut to their
     * first 10 followed by '...', so a 13-character name shows 10 characters and the dots. Bus,
     * single, helper and file-helper chats show the name alone; other groups use a formatted
     * string that includes the member count.
     */
    private void updateQuanziNameDisplay() {
        quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
        if (quanZiGroup != null) {
            String groupName = quanZiGroup.getCreateName();
            if (!TextUtils.isEmpty(groupName)) {
                if (groupName.length() > 10) {
                    groupName = groupName.substring(0, 10) + "...";
                }
                if (quanZiGroup.getType() == QuanZiGroup.TYPE_BUS || quanZiGroup.getType() == QuanZiGroup.TYPE_SINGLE || quanZiGroup.getType() == QuanZiGroup.TYPE_HELP || quanZiGroup.getType() == QuanZiGroup.TYPE_FILE_HELP)
                    titleView.setTitle(groupName);
                else
                    titleView.setTitle(getString(R.string.chat_gourp_name, groupName, quanZiGroup.getGroupCount()));

                // Rebuilt with the reloaded group, so later sends use its current data.
                messageSendController = new MessageSendController(this, quanZiGroup, MyApplication.getApplication().getUserInfo(), this);

            }
        }

    }

    /**
     * Loads stored notice-board messages and starts the voice player off the main thread, then
     * applies the result on the main thread. There it also clears unread state, sends any pending
     * shared content and, when the board has nothing on top or a sign entry on top, fetches unread
     * sign messages.
     */
    protected void onResumeAsync() {
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanZiChatMessage>>() {
            @Override
            public void postForeground(List<QuanZiChatMessage> result) {
                if (result != null && result.size() > 0) {
                    for (QuanZiChatMessage atMsg : result) {
                        // Message types map to board categories: 10 goes to category 1, counted as
                        // mentions on exit, 19 and 22 to category 2 (invites), 20 to category 3
                        // (feedback). Any other type is skipped.
                        if (atMsg.getType() == 10) {
                            mNoticeBoardView.add(1, String.valueOf(atMsg.getChatid()));
                        } else if (atMsg.getType() == 19) {
                            mNoticeBoardView.add(2, String.valueOf(atMsg.getChatid()));
                        } else if (atMsg.getType() == 20) {
                            mNoticeBoardView.add(3, String.valueOf(atMsg.getChatid()));
                        } else if (atMsg.getType() == 22) {
                            mNoticeBoardView.add(2, String.valueOf(atMsg.getChatid()));
                        }
                    }
                }

                // Only when something was unread: the zero count is saved, the system notification
                // for the group is removed and the group list is told to refresh.
                if (quanZiGroup.getUnread() > 0) {
                    quanZiGroup.setUnread(0);
                    quanZiGroup.update(quanZiGroup.getId());
                    NotificationCenter.removeNotification(Long.parseLong(groupId));
                    QuanziListHelper.refreshQuanziList(quanZiGroup.getGroupId());
                }

                checkSharedMsg();

                NoticeBean top = mNoticeBoardView.getTopNoticeBean();
                if (top == null || top.type == 4) {
                    requestGetUnreadSignMsgs();
                }
            }

            @Override
            public List<QuanZiChatMessage> run() {
                if (!VoiceControl.myControl().mInited)
                    VoiceControl.myControl().init();
                VoiceControl.myControl().onResume();
                VoiceControl.myControl().onResume();
                return QuanZiController.getHistoryMessageInNoticeBoard(quanZiGroup.getGroupId());
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_send:  //发文字
                // The 4000-character limit is checked on the raw editor text, before trimming and
                // before full-width at signs are converted.
                if (mEditTextContent.getText().length() > 4000) {
                    ToastUtil.showShort("发送的消息不能超过4000字");
                    break;
                }
                String c = mEditTextContent.getText().toString().trim();

                // Exact-match diagnostic commands are checked first. The text is still processed
                // normally afterwards, so a command that is not blank is also sent as a message.
                runTestHook(c);

                // A message that is nothing but a URL is sent as type 11 with an empty remark. It
                // skips mention and reply handling and leaves the reply frame as it is.
                if (SuperLinker.isOnlyUrl(c)) {
                    messageSendController.sendText(11, c, "");
                    mEditTextContent.getText().clear();
                    break;
                }

                if (!TextUtils.isEmpty(c)) {
                    List<FhAtSpanEditView.AtUser> atUsers = mEditTextContent.getAtUserList();
                    String atRemark = "";
                    // The remark carries the mention list. A single entry with user id -1 stores
                    // its own content text; any other single entry, or two or more entries, is
                    // serialised as a JSON array; with no mentions the remark stays empty.
                    if (atUsers.size() == 1) {
                        if (-1 == atUsers.get(0).userId) {
                            atRemark = atUsers.get(0).content;
                        } else {
                            atRemark = GsonUtils.toJson(atUsers);
                        }
                    } else if (atUsers.size() > 1) {
                        atRemark = GsonUtils.toJson(atUsers);
                    }

                    // Full-width at signs are replaced with '@' in the text that is sent with
                    // mentions.
                    String content = c.replaceAll(AT_CH, AT);

                    // With any mention the message becomes type 10: a TextMessageExt holding the
                    // mentioned user ids and the text, serialised to JSON, sent together with the
                    // remark built above.
                    if (atUsers.size() > 0) {
                        List<Long> userId = new ArrayList<>();
                        for (FhAtSpanEditView.AtUser atUser : atUsers) {
                            userId.add(atUser.userId);
                        }
                        Chat.TextMessageExt attxt = new Chat.TextMessageExt(1);
                        attxt.at = userId;
                        attxt.text = content;

                        messageSendController.sendText(10, attxt.toJson(), atRemark);
                    } else {

                        //处理分段的回复消息
                        if (isReplyMode()) {
                            // In reply mode the whole editor, text and media spans together, is
                            // sent as one reply to the quoted message.
                            messageSendController.sendReply(Content.parseReplyContentFromEdit(llReply.getData(), mEditTextContent));
                        } else {
                            // Outside reply mode the editor is split into ordered segments, and
                            // each one is sent as its own message: text as type 1, pictures and
                            // recorded videos by path, and local video files with their duration
                            // and size.
                            List<Content.Reply> replyList = Content.parseReplyListContentFromEdit(mEditTextContent);
                            for (Content.Reply reply : replyList) {
                                if (reply.reType == Content.Reply.REPLY_TYPE_TEXT) {
                                    messageSendController.sendText(1, reply.reContent, atRemark);
                                } else if (reply.reType == Content.Reply.REPLY_TYPE_PIC) {
                                    messageSendController.sendImage(reply.media.localPath);
                                } else if (reply.reType == Content.Reply.REPLY_TYPE_VIDEO) {
                                    messageSendController.sendVideo(reply.media.localPath);
                                } else if (reply.reType == Content.Reply.REPLY_TYPE_VIDEO_FILE) {
                                    // Video-file segments are repacked into a LocalMedia that
                                    // carries duration and size, which is what sendVideoFile
                                    // takes.
                                    LocalMedia media = new LocalMedia(reply.media.localPath);
                                    media.duration = reply.media.duration;
                                    media.size = reply.media.size;
                                    messageSendController.sendVideoFile(media);
                                }
                            }

                        }

                    }
                } else {
                    showToast("不能发送空白消息");
                }

                // Editor and reply frame are cleared after every non-URL attempt, including the
                // blank-message case, which has already shown its toast.
                mEditTextContent.getText().clear();
                llReply.clear();
                break;

            case R.id.btn_voice:
                // Toggles voice mode. Turning it on shows the hold-to-talk button, hides the
                // keyboard and panels and swaps the icon to a keyboard; turning it off hides that
                // button, reopens the keyboard and restores the voice icon.
                isSpeechPatterns = !isSpeechPatterns;
                if (isSpeechPatterns) {
                    btnPressedSpeak.setVisibility(View.VISIBLE);
                    layChatSoftInput.setSpeakMode(true);
                    btnVoice.setBackgroundResource(R.drawable.chatting_setmode_keyboard_btn);
                    layChatSoftInput.hideAll();
                } else {
                    layChatSoftInput.setSpeakMode(false);
                    btnPressedSpeak.setVisibility(View.GONE);
                    layChatSoftInput.showSoftInput();
                    btnVoice.setBackgroundResource(R.drawable.chatting_setmode_voice_btn);
                }
                onViewCallback(502);
                break;

            case R.id.btn_select_pic:
                // In reply mode the editor may already hold the maximum number of media spans. The
                // toast names the limit and no picker opens; the camera and video buttons use the
                // same check.
                if (isReplyMode() && Content.checkMediaReplyFromEdit(mEditTextContent)) {
                    ToastUtil.showShort(Content.getReplyMediaMaxHint());
                    return;
                }

                // Sets the shared static selection cap to 9 before the picker starts, and tells
                // the picker whether reply mode is on.
                PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT = 9;
                Intent i = new Intent(this, PhotoAndVideoChooseActivity.class);
                i.putExtra("fromReply", isReplyMode());
                startActivityForResult(i, REQUEST_CODE_SELECT_PHOTOS);
                break;
            case R.id.btn_takepic:
                if (isReplyMode() && Content.checkMediaReplyFromEdit(mEditTextContent)) {
                    ToastUtil.showShort(Content.getReplyMediaMaxHint());
                    return;
                }

                if (layChatSoftInput != null) {
                    layChatSoftInput.hideAll();
                }
                openCamera();
                break;
            case R.id.btn_small_video:
                if (isReplyMode() && Content.checkMediaReplyFromEdit(mEditTextContent)) {
                    ToastUtil.showShort(Content.getReplyMediaMaxHint());
                    return;
                }

                // Starts the recorder for this group; the recorded path comes back under
                // REQUEST_CODE_VIDEO_RECORD and is sent or added as a reply span there.
                ChatVideoRecordActivity.intoVideoForResult(this, Long.parseLong(groupId), REQUEST_CODE_VIDEO_RECORD);
                layChatSoftInput.hideAll();

                break;

            case R.id.btn_location:
                LocationActivity.intoLocationForResult(this, REQUEST_CODE_LOCATION);
                break;
            case R.id.btn_send_file:
                // The file picker is asked for a single item, with the new-folder button off and
                // view type 1; the result comes back under REQUEST_CODE_SEND_FILE.
                Intent intent = new Intent(getApplicationContext(), ExFilePickerActivity.class);
                intent.putExtra("DisableNewFolderButton", true);
                intent.putExtra("OnlyOneItem", true);
                intent.putExtra("ViewType", 1);

                startActivityForResult(intent, REQUEST_CODE_SEND_FILE);
                break;
            case R.id.btn_small_yao:
                ShakeActivity.startActivity(this);
                break;
            case R.id.btn_sign://签到
                // The first tap on each attendance button records its flag key and hides its 'new'
                // badge; later taps skip this step.
                if (!layChatSoftInput.checkNewFlag("sign_click_quanzi")) {
                    layChatSoftInput.enNewFlag("sign_click_quanzi");
                    layChatSoftInput.dismissNewFlag(R.id.newflag_sign);
                }

                // wifi 未打开时提示打开以提高定位精度
                if (!NetUtils.isWifiEnabled(MyApplication.getApplication())) {
                    // With wifi switched off, a hint is offered unless the user has chosen 'don't
                    // show again'. That choice is stored in private preferences and signing then
                    // goes ahead at once. Choosing open turns wifi on and opens the wifi settings
                    // screen without signing, so the user taps sign again afterwards.
                    final SharedPreferences sp = context.getSharedPreferences("youqu_sys", Context.MODE_PRIVATE);
                    boolean hintDenied = sp.getBoolean("wifi_connect_wifi_hint", false);
                    if (!hintDenied) {
                        final CommonDialog hint = new CommonDialog(this);
                        hint.setTitleText("提高位置精度").setContentText("打开wifi可以使您的位置更加精确！")
                                .setCancelText("不再提示").setCancelClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sp.edit().putBoolean("wifi_connect_wifi_hint", true).apply();
                                hint.dismiss();
                                signLocation();
                            }
                        }).setComfirmText("打开").setComfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NetUtils.enableWifi(MyApplication.getApplication());
                                isEnableWifiForSign = true;
                                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                                hint.dismiss();
                            }
                        }).show();

                        // Returning here keeps signing from starting while the hint dialog is
                        // open; each dialog button decides what happens next.
                        return;
                    }
                }
                signLocation();
                break;

            case R.id.btn_vocation://休假
                if (!layChatSoftInput.checkNewFlag("vocation_click_quanzi")) {
                    layChatSoftInput.enNewFlag("vocation_click_quanzi");
                    layChatSoftInput.dismissNewFlag(R.id.newflag_vocation);
                }
                // If the user is already on vacation (job status 3), only the local notice is
                // added and no request is sent. Otherwise the network is checked, the server is
                // asked first and the notice is added when it replies with code 0.
                UserInfo userinfo = MyApplication.getApplication().getUserInfo();
                if (userinfo.jobstatus == 3) {
                    addVocationChatMessage();
                } else {
                    if (!NetUtils.hasNetwork(MyApplication.getApplication())) {
                        showToast("请检查网络状态");
                        return;
                    }
                    sendVocationRequest();
                }

                break;
            case R.id.btn_trip://出差
                if (!layChatSoftInput.checkNewFlag("trip_click_quanzi")) {
                    layChatSoftInput.enNewFlag("trip_click_quanzi");
                    layChatSoftInput.dismissNewFlag(R.id.newflag_trip);
                }
                // Trip needs the network as well. Unlike vacation, it always sends a request, even
                // when the status is already 2.
                if (!NetUtils.hasNetwork(MyApplication.getApplication())) {
                    showToast("请检查网络状态");
                    return;
                }
                sendTripRequest();
                break;

            case R.id.batch_redirect:
                batchRedirectMsgs();
                break;
            case R.id.batch_collection:
                batchCollectMsgs();
                break;
            case R.id.batch_delete:
                batchDeleteMsgs();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Pauses voice playback before the base pause, then stops polling and drops the font
        // callback until the next resume re-registers it.
        VoiceControl.myControl().onPause();
        super.onPause();
        isPause = true;
        pollingFlag = false;
        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
    }

    /**
     * Starts locating with a loading dialog. The map type preference, default 1, chooses
     * requestLocation; any other value uses the wrapper's alternative geocoding call. The result
     * comes back through LocationCallback, which closes the loading dialog and sends the sign;
     * exceptions raised while starting are only printed.
     */
    private void signLocation() {
        showLoadingDialog("定位中");
        int value = PreferenceUtils.getPrefInt(this, "MAP_TYPE", 1);
        try {
            if (value == 1) {
                mLocationWrapper.requestLocation();
            } else {
                //Gaode
                mLocationWrapper.getGeoWithGaode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The GPS hint is only a toast; locating goes ahead with or without GPS.
        if (!SystemUtils.isGpsOpen(MyApplication.getContext())) {
            showToast("当前GPS未打开，打开GPS定位更准确");
        }

        if (dialog != null) {
            dialog.dismiss();
        }

    }

    @Override
    protected void onStop() {
        // Location requests stop whenever the screen is no longer visible; a pending sign location
        // therefore does not finish after the user leaves.
        mLocationWrapper.stopLocation();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs after the base destroy: voice player, recommend-photo popup, send
        // controller, list data, pull task and timer, both receiver registrations and the location
        // wrapper. It then records the time spent in the chat and clears the SignAjustManager and
        // ReplyItemLayout state.
        super.onDestroy();
        VoiceControl.myControl().destroy();
        if (recommendPhotoPop != null && recommendPhotoPop.isShowing()) {
            recommendPhotoPop.dismiss();
            recommendPhotoPop = null;
        }

        if (messageSendController != null) {
            messageSendController.release();
        }
        if (adapter != null) {
            adapter.clear();
        }

        if (msgpull_task != null) {
            msgpull_task.cancel();
            msgpull_task = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // initData registers the same receiver twice, once with the local broadcast manager and
        // once with the system for wifi state, so both registrations are removed here.
        MyApplication.getApplication().getLocalBroadcastManager().unregisterReceiver(mMessageReceiver);
        unregisterReceiver(mMessageReceiver);
        mLocationWrapper.destroy();

        // The stay is measured from enterTime, set in initData, to now, and passed to statistics
        // with the parsed group id.
        recordExitChatTime();

        SignAjustManager.clear();

        ReplyItemLayout.release();

    }

    @Override
    protected void initData() {
        // Registers one receiver for send status, loading, new messages, sign and notice updates,
        // delay indicators, wifi and sign adjustment. The wifi state change is also registered
        // with the system, because the platform sends that broadcast globally and not through the
        // local manager.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS");
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL");
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_LOADING");
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_MESSAGE");
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_SIGN_MESSAGE");
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
        filter.addAction("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_START");
        filter.addAction("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_END");
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_AJUST_SIGN");
        MyApplication.getApplication().getLocalBroadcastManager().registerReceiver(mMessageReceiver, filter);
        registerReceiver(mMessageReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

        if (quanZiGroup != null) {
            // Helper groups are read-only on this screen, so their bottom input bar is hidden;
            // every other type shows it.
            if (quanZiGroup.getType() == QuanZiGroup.TYPE_HELP) {
                bottomInputView.setVisibility(View.GONE);
            } else {
                bottomInputView.setVisibility(View.VISIBLE);
            }

            initUnreadView();

            //恢复草稿
            String jsonMCI = quanZiGroup.getLastMessageContentInfo();
            // A saved draft is restored only when its info type is 2, the type onBackPressed
            // writes for drafts; other types are ignored and the editor stays empty.
            if (!TextUtils.isEmpty(jsonMCI)) {
                QuanZiController.MessageContentInfo mMessageContentInfo = GsonUtils.fromJson(jsonMCI, QuanZiController.MessageContentInfo.class);
                if (mMessageContentInfo != null && mMessageContentInfo.type == 2) {
                    mEditTextContent.setTextByTempDraft(mMessageContentInfo.content);
                    layChatSoftInput.setSendMode(true);
                }
            }

            // Text passed through intoSingleChat replaces any restored draft and switches the
            // layout to send mode as well.
            String editContent = getIntent().getStringExtra(EXTRA_SIGNLE_CONTENT);
            if (!TextUtils.isEmpty(editContent)) {
                mEditTextContent.setText(editContent);
                layChatSoftInput.setSendMode(true);
            }

            // On every change outside reply mode the send button state is refreshed. A single
            // inserted character that leaves the text ending in either at sign opens the member
            // picker, except in reply mode and in single or file-helper chats. Typing '@' after
            // 'hi ' opens it, pasting 'a@' (count 2) does not.
            mEditTextContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!isReplyMode()) {
                        layChatSoftInput.setSendMode();
                    }
                    if (count == 1 && (s.toString().endsWith(AT) || s.toString().endsWith(AT_CH))
                            && !isReplyMode() && quanZiGroup != null
                            && quanZiGroup.getType() != QuanZiGroup.TYPE_SINGLE && quanZiGroup.getType() != QuanZiGroup.TYPE_FILE_HELP) {
                        ChatAtActivity.intoAtForResult(ChatActivity.this, Long.parseLong(groupId), REQUEST_CODE_AT);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            isSharedFromOther = getIntent().getBooleanExtra(EXTRA_SHARE_FROM_OTHER, false);
            // Font size at entry, so onResume can tell whether it changed while the screen was
            // away.
            currentFontSize = FontSizeManager.getIns().getFontSize();
            // Start of the stay that recordExitChatTime reports when the screen is destroyed.
            enterTime = System.currentTimeMillis();

            // Remote history is requested from the group's join date up to the oldest message the
            // adapter already holds, with the adapter switched to its loading state first.
            String beginDate = quanZiGroup.getJoinDate();
            String endDate = adapter.getEarlyMessageDate();
            adapter.startLoading();
            requestRemoteMsgList(beginDate, endDate);
        }
    }

    private void initMessageSender() {

    }

    /**
     * Main entry for state changes made by the sender, the message puller and other screens. Both
     * registrations deliver to the main thread here, so adapter and view updates are made
     * directly.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS".equals(intent.getAction()) || "cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL".equals(intent.getAction())) {
                // mResultcode defaults to -9 when it is absent. A code of 1 opens the blocking
                // removal dialog before the item itself is handled.
                long resultCode = intent.getIntExtra("mResultcode", -9);
                if (resultCode == 1) {
                    showBykickedOutDialog();
                }
                long updateGroupId = intent.getLongExtra("groupId", 0);
                // Broadcasts for other groups are ignored. For this group the stored message is
                // reloaded by its database id and either redrawn in place or appended and scrolled
                // to.
                if (updateGroupId == Long.parseLong(groupId) && adapter != null) {

                    long dbChatId = intent.getLongExtra("dbChatId", 0);
                    QuanZiChatMessage m = DataSupport.find(QuanZiChatMessage.class, dbChatId);
                    if (m != null) {
                        LogUtil.v("根据消息发送状态 更新界面[chatID:" + dbChatId + "][content:" + m.getContent() + "]");
                        Chat chat = Chat.convertByQuanZiChatMessage(m);
                        if (adapter.containMsg(chat)) {
                            adapter.updateItemDisplay(chat);
                        } else {
                            adapter.addMsg(chat);
                            scrollToBottom();
                        }
                    }
                }
            } else if ("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_LOADING".equals(intent.getAction())) {
                // Same handling as the success and fail case: removal dialog on code 1, then
                // reload by database id and redraw in place or append.
                long resultCode = intent.getIntExtra("mResultcode", -9);
                if (resultCode == 1) {
                    showBykickedOutDialog();
                }
                long updateGroupId = intent.getLongExtra("groupId", 0);
                if (updateGroupId == Long.parseLong(groupId) && adapter != null) {

                    long dbChatId = intent.getLongExtra("dbChatId", 0);
                    QuanZiChatMessage m = DataSupport.find(QuanZiChatMessage.class, dbChatId);
                    if (m != null) {
                        LogUtil.v("根据消息发送状态 更新界面[chatID:" + dbChatId + "][content:" + m.getContent() + "]");
                        Chat chat = Chat.convertByQuanZiChatMessage(m);
                        if (adapter.containMsg(chat)) {
                            adapter.updateItemDisplay(chat);
                        } else {
                            adapter.addMsg(chat);
                            scrollToBottom();
                        }
                    }
                }
            } else if ("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_MESSAGE".equals(intent.getAction())) {
                long updateGroupId = intent.getLongExtra("groupId", 0);
                long dbChatId = intent.getLongExtra("dbChatId", 0);
                boolean isPull = intent.getBooleanExtra("isPull", false);

                // New messages for this group go through addMsgToAdapter, which may also add a
                // notice-board entry and scroll.
                if ((Long.parseLong(groupId) == updateGroupId) && adapter != null) {
                    addMsgToAdapter(dbChatId, isPull);
                }
            } else if ("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_SIGN_MESSAGE".equals(intent.getAction())) {
                long updateGroupId = intent.getLongExtra("groupId", 0);
                // Sign broadcasts feed the notice board, not the list. They are handled for this
                // group, and also whenever the adapter has not been created yet.
                if ((Long.parseLong(groupId) == updateGroupId) || adapter == null) {

                    String createDate = intent.getStringExtra("createDate");
                    String userName = intent.getStringExtra("userName");
                    String content = intent.getStringExtra("content");
                    String id = intent.getStringExtra("id");
                    boolean isPull = intent.getBooleanExtra("isPull", false);
                    addSignMsgToNoticeBoard(id, createDate, userName, content, isPull);
                }
            } else if ("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE".equals(intent.getAction())) {
                int noticetype = intent.getIntExtra("noticeType", 0);
                long updateGroupId = intent.getLongExtra("groupId", 0);
                long dbChatId = intent.getLongExtra("dbChatId", 0);
                boolean isPull = intent.getBooleanExtra("isPull", false);
                if ((Long.parseLong(groupId) == updateGroupId) || adapter == null) {
                    // Notice type 2 shows the removal dialog and stops. Type 11 and types 1, 4, 5
                    // and 10 add the message, the second set also refreshing the title; 20 redraws
                    // an item; 21 replaces an item by deleting it and adding it again; 3 removes
                    // the mention entry from the board and adds or redraws the message.
                    if (noticetype == 2) {
                        showBykickedOutDialog();
                        return;
                    }
                    if (noticetype == 11) {
                        addMsgToAdapter(dbChatId, isPull);
                    } else if (noticetype == 1 || noticetype == 4 || noticetype == 5 || noticetype == 10) {

                        addMsgToAdapter(dbChatId, isPull);
                        updateQuanziNameDisplay();

                    } else if (noticetype == 20) {
                        QuanZiChatMessage m = DataSupport.find(QuanZiChatMessage.class, dbChatId);
                        if (m != null && adapter != null) {
                            Chat chat = Chat.convertByQuanZiChatMessage(m);
                            adapter.updateItemDisplay(chat);
                        }
                    } else if (noticetype == 21) {

                        QuanZiChatMessage m = DataSupport.find(QuanZiChatMessage.class, dbChatId);
                        if (m != null && adapter != null) {
                            Chat chat = Chat.convertByQuanZiChatMessage(m);
                            adapter.deleteMsg(chat);
                            boolean showBoard = intent.getBooleanExtra("showBoard", false);
                            // Re-added with the broadcast's showBoard flag, so the board entry
                            // appears only when the sender asked for it.
                            addMsgToAdapter(m, isPull, showBoard);
                        }
                    } else if (noticetype == 3) {
                        QuanZiChatMessage m = DataSupport.find(QuanZiChatMessage.class, dbChatId);
                        if (m != null) {
                            mNoticeBoardView.remove(1, String.valueOf(m.getChatid()));
                        }
                        if (m != null && adapter != null) {
                            Chat chat = Chat.convertByQuanZiChatMessage(m);
                            if (adapter.indexOfMsg(chat) == -1) {
                                adapter.addMsg(chat);
                                // A pulled message that was not yet in the list also moves the
                                // selection to the last item.
                                if (isPull) listChat.setSelection(adapter.getCount() - 1);
                            } else {

                                // If the updated message is the voice clip playing now, playback
                                // stops before the item is redrawn.
                                if (VoiceControl.myControl().checkSoundMsg(chat))
                                    VoiceControl.myControl().stopVoice();

                                adapter.updateItemDisplay(chat);
                            }
                        }
                    }
                }
            } else if ("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_START".equals(intent.getAction())) {
                if (titleView != null) {
                    // Delay start and end only switch the title bar's loading indicator on and
                    // off.
                    titleView.setLoadingVisibility(true);
                }
            } else if ("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_END".equals(intent.getAction())) {
                if (titleView != null) {
                    titleView.setLoadingVisibility(false);
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Wifi changes are only of interest after the user chose to open wifi from the
                // sign hint; other states, and changes at other times, are ignored.
                if (isEnableWifiForSign) {
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

                    if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                        ToastUtil.showShort(ChatActivity.this, "wifi打开成功");
                        isEnableWifiForSign = false;
                    }

                }
            } else if ("cn.com.peltevel.ui.quanzi.ACTION_AJUST_SIGN".equals(intent.getAction())) {

                // Sign adjustment from elsewhere: the stored message is reloaded and redrawn,
                // whatever group it belongs to.
                long dbChatId = intent.getLongExtra("dbChatId", 0);
                QuanZiChatMessage m = DataSupport.find(QuanZiChatMessage.class, dbChatId);

                if (adapter != null && m != null) {
                    Chat c = Chat.convertByQuanZiChatMessage(m);
                    adapter.updateItemDisplay(c);
                }
            }
        }

    };

    /**
     * Server id of the sign opened for adjustment in onMsgClick, parsed from its remark. While it
     * is 0, an adjustment result is ignored.
     */
    private long lastSignAjustId = 0L;

    /**
     * 添加消息到列表，并按需加入消息板
     *
     * @param dbChatMessage
     * @param isPull
     * @param showBoard
     */
    private void addMsgToAdapter(QuanZiChatMessage dbChatMessage, boolean isPull, boolean showBoard) {
        // Board entries are added only when showBoard is set: type 10 only when its remark is
        // exactly '@', types 19 and 22 to category 2, type 20 to category 3. Everything else goes
        // to the list only.
        if (showBoard) {
            if (dbChatMessage.getType() == 10 && "@".equals(dbChatMessage.getRemark())) {
                mNoticeBoardView.add(1, String.valueOf(dbChatMessage.getChatid()), "");
            } else if (dbChatMessage.getType() == 19 || dbChatMessage.getType() == 22) {
                mNoticeBoardView.add(2, String.valueOf(dbChatMessage.getChatid()), "");
            } else if (dbChatMessage.getType() == 20) {
                mNoticeBoardView.add(3, String.valueOf(dbChatMessage.getChatid()), "");
            }
        }
        if (adapter != null) {
            Chat chatByPush = Chat.convertByQuanZiChatMessage(dbChatMessage);
            adapter.addMsg(chatByPush, isPull);
            // Scrolls to the new last item when the list was already showing its bottom or the
            // message came from a pull.
            if (isListBottomShow || isPull) {
                listChat.setSelection(adapter.getCount() - 1);
            }
        }
    }

    /**
     * 添加签到消息到消息板
     *
     * @param id
     * @param createDate
     * @param userName
     * @param content
     * @param isPull
     */
    private void addSignMsgToNoticeBoard(String id, String createDate, String userName, String content, boolean isPull) {
        // Pulled sign messages are skipped, so only live pushes reach the board. The location text
        // is extracted from the message content before the entry is built.
        if (!isPull) {
            String position = SignMsgViewHolder.getSignStrFromContent(content);
            addSignMsgToNoticeBoard(id, createDate, userName, position);
        }
    }

    private void addSignMsgToNoticeBoard(String id, String createDate, String userName, String position) {
        // The sign time is shown as HH:mm: a 'yyyy-MM-dd HH:mm:ss' value with time 08:05:30
        // becomes '08:05'. If parsing fails, the raw string is used. The entry text is time, two
        // spaces, user name and location joined directly.
        String signTime = null;
        try {
            signTime = DateUtil.convert(createDate, "yyyy-MM-dd HH:mm:ss", "HH:mm");
        } catch (ParseException e) {
            signTime = createDate;
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append(signTime).append("  ").append(userName).append(position);
        mNoticeBoardView.add(4, String.valueOf(id), builder.toString());
    }

    /**
     * 添加消息到列表，并按需加入消息板
     *
     * @param dbChatId
     * @param isPull
     */
    private void addMsgToAdapter(final long dbChatId, boolean isPull) {
        // Messages announced by database id are looked up first; an unknown id is logged and
        // dropped. Board entries are always considered on this path.
        QuanZiChatMessage dbChatMessage = DataSupport.find(QuanZiChatMessage.class, dbChatId);
        if (dbChatMessage == null) {
            Log.e("ChatActivity", "can't find specified chat message with chatid: " + dbChatId);
            return;
        }
        addMsgToAdapter(dbChatMessage, isPull, true);
    }

    public boolean isPause() {
        return isPause;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Paging state for unread sign messages: the last response and the fixed end time of the
     * current query window. Both are reset when the user opens the sign ranking from the board.
     */
    private ResponseUnreadSignMsg respUnreadSignMsg = null;
    private String reqUnreadSignMsgEndTime = null;

    /**
     * 获取未读签到消息
     */
    private void requestGetUnreadSignMsgs() {

        // Only work groups fetch sign notices; for every other group type this method does
        // nothing.
        if (quanZiGroup.getType() == QuanZiGroup.TYPE_WORK) {
            RequestUnreadSignMsg request = new RequestUnreadSignMsg();
            request.groupId = groupId;

            // The end time is fixed on the first request, so later pages query the same window and
            // the same value is saved as the read time on opening the ranking.
            if (TextUtils.isEmpty(reqUnreadSignMsgEndTime)) {
                reqUnreadSignMsgEndTime = DateUtil.getCurrentTime();
            }

            request.endDate = reqUnreadSignMsgEndTime;

            // The first request uses index 0 and each later one the last response's index plus 10.
            // Once a response sets flag, no further request is made until the state is reset;
            // responses at index 0 then 10 lead to requests at 10 and then 20.
            if (respUnreadSignMsg != null && respUnreadSignMsg.resultMap != null) {
                if (respUnreadSignMsg.resultMap.flag) return;
                request.index = respUnreadSignMsg.resultMap.index + 10;
            } else {
                request.index = 0;
            }
            request.startDate = getLastUnreadSignTime();

            YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_sign);
            yqNetWork.postRequest(request, new YQNetCallBack<ResponseUnreadSignMsg>() {
                @Override
                public void onSuccess(ResponseUnreadSignMsg result) {
                    super.onSuccess(result);
                    // Every entry in the page becomes a sign entry on the board. The response is
                    // kept as paging state only when resultMap is present.
                    if (result.resultMap != null) {
                        respUnreadSignMsg = result;
                        for (ResponseUnreadSignMsg.SignMsg msg : result.resultMap.list) {
                            addSignMsgToNoticeBoard(msg.id, msg.createdate, msg.username, msg.position);
                        }

                        if (result.resultMap.flag) {
                            return;
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                    showToast(message);
                }

                @Override
                public ResponseUnreadSignMsg parse(String result) {
                    return GsonUtils.fromJson(result, ResponseUnreadSignMsg.class);
                }
            });
        }
    }

    /**
     * Returns the later of the stored last sign-read time and the start of today, compared as
     * strings. That works because both are timestamps in the same fixed-width format. An empty
     * read time, or one from before today, gives the start of today.
     */
    private String getLastUnreadSignTime() {

        String time = quanZiGroup.getLastSignReadTime();
        String currentDayBeginTime = DateUtil.getCurrentDayBeginTime();
        if (!TextUtils.isEmpty(time) && time.compareTo(currentDayBeginTime) >= 0) {
            currentDayBeginTime = time;
        }
        return currentDayBeginTime;
    }

    /**
     * Counts the unread messages whose type is not 6; with no unread messages it returns 0.
     */
    private int getUnreadChatCountWithoutSign() {
        List<QuanZiChatMessage> unreadMessage = getUnreadChatMessageList();
        int count = 0;
        if (unreadMessage == null) {
            return 0;
        } else {
            for (QuanZiChatMessage m : unreadMessage) {
                if (m.getType() != 6) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Stored messages after the first unread time. When there are none, the unread button is
     * hidden as a side effect and null is returned.
     */
    private List<QuanZiChatMessage> getUnreadChatMessageList() {
        List<QuanZiChatMessage> unreadMessage = QuanZiController.getHistoryMessageAfter(quanZiGroup.getGroupId(), mFirstUnreadTime);
        if (unreadMessage == null || unreadMessage.size() == 0) {
            btnUnread.setVisibility(View.GONE);
            return null;
        }

        return unreadMessage;
    }

    /**
     * Converts the unread stored messages into list items in the same order, or returns null when
     * there are none.
     */
    private List<Chat> getUnreadChatList() {
        List<QuanZiChatMessage> unreadMessage = getUnreadChatMessageList();
        List<Chat> mUnreadResult = null;
        if (unreadMessage == null) {
            return null;
        } else {
            mUnreadResult = new ArrayList<Chat>();
            for (QuanZiChatMessage m : unreadMessage) {
                Chat c = Chat.convertByQuanZiChatMessage(m);
                mUnreadResult.add(c);
            }
        }
        return mUnreadResult;
    }

    /**
     * Shows the unread shortcut only for 10 or more unread messages: after 1 s it slides in from
     * 500 px to the right over 1 s. Tapping it replaces the list with one earlier message, a
     * divider item (content type 21) and every unread message, selects position 1 and slides the
     * button away.
     */
    protected void initUnreadView() {
        int unread = quanZiGroup.getUnread();
        mFirstUnreadTime = quanZiGroup.getFirstUnreadTime();

        btnUnread.setVisibility(View.GONE);
        if (unread >= LIMIT_UNREAD_MSG_COUNT) {
            btnUnread.setTag(unread);
            btnUnread.setText(getString(R.string.chat_unreadmessage, unread));
            //未读消息，展示
            btnUnread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnUnread.setVisibility(View.VISIBLE);
                    float curTranslationX = btnUnread.getTranslationX();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(btnUnread, "translationX", curTranslationX + 500, curTranslationX);
                    animator.setDuration(1000);
                    animator.start();

                    btnUnread.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            List<Chat> unreadChatList = getUnreadChatList();


                            if (unreadChatList == null || unreadChatList.size() == 0) {
                                return;

                            } else {
                                Chat cDivider = new Chat();
                                cDivider.contenttype = 21;
                                List<Chat> mUnreadResult;
                                Chat firtUnreadChat = unreadChatList.get(0);
                                // Exactly one stored message before the first unread one is
                                // fetched, so a single line of context sits above the divider.
                                List<QuanZiChatMessage> historyBefore = QuanZiController.getHistoryMessageBefore(quanZiGroup.getGroupId(), firtUnreadChat.createdate, 1, firtUnreadChat.chatid);

                                mUnreadResult = new ArrayList<Chat>();
                                for (QuanZiChatMessage m : historyBefore) {
                                    Chat c = Chat.convertByQuanZiChatMessage(m);
                                    mUnreadResult.add(c);
                                }

                                mUnreadResult.add(cDivider);
                                mUnreadResult.addAll(unreadChatList);

                                isCanOrNeedPullToRefresh = true;
                                adapter.set(mUnreadResult, false);
                                listChat.setSelection(1);

                                // The click handler is removed before the exit animation, so a
                                // second tap during the slide does nothing.
                                btnUnread.setOnClickListener(null);

                                float curTranslationX = btnUnread.getTranslationX();
                                final ObjectAnimator animator = ObjectAnimator.ofFloat(btnUnread, "translationX", curTranslationX, curTranslationX + 500);
                                animator.setDuration(1000);
                                animator.start();
                                animator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        btnUnread.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    });
                }
            }, 1000);
        }
    }

    private int currentFontSize;
    private boolean isLuckyDraw;
    /**
     * 字体大小改变回调
     */
    FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
        // Size events are ignored while recording. Otherwise a real change redraws the list, and
        // both outcomes show the size hint anchored on the root layout.
        @Override
        public void sizeNotChanged() {
            if (isFontChangeEnable) {
                FontSizeManager.getIns().showPopHint(context, rootLay);
            }
        }

        @Override
        public void sizeChanged(int size) {
            if (isFontChangeEnable) {

                if (adapter != null) adapter.notifyDataSetChanged();

                FontSizeManager.getIns().showPopHint(context, rootLay);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back leaves multi-select mode first. Otherwise the screen finishes and the reloaded
        // group is saved with the draft, zero unread, the board's category counts as mention,
        // feedback and invite unread counts, and the last message; then the group list refreshes.
        if (mEditable) {
            setEditable(false);
        } else {
            super.onBackPressed();

            quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));

            String mInputContent = mEditTextContent.getTempDraft();
            String result = "";
            if (!TextUtils.isEmpty(mInputContent)) {
                result = new Gson().toJson(new QuanZiController.MessageContentInfo(2, mInputContent.trim()));
                // The draft is stored trimmed as info type 2, the type initData restores, so '
                // hello ' is saved as 'hello'.
                quanZiGroup.setLastMessageContentInfo(result);
            } else {
                quanZiGroup.setLastMessageContentInfo("");
            }

            quanZiGroup.setUnread(0);
            if (mNoticeBoardView != null) {
                quanZiGroup.setAtUnRead(mNoticeBoardView.getNoticeCountByType(1));
                quanZiGroup.setFeedbackUnRead(mNoticeBoardView.getNoticeCountByType(3));
                quanZiGroup.setInviteUnRead(mNoticeBoardView.getNoticeCountByType(2));
                // The board is cleared only after its category counts have been copied into the
                // group.
                mNoticeBoardView.clear();
            }

            // With no message in the list, only the group itself is saved.
            Chat chat = adapter.getLastMessage();
            if (chat != null) {
                quanZiGroup.saveOrUpdateLastChatMessageInfo(adapter.getLastMessage());
            } else {
                quanZiGroup.saveOrUpdate();
            }

            QuanziListHelper.refreshQuanziList(quanZiGroup.getGroupId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOCATION) {
            if (resultCode == RESULT_OK) {
                // Missing coordinates default to 0; the chosen address is attached before the
                // location message is sent.
                double lon = data.getDoubleExtra("lon", 0);
                double lat = data.getDoubleExtra("lat", 0);
                String address = data.getStringExtra("address");

                Chat.LocationInfo li = new Chat.LocationInfo(lat, lon);
                li.address = address;

                messageSendController.sendLocation(li);
            }
        } else if (requestCode == REQUEST_CODE_AT) {
            if (resultCode == RESULT_OK) {
                // A space is appended to the returned nickname. The span starts one character
                // before the appended text to cover the '@' the user typed: 'hi @' plus 'Tom '
                // gives 'hi @Tom ' with the span from 3 to 7.
                String atNickName = data.getStringExtra("nikename") + " ";
                String atTxpic = data.getStringExtra("txpic");

                long userId = 0;
                try {
                    // A user id that is not a number leaves 0.
                    userId = Long.valueOf(data.getStringExtra("userid"));
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
                mEditTextContent.append(atNickName);
                FhAtSpanEditView.AtUser au = new FhAtSpanEditView.AtUser(data.getStringExtra("nikename"), userId, atTxpic);
                // Id -1 takes its text from the 'atAllContent' extra, which later becomes the
                // whole remark when it is the only mention; other users carry an enabled flag
                // instead.
                if (-1 == au.userId) {
                    au.content = data.getStringExtra("atAllContent");
                } else {
                    au.isenabled = data.getBooleanExtra("isenabled", true);
                }
                mEditTextContent.setAtSpan(mEditTextContent.length() - atNickName.length() - 1, mEditTextContent.length() - 1, au);
                mEditTextContent.setSelection(mEditTextContent.getText().length());
                // After 30 ms the keyboard is reopened and the list scrolled down, but only when
                // the editor holds text.
                mEditTextContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(mEditTextContent.getText())) {
                            layChatSoftInput.showSoftInput();
                            scrollToBottom();
                        }
                    }
                }, 30);
            }

        } else if (requestCode == REQUEST_CODE_REDIRECT) {
            if (resultCode == RESULT_OK) {
                // A successful forward only shows a confirmation toast; the forwarded copies are
                // sent elsewhere.
                ToastUtil.showShort("已发送");
            }

        } else if (requestCode == 1205 || requestCode == 1204) {
            // 1204、1205 不处理
        } else if (requestCode == REQUEST_CODE_VIDEO_RECORD) {
            if (resultCode == RESULT_OK) {
                String videoAddress = data.getStringExtra("video_path");
                // In reply mode a recorded video becomes a reply span (type 4) in the editor
                // instead of being sent straight away.
                if (isReplyMode()) {
                    replyMediaContent(videoAddress, 4);//回复视频
                } else {
                    messageSendController.sendVideo(videoAddress);
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_PHOTOS) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    ArrayList<LocalMedia> picPathList = (ArrayList<LocalMedia>) data.getSerializableExtra("photo_list");
                    if (picPathList != null && picPathList.size() != 0) {
                        layChatSoftInput.hideAll();
                        // The whole selection is sent as videos when its first item is a video
                        // (type 2), otherwise as images.
                        if (picPathList.get(0).type == 2) {

                            onViewCallback(ACTION_SEND_VIDEO, picPathList);//发送本地视频文件

                        } else {
                            onViewCallback(ACTION_QUERY_CLUSTER_IMAGE, picPathList);//发相册
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_RECOMMEND_PHOTO) {
            //拍照；图片
            if (data != null) {
                // Handled only when data is present; the result code is not checked on this path.
                String photoPath = data.getStringExtra("sendLocalPath");
                onViewCallback(ACTION_QUERY_IMAGE, photoPath);
            }
        } else {
            if (requestCode == REQUEST_CODE_AJUST_LOCATION) {
                // Needs a pending adjustment id, returned data and the list. The stored sign is
                // found by its server id and group before the request is made.
                if (lastSignAjustId != 0 && data != null && adapter != null) {

                    QuanZiChatMessage msg = QuanZiController.getSignMessageById(lastSignAjustId, quanZiGroup.getGroupId());
                    if (msg != null) {
                        Chat.LocationInfo locationInfo = (Chat.LocationInfo) data.getSerializableExtra("location");
                        requestAjustSign(msg, locationInfo);
                    }
                }
            } else if (requestCode == REQUEST_CODE_SEND_FILE) {
                //处理文件发送
                if (data != null) {
                    final ExFilePickerParcelObject object = data.getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());
                    // Only the first picked file is used, and its path is the picker's directory
                    // and name joined as they are.
                    if (object != null && object.count > 0 && object.names.size() >= 1) {
                        File tmpFile = new File(object.path + object.names.get(0));
                        if (!tmpFile.exists()) {
                            ToastUtil.showShort("不能识别的文件");
                            return;
                        }
                        long fileLength = tmpFile.length();
                        // 31457280 bytes is 30 × 1024 × 1024, the 30 MB limit shown in the dialog.
                        if (fileLength > 31457280) {
                            CommonDialog.newIns(this).setContentText("发送的文件不能超过30MB").setOneBtnText("确定").show();
                            return;
                        }

                        final Chat.CommonFileInfo fileInfo = new Chat.CommonFileInfo();
                        fileInfo.name = object.names.get(0);
                        fileInfo.length = FileUtil.getHumanFileSize(context, fileLength);

                        // Checked before any confirmation, so an offline user is never asked to
                        // confirm a send that cannot start.
                        if (!NetUtils.hasNetwork(ChatActivity.this)) {
                            CommonDialog.newIns(ChatActivity.this).setContentText("网络不稳定，发送失败，请稍后重试").setOneBtnText("确定").show();
                            return;
                        }
                        // On a non-wifi connection every file needs confirmation showing its size.
                        // On wifi only files over 10 × 1024 × 1024 bytes do, and smaller ones are
                        // sent at once.
                        if (!NetUtils.isWifi(ChatActivity.this)) {

                            final String contentStr = "您当前处于非wifi网络，文件大小为" + FileUtil.getHumanFileSize(context, fileLength) + "，是否继续发送？";
                            final CommonDialog commonDialog = CommonDialog.newIns(ChatActivity.this);
                            commonDialog.setContentText(contentStr).setCancelText("取消").setComfirmText("确定").setComfirmClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    commonDialog.dismiss();
                                    messageSendController.sendFile(fileInfo, object.path + object.names.get(0));
                                }
                            }).show();
                        } else {
                            if (fileLength > 1024 * 1024 * 10) {
                                final String contentStr = "文件大小为" + FileUtil.getHumanFileSize(context, fileLength) + "，是否继续发送？";
                                final CommonDialog commonDialog = CommonDialog.newIns(ChatActivity.this);
                                commonDialog.setContentText(contentStr).setCancelText("取消").setComfirmText("确定").setComfirmClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        commonDialog.dismiss();
                                        messageSendController.sendFile(fileInfo, object.path + object.names.get(0));
                                    }
                                }).show();
                            } else {
                                messageSendController.sendFile(fileInfo, object.path + object.names.get(0));
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Posts the new location for the sign whose server id is the message remark. On success the
     * stored content and, if present, the list item are rewritten as the location JSON and the
     * list redrawn. The loading dialog closes in onFinish whatever the outcome.
     */
    private void requestAjustSign(final QuanZiChatMessage msg, final Chat.LocationInfo locationInfo) {
        RequestModifySign request = new RequestModifySign();

        request.id = msg.getRemark();
        request.groupId = groupId;
        request.position = locationInfo.address;
        request.latitude = locationInfo.lat;
        request.longitude = locationInfo.lon;

        showLoadingDialog("调整签到地址中");
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_sign);
        yqNetWork.postRequest(request, new YQNetCallBack() {
            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                LogUtil.error("签到调整成功");
                msg.setContent(GsonUtils.toJson(locationInfo));
                msg.update(msg.getId());

                Chat signMsg = adapter.getSignMsg(lastSignAjustId);

                if (signMsg != null) {
                    signMsg.content = GsonUtils.toJson(locationInfo);

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                //签到调整失败
                LogUtil.error("签到调整失败");
            }

        });
    }


    /**
     * Entry point for actions from the input layouts and pickers. In reply mode media become spans
     * in the editor or a voice reply, otherwise they go straight to the send controller.
     */
    @Override
    public void onViewCallback(int callBackAction, Object... params) {

        switch (callBackAction) {
            case ACTION_QUERY_CLUSTER_IMAGE:
                if (isReplyMode()) {
                    // In reply mode only the first picked image or video becomes a span; the rest
                    // of the selection is dropped.
                    replyMediaContent(((ArrayList<LocalMedia>) params[0]).get(0));
                } else {
                    messageSendController.sendImages((ArrayList<LocalMedia>) params[0]);
                }
                break;
            case ACTION_QUERY_IMAGE:
                String picPath = (String) params[0];
                if (isReplyMode()) {
                    replyMediaContent(picPath, 2);//回复图片
                } else {
                    messageSendController.sendImage(picPath);
                }
                break;
            case ACTION_SEND_VIDEO:
                ArrayList<LocalMedia> mediaList = (ArrayList<LocalMedia>) params[0];
                if (isReplyMode()) {
                    replyMediaContent(mediaList.get(0));
                } else {
                    messageSendController.sendVideoFile(mediaList.get(0));
                }
                break;
            case LAY_CHAT_VOICE_RECORD_COMPLETE:
                int fileTime = (Integer) params[0];
                String filePath = (String) params[1];
                if (isReplyMode()) {
                    // A voice clip in reply mode is sent at once as a reply with one item, quoting
                    // the current message, and the reply frame is cleared.
                    Content content = new Content();
                    content.beReply = llReply.getData();

                    Content.Reply reply = Content.createVoiceReply(filePath, fileTime);
                    List<Content.Reply> replyList = new ArrayList<>();
                    replyList.add(reply);
                    content.replys = replyList;
                    messageSendController.sendReply(content);
                    llReply.clear();
                } else {
                    messageSendController.sendVoice(filePath, fileTime);
                }
                break;
            case LAY_CHAT_SOFTINPUT_DOWN:
                if (quanZiGroup.getType() != QuanZiGroup.TYPE_SINGLE) {

                }
                // When the keyboard goes down, the list scrolls to the bottom for every group
                // type.
                scrollToBottom();
                break;

            case LAY_CHAT_SOFTINPUT_OTHER:
                // Another input panel took over, so voice mode is reset: emoji button visible,
                // voice icon restored, hold-to-talk hidden.
                btnEmotion.setVisibility(View.VISIBLE);

                isSpeechPatterns = false;
                btnVoice.setBackgroundResource(R.drawable.chatting_setmode_voice_btn);
                layChatSoftInput.setSpeakMode(false);
                btnPressedSpeak.setVisibility(View.GONE);

                break;
            case LAY_CHAT_SOFTINPUT_UP:
                // When the more panel was opened from btnMore, the recommended-photo popup is
                // shown 100 ms later, anchored on the bottom bar.
                if (params.length > 0 && params[0] == btnMore) {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recommendPhotoPop = RecommendPhotoPop.recommendPhoto(ChatActivity.this, findViewById(R.id.layout_bottom));
                        }
                    }, 100);
                }

                scrollToBottom();
                break;
        }
    }


    /**
     * Selects the button matching the cached job status, 1 sign, 2 trip, 3 vacation; any other
     * status leaves all three unselected. It needs the three buttons, which initView finds only
     * for attendance group types.
     */
    private void updateJobStatus() {
        UserInfo userinfo = MyApplication.getApplication().getUserInfo();
        btnSign.setSelected(false);
        btnTrip.setSelected(false);
        btnVocation.setSelected(false);
        if (userinfo.jobstatus == 3) {
            btnVocation.setSelected(true);
        } else if (userinfo.jobstatus == 2) {
            btnTrip.setSelected(true);
        } else if (userinfo.jobstatus == 1) {
            btnSign.setSelected(true);
        }
    }

    /**
     * 休假
     */
    private void sendVocationRequest() {
        Request107 request107 = new Request107();
        request107.userId = userId;

        String url = null;
        if (quanZiGroup.isCompany()) {
            url = Servers.server_network_group;
        } else {
            url = CommonServer.server_network_group;
        }
        MyHttpUtils.post(false, url, request107, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {
                    BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
                    if (resp != null) {
                        if (resp.code == 0) {
                            UserInfo userinfo = MyApplication.getApplication().getUserInfo();
                            userinfo.jobstatus = 3;
                            MyApplication.getApplication().setUserInfo(userinfo);
                            updateJobStatus();
                            addVocationChatMessage();
                        } else if (resp.code == 5) {
                            ToastUtil.showShort(resp.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * 添加休假提示
     */
    private void addVocationChatMessage() {
        // Creates a local notice (content type 7, send state 6) stamped to the millisecond and
        // saves it. The generated database id is copied back before the notice is recorded as the
        // group's last message and appended to the list.
        Chat chat = new Chat();
        chat.sendState = 6;
        chat.content = "你已切换为休假模式";
        chat.fileurl = "";
        chat.contenttype = 7;

        chat.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, Long.parseLong(groupId));
        m.save();
        chat.id = m.getId();
        quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);

        adapter.addMsg(chat);
        scrollToBottom();
    }

    /**
     * 出差
     */
    private void sendTripRequest() {
        Request106 request106 = new Request106();
        request106.userId = userId;

        String url = null;
        if (quanZiGroup.isCompany()) {
            url = Servers.server_network_group;
        } else {
            url = CommonServer.server_network_group;
        }
        MyHttpUtils.post(false, url, request106, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {
                    BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
                    if (resp != null) {
                        if (resp.code == 0) {
                            UserInfo userinfo = MyApplication.getApplication().getUserInfo();
                            userinfo.jobstatus = 2;
                            MyApplication.getApplication().setUserInfo(userinfo);
                            updateJobStatus();
                        } else if (resp.code == 5) {
                            ToastUtil.showShort(resp.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Type 4 appends a recorded video span, type 2 a picture span, each with false and zero
     * arguments; any other type does nothing.
     */
    private void replyMediaContent(String path, int type) {
        if (type == 4) {
            Content.Reply reply = Content.createVideoReply(path, false, 0, 0);
            mEditTextContent.appendReplySpan("[视频]", reply);

        } else if (type == 2) {
            Content.Reply reply = Content.createPicReply(path, false);
            mEditTextContent.appendReplySpan("[图片]", reply);
        }
    }

    /**
     * Gallery media: type 1 becomes a picture span that keeps the original-size flag, type 2 a
     * video span carrying duration and size.
     */
    private void replyMediaContent(LocalMedia media) {
        if (media.type == 1) {
            Content.Reply reply = Content.createPicReply(media.path, media.isOriginal);
            mEditTextContent.appendReplySpan("[图片]", reply);
        } else if (media.type == 2) {
            Content.Reply reply = Content.createVideoReply(media.path, true, media.duration, media.size);
            mEditTextContent.appendReplySpan("[视频]", reply);
        }
    }

    /**
     * Reply mode means the reply frame exists and holds a quoted message; llReply is null when
     * initView skipped the group setup.
     */
    private boolean isReplyMode() {
        return llReply != null && llReply.getData() != null;
    }


    /**
     * 撤回微签到信息
     */
    private void requestRecallSign(final Chat chat) {

        Request092 request = new Request092();
        request.msgId = "APP_SIGN_RECALL";
        request.groupId = Long.valueOf(groupId);
        request.id = Long.valueOf(chat.remark);

        showLoadingDialog("消息撤回中");
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_sign);
        yqNetWork.postRequest(request, new YQNetCallBack() {
            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);

                chat.sendState = 6;
                chat.content = "你撤回了一条消息";
                chat.contenttype = 7;

                // The converted record is updated by its existing database id, so no new row is
                // created.
                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, Long.parseLong(groupId));
                m.update(m.getId());
                if (!TextUtils.isEmpty(mSearchDateStr)) {
                    EventBus.getDefault().post(new Event.RefreshChatState(chat));
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

                if (code == 1)
                    showBykickedOutDialog();
                else
                    ToastUtil.showShort(message);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 撤回普通消息
     *
     * @param chat
     */
    private void requestSendRecall(final Chat chat) {
        Request092 request = new Request092();
        request.userId = Long.parseLong(userId);
        request.groupId = Long.parseLong(groupId);
        request.id = chat.chatid;

        String requestString = GsonUtils.toJson(request);
        LogUtil.e(" 撤销消息：" + requestString);
        showLoadingDialog("消息撤回中");
        String url = null;
        if (quanZiGroup.isCompany()) {
            url = Servers.server_network;
        } else {
            url = CommonServer.server_network;
        }
        MyHttpUtils.post(false, url, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (TextUtils.isEmpty(result)) {
                    showToast("消息撤回失败");
                } else {
                    try {
                        final Response092 resp = GsonUtils.fromJson(result, Response092.class);
                        if (resp != null) {
                            if (resp.code == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        chat.sendState = 6;
                                        chat.content = resp.resultMap.noticemsg;
                                        chat.fileurl = "";
                                        chat.chatid = resp.resultMap.chatid;
                                        chat.contenttype = 7;


                                        QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, Long.parseLong(groupId));
                                        m.update(m.getId());

                                        if (!TextUtils.isEmpty(mSearchDateStr)) {
                                            EventBus.getDefault().post(new Event.RefreshChatState(chat));
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });

                            } else if (resp.code == 1) {
                                showBykickedOutDialog();
                            } else if (resp.code == 5) {
                                ToastUtil.showShort(resp.message);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("消息撤回失败");
                    }
                }
            }
        });
    }

    @Override
    protected void updateRemoveNoticeMsg(Chat msg) {
        // Also posts RefreshChatState with type 2 when opened from search, so that screen removes
        // the notice as well.
        super.updateRemoveNoticeMsg(msg);
        if (!TextUtils.isEmpty(mSearchDateStr)) {
            EventBus.getDefault().post(new Event.RefreshChatState(2, msg));
        }
    }

    /**
     * 踢出圈子
     */
    private void showBykickedOutDialog() {

        final Dialog dialog = DialogUtil.getMenuDialog(this, LayoutInflater.from(this).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);

        ((TextView) dialog.findViewById(R.id.tx_title)).setText("提示");
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button confirmBtn = (Button) dialog.findViewById(R.id.btn_confirm);
        confirmBtn.setVisibility(View.GONE);
        dialog.findViewById(R.id.line_white).setVisibility(View.GONE);
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        cancelBtn.setBackgroundResource(R.drawable.update_dialog_selector);

        cancelBtn.setText("好吧");
        msgView.setText("您已经被该圈管理员请出");
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
                //删除Group相关数据
                QuanZiController.clearQuanZiMessageByGroupId(Long.parseLong(groupId));
                QuanZiController.exitQuanZiGroupId(Long.parseLong(groupId));
                IntentUtil.goToActivity(MyApplication.getApplication(), MainActivity.class);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Sends the local broadcast the receiver in initData handles; resultCode 1 would make it show
     * the removal dialog.
     */
    private void broadcastRefreshGroupInfo(String action, long groupId, long dbChatId, int resultCode) {
        Intent intent = new Intent(action);
        intent.putExtra("groupId", groupId);
        intent.putExtra("dbChatId", dbChatId);
        intent.putExtra("mResultcode", resultCode);
        MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onHeadLongClick(Chat msg) {
        // Long-pressing another member's avatar inserts a mention, except in single, helper and
        // file-helper chats. The text added is '@', name and a space, with the span from the '@'
        // to before the space: 'Tom' added to empty text gives '@Tom ' spanned 0 to 4. An empty
        // userId counts as someone else.
        if ((TextUtils.isEmpty(userId) || Long.parseLong(userId) != (msg.userid)) && quanZiGroup != null && quanZiGroup.getType() != QuanZiGroup.TYPE_SINGLE && quanZiGroup.getType() != QuanZiGroup.TYPE_HELP && quanZiGroup.getType() != QuanZiGroup.TYPE_FILE_HELP) {
            String atNickName = AT + msg.username + " ";
            mEditTextContent.append(atNickName);
            mEditTextContent.setAtSpan(mEditTextContent.length() - atNickName.length(), mEditTextContent.length() - 1, new FhAtSpanEditView.AtUser(msg.username, msg.userid, msg.txpic));
            mEditTextContent.setSelection(mEditTextContent.getText().length());
            layChatSoftInput.showSoftInput();
            scrollToBottom();
        }
    }

    @Override
    public void onHeadClick(Chat msg) {
        // Member profiles open for any group except helper and file-helper groups.
        if (quanZiGroup.getType() != QuanZiGroup.TYPE_HELP && quanZiGroup.getType() != QuanZiGroup.TYPE_FILE_HELP) {
            Bundle bundle = new Bundle();
            bundle.putString("id", String.valueOf(msg.userid));
            IntentUtil.goToActivity(this, QuanZiInfoDetailActivity.class, bundle);
        }
    }


    @Override
    public void onMsgLongClick(final Chat msg) {
        // Menu entries are chosen by ChatMsgLongClickOperations for the group type and the
        // message, in this order: copy, forward, reply, recall, collect, delete, add to emotions,
        // more, report.
        List<FhMenuDialog.Menu> menuList = new ArrayList<FhMenuDialog.Menu>();

        ChatMsgLongClickOperations operations = new ChatMsgLongClickOperations(quanZiGroup.getType(), msg);

        if (operations.canCopy()) {
            menuList.add(new FhMenuDialog.Menu("复制", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast("内容已复制到剪切板");

                    // Extended text copies only its text part. Link messages copy the URL when the
                    // content parses as a link model, and the raw content otherwise.
                    if (Chat.TYPE_TEXT_EXT == msg.contenttype)
                        ClipboardUtil.copy(msg.getTxtExt().text, ChatActivity.this);
                    else if (Chat.TYPE_TEXT_LINK == msg.contenttype) {
                        LinkModel linkModel = GsonUtils.fromJson(msg.content, LinkModel.class);
                        if (linkModel == null) {
                            ClipboardUtil.copy(msg.content, ChatActivity.this);
                        } else {
                            ClipboardUtil.copy(linkModel.url, ChatActivity.this);
                        }
                    } else {
                        ClipboardUtil.copy(msg.content, ChatActivity.this);
                    }

                    if (dlgMessageMenu != null)
                        dlgMessageMenu.dismiss();
                }
            }));
        }


        if (operations.canRedirect()) {
            menuList.add(new FhMenuDialog.Menu("转发", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RedirectHelper.intoRedirectForResult(ChatActivity.this, msg, REQUEST_CODE_REDIRECT);
                    if (dlgMessageMenu != null)
                        dlgMessageMenu.dismiss();
                }
            }));
        }

        if (operations.canReply()) {
            menuList.add(new FhMenuDialog.Menu("回复", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the quoted message switches to reply mode through the frame's data
                    // listener; 30 ms later the keyboard opens and the list scrolls down.
                    llReply.setChatMsg(msg);
                    layChatSoftInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layChatSoftInput.showSoftInput();
                            scrollToBottom();
                        }
                    }, 30);

                    if (dlgMessageMenu != null)
                        dlgMessageMenu.dismiss();
                }
            }));
        }

        if (operations.canRecall()) {
            menuList.add(new FhMenuDialog.Menu("撤回", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sign messages go through the sign service, every other type through the
                    // general recall endpoint.
                    if (msg.contenttype == Chat.TYPE_SIGN) {
                        requestRecallSign(msg);
                    } else {
                        requestSendRecall(msg);
                    }

                    if (dlgMessageMenu != null)
                        dlgMessageMenu.dismiss();
                }
            }));
        }

        if (operations.canCollect()) {
            menuList.add(new FhMenuDialog.Menu("收藏", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dlgMessageMenu != null)
                        dlgMessageMenu.dismiss();

                    // The menu closes first; the loading dialog is closed by mFavCallback on
                    // either outcome.
                    int type = FavoriteHelper.convertMsgTypeToFavoriteType(msg.contenttype);

                    showLoadingDialog();
                    FavoriteHelper.setFavorite(type, msg, msg.username, mFavCallback);
                }
            }));
        }

        if (operations.canDelete()) {
            menuList.add(new FhMenuDialog.Menu("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteChatMsgItem(msg);
                    if (dlgMessageMenu != null)
                        dlgMessageMenu.dismiss();
                }
            }));
        }
        if (operations.canAddEmotion()) {
            // Add-to-emotions is offered unless the parsed emotion description starts with a fixed
            // prefix. Content that does not parse still gets the entry and is sent with size 0 by
            // 0. A remote uri that is already saved is refused with a toast.
            final Chat.EmotionInfo image = GsonUtils.fromJson(msg.content, Chat.EmotionInfo.class);
            if (image == null || TextUtils.isEmpty(image.des) || !image.des.startsWith("烽火")) {
                menuList.add(new FhMenuDialog.Menu("添加到表情", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (EmotionUtil.existSpecifiedOssUriAsEmotion(msg.fileurl)) {
                            ToastUtil.showShort(getApplicationContext(), "已添加过表情");
                        } else {
                            int width = 0;
                            int height = 0;
                            if (image != null) {
                                width = image.w;
                                height = image.h;
                            }
                            requestAddEmotionToServer(msg.localFileUrl, msg.fileurl, width, height);
                        }
                        if (dlgMessageMenu != null && dlgMessageMenu.isShowing())
                            dlgMessageMenu.dismiss();
                    }
                }));
            }
        }

        if (operations.canMore()) {
            menuList.add(new FhMenuDialog.Menu("更多", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enters selection mode with the long-pressed message already selected, which
                    // also enables the batch buttons.
                    setEditable(true);
                    onMsgSelectClick(msg, true);
                    if (dlgMessageMenu != null)
                        dlgMessageMenu.dismiss();
                }
            }));
        }

        if (operations.canReport()) {
            menuList.add(new FhMenuDialog.Menu("举报", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dlgMessageMenu != null)
                        dlgMessageMenu.dismiss();

                    // Reports the chat id with a source chosen by group type through getSource.
                    TipoffTypeActivity.startActivity(ChatActivity.this, "" + msg.chatid, getSource(), TipoffTypeActivity.TYPE_QUANZI);
                }
            }));
        }
        dlgMessageMenu = FhMenuDialog.newInst(this).addMenus(menuList).startShow();


        // Picture messages outside helper groups are scanned for a QR code in the background. If a
        // result arrives while the menu is still open, an extra entry is appended that hands the
        // decoded text to CaptureResult.
        if (quanZiGroup.getType() != QuanZiGroup.TYPE_HELP && msg.contenttype == Chat.TYPE_PIC) {
            boolean isCompany = quanZiGroup != null && quanZiGroup.isCompany();
            QRUtils.parseImage(context, ResServer.getAbsResUrl(msg.fileurl, !isCompany), new QRUtils.IParseCallback() {
                @Override
                public void callbak(final String result) {
                    if (!TextUtils.isEmpty(result) && dlgMessageMenu != null && dlgMessageMenu.isShowing()) {
                        dlgMessageMenu.addMenu(new FhMenuDialog.Menu("识别图中的二维码", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dlgMessageMenu != null && dlgMessageMenu.isShowing()) dlgMessageMenu.dismiss();
                                CaptureResult.handleResult(context, result);
                            }
                        }));
                    }
                }
            });
        }
    }

    private int getSource() {
        // Work and bus groups report as the enterprise source, every other type as the common one.
        return quanZiGroup.getType() == QuanZiGroup.TYPE_WORK || quanZiGroup.getType() == QuanZiGroup.TYPE_BUS ? TipoffTypeActivity.SOURCE_QIYE : TipoffTypeActivity.SOURCE_COMMON;
    }


    /**
     * Turns multi-select mode on or off. Turning it on shows a cancel title menu, created once and
     * reused, whose click goes through onBackPressed, and swaps the input bar for the batch action
     * bar. Turning it off swaps the bars back.
     */
    private void setEditable(boolean editable) {
        mEditable = editable;
        adapter.setEditable(editable);
        if (mEditable) {
            if (mCancelLeftMenuView == null) {
                mCancelLeftMenuView = titleView.createTextMenu(this, R.string.cancel, 10, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
            titleView.setLeftMenu(mCancelLeftMenuView);
            mBatchActionView.setVisibility(View.VISIBLE);
            bottomInputView.setVisibility(View.GONE);
        } else {
            mBatchActionView.setVisibility(View.GONE);
            bottomInputView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMsgSelectClick(Chat msg, boolean isSelected) {
        // Selection changes go to the adapter, then the batch buttons are enabled when anything is
        // selected and disabled when nothing is.
        adapter.onMsgSelectedClick(msg, isSelected);
        updateBatchActionView();
    }

    @Override
    public void onMsgClick(Chat msg) {
        // Sign items open the location adjuster at their current location and remember the sign id
        // from the remark for the result. Reply items jump to the quoted message.
        switch (msg.contenttype) {
            case Chat.TYPE_SIGN:
                Chat.LocationInfo li = GsonUtils.fromJson(msg.content, Chat.LocationInfo.class);
                LocationAjustActivity.intoLocationForResult(this, li, REQUEST_CODE_AJUST_LOCATION);
                lastSignAjustId = Long.valueOf(msg.remark);
                break;
            case Chat.TYPE_REPLY:
                moveToReplyChat(msg, msg.getReplyContent().beReply.chatid);
                break;
        }
    }

    /**
     * When adapter.indexOfReply returns an index, the quoted message is fetched from the adapter,
     * set to display state 102, redrawn, and the list selects that index plus one. Otherwise it is
     * loaded from storage with every message between it and the oldest shown one, added as
     * history, and position 1 is selected.
     */
    private void moveToReplyChat(final Chat chat, final long beReplyCahtId) {
        int beReplyindex = adapter.indexOfReply(chat);

        if (beReplyindex >= 0) {
            Chat beReplyChat = adapter.getMsg(beReplyCahtId);
            beReplyChat.displayState = 102;
            adapter.updateReplyDisplay(beReplyChat);

            listChat.setSelection(beReplyindex + 1);
        } else {
            QuanZiChatMessage qzcm = QuanZiChatMessage.getQuanZiMsg(Long.valueOf(getGroupId()), beReplyCahtId);
            if (qzcm != null && adapter != null) {
                Chat replyChat = Chat.convertByQuanZiChatMessage(qzcm);
                replyChat.displayState = 102;
                List<QuanZiChatMessage> atbetween = QuanZiController.getHistoryMessageBetween(quanZiGroup.getGroupId(), qzcm.getCreatedate(), adapter.getEarlyMessageDate());

                if (atbetween != null) {
                    List<Chat> atChatL = new ArrayList<>();
                    atChatL.add(replyChat);
                    for (QuanZiChatMessage quanZiChatMessage : atbetween) {
                        atChatL.add(Chat.convertByQuanZiChatMessage(quanZiChatMessage));
                    }
                    adapter.addHistory(atChatL);
                    listChat.setSelection(1);
                }

            } else
                ToastUtil.showShort("抱歉，没有找到该条消息");

        }

    }

    /**
     * All three batch buttons share one state: enabled when at least one message is selected.
     */
    private void updateBatchActionView() {
        if (adapter.getSelectedChatList().size() > 0) {
            imgBatchDelete.setEnabled(true);
            imgBatchRedirect.setEnabled(true);
            imgBatchCollect.setEnabled(true);
        } else {
            imgBatchDelete.setEnabled(false);
            imgBatchRedirect.setEnabled(false);
            imgBatchCollect.setEnabled(false);
        }
    }

    /**
     * 批量转发
     */
    private void batchRedirectMsgs() {
        final List<Chat> redirectChats = new ArrayList<Chat>();
        for (Chat chat : adapter.getSelectedChatList()) {
            if (ChatMsgLongClickOperations.canMsgRedirect(chat)) {
                redirectChats.add(chat);
            }
        }

        //如果满足条件的消息数量为0,提示错误信息，并返回;若清单中混合有满足和不满足的消息，实现进入下一步弹框
        if (redirectChats.size() == 0) {
            ChatHelper.ChatListType type = ChatHelper.parseRedirectChatListType(adapter.getSelectedChatList());
            if (!type.isMixed) {
                //此时没有满足转发要求的消息
                final CommonDialog hint = new CommonDialog(context);
                hint.setContentText(type.noticeStr).setOneBtnText(R.string.confirm2).setOneBtnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setEditable(false);
                        hint.dismiss();
                    }
                }).show();
                return;
            }
        }

        if (redirectChats.size() != adapter.getSelectedChatList().size()) {
            final CommonDialog hint = new CommonDialog(context);
            hint.setContentText("选择的条目中，语音/签到/通知/回复类消息不能转发。确定转发其他内容？").setComfirmText(R.string.confirm2)
                    .setComfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (redirectChats.size() > 0) {
                                RedirectHelper.intoRedirectForResult(ChatActivity.this, redirectChats, REQUEST_CODE_REDIRECT, quanZiGroup.isCompany());
                            }
                            setEditable(false);
                            hint.dismiss();
                        }
                    }).setCancelText(R.string.cancel).show();
        } else {
            RedirectHelper.intoRedirectForResult(ChatActivity.this, redirectChats, REQUEST_CODE_REDIRECT, quanZiGroup.isCompany());
            setEditable(false);
        }
    }

    /**
     * 批量收藏
     */
    private void batchCollectMsgs() {
        final List<Chat> collectChats = new ArrayList<Chat>();
        for (Chat chat : adapter.getSelectedChatList()) {
            if (ChatMsgLongClickOperations.canMsgCollect(chat)) {
                collectChats.add(chat);
            }
        }

        if (collectChats.size() == 0) {
            ChatHelper.ChatListType type = ChatHelper.parseCollectChatListType(adapter.getSelectedChatList());
            if (!type.isMixed) {
                //此时没有满足收藏要求的消息
                final CommonDialog hint = new CommonDialog(context);
                hint.setContentText(type.noticeStr).setOneBtnText(R.string.confirm2).setOneBtnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setEditable(false);
                        hint.dismiss();
                    }
                }).show();
                return;
            }
        }

        if (collectChats.size() != adapter.getSelectedChatList().size()) {
            final CommonDialog hint = new CommonDialog(context);
            hint.setContentText("选择的条目中，资讯/活动/表情/签到/位置或其他特殊消息不能收藏。确定收藏其他内容？").setComfirmText(R.string.confirm2).setComfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (collectChats.size() > 0) {
                        showLoadingDialog();
                        FavoriteHelper.setBatchFavorites(collectChats, quanZiGroup.isCompany(), mFavCallback);
                    }
                    setEditable(false);
                    hint.dismiss();
                }
            }).setCancelText(R.string.cancel).show();
        } else {
            showLoadingDialog();
            FavoriteHelper.setBatchFavorites(collectChats, quanZiGroup.isCompany(), mFavCallback);
            setEditable(false);
        }
    }

    /**
     * Shared by single and batch collecting: both outcomes close the loading dialog, and only
     * success shows the confirmation.
     */
    private FavoriteHelper.FavoriteCallBack mFavCallback = new FavoriteHelper.FavoriteCallBack() {
        @Override
        public void onSuccess(String s) {
            dismissLoadingDialog();
            FavoriteHelper.showFavoriteSuccess(ChatActivity.this);
        }

        @Override
        public void onFailed() {
            dismissLoadingDialog();
        }
    };

    /**
     * 批量删除
     */
    private void batchDeleteMsgs() {
        // Deletion runs only after confirmation, on the current selection, then leaves selection
        // mode.
        final CommonDialog hint = new CommonDialog(context);
        hint.setContentText("确认删除？").setComfirmText(R.string.delete).setComfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChatMsgItems(adapter.getSelectedChatList());
                setEditable(false);
                hint.dismiss();
            }
        }).setCancelText(R.string.cancel).show();
    }

    /**
     * 添加收藏表情
     */
    private void requestAddEmotionToServer(final String localUri, final String ossUri, final int width, final int height) {
        // Registers the emotion with the server first. Only on code 0 is the image saved locally
        // under the returned id, in the background, then posted to the collector and added to the
        // in-memory favourites.
        EmotionUtil.requestAddFavoriteEmotion(userId, ossUri, width, height, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.i(result);
                    ResponseFavoriteEmojiAdd response = GsonUtils.fromJson(result, ResponseFavoriteEmojiAdd.class);
                    if (response != null) {
                        if (response.code == 0) {
                            saveEmotionCollectorFileAsync(response.resultMap.id, localUri, ossUri, width, height);
                            ToastUtil.showShort(getApplicationContext(), "添加成功");
                        } else {
                            ToastUtil.showShort(getApplicationContext(), response.message);
                        }
                    }
                }
            }
        });
    }

    private void saveEmotionCollectorFileAsync(final String emotionId, final String localUri, final String ossUri, final int width, final int height) {
        BGTaskExecutors.executors().post(new AsyncRunnable<EmotionEntity>() {
            @Override
            public void postForeground(EmotionEntity result) {
                EventBus.getDefault().post(new Event.RefreshEmotionCollector(result));
                EmotionUtil.addFavoriteEmotion(result);
            }

            @Override
            public EmotionEntity run() {
                // File work runs off the main thread; the size is attached to the entity before it
                // is handed back to the main thread.
                EmotionEntity data = EmotionUtil.saveSelectedEmotionToCollectorFile(ChatActivity.this, emotionId, localUri, ossUri);
                data.setEmotionSizeParams(width, height);
                return data;
            }
        });
    }

    /**
     * 重发消息
     *
     * @param msg
     */
    @Override
    public void onMsgResend(Chat msg) {
        // The failed item moves to the bottom of the list before it is resent, so it sits where
        // new messages appear.
        adapter.moveToBottom(msg);
        messageSendController.resend(msg);
    }

    /**
     * 显示图片
     *
     * @param msg
     */
    @Override
    public void onImgMsgShow(Chat msg) {
        // Loads every picture message of the group and opens the viewer at this message's index.
        // The index comes from indexOf, which relies on Chat equality; an item not in the list
        // gives -1.
        List<Chat> picUrls = QuanZiController.getQuanZiChatPicUrl(quanZiGroup.getGroupId(), msg.chatid);
        int position = picUrls.indexOf(msg);

        Intent intent = new Intent(this, PhotoActivity555.class);
        intent.putExtra("position", position);
        intent.putExtra("isCompany", quanZiGroup.isCompany());
        intent.putExtra("urls", (Serializable) picUrls);
        startActivity(intent);
    }

    @Override
    public void onDownloadFile(final Chat chat) {
        // Downloads a file into the chat video folder under the last path segment of its url.
        // Progress is written to the message remark and the database as it goes. On success the
        // file is moved to that name, the local path saved and the video player opened if the
        // screen still exists.
        final long groupId = quanZiGroup.getGroupId();

        String mVideoName = chat.fileurl.substring(chat.fileurl.lastIndexOf("/") + 1);
        final File saveFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);

        String url = ResServer.getAbsResUrl(chat.fileurl, !quanZiGroup.isCompany());


        MyHttpUtils.downloadFile(this, url, new FileCallBack(ChatVideoRecordActivity.getChatVideoSavePath().getAbsolutePath(), mVideoName) {

            private float lastProgress = 0.0f;

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);

                // The third FileInfo value is 1 while downloading, 2 after success and 3 after
                // failure; the second holds the progress in percent.
                chat.remark = GsonUtils.toJson(new Chat.FileInfo(100L, 2L, 1));
                chat.sendState = 4;

                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
                m.update(m.getId());

                adapter.updateItemDisplay(chat);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // Progress is raised to at least 0.03 and only written after it has grown by 0.03
                // or more. From 0, a report of 0.01 is written as 0.03, 0.05 is skipped and 0.07
                // is written.
                if (progress < 0.03f) {
                    progress = 0.03f;
                }
                if ((progress - lastProgress) < 0.03f) {
                    return;
                }
                lastProgress = progress;
                chat.remark = GsonUtils.toJson(new Chat.FileInfo(100L, (int) (progress * 100), 1));
                chat.sendState = 4;

                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
                m.update(m.getId());


                if (!isActDestroyed) adapter.updateItemDisplay(chat);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                chat.sendState = 5;
                chat.remark = GsonUtils.toJson(new Chat.FileInfo(0L, 0L, 3));

                // A failure sets send state 5 and deletes the target file if it exists. For a
                // cancelled call only a log line is written and the item is not redrawn.
                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, chat.groupId);
                m.update(m.getId());

                QuanZiGroup q = QuanZiController.getQuanZiGoup(chat.groupId);
                if (q != null) q.saveOrUpdateLastChatMessageInfo(chat);

                saveFile.delete();
                if (call != null && call.isCanceled()) {
                    LogUtil.error("canceled");
                } else {
                    if (!isActDestroyed) adapter.updateItemDisplay(chat);
                }
            }

            @Override
            public void onResponse(File response, int id) {
                chat.sendState = 6;
                chat.remark = GsonUtils.toJson(new Chat.FileInfo(0L, 0L, 2));

                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
                // The downloaded file is renamed to the target path; the message then points to
                // that path whether or not the rename succeeded.
                if (response.exists())
                    response.renameTo(saveFile);
                chat.localFileUrl = saveFile.getAbsolutePath();
                m.setLocalFileUrl(saveFile.getAbsolutePath());

                m.update(m.getId());

                QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
                q.saveOrUpdateLastChatMessageInfo(chat);

                if (!TextUtils.isEmpty(mSearchDateStr)) {
                    EventBus.getDefault().post(new Event.RefreshChatState(chat));
                }
                if (!isActDestroyed) {
                    adapter.updateItemDisplay(chat);
                    ChatPlayVideoActivity.intoPlayVideo(ChatActivity.this, chat);
                }

            }
        });


    }

    /**
     * Exact-match diagnostic commands typed into the send box. Two toast thread or push state, one
     * flips the static location-accuracy flag, one fills the editor with a user id after 1.5 s,
     * and one sends the app's local database file into this chat if it exists.
     */
    private void runTestHook(String c) {
        if ("#*#*2846579*#*#".equals(c)) {
            displayCurrentState();
        } else if ("#*#*2846579*#*#*#".equals(c)) {
            displayCid();
        } else if ("2846579".equals(c)) {
            isDisplayLocationAcurray = !isDisplayLocationAcurray;
        } else if ("getuserid".equals(c)) {
            mEditTextContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEditTextContent.setText(MyApplication.getApplication().getUserId_2());
                }
            }, 1500);
        } else if ("getyouqudb".equals(c)) {
            String path = MyApplication.getApplication().getDatabasePath("youqu.db").getPath();
            File tmpFile = new File(path);
            if (!tmpFile.exists()) {
                ToastUtil.showShort("db不存在");
                return;
            }

            long fileLength = tmpFile.length();
            Chat.CommonFileInfo fileInfo = new Chat.CommonFileInfo();
            fileInfo.name = "youqu.db";
            fileInfo.length = FileUtil.getHumanFileSize(context, fileLength);

            messageSendController.sendFile(fileInfo, path);
        }
    }

    /**
     * After 1.5 s the push client id is placed in the editor, and the id stored in preferences is
     * shown as a toast, so both can be seen side by side.
     */
    private void displayCid() {
        mEditTextContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditTextContent.setText(PushManager.getInstance().getClientid(getApplicationContext()));
            }
        }, 1500);
        String prefString = PreferenceUtils.getPrefString(context, "regId", "");
        Toast.makeText(context, "cid in sp:" + prefString, Toast.LENGTH_LONG).show();
    }

    /**
     * Toasts the receive and send thread states, then asks the server for the push registration
     * status and toasts that too. A null reply shows 'Network Exception'; a reply that cannot be
     * parsed shows nothing.
     */
    private void displayCurrentState() {
        StringBuilder builder = new StringBuilder();

        builder.append("msg receive thread: ");
        builder.append(MessageManager.getInstance().getThreadState());

        builder.append("\nmsg send thread: ");
        if (messageSendController != null) {
            builder.append(messageSendController.getCurrentState());
        } else
            builder.append("not exist");


        Toast.makeText(context, builder.toString(), Toast.LENGTH_LONG).show();

        Request105 request105 = new Request105();
        request105.registrationId = PreferenceUtils.getPrefString(MyApplication.getContext(), "regId", null);

        String url = null;
        if (quanZiGroup.isCompany()) {
            url = Servers.server_network;
        } else {
            url = CommonServer.server_network;
        }
        MyHttpUtils.post(false, url, request105, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                String geTuiState = "Network Exception";
                if (result != null) {
                    Response105 response = GsonUtils.fromJson(result, Response105.class);
                    if (response == null) {
                        return;
                    }
                    if (response.code == 0 && response.resultMap != null) {
                        geTuiState = response.resultMap.status;
                    }
                }

                Toast.makeText(context, "remote getui state:" + geTuiState, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Starts the chat from any context through the same intent that makeChatIntent builds.
     */
    public static void intoChat(final Context context, final long groupId, boolean isLuckyDraw) {
        final Intent intent = makeChatIntent(context, groupId, isLuckyDraw);
        context.startActivity(intent);
    }

    /**
     * Stores the group id as a long and the lucky-draw flag under 'isLuckyDraw'.
     */
    public static Intent makeChatIntent(final Context context, final long groupId, boolean isLuckyDraw) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_GROUP_ID, groupId);
        intent.putExtra("isLuckyDraw", isLuckyDraw);
        return intent;
    }

    /**
     * Same intent plus the sign flag, which makes the first resume click the sign button for
     * company groups.
     */
    public static void intoChatAndSign(final Context context, final long groupId, boolean isLuckyDraw) {
        Intent intent = makeChatIntent(context, groupId, isLuckyDraw);
        intent.putExtra(ChatActivity.EXTRA_SING_LOCATION, true);
        context.startActivity(intent);
    }

    /**
     * Opens the chat with text that initData places in the editor, replacing any saved draft.
     */
    public static void intoSingleChat(final Context context, final long groupId, String editContent) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ChatActivity.EXTRA_GROUP_ID, groupId);
        intent.putExtra(ChatActivity.EXTRA_SIGNLE_CONTENT, editContent);
        context.startActivity(intent);
    }

    public static final String EXTRA_SIGNLE_CONTENT = "signleContent";

    /**
     * A url counts as local when it is an absolute path: '/sdcard/a.jpg' is local, 'img/a.jpg' and
     * null are not.
     */
    public static boolean isLocalUrl(String url) {
        return url != null && url.startsWith("/");
    }

    /**
     * New outgoing messages are shown before they are sent; a batch is added as one cluster and
     * the list scrolls to it.
     */
    @Override
    public void onMessageCreated(List<Chat> pendingMsgs) {
        if (adapter != null) {
            adapter.addClusterMsg(pendingMsgs);
            scrollToBottom();
        }
    }

    @Override
    public void onMessageCreated(Chat chat) {
        if (adapter != null) {
            adapter.addMsg(chat);
            scrollToBottom();
        }
    }

    @Override
    public void onMessageFileUploading(Chat chat) {
        if (adapter != null) {
            adapter.updateItemDisplay(chat);
        }
    }

    @Override
    public void onMessageStart(Chat chat) {
        if (adapter != null) {
            adapter.updateItemDisplay(chat);
        }
    }

    /**
     * Successful signs outside bus groups are registered with SignAjustManager under their remark
     * id. The broadcast carries result code 0 or -1, and the receiver only reacts specially to 1,
     * so neither code opens the removal dialog.
     */
    @Override
    public void onMessageFinished(Chat chat, boolean isOk) {
        if (isOk) {
            if (chat.contenttype == Chat.TYPE_SIGN && quanZiGroup.getType() != QuanZiGroup.TYPE_BUS) {
                SignAjustManager.newInst().addSign(Long.valueOf(chat.remark));
            }
            broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS", chat.groupId, chat.id, 0);
        } else broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", chat.groupId, chat.id, -1);

        if (adapter != null) adapter.updateItemDisplay(chat);
    }

    @Override
    public void onKickOut() {
        // Removal reported by the send controller shows the same blocking dialog as the broadcasts
        // do.
        showBykickedOutDialog();
    }

    /**
     * Opens the chat in a new task, clearing any activities above an existing chat instance. Type
     * and content are sent by checkSharedMsg once the chat has resumed.
     */
    public static void shareFromOtherApp(Context c, Long groupid, int type, ArrayList<String> content) {
        Intent intent = new Intent(c, ChatActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupid);
        intent.putExtra(EXTRA_SHARE_FROM_OTHER, true);
        intent.putExtra(EXTRA_SHARE_TYPE, type);

        intent.putStringArrayListExtra(EXTRA_SHARE_CONTENT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(intent);
    }

    /**
     * Runs 600 ms after the resume that first sees the share flag. Type 2 sends the first string
     * as text, as type 11 when it is only a URL; any other type treats every string as an image
     * path. An empty list sends nothing.
     */
    private void checkSharedMsg() {
        if (isSharedFromOther) {
            isSharedFromOther = false;
            //send share msg;
            titleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = getIntent();
                    if (i != null) {
                        int type = i.getIntExtra(EXTRA_SHARE_TYPE, 0);
                        ArrayList<String> content = i.getStringArrayListExtra(EXTRA_SHARE_CONTENT);

                        if (content.size() == 0)
                            return;
                        String msgContent = content.get(0);
                        if (type == 2) {
                            if (SuperLinker.isOnlyUrl(msgContent)) {
                                messageSendController.sendText(11, msgContent, "");
                            } else
                                messageSendController.sendText(1, msgContent, "");
                        } else {
                            ArrayList<LocalMedia> pics = new ArrayList<LocalMedia>();
                            for (String item : content) {
                                pics.add(new LocalMedia(item));
                            }
                            messageSendController.sendImages(pics);
                        }

                    }
                }
            }, 600);
        }
    }

    /**
     * 若圈子被标记为已删除，则恢复其状态
     */
    private void checkDeleteState() {
        // Restores a group marked deleted by saving the cleared flag under its database id.
        if (quanZiGroup.isDeleted()) {
            quanZiGroup.setDeleted(false);
            quanZiGroup.update(quanZiGroup.getId());
        }
    }


    /**
     * 记录进入聊天页面事件
     */
    private void recordExitChatTime() {
        // The group id is read with BaseUtils.safeParseLong before the stay is recorded.
        StatHelper.addEnterChat(BaseUtils.safeParseLong(groupId), enterTime, System.currentTimeMillis());

    }

    /**
     * 从列表中移除指定聊天记录
     *
     * @param quanZiChatMessage 聊天记录消息
     */
    public void notifyData(final QuanZiChatMessage quanZiChatMessage) {
        // Removes the item matching the message's chat id and database id on the UI thread, so it
        // can be called from a background thread; null does nothing.
        if (quanZiChatMessage != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.deleteMsg(new Chat(quanZiChatMessage.getChatid(), quanZiChatMessage.getId()));
                }
            });
    }

    /**
     * Tapping a board entry opens it and scrolls to it; clearing the board fetches unread sign
     * messages again.
     */
    private NoticeBean.OnNoticeItemListener mOnNoticeItemListener = new NoticeBean.OnNoticeItemListener() {
        @Override
        public void onClicked(NoticeBean nb) {
            performNoticeBoardClicked(nb, true);
        }

        @Override
        public void onNoticeClear() {
            requestGetUnreadSignMsgs();
        }
    };

    public void onEventMainThread(NoticeBean.NoticeBoardEvent e) {
        // Board events of type 2 open the entry without scrolling; other event types are ignored.
        if (e.eventType == 2) {
            performNoticeBoardClicked(new NoticeBean(e.noticeType, e.id), false);
        }
    }

    /**
     * Null clears the board. Category 1 marks the mention read on the server, and only when the
     * list has an oldest date. Categories 2 and 3 are cleared locally and the message is scrolled
     * to on request. Category 4 opens the sign ranking, saves the query end time as the last read
     * time and resets paging.
     */
    private void performNoticeBoardClicked(final NoticeBean nb, boolean scroll) {
        if (nb == null) {
            mNoticeBoardView.clear();
        } else if (nb.type == 1) {
            if (!TextUtils.isEmpty(adapter.getEarlyMessageDate())) {
                requestReadAtMsg(nb.id);
            }
        } else if (nb.type == 2 || nb.type == 3) {

            mNoticeBoardView.remove(nb.type, nb.id);
            descendInviteFeedbackUnread(nb.type);
            // The remark is blanked so the message no longer counts as a pending invite or
            // feedback.
            QuanZiChatMessage qzcm = QuanZiChatMessage.getQuanZiMsg(Long.valueOf(getGroupId()), Long.valueOf(nb.id));
            if (qzcm != null) {
                qzcm.setRemark("");
                qzcm.update(qzcm.getId());
            }

            if (scroll) {
                moveToSpecifiedChat(qzcm);
            }

        } else if (nb.type == 4) {
            SigninRankActivity.startActivity(this, groupId);
            quanZiGroup = QuanZiController.getQuanZiGoup(Long.valueOf(groupId));
            quanZiGroup.setLastSignReadTime(reqUnreadSignMsgEndTime);
            quanZiGroup.saveOrUpdate();
            reqUnreadSignMsgEndTime = null;
            respUnreadSignMsg = null;
            mNoticeBoardView.clearSignNotice();
        }
    }

    /**
     * Decrements the reloaded group's invite or feedback counter and saves it. The value has no
     * lower bound, so a count of 0 becomes -1.
     */
    private void descendInviteFeedbackUnread(int nbType) {
        quanZiGroup = QuanZiController.getQuanZiGoup(Long.valueOf(groupId));
        if (nbType == 2) {
            quanZiGroup.setInviteUnRead(quanZiGroup.getInviteUnRead() - 1);
        } else if (nbType == 3) {
            quanZiGroup.setFeedbackUnRead(quanZiGroup.getFeedbackUnRead() - 1);
        }
        quanZiGroup.update(quanZiGroup.getId());
    }

    private void moveToSpecifiedChat(String chatId) {
        QuanZiChatMessage qzcm = QuanZiChatMessage.getQuanZiMsg(Long.valueOf(getGroupId()), Long.valueOf(chatId));
        moveToSpecifiedChat(qzcm);
    }

    /**
     * If the message is already in the list, it is set to display state 102, redrawn and
     * smooth-scrolled to its index plus one. Otherwise it is added as history together with every
     * stored message up to the oldest shown one, and position 1 is selected.
     */
    private void moveToSpecifiedChat(final QuanZiChatMessage qzcm) {
        if (qzcm != null && adapter != null) {
            Chat atChat = Chat.convertByQuanZiChatMessage(qzcm);
            atChat.displayState = 102;
            int atIndex = adapter.indexOfMsg(atChat);
            if (atIndex >= 0) {
                adapter.updateItemDisplay(atChat);
                listChat.smoothScrollToPosition(atIndex + 1);
            } else {
                List<QuanZiChatMessage> atbetween = QuanZiController.getHistoryMessageBetween(quanZiGroup.getGroupId(), qzcm.getCreatedate(), adapter.getEarlyMessageDate());
                if (atbetween != null) {
                    List<Chat> atChatL = new ArrayList<>();
                    atChatL.add(atChat);
                    for (QuanZiChatMessage quanZiChatMessage : atbetween) {
                        atChatL.add(Chat.convertByQuanZiChatMessage(quanZiChatMessage));
                    }

                    adapter.addHistory(atChatL);
                    listChat.setSelection(1);
                }
            }
        }
    }

    /**
     * Tells the server a mention was read. The board is disabled until onFinish, so it cannot be
     * tapped again while waiting. On success the mention count drops by one, the remark is
     * cleared, the board entry removed and the list moves to the message.
     */
    public void requestReadAtMsg(final String chatId) {
        final QuanZiChatMessage qzcm = QuanZiChatMessage.getQuanZiMsg(Long.valueOf(getGroupId()), Long.valueOf(chatId));
        if (qzcm != null) {
            Chat atChat = Chat.convertByQuanZiChatMessage(qzcm);

            Request100 request = new Request100();
            request.userId = Long.parseLong(userId);
            request.chatId = atChat.chatid;
            request.adminId = atChat.userid;

            String url = null;
            if (quanZiGroup.isCompany()) {
                url = Servers.server_network;
            } else {
                url = CommonServer.server_network;
            }

            mNoticeBoardView.setEnabled(false);

            YQNetWork yqNetWork = new YQNetWork(this, url);
            yqNetWork.postRequest(request, new YQNetCallBack<BaseResponse>() {

                @Override
                public void onSuccess(BaseResponse result) {
                    super.onSuccess(result);
                    quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
                    quanZiGroup.setAtUnRead(quanZiGroup.getAtUnRead() - 1);
                    quanZiGroup.update(quanZiGroup.getId());

                    qzcm.setRemark("");
                    qzcm.update(qzcm.getId());

                    mNoticeBoardView.remove(1, chatId);
                    moveToSpecifiedChat(chatId);
                }

                @Override
                public void onError(int code, String message) {
                    showToast(message);
                }

                @Override
                public void onFinish() {
                    mNoticeBoardView.setEnabled(true);
                }
            });

        }
    }

    /**
     * 签到定位回调
     */
    private class LocationCallback implements LocationWrapper.RequestCallback {
        @Override
        public void onSuccess(final Chat.LocationInfo location) {
            BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    UserInfo userinfo = MyApplication.getApplication().getUserInfo();
                    userinfo.jobstatus = 1;
                    MyApplication.getApplication().setUserInfo(userinfo);
                    updateJobStatus();
                    messageSendController.sendSign(location);
                }
            });
        }

        @Override
        public void onFailure() {
            BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    ToastUtil.showShort("签到定位失败，检查一下定位权限是否打开哦");
                    TCAgent.onEvent(getApplicationContext(), "签到定位失败", Build.MODEL);
                }
            });
        }
    }

}
