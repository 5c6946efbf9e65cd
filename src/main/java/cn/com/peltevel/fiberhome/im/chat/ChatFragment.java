/*
 * Runs the chat screen for both single and group conversations on the Hyphenate IM client
 * (EMClient). It sets the title and bottom menus from the conversation id and type, turns input
 * from the text box, voice button, emotion panel and picker screens into outgoing messages through
 * MessageSendController, and redraws the list from SDK message callbacks and EventBus events.
 * Long-press menus, multi-select batch actions, a notice board for @-mentions and sign notices,
 * and work-group sign, vacation and trip buttons share the adapter, the conversation and the reply
 * frame. onCreate registers the message and group listeners, and onDestroy removes them after
 * saving the unsent draft into the conversation's extension field.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request107;
import cn.com.peltevel.fiberhome.http.request.RequestEmmsgRecall;
import cn.com.peltevel.fiberhome.http.request.RequestModifySign;
import cn.com.peltevel.fiberhome.http.request.RequestRecallSignHx;
import cn.com.peltevel.fiberhome.http.request.RequestUnreadSignMsg;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.ResponseFavoriteEmojiAdd;
import cn.com.peltevel.fiberhome.http.response.ResponseUnreadSignMsg;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupHelper;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupInfoActivity;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.HelpFileInfoActivity;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.HelpNoticeInfoActivity;
import cn.com.peltevel.fiberhome.im.bean.Content;
import cn.com.peltevel.fiberhome.im.bean.CustomNotice;
import cn.com.peltevel.fiberhome.im.bean.EmConversationExt;
import cn.com.peltevel.fiberhome.im.bean.EmGroupExt;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.bean.LocationInfo;
import cn.com.peltevel.fiberhome.im.bean.RedPacket;
import cn.com.peltevel.fiberhome.im.chat.viewholder.SignAjustManager;
import cn.com.peltevel.fiberhome.im.chat.viewholder.VoiceControl;
import cn.com.peltevel.fiberhome.im.chat.viewholder.reply.BeReplyFrame;
import cn.com.peltevel.fiberhome.im.map.LocationActivity;
import cn.com.peltevel.fiberhome.im.map.LocationAjustActivity;
import cn.com.peltevel.fiberhome.im.map.LocationWrapper;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.im.redpacket.RedPacketDetailActivity;
import cn.com.peltevel.fiberhome.im.redpacket.RedPacketDialog;
import cn.com.peltevel.fiberhome.im.redpacket.RedPacketSendGroupActivity;
import cn.com.peltevel.fiberhome.im.redpacket.RedPacketSendSingleActivity;
import cn.com.peltevel.fiberhome.im.view.ChatSoftInputLayout;
import cn.com.peltevel.fiberhome.im.view.FhAtSpanEditView;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ViewCallback;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.CustomEmotion;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EditEmotionCollectorActivity;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmojiIconDatas;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmojiUtils;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmotionClickListener;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmotionEntity;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmotionUtil;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmotionsLayout;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmotionsViewPagerAdapter;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatSpeakStateLayout;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.PhotoAndVideoChooseActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.RecommendPhotoPop;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ReplyItemLayout;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.SuperLinker;
import cn.com.peltevel.fiberhome.moudle.quanzi.noticeboard.NoticeBean;
import cn.com.peltevel.fiberhome.moudle.quanzi.noticeboard.NoticeBoard;
import cn.com.peltevel.fiberhome.moudle.signin.SigninRankActivity;
import cn.com.peltevel.fiberhome.moudle.tipoff.TipoffTypeActivity;
import cn.com.peltevel.fiberhome.util.CaptureResult;
import cn.com.peltevel.fiberhome.util.ClipboardUtil;
import cn.com.peltevel.fiberhome.util.DateUtil;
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
import cn.com.peltevel.fiberhome.util.VideoUtils;
import cn.com.peltevel.opensource.view.StatusBarCompat;

import com.fiberhome.filepickerlib.ExFilePickerActivity;
import com.fiberhome.filepickerlib.ExFilePickerParcelObject;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.tendcloud.tenddata.TCAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The fragment is its own EMCallBack, and both callbacks only refresh the list. It is also the SDK
 * message listener and the MsgViewListener that receives row clicks, head clicks, resends and
 * selection changes from the adapter. It is passed as the third argument when
 * MessageSendController is built in initView.
 */
public class ChatFragment extends ChatBaseFragment implements View.OnClickListener, EMCallBack, EMMessageListener, MsgViewListener {

    /**
     * Holds the long-press menu so each menu item, and the QR scan that finishes later, can
     * dismiss or extend the dialog that is currently open.
     */
    protected FhMenuDialog dlgMessageMenu;
    /**
     * Request codes are matched in onActivityResult by a chain of else-if tests, so each must
     * differ from every other code handled there; a duplicate would always go to the first
     * matching branch.
     */
    private static final int REQUEST_CODE_LOCATION = 10;
    protected static final int REQUEST_CODE_CAPTURE_PICTURE = 1204; // 拍照
    protected static final int REQUEST_CODE_PICK_IMAGE = 1205; // 相册
    public static final int REQUEST_CODE_RECOMMEND_PHOTO = 15; // 推荐的多张图片

    private static final int REQUEST_CODE_REDIRECT = 13;
    private static final int REQUEST_CODE_SEND_FILE = 21;
    private static final int REQUEST_CODE_SEND_RED_PACKET = 22;


    private Button btnMore;
    private Button btnSend;
    private Button btnVoice;
    private Button btnSelectPic;
    private Button btnTakepic;
    private Button btnVideo;
    private Button btnLocation;
    private Button sendFile;
    private ImageView imgBatchRedirect;
    private ImageView imgBatchCollect;
    private ImageView imgBatchDelete;
    private Button sendRedPacket;
    private View mBatchActionView;
    private View bottomInputView;
    private Button btn_small_yao;
    private Button btnEmotion;
    private Button btnUnread;
    private Button btnPressedSpeak;
    private EmotionsLayout emotionsView;
    private RecommendPhotoPop recommendPhotoPop;
    /**
     * Font size taken once in initData; onResume compares it with the manager's current size and
     * redraws every row when they differ.
     */
    private int currentFontSize;
    private BeReplyFrame llReply;

    //发送签到
    private Button btnSign;
    private Button btnVocation;
    private Button btnTrip;
    private ChatSoftInputLayout layChatSoftInput;
    private ChatSpeakStateLayout layChatSpeakState;

    private final int LIMIT_UNREAD_MSG_COUNT = 10;

    /**
     * Cleared while the press-to-talk button is held down and set back on release or cancel.
     */
    private boolean isFontChangeEnable = true;

    /**
     * The last page of unread sign notices. requestGetUnreadSignMsgs uses it to compute the next
     * page index, or to stop once its flag is set.
     */
    private ResponseUnreadSignMsg respUnreadSignMsg;

    /**
     * Set when the user chooses to turn on Wi-Fi from the sign hint dialog.
     */
    private boolean isEnableWifiForSign = false;

    /**
     * The ASCII and full-width at signs. Typing either one in a group chat opens the member
     * picker, and before sending, full-width signs are replaced with ASCII ones.
     */
    public static final String AT = "@";
    public static final String AT_CH = "＠";
    private static final int REQUEST_CODE_AT = 11;
    private static final int REQUEST_CODE_AJUST_LOCATION = 16;
    private static final int REQUEST_CODE_VIDEO_RECORD = 12;
    private static final int REQUEST_CODE_SELECT_PHOTOS = 14; // 选择多张图片

    /**
     * True while the press-to-talk button replaces the text box. The voice button toggles it, and
     * LAY_CHAT_SOFTINPUT_OTHER resets it to false.
     */
    private boolean isSpeechPatterns;
    private CustomTouchRelativeLayout rootLay;
    private EmotionsViewPagerAdapter mAdapter;
    private LocationWrapper mLocationWrapper;
    /**
     * Multi-select mode, entered from the "more" menu item and left through onBackPressed; while
     * it is on, the batch action bar replaces the input bar.
     */
    private boolean mEditable = false;
    private FhAtSpanEditView mEditTextContent;
    private LocationCallback mLocationCallback;
    private MyGroupChangeListener groupChangeListener;

    private NoticeBoard mNoticeBoardView;
    private MessageSendController sendController;
    private RedPacketDialog mRedPacketDialog;
    /**
     * The conversation's last message at the moment the unread button is set up; the unread jump
     * counts backwards from it.
     */
    private EMMessage lastMsg;
    /**
     * The sign message whose location-adjust screen was opened last; requestAjustSign rewrites
     * this message when the server accepts the new position.
     */
    private EMMessage lastSignMsg;
    /**
     * The two left title menus are created on first use in setEditable and then reused each time
     * edit mode is toggled.
     */
    private View mReturnLeftMenuView;
    private View mCancelLeftMenuView;

    /**
     * Besides naming the layout, this turns on the base class's event registration flag; the
     * onEventMainThread handlers below follow greenrobot EventBus naming and only get posts while
     * the fragment is registered.
     */
    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);
        return R.layout.fragment_chat;
    }

    /**
     * Listeners are added here, before any view exists, and removed in onDestroy, so message and
     * group callbacks can arrive for the whole life of the fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VoiceControl.myControl().init();

        EMClient.getInstance().chatManager().addMessageListener(this);
        initGroupListener();
    }

    /**
     * The notice board is reloaded only when msgId is empty. The font-size callback is registered
     * here and removed in onPause, so size changes redraw rows only while the screen is visible;
     * the check below catches a size that changed while it was paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (TextUtils.isEmpty(msgId))
            getNoticeBoardData();

        VoiceControl.myControl().onResume();
        FontSizeManager.getIns().registerCb(sizeChangeCb);
        if (currentFontSize != FontSizeManager.getIns().getFontSize()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        VoiceControl.myControl().onPause();
        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
    }

    @Override
    protected void initView() {
        super.initView();

        // The title is set up before the list and input views. Its contents depend on chat_type
        // and on the fixed assistant ids compared below.
        titleView = (TitleView) getViewById(R.id.titleView);
        bottomInputView = getViewById(R.id.view_bottom);
        layChatSoftInput = (ChatSoftInputLayout) findViewById(R.id.lay_chat_softinput);

        if (titleView != null) {
            StatusBarCompat.setTitleStatus(activity, titleView);
            titleView.setLeftDrawableMenu(activity, R.drawable.ic_back_black, 20, 20, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            // The right-hand "more" menu exists only when msgId is empty. It opens group info for
            // group chats, a dedicated info page for "as9000" or the file-assistant id, and
            // single-user info otherwise.
            if (TextUtils.isEmpty(msgId)) {
                titleView.addRightDrawableMenu(activity, R.drawable.icon_chat_more, 20, 20, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // chat_type 2 is handled as a group chat throughout this class: the group
                        // manager is always queried with userId as the group id.
                        if (chat_type == 2) {
                            String groupId = "";
                            EMGroup group = EMClient.getInstance().groupManager().getGroup(userId);
                            if (group != null) {
                                groupId = group.getGroupId();
                            }
                            GroupInfoActivity.startAct(activity, groupId);

                        } else if ("as9000".equals(userId)) {
                            HelpNoticeInfoActivity.toActivity(activity, userId);
                        } else if (EaseConversationHelper.getFileAssId().equals(userId)) {
                            HelpFileInfoActivity.toActivity(activity, userId);
                        } else {
                            GroupInfoActivity.startSingleAct(activity, userId);
                        }
                    }
                });
            }

            // The raw conversation id is the fallback title. It is replaced by the cached group
            // name with member count, and again when the server copy of the group arrives.
            titleView.setTitle(userId);

            if (chat_type == 2) {

                EMGroup group = EMClient.getInstance().groupManager().getGroup(userId);
                if (group != null) {
                    titleView.setTitle(group.getGroupName() + "(" + group.getMemberCount() + ")");

                    String ext = group.getExtension();
                    if (!TextUtils.isEmpty(ext)) {
                        EmGroupExt groupExt = GsonUtils.fromJson(ext, EmGroupExt.class);
                        // A group whose extension JSON parses to type QuanZiGroup.TYPE_WORK gets
                        // the sign, vacation and trip buttons; missing or unparsable extension
                        // text leaves the normal menu.
                        if (groupExt != null && groupExt.getType() == QuanZiGroup.TYPE_WORK) {
                            setWorkGroupBottomMenu();
                        }
                    }
                }

                // The server result arrives in a callback, so the title update is posted to the UI
                // thread. On error the cached or raw title stays.
                EMClient.getInstance().groupManager().asyncGetGroupFromServer(userId, new EMValueCallBack<EMGroup>() {
                    @Override
                    public void onSuccess(final EMGroup value) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (value != null) {
                                    titleView.setTitle(value.getGroupName() + "(" + value.getMemberCount() + ")");
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int error, String errorMsg) {

                    }
                });
            } else {
                // For "as9000" the view found as view_bottom is hidden and no input is shown;
                // "as9001" and the file assistant only get fixed titles.
                if ("as9000".equals(userId)) {
                    bottomInputView.setVisibility(View.GONE);
                    titleView.setTitle("提醒小助手");
                } else if ("as9001".equals(userId)) {
                    titleView.setTitle("签到小助手");
                } else if (EaseConversationHelper.getFileAssId().equals(userId)) {
                    titleView.setTitle("文件小助手");
                } else {
                    //单聊
                    EmUserHelper.getInstance().asyncGetUserById(userId, new EMValueCallBack<EmUser>() {
                        @Override
                        public void onSuccess(EmUser value) {
                            if (value != null) {
                                titleView.setTitle(value.getUserName());
                            }
                        }

                        @Override
                        public void onError(int error, String errorMsg) {

                        }
                    });
                }
            }
        }

        // Every ACTION_DOWN on the list sets the flag, and the check after the switch clears it
        // again and hides the keyboard and panels. On UP or CANCEL, a visible unread button slides
        // 500 px to the right after a 3 s delay over 1 s, and then it is hidden and its click
        // listener removed. Returning false leaves scrolling and item clicks to the list.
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
                    default:
                        break;
                }

                // The flag is set and consumed within the same call, so hideAll runs once for each
                // ACTION_DOWN and never for MOVE events.
                if (isMaybeInputUp) {
                    isMaybeInputUp = false;
                    layChatSoftInput.hideAll();
                }
                return false;
            }
        });

        // Every touch the root layout dispatches is handed to FontSizeManager.changeEvent, which
        // reports back through sizeChangeCb.
        rootLay = (CustomTouchRelativeLayout) getViewById(R.id.root_layout);
        rootLay.addDispatchHook(new CustomTouchRelativeLayout.IDispatchHook() {
            @Override
            public void dispatchHookCallback(MotionEvent ev) {
                FontSizeManager.getIns().changeEvent(ev);
            }
        });
        // The location wrapper reports to LocationCallback, which turns a successful fix into a
        // sign message; signLocation starts the request and onStop stops it.
        mLocationCallback = new LocationCallback();
        mLocationWrapper = new LocationWrapper(mLocationCallback);
        mEditTextContent = (FhAtSpanEditView) findViewById(R.id.et_sendmessage);
        // bottomInputView is reassigned here to layout_bottom. From now on it is the bar that
        // setEditable swaps with mBatchActionView, while the as9000 case above hid the view_bottom
        // view.
        bottomInputView = findViewById(R.id.layout_bottom);
        // The batch bar's three buttons share onClick. updateBatchActionView enables them only
        // when at least one message is selected.
        mBatchActionView = findViewById(R.id.layout_more_action);
        imgBatchRedirect = (ImageView) mBatchActionView.findViewById(R.id.batch_redirect);
        imgBatchCollect = (ImageView) mBatchActionView.findViewById(R.id.batch_collection);
        imgBatchDelete = (ImageView) mBatchActionView.findViewById(R.id.batch_delete);

        imgBatchRedirect.setOnClickListener(this);
        imgBatchCollect.setOnClickListener(this);
        imgBatchDelete.setOnClickListener(this);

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

        sendFile = (Button) findViewById(R.id.btn_send_file);
        sendFile.setOnClickListener(this);

        sendRedPacket = (Button) findViewById(R.id.btn_send_red_packet);
        sendRedPacket.setOnClickListener(this);
        // The red-packet area is made invisible even though its button still has a click listener.
        findViewById(R.id.view_red_packet).setVisibility(View.INVISIBLE);

        btnLocation = (Button) findViewById(R.id.btn_location);
        btnLocation.setOnClickListener(this);

        btnEmotion = (Button) findViewById(R.id.btn_face_mark);
        btnUnread = (Button) findViewById(R.id.btn_unread);

        /*按住说话录音*/
        btnPressedSpeak = (Button) findViewById(R.id.btn_pressed_speak);
        // On ACTION_DOWN the button's y position in the window is stored as the divider, and every
        // event is passed with it to the speak-state layout. Returning true on DOWN makes this
        // view receive the rest of the gesture. During recording other voice playback stops and
        // audio focus is muted.
        btnPressedSpeak.setOnTouchListener(new View.OnTouchListener() {
            private int btnDividerHeight;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnDividerHeight = btnPressedSpeak.getTop();
                    int[] position = new int[2];
                    btnPressedSpeak.getLocationInWindow(position);
                    btnDividerHeight = position[1];
                }

                if (layChatSpeakState != null) {
                    layChatSpeakState.dealTouchEvent(event, btnDividerHeight, 0);
                }

                // UP and CANCEL restore the label and audio focus the same way, so a cancelled
                // gesture does not leave audio muted.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnPressedSpeak.setText("松开 结束");
                        VoiceControl.myControl().stopVoice();
                        VoiceControl.myControl().muteAudioFocus(true);
                        isFontChangeEnable = false;
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btnPressedSpeak.setText("按住 说话");
                        VoiceControl.myControl().muteAudioFocus(false);
                        isFontChangeEnable = true;
                        return false;
                    default:
                        return false;
                }
            }
        });
        llReply = (BeReplyFrame) findViewById(R.id.view_bereply);
        // When the reply frame's data changes, the input layout's reply mode follows it.
        // isReplyMode reads the same data, so the two always agree.
        llReply.setDataChangeListener(new BeReplyFrame.DataChangeListener() {
            @Override
            public void onDataChange(Content.BeReply data) {
                layChatSoftInput.setReplyMode(data != null);
            }
        });
        layChatSpeakState = (ChatSpeakStateLayout) findViewById(R.id.lay_chat_speak_state);
        layChatSpeakState.setVisibility(View.GONE);

        View viewYaoyiyao = findViewById(R.id.view_yaoyiyao);
        viewYaoyiyao.setVisibility(View.GONE);

        // Outside reply mode any edit switches the input bar to send mode. The at picker opens
        // only when exactly one character was inserted and the text ends with an at sign, in a
        // group chat and not in reply mode. For example, typing "hi@" key by key triggers it, but
        // pasting "a@" (count 2) does not. The choice comes back under REQUEST_CODE_AT.
        mEditTextContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isReplyMode()) {
                    layChatSoftInput.setSendMode();
                }

                if (count == 1
                        && (s.toString().endsWith(ChatFragment.AT) || s.toString().endsWith(ChatFragment.AT_CH))
                        && !isReplyMode()) {
                    if (chat_type == 2) {
                        ChatAtActivity.intoAtForResult(activity, userId, REQUEST_CODE_AT);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mNoticeBoardView = (NoticeBoard) findViewById(R.id.view_notice_board);
        mNoticeBoardView.setNoticeItemListener(mOnNoticeItemListener);
        initEmotionsView();
        // Built last, after the base class has supplied userId and chat_type, since the controller
        // takes both as fixed constructor arguments.
        sendController = new MessageSendController(userId, chat_type, this);
    }

    /**
     * Puts the input layout into chat type 1 and binds the work-group buttons, then marks the
     * current job status. updateJobStatus reads btnSign, btnTrip and btnVocation, which are only
     * looked up here, so this must run before it. initView and updateTitle may both call it, and
     * each call rebinds the same buttons.
     */
    private void setWorkGroupBottomMenu() {
        layChatSoftInput.setChatType(1);
        btnSign = (Button) findViewById(R.id.btn_sign);
        btnSign.setOnClickListener(this);
        btnVocation = (Button) findViewById(R.id.btn_vocation);
        btnVocation.setOnClickListener(this);
        btnTrip = (Button) findViewById(R.id.btn_trip);
        btnTrip.setOnClickListener(this);
        updateJobStatus();
    }

    /**
     * The unread button is set up before super.initData. The draft text saved by onDestroy into
     * the conversation's extension field is put back into the editor. Any inner shares passed in
     * are then sent at once.
     */
    @Override
    protected void initData() {
        if (TextUtils.isEmpty(msgId)) {
            initUnreadView();
        }
        super.initData();
        currentFontSize = FontSizeManager.getIns().getFontSize();

        String ext = conversation.getExtField();
        EmConversationExt emExt = EmConversationExt.get(ext);
        mEditTextContent.setText(emExt.getLastUnSendMsg());

        checkInnerShare();
    }

    /**
     * Sends each inner share in list order: type 2 as a text message, type 1 as an image read from
     * the content path. Any other type is skipped, and a null or empty list sends nothing.
     */
    private void checkInnerShare() {
        if (innerShares == null || innerShares.size() == 0) {
            return;
        }

        for (RedirectHelper.InnerShare innerShare : innerShares) {
            int type = innerShare.type;
            if (type == 2) {
                sendController.sendTextMessage(innerShare.content);
            } else if (type == 1) {
                EaseMsgHelper.ImageInfo imageInfo = new EaseMsgHelper.ImageInfo();
                imageInfo.localPath = innerShare.content;
                sendController.sendImageMsg(imageInfo);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send: // 点击发送按钮(发文字和表情)
                //去掉最后回车，空格，
                if (mEditTextContent.getText().length() > 4000) {
                    ToastUtil.showShort("发送的消息不能超过4000字");
                    return;
                }
                String c = mEditTextContent.getText().toString().trim();
                // Text that is only a URL is sent as custom type 11 before any at-mention or reply
                // handling, and the method returns right after clearing the editor.
                if (SuperLinker.isOnlyUrl(c)) {
                    //单独处理链接
                    EMMessage msg = sendController.getTextMessage(c);
                    msg.setAttribute("msg_custom_type", 11);
                    sendController.sendMessage(msg);
                    mEditTextContent.getText().clear();
                    return;
                }
                if (!TextUtils.isEmpty(c)) {
                    List<FhAtSpanEditView.AtUser> atUsers = mEditTextContent.getAtUserList();
                    // Full-width at signs are normalised before sending. When the editor holds
                    // at-spans, the message gets custom type 10 and a JSON array of the mentioned
                    // user ids. It is sent through the static sendMessage, whose success callback
                    // stores the at remark, saves the message and redraws its row on the UI
                    // thread.
                    String at_content = c.replaceAll(AT_CH, AT);
                    if (atUsers.size() > 0) {
                        List<String> userId = new ArrayList<>();
                        for (FhAtSpanEditView.AtUser atUser : atUsers) {
                            userId.add(atUser.userId);
                        }
                        final EMMessage msg = sendController.getTextMessage(at_content);
                        msg.setAttribute("msg_custom_type", 10);
                        msg.setAttribute("msg_custom_content", GsonUtils.toJson(userId));
                        MessageSendController.sendMessage(msg, chat_type, new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                String remark = EaseMsgHelper.getAtRemark(msg);
                                msg.setAttribute("msg_remark", remark);
                                EMClient.getInstance().chatManager().updateMessage(msg);
                                final int index = adapter.indexOf(msg);
                                if (index != -1) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.updateDisplay(index, msg);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(int code, String error) {
                                adapter.refreshSelectLast();
                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }
                        });
                        mEditTextContent.getText().clear();
                        return;
                    }
                    // In reply mode the reply content is rebuilt from the frame and the editor's
                    // spans. The message is sent only if at least one reply item was found;
                    // otherwise nothing is sent, but the editor and frame are still cleared below.
                    if (isReplyMode()) {
                        Content content = Content.parseReplyContentFromEdit(llReply.getData(), mEditTextContent);
                        //有item才发送
                        if ((content.replys != null && content.replys.size() > 0)) {
                            EMMessage msg = sendController.getTextMessage(c);
                            sendController.sendReplyMessage(msg, content);
                        }
                    } else {
                        sendController.sendTextMessage(c);
                    }
                } else {
                    // Text that is empty after trimming only shows a toast, and the editor and
                    // reply frame are still cleared.
                    showToast("不能发送空白消息");
                }
                mEditTextContent.getText().clear();
                llReply.clear();
                break;

            case R.id.btn_voice:
                // Toggles between press-to-talk and keyboard input. Entering voice mode hides the
                // keyboard and panels; leaving it shows the keyboard again.
                isSpeechPatterns = !isSpeechPatterns;
                if (isSpeechPatterns) {
                    btnPressedSpeak.setVisibility(View.VISIBLE);
                    layChatSoftInput.setSpeakMode(true);
                    btnVoice.setBackgroundResource(R.drawable.chatting_setmode_keyboard_btn);
                    layChatSoftInput.hideAll();
                } else { //语音输入模式--》切换到文字输入
                    layChatSoftInput.setSpeakMode(false);
                    btnPressedSpeak.setVisibility(View.GONE);
                    layChatSoftInput.showSoftInput();
                    btnVoice.setBackgroundResource(R.drawable.chatting_setmode_voice_btn);
                }

                onViewCallback(502);
                break;
            case R.id.btn_select_pic:
                // In reply mode, checkMediaReplyFromEdit stops more media from being added to the
                // reply, and its hint text is shown instead.
                if (isReplyMode() && Content.checkMediaReplyFromEdit(mEditTextContent)) {
                    ToastUtil.showShort(Content.getReplyMediaMaxHint());
                    return;
                }
                // Sets the shared static limit of the photo picker to 9 before each launch,
                // because other screens may have changed it.
                PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT = 9;
                Intent i = new Intent(activity, PhotoAndVideoChooseActivity.class);
                i.putExtra("fromReply", isReplyMode());
                startActivityForResult(i, REQUEST_CODE_SELECT_PHOTOS);
                break;

            case R.id.btn_takepic:
                //回复模式选中多张图片时
                if (isReplyMode() && Content.checkMediaReplyFromEdit(mEditTextContent)) {
                    ToastUtil.showShort(Content.getReplyMediaMaxHint());
                    return;
                }
                if (layChatSoftInput != null) {
                    layChatSoftInput.hideAll();
                }
                // The panels are hidden before the camera opens. The photo comes back under
                // REQUEST_CODE_CAPTURE_PICTURE into fCapturePicture.
                openCamera();
                break;
            case R.id.btn_small_video:
                //回复模式选中多张图片时
                if (isReplyMode() && Content.checkMediaReplyFromEdit(mEditTextContent)) {
                    ToastUtil.showShort(Content.getReplyMediaMaxHint());
                    return;
                }
                // The recorder is launched with groupId 0; the file path comes back in the
                // "video_path" extra.
                Intent intentVideo = new Intent(context.getApplicationContext(), ChatVideoRecordActivity.class);
                intentVideo.putExtra("groupId", 0);
                startActivityForResult(intentVideo, REQUEST_CODE_VIDEO_RECORD);
                layChatSoftInput.hideAll();
                break;
            case R.id.btn_location:
                LocationActivity.intoLocationForResult(activity, REQUEST_CODE_LOCATION);
                layChatSoftInput.hideAll();
                break;
            case R.id.btn_send_file: {
                // The picker is limited to a single item with the new-folder button disabled;
                // onActivityResult checks the file's existence and size.
                Intent intent = new Intent(context.getApplicationContext(), ExFilePickerActivity.class);
                intent.putExtra("DisableNewFolderButton", true);
                intent.putExtra("OnlyOneItem", true);
                intent.putExtra("ViewType", 1);
                startActivityForResult(intent, REQUEST_CODE_SEND_FILE);
                break;
            }
            case R.id.btn_send_red_packet:
                // Single chats (type 1) and group chats (type 2) open different send screens with
                // the same request code; any other chat type does nothing.
                if (chat_type == 1) {
                    RedPacketSendSingleActivity.startActForResult(activity, REQUEST_CODE_SEND_RED_PACKET);
                } else if (chat_type == 2) {
                    RedPacketSendGroupActivity.startActForResult(activity, REQUEST_CODE_SEND_RED_PACKET, userId);
                }
                break;

            case R.id.btn_sign:
                // Signing needs a network. The first tap also records and dismisses the "new"
                // badge.
                if (!NetUtils.hasNetwork(activity)) {
                    showToast("签到定位失败，请检查网络");
                    return;
                }

                if (!layChatSoftInput.checkNewFlag("sign_click_quanzi")) {
                    layChatSoftInput.enNewFlag("sign_click_quanzi");
                    layChatSoftInput.dismissNewFlag(R.id.newflag_sign);
                }

                // With Wi-Fi off, a hint is shown until the user picks the cancel option, which
                // stores the preference and signs at once. The confirm option turns Wi-Fi on and
                // opens system settings without signing, so the user has to tap sign again.
                if (!NetUtils.isWifiEnabled(MyApplication.getApplication())) {
                    final SharedPreferences sp = context.getSharedPreferences("youqu_sys", Context.MODE_PRIVATE);
                    if (!sp.getBoolean("wifi_connect_wifi_hint", false)) {
                        final CommonDialog hint = new CommonDialog(activity);
                        hint.setTitleText("提高位置精度").
                                setContentText("打开wifi可以使您的位置更加精确！").
                                setCancelText("不再提示").setCancelClick(new View.OnClickListener() {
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
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                hint.dismiss();
                            }
                        }).show();
                        return;
                    }
                }

                signLocation();

                break;
            case R.id.btn_vocation:
                if (!layChatSoftInput.checkNewFlag("vocation_click_quanzi")) {
                    layChatSoftInput.enNewFlag("vocation_click_quanzi");
                    layChatSoftInput.dismissNewFlag(R.id.newflag_vocation);
                }
                UserInfo userinfo = MyApplication.getApplication().getUserInfo();
                // A user whose jobstatus is already 3 gets no request; sendVocationRequest sets 3
                // on success.
                if (userinfo.jobstatus != 3) {
                    if (!NetUtils.hasNetwork(MyApplication.getApplication())) {
                        showToast("请检查网络状态");
                    } else {
                        sendVocationRequest();
                    }
                }
                break;
            case R.id.btn_trip:
                if (!layChatSoftInput.checkNewFlag("trip_click_quanzi")) {
                    layChatSoftInput.enNewFlag("trip_click_quanzi");
                    layChatSoftInput.dismissNewFlag(R.id.newflag_trip);
                }
                if (!NetUtils.hasNetwork(MyApplication.getApplication())) {
                    showToast("请检查网络状态");
                    break;
                }
                // Trip only clears its badge and checks the network before showing a toast.
                ToastUtil.showShort("出差");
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
            default:
                break;
        }
    }

    /**
     * Only counts of 10 or more show the button, which slides in from 500 px after 1 s. On click:
     * if lastMsg is loaded at index 29 with 12 unread, bottomIndex is 30 and the marker goes at
     * 18. Otherwise, unread older messages are loaded from the database; with 15 unread, 15 are
     * loaded plus lastMsg, and the marker goes at index 1. If fewer come back, it goes at 0. A
     * lastMsg missing from the adapter gives bottomIndex 0 and takes the database branch.
     */
    protected void initUnreadView() {
        final int unread = getArguments().getInt("unread_count", 0);
        lastMsg = conversation.getLastMessage();

        btnUnread.setVisibility(View.GONE);
        if (unread >= 10) {
            btnUnread.setTag(unread);
            btnUnread.setText(getString(R.string.chat_unreadmessage, unread));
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
                            int bottomIndex = adapter.indexOf(lastMsg) + 1;
                            List<EMMessage> list;
                            if (bottomIndex - unread >= 0) {
                                int topIndex = bottomIndex - unread;
                                list = new ArrayList<>(Arrays.asList(adapter.getData()));
                                toUnreadTop(list, topIndex);
                            } else {
                                List<EMMessage> topMsg = conversation.loadMoreMsgFromDB(lastMsg.getMsgId(), unread);
                                list = conversation.getAllMessages();
                                toUnreadTop(list, topMsg.size() == unread ? 1 : 0);
                            }
                            btnUnread.setOnClickListener(null);
                            float curTranslationX = btnUnread.getTranslationX();
                            ObjectAnimator animator = ObjectAnimator.ofFloat(btnUnread, "translationX", curTranslationX, curTranslationX + 500);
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
                    });
                }
            }, 1000);

        }
    }

    /**
     * Inserts a local placeholder message of custom type 21 as the marker. It is never sent, only
     * shown. The adapter's whole history is replaced by the list, and the list scrolls to index +
     * 1.
     */
    private void toUnreadTop(List<EMMessage> list, int index) {
        //Unread table top sign
        EMMessage msg = EMMessage.createTxtSendMessage("empty", userId);
        msg.setAttribute("msg_custom_type", 21);
        list.add(index, msg);

        adapter.setHistory(list);
        listChat.setSelection(index + 1);
    }

    /**
     * Code 0 sets jobstatus 3, saves the user info, refreshes the buttons and posts a local notice
     * into this group. Code 5 shows the server message; any other code, a null result or an
     * unparsable body does nothing.
     */
    private void sendVocationRequest() {
        Request107 request107 = new Request107();
        request107.userId = EmUserHelper.getInstance().getUserSelf().getUserId();
        String url = Servers.server_network_group;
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
                            GroupHelper.postNativeMessage("你已切换为休假模式", userId);
                        } else if (resp.code == 5) {
                            ToastUtil.showShort(resp.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * All media results meet here, both from the input layout and from onActivityResult, and each
     * one is routed either into the reply editor or to a direct send depending on isReplyMode.
     * args must match the action: for example, voice needs an int length and a String file name.
     */
    public void onViewCallback(int action, Object... args) {
        switch (action) {
            case ViewCallback.LAY_CHAT_VOICE_RECORD_COMPLETE:// 录音回调(音频)
                int timeLen = (int) args[0];//录音时长
                String fileName = (String) args[1];
                // A voice reply is sent at once as a text message "[语音]" carrying a Content with
                // the replied-to data and a single voice reply, and then the reply frame is
                // cleared.
                if (isReplyMode()) {
                    Content content = new Content();
                    content.beReply = llReply.getData();
                    Content.Reply reply = Content.createVoiceReply(fileName, timeLen);
                    List<Content.Reply> replyList = new ArrayList<>();
                    replyList.add(reply);
                    content.replys = replyList;
                    sendController.sendReplyMessage(sendController.getTextMessage("[语音]"), content);
                    llReply.clear();
                } else {
                    sendController.sendVoiceMessage(fileName, timeLen);
                }
                break;
            case ViewCallback.ACTION_QUERY_IMAGE:// 拍照回调(图片)
                String photoPath = (String) args[0];
                if (isReplyMode()) {
                    replyMediaContent(photoPath, 2);
                } else {
                    EaseMsgHelper.ImageInfo imageInfo = new EaseMsgHelper.ImageInfo();
                    imageInfo.localPath = photoPath;
                    sendController.sendImageMsg(imageInfo);
                }
                break;
            case ViewCallback.ACTION_QUERY_CLUSTER_IMAGE:// 相册多图
                ArrayList<LocalMedia> photoInfoList = (ArrayList<LocalMedia>) args[0];
                // In reply mode only the first chosen image becomes a reply span; outside it all
                // images are sent together.
                if (isReplyMode()) {
                    replyMediaContent(photoInfoList.get(0));
                } else {
                    sendController.sendImagesMessage(photoInfoList);
                }
                break;
            case ViewCallback.ACTION_SEND_VIDEO:// 相册视频
                ArrayList<LocalMedia> mediaList = (ArrayList<LocalMedia>) args[0];
                if (isReplyMode()) {
                    replyMediaContent(mediaList.get(0));
                } else {
                    // Only the first chosen video is sent, with a thumbnail extracted from the
                    // file and isLongVideo set.
                    LocalMedia localMedia = mediaList.get(0);
                    String videoPath = localMedia.path;
                    EaseMsgHelper.VideosInfo videosInfo = new EaseMsgHelper.VideosInfo();
                    videosInfo.duration = localMedia.duration;
                    videosInfo.localThumPath = VideoUtils.getVideoThumbPath(videoPath);
                    videosInfo.thumWidth = VideoUtils.getVideoPic(videoPath).getWidth();
                    videosInfo.thumHeight = VideoUtils.getVideoPic(videoPath).getHeight();
                    videosInfo.localPath = videoPath;
                    videosInfo.size = localMedia.size;
                    videosInfo.isLongVideo = true;
                    sendController.sendVideoMessage(videosInfo);
                }
                break;
            // The other soft-input state resets voice mode so the emotion button and text box are
            // usable again.
            case ViewCallback.LAY_CHAT_SOFTINPUT_OTHER:
                btnEmotion.setVisibility(View.VISIBLE);
                isSpeechPatterns = false;
                btnVoice.setBackgroundResource(R.drawable.chatting_setmode_voice_btn);
                layChatSoftInput.setSpeakMode(false);
                btnPressedSpeak.setVisibility(View.GONE);
                break;
            case ViewCallback.LAY_CHAT_SOFTINPUT_DOWN:
                //滚动到最底层
                scrollToBottom();
                break;
            // When the "more" panel opened, the recommended-photo popup appears 100 ms later,
            // anchored to the bottom layout, and is kept so onDestroy can dismiss it. Either way
            // the list scrolls to the bottom.
            case ViewCallback.LAY_CHAT_SOFTINPUT_UP:
                if (args.length > 0) {
                    if (args[0] == btnMore) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 获取推荐的照片
                                recommendPhotoPop = RecommendPhotoPop.recommendPhoto(activity, findViewById(R.id.layout_bottom));
                            }
                        },100);
                    }
                }

                scrollToBottom();
                break;
            default:
                break;
        }
    }

    /**
     * Appends a placeholder span to the editor for a reply: replyType 4 (from the recorder) makes
     * a video reply and 2 (from the camera) a picture reply. Any other value adds nothing.
     */
    private void replyMediaContent(String localPath, int replyType) {
        if (replyType == 4) {
            Content.Reply reply = Content.createVideoReply(localPath, false);
            mEditTextContent.appendReplySpan("[视频]", reply);
        } else if (replyType == 2) {
            Content.Reply reply = Content.createPicReply(localPath, false);
            mEditTextContent.appendReplySpan("[图片]", reply);
        }
    }

    /**
     * 回复多媒体消息(图片，视频)
     */
    private void replyMediaContent(LocalMedia media) {
        if (media.type == 1) {
            Content.Reply reply = Content.createPicReply(media.path, media.isOriginal);
            mEditTextContent.appendReplySpan("[图片]", reply);
        } else if (media.type == 2) {
            Content.Reply reply = Content.createVideoReply(media.path, true, (int) (media.duration / 1000), media.size);
            mEditTextContent.appendReplySpan("[视频]", reply);
        }
    }

    /**
     * Reply mode is defined only by the reply frame holding data; clearing the frame ends it.
     */
    private boolean isReplyMode() {
        return llReply != null && llReply.getData() != null;
    }

    /**
     * Kept between launching the camera and its result, because the intent writes the photo to
     * this file instead of returning it.
     */
    private File fCapturePicture;
    public void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // The timestamp in the name gives each capture its own file in the app's external cache.
        fCapturePicture = new File(activity.getExternalCacheDir(), "pic_pic" + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fCapturePicture));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, REQUEST_CODE_CAPTURE_PICTURE);
    }

    /**
     * The favourite-emotion list is fetched here, and on success it is posted as a
     * RefreshEmotionCollector event so the handler in this class fills the collector page. A
     * failure with an empty message shows nothing.
     */
    private void initEmotionsView() {
        emotionsView = (EmotionsLayout) findViewById(R.id.emotion_container);
        mAdapter = EmotionUtil.getCommonAdapter(activity, emoticonClickListener);
        emotionsView.setAdapter(mAdapter);
        EmotionUtil.initFavoriteEmotionList(activity, MyApplication.getApplication().getUserId_2(), new EmotionUtil.InitFavoriteEmotionListCallback() {
            @Override
            public void onSuccess(List<EmotionEntity> list) {
                EventBus.getDefault().post(new Event.RefreshEmotionCollector(list));
            }

            @Override
            public void onFailed(String msg) {
                if (!TextUtils.isEmpty(msg))
                    ToastUtil.showShort(activity, msg);
            }
        });

    }

    /**
     * The delete button removes from the editor. Null data is ignored. Big images are sent by
     * their OSS URI and size, the collector edit item opens the editor screen, custom big images
     * are sent by description, and plain emoji are inserted as spans at the cursor.
     */
    EmotionClickListener emoticonClickListener = new EmotionClickListener() {

        @Override
        public void onEmotionClick(Object data, int action, boolean isDelBtn) {
            if (isDelBtn) {
                EmotionUtil.delClick(mEditTextContent);
                return;
            }

            if (data == null)
                return;

            if (action == EmotionUtil.EMOTICON_CLICK_BIGIMAGE) { // 大表情
                if (data instanceof EmotionEntity) {
                    EmotionEntity entity = (EmotionEntity) data;
                    onSendEmotion(entity.getOssUri(), entity.getWidth(), entity.getHeight());
                }
            } else if (action == EmotionUtil.EMOTION_CLICK_COLLECTOR_EDIT) {
                // 进入编辑查看界面
                IntentUtil.goToActivity(activity, EditEmotionCollectorActivity.class);
            } else if (action == EmotionUtil.EMOTION_CLICK_CUSTOM_BIGIMGE) { // 自定义大图表情
                CustomEmotion entity = (CustomEmotion) data;
                onSendCustomEmotion(entity.emotionDes);
            } else if (data instanceof EmojiIconDatas.EmojiIcon) { // emoji
                EmojiIconDatas.EmojiIcon icon = (EmojiIconDatas.EmojiIcon) data;
                SpannableStringBuilder builder = EmojiUtils.getEmotionContent(activity, mEditTextContent, icon.emojiName);
                Editable text = mEditTextContent.getText();
                text.insert(mEditTextContent.getSelectionStart(), builder);
            }
        }
    };

    private void onSendEmotion(String ossUri, int width, int height) {
        EaseMsgHelper.EmotionInfo info = new EaseMsgHelper.EmotionInfo(width, height);
        info.url = ossUri;
        sendController.sendCustomEmotionMsg(info);
    }

    private void onSendCustomEmotion(String content) {
        // Custom emotions are always sent with a fixed 240 by 240 size.
        EaseMsgHelper.EmotionInfo info = new EaseMsgHelper.EmotionInfo(240, 240, content);
        sendController.sendCustomEmotionMsg(info);
    }

    /**
     * 更新签到、休假、出差状态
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
     * 更新自定义表情
     */
    public void onEventMainThread(Event.RefreshEmotionCollector event) {
        if (EmotionUtil.EMOTION_COLLECTOR_POS == -1 || emotionsView == null)
            return;

        if (event.type == 1) {
            emotionsView.updateEmotionListInCollector(event.mDatas);
        } else {
            emotionsView.addEmotionInCollector(event.mAddedData);
        }
    }

    /**
     * 更新消息列表
     */
    public void onEventMainThread(Event.UpdateMessageListEvent event) {
        if (TextUtils.isEmpty(event.msgId)) {
            adapter.refreshSelectLast();
        } else {
            EMMessage msg = EMClient.getInstance().chatManager().getMessage(event.msgId);
            if (msg != null
                    && userId.equals(msg.getTo())) {
                int index = adapter.indexOf(msg);
                if (index != -1) {
                    adapter.updateDisplay(index, msg);
                }
            }
        }
    }

    /**
     * Only events for this group count. Type 1 and type 0 show the matching dialog, type 3
     * refreshes the title after 500 ms, and other types are ignored.
     */
    public void onEventMainThread(Event.GroupChangeEvent event) {
        int action_type = event.type;
        String groupId = event.groupId;

        if (userId.equals(groupId)) {
            if (action_type == 1) {
                showTipsDialog("当前群组已被管理员解散!");
            } else if (action_type == 0) {
                showTipsDialog("您已经被该圈管理员请出!");
            } else if (action_type == 3) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateTitle();
                    }
                }, 500);
            }
        }
    }

    public void onEventMainThread(Event.SignAjustClock event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Event.UpdateGroupTitleEvent event) {
        if (chat_type == 2) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(userId);
            if (group != null)
                titleView.setTitle(group.getGroupName() + "(" + group.getMemberCount() + ")");
        }
    }

    /**
     * Both outcomes of a send through this callback reload the list and select the last item;
     * progress is ignored.
     */
    @Override
    public void onSuccess() {
        adapter.refreshSelectLast();
    }

    @Override
    public void onError(int code, String error) {
        adapter.refreshSelectLast();
    }

    @Override
    public void onProgress(int progress, String status) {

    }

    /**
     * Each incoming message for this conversation is marked read at once. A type 10 message in a
     * group chat, not sent by the current user, is added to the notice board as a type 1 notice
     * when its id list holds the current user or the entry "-1". The list is refreshed for each
     * matching message.
     */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (final EMMessage message : messages) {
            if (message.conversationId().equals(userId)) {
                //消息接收到时--做消息已读处理
                conversation.markMessageAsRead(message.getMsgId());
                int type = EaseMsgHelper.convertMsgType2Local(message);
                switch (type) {
                    case 10:
                        if (message.getChatType() != EMMessage.ChatType.GroupChat) {
                            break;
                        }
                        if (message.getFrom().equals(EMClient.getInstance().getCurrentUser())) {
                            // 不需要自己@自己
                            break;
                        }
                        String content = EaseMsgHelper.getCustomContent(message);
                        List<String> atIds = GsonUtils.fromJsonList(content, String.class);
                        if (atIds != null &&
                                (atIds.contains(EMClient.getInstance().getCurrentUser())
                                        || atIds.contains("-1"))) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mNoticeBoardView.add(1, message.getMsgId());
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }

                adapter.refreshSelectLast();
            }
        }
    }

    /**
     * CMD_ACTION_SIGN adds a type 4 sign notice with the message's custom content. For
     * CMD_ACTION_RECALL the custom content is the recalled message id: playback stops if that
     * voice message is playing, and its at-notice is removed. Board changes are posted to the UI
     * thread.
     */
    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
        LogUtil.e("==========", "onCmdMessageReceived2");

        for (final EMMessage message : messages) {
            if (message.conversationId().equals(userId)) {
                EMCmdMessageBody body = (EMCmdMessageBody) message.getBody();
                String action = body.action();
                if ("CMD_ACTION_SIGN".equals(action)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String content = EaseMsgHelper.getCustomContent(message);
                            mNoticeBoardView.add(4, message.getMsgId(), content);
                        }
                    });
                } else if ("CMD_ACTION_RECALL".equals(action)) {
                    final String messageId = EaseMsgHelper.getCustomContent(message);
                    if (VoiceControl.myControl().checkSoundMsg(messageId)) {
                        VoiceControl.myControl().stopVoice();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mNoticeBoardView.remove(1, messageId);
                        }
                    });

                }
            }
        }
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {

    }

    @Override
    public void onHeadLongClick(final EMMessage msg) {
        if (msg.getFrom().equals(EMClient.getInstance().getCurrentUser()))
            return;
        if (chat_type == 2) {
            EmUser user = EmUserHelper.getInstance().getUserById(msg.getFrom());
            if (user != null) {
                String atNickName = AT + user.getUserName() + " ";
                mEditTextContent.append(atNickName);
                mEditTextContent.setAtSpan(mEditTextContent.length() - atNickName.length(), mEditTextContent.length() - 1, new FhAtSpanEditView.AtUser(user.getUserName(), user.getUserId(), user.getUserPic()));
                mEditTextContent.setSelection(mEditTextContent.getText().length());

                layChatSoftInput.showSoftInput();
                scrollToBottom();
            }
        }
    }

    @Override
    public void onHeadClick(EMMessage msg) {
        // Avatars in the file assistant and "as9000" conversations do not open a profile.
        if (userId.equals(EaseConversationHelper.getFileAssId()) || userId.equals("as9000"))
            return;

        Bundle bundle = new Bundle();
        bundle.putString("id", msg.getFrom());
        IntentUtil.goToActivity(activity, QuanZiInfoDetailActivity.class, bundle);
    }

    /**
     * Each item is added only if ChatMsgLongClickOperations allows it for this message, and each
     * item dismisses the dialog. For image messages (type 2) outside "as9000", a QR scan runs
     * after the dialog is shown and adds a scan item only if the dialog is still open.
     */
    @Override
    public void onMsgLongClick(final EMMessage msg) {
        List<FhMenuDialog.Menu> menuList = new ArrayList<>();
        final ChatMsgLongClickOperations operations = new ChatMsgLongClickOperations(msg);
        int msgType = EaseMsgHelper.convertMsgType2Local(msg);
        final EMMessageBody msgBody = msg.getBody();
        final String msgContent = msg.getStringAttribute("msg_custom_content", "");
        if (operations.canCopy()) {
            menuList.add(new FhMenuDialog.Menu("复制", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast assumes canCopy only allows messages with a text body.
                    String text = ((EMTextMessageBody) msgBody).getMessage();
                    ClipboardUtil.copy(text, context);
                    if (dlgMessageMenu != null) {
                        dlgMessageMenu.dismiss();
                    }
                    showToast("内容已复制到剪切板");
                }
            }));
        }
        if (operations.canRedirect()) {
            menuList.add(new FhMenuDialog.Menu("转发", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RedirectHelper.intoRedirectForResult(activity, new RedirectHelper.RedirectContentBean(msg.getMsgId()), REQUEST_CODE_REDIRECT);
                    if (dlgMessageMenu != null) {
                        dlgMessageMenu.dismiss();
                    }
                }
            }));
        }
        if (operations.canReply()) {
            menuList.add(new FhMenuDialog.Menu("回复", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    llReply.setChatMsg(msg);
                    layChatSoftInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layChatSoftInput.showSoftInput();
                            scrollToBottom();
                        }
                    }, 30);

                    if (dlgMessageMenu != null) {
                        dlgMessageMenu.dismiss();
                    }
                }
            }));
        }
        if (operations.canRecall()) {
            menuList.add(new FhMenuDialog.Menu("撤回", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 6 messages, whose content is a LocationInfo, are recalled through the
                    // sign API. Others go through the server recall endpoint; code 0 sends a
                    // recall notice and rewrites the local message, and other codes show the
                    // server text.
                    if (EaseMsgHelper.convertMsgType2Local(msg) == 6) {
                        requestRecallSign(msg);
                    } else {
                        try {
                            RequestEmmsgRecall emmsgRecall = new RequestEmmsgRecall();
                            emmsgRecall.conversationId = msg.conversationId();
                            emmsgRecall.chatId = msg.getMsgId();
                            emmsgRecall.timestamp = msg.getMsgTime();
                            MyHttpUtils.post(context, Servers.server_network_recall_huanxin, GsonUtils.toJson(emmsgRecall), new MyHttpUtils.RequestCallback() {
                                @Override
                                public void success(String result) {
                                    if (result != null) {
                                        BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
                                        if (response != null) {
                                            if (response.code == 0) {
                                                sendController.sendMsgRecallNotice(msg.getMsgId());
                                                recallMsg(msg);

                                            } else {
                                                ToastUtil.showShort(response.message);
                                            }
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.i("===撤回===", e.getMessage());
                        }
                    }
                    if (dlgMessageMenu != null) {
                        dlgMessageMenu.dismiss();
                    }
                }
            }));
        }
        if (operations.canCollect()) {
            menuList.add(new FhMenuDialog.Menu("收藏", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dlgMessageMenu != null) {
                        dlgMessageMenu.dismiss();
                    }
                    // The loading dialog covers the favourite request; both callbacks dismiss it.
                    int type = EmMessage2Chat.convertEmMsgTypeToFavoriteType(msg);
                    showLoadingDialog();
                    Chat chat = EmMessage2Chat.convertIMMessage(msg);
                    FavoriteHelper.setFavorite(type, chat, chat.username, new FavoriteHelper.FavoriteCallBack() {
                        @Override
                        public void onSuccess(String id) {
                            dismissLoadingDialog();
                            FavoriteHelper.showFavoriteSuccess(getActivity());
                        }

                        @Override
                        public void onFailed() {
                            ToastUtil.showShort("收藏失败");
                            dismissLoadingDialog();
                        }
                    });
                }
            }));
        }

        if (operations.canDelete()) {
            menuList.add(new FhMenuDialog.Menu("删除", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteOrRecallMsg(msg, "你删除了一条消息");
                    if (dlgMessageMenu != null) {
                        dlgMessageMenu.dismiss();
                    }
                }
            }));
        }

        if (operations.canAddEmotion()) {
            final EaseMsgHelper.EmotionInfo image = GsonUtils.fromJson(msgContent, EaseMsgHelper.EmotionInfo.class);
            // "Add to emotion" is offered when the emotion content parses and its descriptor does
            // not start with the prefix checked here.
            if (image != null && (TextUtils.isEmpty(image.des) || !image.des.startsWith("烽火")))
                menuList.add(new FhMenuDialog.Menu("添加到表情", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A URL already stored as a favourite is not added again. Otherwise the
                        // add request carries the emotion's width and height and no local URI.
                        if (EmotionUtil.existSpecifiedOssUriAsEmotion(image.url)) {
                            ToastUtil.showShort(activity, "已添加过表情");
                        } else {
                            int width = 0;
                            int height = 0;
                            if (image != null) {
                                width = image.w;
                                height = image.h;
                            }
                            requestAddEmotionToServer(null, image.url, width, height);
                        }

                        if (dlgMessageMenu != null && dlgMessageMenu.isShowing()) {
                            dlgMessageMenu.dismiss();
                        }
                    }
                }));
        }

        if (operations.canMore()) {
            menuList.add(new FhMenuDialog.Menu("更多", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches to multi-select with the long-pressed message already selected.
                    setEditable(true);
                    onMsgSelectClick(msg, true);
                    if (dlgMessageMenu != null) {
                        dlgMessageMenu.dismiss();
                    }
                }
            }));
        }

        if (operations.canReport()) {
            menuList.add(new FhMenuDialog.Menu("举报", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dlgMessageMenu != null) {
                        dlgMessageMenu.dismiss();
                    }
                    // For groups the report source comes from the group's extension type, fetched
                    // first; a failed fetch only shows a toast. Single chats always report with
                    // the common source.
                    if (chat_type == 2) {
                        GroupHelper.getGroup(userId, new GroupHelper.CallBack<EMGroup>() {
                            @Override
                            public void onFail(Exception e) {
                                ToastUtil.showShort(context, "获取圈子信息失败,请重试");
                            }

                            @Override
                            public void onSuccess(EMGroup group) {
                                int groupType = 0;
                                String ext = group.getExtension();
                                if (!TextUtils.isEmpty(ext)) {
                                    EmGroupExt groupExt = GsonUtils.fromJson(ext, EmGroupExt.class);
                                    if (groupExt != null) {
                                        groupType = groupExt.getType();
                                    }
                                }
                                TipoffTypeActivity.startActivity(activity, msg.getMsgId(), getSource(groupType), TipoffTypeActivity.TYPE_QUANZI);
                            }
                        });

                    } else {
                        TipoffTypeActivity.startActivity(activity, msg.getMsgId(), TipoffTypeActivity.SOURCE_COMMON, TipoffTypeActivity.TYPE_QUANZI);
                    }
                }
            }));
        }

        // The dialog is shown before the QR scan starts, so the scan callback has a dialog to add
        // its item to.
        dlgMessageMenu = FhMenuDialog.newInst(activity).addMenus(menuList).startShow();

        if (!"as9000".equals(userId) && msgType == 2) {
            final EaseMsgHelper.ImageInfo tempInfo = EaseMsgHelper.getCustomContent(msg, EaseMsgHelper.ImageInfo.class);

            QRUtils.parseImage(activity, ResServer.getAbsResUrl(tempInfo.remoteUrl, false), new QRUtils.IParseCallback() {
                @Override
                public void callbak(final String result) {
                    if (!TextUtils.isEmpty(result)) {
                        if (dlgMessageMenu != null && dlgMessageMenu.isShowing()) {
                            dlgMessageMenu.addMenu(new FhMenuDialog.Menu("识别图中的二维码", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dlgMessageMenu != null && dlgMessageMenu.isShowing()) {
                                        dlgMessageMenu.dismiss();
                                    }
                                    CaptureResult.handleResult(activity, result);
                                }
                            }));
                        }
                    }
                }
            });
        }

    }

    /**
     * On code 0 the emotion's server id is used to save it into the local collector file in the
     * background, and a success toast is shown; any other code shows the server message.
     */
    private void requestAddEmotionToServer(final String localUri, final String ossUri, final int width, final int height) {

        EmotionUtil.requestAddFavoriteEmotion(EmUserHelper.getInstance().getUserSelf().getUserId(), ossUri, width, height, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.i(result);
                    ResponseFavoriteEmojiAdd response = GsonUtils.fromJson(result, ResponseFavoriteEmojiAdd.class);
                    if (response != null) {
                        if (response.code == 0) {
                            saveEmotionCollectorFileAsync(response.resultMap.id, localUri, ossUri, width, height);
                            ToastUtil.showShort(context, "添加成功");
                        } else {
                            ToastUtil.showShort(context, response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * 异步保存表情图到自定义表情收藏文件
     */
    private void saveEmotionCollectorFileAsync(final String emotionId, final String localUri, final String ossUri, final int width, final int height) {
        BGTaskExecutors.executors().post(new AsyncRunnable<EmotionEntity>() {

            @Override
            public void postForeground(EmotionEntity result) {
                EventBus.getDefault().post(new Event.RefreshEmotionCollector(result));
                EmotionUtil.addFavoriteEmotion(result);
            }

            @Override
            public EmotionEntity run() {
                EmotionEntity data = EmotionUtil.saveSelectedEmotionToCollectorFile(activity, emotionId, localUri, ossUri);
                data.setEmotionSizeParams(width, height);
                return data;
            }

        });
    }

    /**
     * The server sign id comes from the message's LocationInfo content. The loading dialog is
     * dismissed in onFinish whatever the result, and errors with code 1 are not shown.
     */
    private void requestRecallSign(final EMMessage chat) {
        final LocationInfo info = EaseMsgHelper.getCustomContent(chat, LocationInfo.class);
        final RequestRecallSignHx request = new RequestRecallSignHx();
        request.groupId = userId;
        request.id = String.valueOf(info.signRespId);
        showLoadingDialog("消息撤回中");

        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_huanxin);
        yqNetWork.postRequest(request, new YQNetCallBack() {
            @Override
            public void onSuccess(BaseResponse result) {
                recallMsg(chat);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

                if (code != 1) {
                    ToastUtil.showShort(message);
                }
            }
        });
    }

    /**
     * Work and business groups report with the enterprise source; every other group type,
     * including 0 for unknown, uses the common source.
     */
    private int getSource(int groupType) {
        if (groupType == QuanZiGroup.TYPE_WORK || groupType == QuanZiGroup.TYPE_BUS) {
            return TipoffTypeActivity.SOURCE_QIYE;
        } else {
            return TipoffTypeActivity.SOURCE_COMMON;
        }
    }

    /**
     * Turns adapter selection mode on or off, swaps the left title menu between cancel and back,
     * and swaps the batch bar with the input bar. The menu views are created lazily and then
     * reused.
     */
    private void setEditable(boolean editable) {
        mEditable = editable;
        adapter.setEditable(editable);

        if (mEditable) {
            if (mCancelLeftMenuView == null) {
                mCancelLeftMenuView = titleView.createTextMenu(activity, R.string.cancel, 10, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
            }
            titleView.setLeftMenu(mCancelLeftMenuView);
            mBatchActionView.setVisibility(View.VISIBLE);
            bottomInputView.setVisibility(View.GONE);
        } else {
            if (mReturnLeftMenuView == null) {
                // In normal mode the back menu leaves edit mode if needed and then finishes the
                // activity.
                mReturnLeftMenuView = titleView.setLeftDrawableMenu(activity, R.drawable.ic_back_black, 20, 20, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                        activity.finish();
                    }
                });
            }
            titleView.setLeftMenu(mReturnLeftMenuView);
            mBatchActionView.setVisibility(View.GONE);
            bottomInputView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back first leaves multi-select and consumes the press; only a second back reaches the base
     * class.
     */
    @Override
    public boolean onBackPressed() {
        if (mEditable) {
            setEditable(false);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Status is reset to CREATE before resending. At-messages (type 10) use the same callback as a
     * first send, so their remark and row are updated on success; all others go through the
     * controller.
     */
    @Override
    public void onMsgResend(final EMMessage msg) {
        msg.setStatus(EMMessage.Status.CREATE);
        if (EaseMsgHelper.convertMsgType2Local(msg) == 10) {
            MessageSendController.sendMessage(msg, chat_type, new EMCallBack() {
                @Override
                public void onSuccess() {
                    String remark = EaseMsgHelper.getAtRemark(msg);
                    msg.setAttribute("msg_remark", remark);
                    EMClient.getInstance().chatManager().updateMessage(msg);
                    final int index = adapter.indexOf(msg);
                    if (index != -1) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.updateDisplay(index, msg);
                            }
                        });
                    }
                }

                @Override
                public void onError(int code, String error) {
                    adapter.refreshSelectLast();
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        } else {
            sendController.sendMessage(msg);
        }
    }

    /**
     * Builds the image viewer's list from every loaded message that is an image (type 2) or a
     * reply (type 25) whose main reply is a picture with media. The tapped message's position in
     * that list is the start page.
     */
    @Override
    public void onImgMsgShow(final EMMessage msg) {
        List<EMMessage> allMessages = conversation.getAllMessages();
        List<EMMessage> picUrls = new ArrayList<>();
        for (EMMessage message : allMessages) {
            int type = EaseMsgHelper.convertMsgType2Local(message);
            if (type == 2) {
                picUrls.add(message);
            } else if (type == 25) {
                Content content = EaseMsgHelper.getCustomContent(message, Content.class);
                Content.Reply reply = content.getResReply();
                if (reply != null) {
                    if (reply.reType == Content.Reply.REPLY_TYPE_PIC && reply.media != null) {
                        picUrls.add(message);
                    }
                }
            }
        }
        PhotoActivity555.startActivity(getActivity(), picUrls, true, picUrls.indexOf(msg), userId);
    }

    @Override
    public void onDownloadFile(EMMessage msg) {

    }

    /**
     * Selection changes go to the adapter first, so the batch bar counts the new selection.
     */
    @Override
    public void onMsgSelectClick(EMMessage msg, boolean isSelected) {
        adapter.onMsgSelectedClick(msg, isSelected);
        updateBatchActionView();
    }

    @Override
    public void onMsgClick(final EMMessage msg) {

        // Type 6 opens the location adjust screen and remembers the message for requestAjustSign.
        // Type 25 jumps to the replied-to message. Type 31 opens the red-packet dialog, except for
        // your own packet in a single chat. Type 32 opens the detail page.
        switch (EaseMsgHelper.convertMsgType2Local(msg)) {
            case 6:
                String custom = EaseMsgHelper.getCustomContent(msg);
                LocationInfo li = GsonUtils.fromJson(custom, LocationInfo.class);
                LocationAjustActivity.intoLocationForResult(activity, li, REQUEST_CODE_AJUST_LOCATION);
                lastSignMsg = msg;
                break;
            case 25:
                custom = EaseMsgHelper.getCustomContent(msg);
                Content content = GsonUtils.fromJson(custom, Content.class);
                if (content != null) {
                    moveToReplyChat(msg, content.beReply.msgId);
                }
                break;
            case 31:
                if (chat_type == 1
                        && EMClient.getInstance().getCurrentUser().equals(msg.getFrom())) {
                    break;
                }
                RedPacket redPacket = new RedPacket(msg);
                if (redPacket.hasRedPacket()) {
                    showRedPacketDialog(redPacket);
                } else {
                    showRedPacketDialog(redPacket);
                }
                break;
            case 32:
                EaseMsgHelper.RedPacketNoticeInfo redPacketNoticeInfo = EaseMsgHelper.getCustomContent(msg, EaseMsgHelper.RedPacketNoticeInfo.class);
                if (redPacketNoticeInfo != null)
                    gotoRedPacketDetailPage(redPacketNoticeInfo.id);
                break;
            default:
                break;
        }
    }

    private void showRedPacketDialog(final RedPacket entity) {
        // Any dialog already showing is closed first, so at most one red-packet dialog is open.
        closeRedPacketDialog();
        mRedPacketDialog = new RedPacketDialog(activity, entity, new RedPacketDialog.OnRedPacketClickListener() {
            @Override
            public void onOpenClick(final RedPacket redPacket) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int status = new Random().nextInt(3) + 1;
                        double jifen = 100.5;
                        mRedPacketDialog.updateDialog(status, jifen);
                        if (status == 1) {
                            sendController.sendRedPacketNoticeMsg(redPacket.getMsg(), jifen);
                        } else {
                            sendController.updateRedPacketMsg(redPacket.getMsg(), redPacket.getJifen(), status);
                        }
                    }
                }, 3000);
            }

            @Override
            public void onDetailClick(final RedPacket redPacket) {
                gotoRedPacketDetailPage(redPacket.getRedId());
                closeRedPacketDialog();
            }
        });

        mRedPacketDialog.show();
    }

    /**
     * The field is cleared only when the dialog was showing; a dialog that was hidden stays
     * referenced.
     */
    private void closeRedPacketDialog() {
        if (mRedPacketDialog != null && mRedPacketDialog.isShowing()) {
            mRedPacketDialog.cancel();
            mRedPacketDialog = null;
        }
    }

    private void gotoRedPacketDetailPage(String id) {
        IntentUtil.goToActivity(context, RedPacketDetailActivity.class);
    }

    /**
     * The three batch buttons are enabled only when at least one message is selected.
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
     * Keeps only the selected messages that can be forwarded. If none can and the selection is of
     * one kind, a notice ends edit mode. With a partial set a confirm dialog forwards the rest; a
     * mixed selection with none forwardable reaches that dialog and only leaves edit mode. If
     * every message qualifies, forwarding starts at once.
     */
    private void batchRedirectMsgs() {
        final List<EMMessage> redirectChats = new ArrayList<>();
        for (EMMessage msg : adapter.getSelectedChatList()) {
            if (ChatMsgLongClickOperations.canMsgRedirect(EaseMsgHelper.convertMsgType2Local(msg))) {
                redirectChats.add(msg);
            }
        }
        if (redirectChats.size() == 0) {
            ChatHelper.ChatListType type = ChatHelper.parseRedirectChatListType(adapter.getSelectedChatList());
            if (!type.isMixed) {
                final CommonDialog hint = new CommonDialog(activity);
                hint.setContentText(type.noticeStr).
                        setOneBtnText(R.string.confirm2).setOneBtnClick(new View.OnClickListener() {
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
            final CommonDialog hint = new CommonDialog(activity);
            hint.setContentText("选择的条目中，语音/签到/通知/回复类消息不能转发。确定转发其他内容？").
                    setComfirmText(R.string.confirm2).setComfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (redirectChats.size() > 0) {
                        RedirectHelper.intoRedirectForResult(activity, redirectChats, REQUEST_CODE_REDIRECT, true);
                    }
                    setEditable(false);
                    hint.dismiss();
                }
            }).setCancelText(R.string.cancel).show();
        } else {
            RedirectHelper.intoRedirectForResult(activity, redirectChats, REQUEST_CODE_REDIRECT, true);
            setEditable(false);
        }
    }

    /**
     * Follows the same steps as batch forwarding, using the collect rules and the batch favourite
     * request; a loading dialog is shown only when something is actually sent.
     */
    private void batchCollectMsgs() {
        final List<EMMessage> collectChats = new ArrayList<>();
        for (EMMessage msg : adapter.getSelectedChatList()) {
            if (ChatMsgLongClickOperations.canMsgCollect(msg, EaseMsgHelper.convertMsgType2Local(msg))) {
                collectChats.add(msg);
            }
        }
        if (collectChats.size() == 0) {
            ChatHelper.ChatListType type = ChatHelper.parseCollectChatListType(adapter.getSelectedChatList());
            if (!type.isMixed) {
                final CommonDialog hint = new CommonDialog(activity);
                hint.setContentText(type.noticeStr).
                        setOneBtnText(R.string.confirm2).setOneBtnClick(new View.OnClickListener() {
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
            final CommonDialog hint = new CommonDialog(activity);
            hint.setContentText("选择的条目中，资讯/活动/表情/签到/位置或其他特殊消息不能收藏。确定收藏其他内容？").
                    setComfirmText(R.string.confirm2).setComfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (collectChats.size() > 0) {
                        showLoadingDialog();
                        FavoriteHelper.setBatchEMMsgFavorites(collectChats, true, mFavCallback);
                    }
                    setEditable(false);
                    hint.dismiss();
                }
            }).setCancelText(R.string.cancel).show();
        } else {
            showLoadingDialog();
            FavoriteHelper.setBatchEMMsgFavorites(collectChats, true, mFavCallback);
            setEditable(false);
        }
    }

    /**
     * After confirmation each selected message is deleted and its row replaced by a local notice,
     * then edit mode ends.
     */
    private void batchDeleteMsgs() {
        final CommonDialog hint = new CommonDialog(activity);
        hint.setContentText("确认删除？").
                setComfirmText(R.string.delete).setComfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (EMMessage delMsg : adapter.getSelectedChatList()) {
                    deleteOrRecallMsg(delMsg, "你删除了一条消息");
                }
                setEditable(false);
                hint.dismiss();
            }
        }).setCancelText(R.string.cancel).show();
    }

    /**
     * A loaded message is flagged for highlight, redrawn and scrolled to at index + 1. Otherwise
     * messages are read from the database between one millisecond before the target and one before
     * the adapter's item 1, up to 5000. For example, a target at 1000 and a top at 5000 search
     * from 999 to 4999; the oldest result is flagged and the list is scrolled to 1.
     */
    private void moveToReplyChat(EMMessage chat, String beReplyCahtId) {
        EMMessage beReplyChat = EMClient.getInstance().chatManager().getMessage(beReplyCahtId);
        if (beReplyChat == null || adapter == null) {
            ToastUtil.showShort("抱歉，没有找到该条消息");
            return;
        }
        int beReplyindex = adapter.indexOf(beReplyChat);
        if (beReplyindex >= 0) {
            //本地已有
            EaseMsgHelper.setMsgReminding(beReplyChat, true);
            adapter.updateDisplay(beReplyindex, beReplyChat);
            listChat.setSelection(beReplyindex + 1);
        } else {
            EMMessage topMsg = adapter.getItem(1);
            List<EMMessage> hisMsgs = conversation.searchMsgFromDB(beReplyChat.getMsgTime() - 1, topMsg.getMsgTime() - 1, 5000);
            if (hisMsgs != null && hisMsgs.size() > 0) {
                EaseMsgHelper.setMsgReminding(hisMsgs.get(0), true);
                adapter.addHistory(hisMsgs);
                listChat.setSelection(1);
            }
        }
    }

    /**
     * Shared by every batch favourite request; failure only dismisses the loading dialog.
     */
    private FavoriteHelper.FavoriteCallBack mFavCallback = new FavoriteHelper.FavoriteCallBack() {
        @Override
        public void onSuccess(String result) {
            dismissLoadingDialog();
            FavoriteHelper.showFavoriteSuccess(activity);
        }

        @Override
        public void onFailed() {
            dismissLoadingDialog();
        }
    };

    /**
     * The MAP_TYPE preference picks the provider, with 1 as the default. The loading dialog is
     * closed only by LocationCallback, and exceptions from starting the request are only printed.
     * The GPS hint is shown after the request starts.
     */
    private void signLocation() {
        showLoadingDialog("定位中");
        int value = PreferenceUtils.getPrefInt(activity, "MAP_TYPE", 1);

        try {
            if (value == 1) {
                mLocationWrapper.requestLocation();
            } else {
                mLocationWrapper.getGeoWithGaode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!SystemUtils.isGpsOpen(MyApplication.getContext())) {
            showToast("当前GPS未打开，打开GPS定位更准确");
        }
    }

    /**
     * Builds an unsent local notice of custom type 7 with the deleted message's time and chat
     * type, and shows it in place of that row before the controller deletes the original.
     */
    private void deleteOrRecallMsg(EMMessage delMsg, String content) {
        EMMessage message = EMMessage.createTxtSendMessage("[普通通知]", userId);
        message.setChatType(delMsg.getChatType());
        message.setMsgTime(delMsg.getMsgTime());
        message.setAttribute("msg_custom_type", 7);
        message.setAttribute("msg_custom_content", GsonUtils.toJson(new CustomNotice(1, content)));
        adapter.updateDisplay(adapter.indexOf(delMsg), message);
        sendController.deleteEMmsg(delMsg);
    }

    /**
     * Stops playback first if the recalled message is a voice message (type 3) that is playing.
     * The message itself is rewritten: it gets a plain text body and a type 7 notice, then it is
     * saved. The posted event redraws its row through the handler above.
     */
    private void recallMsg(EMMessage msg) {
        if (EaseMsgHelper.convertMsgType2Local(msg) == 3
                && VoiceControl.myControl().checkSoundMsg(msg)) {
            VoiceControl.myControl().stopVoice();
        }
        EMMessage message = EMMessage.createTxtSendMessage("[普通通知]", userId);
        msg.addBody(message.getBody());
        msg.setAttribute("msg_custom_type", 7);
        msg.setAttribute("msg_custom_content", GsonUtils.toJson(new CustomNotice(1, "你撤回了一条消息")));
        EMClient.getInstance().chatManager().updateMessage(msg);
        EventBus.getDefault().post(new Event.UpdateMessageListEvent(msg.getMsgId()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOCATION) { //位置
            if (resultCode == Activity.RESULT_OK) {
                // Missing coordinates default to 0.
                double lon = data.getDoubleExtra("lon", 0);
                double lat = data.getDoubleExtra("lat", 0);
                String address = data.getStringExtra("address");
                sendController.sendLocationMessage(lat, lon, address);
            }
        } else if (requestCode == REQUEST_CODE_AT) {
            if (resultCode == Activity.RESULT_OK) {
                FhAtSpanEditView.AtUser atUser = (FhAtSpanEditView.AtUser) data.getSerializableExtra("atUser");
                // The user already typed the at sign that opened the picker, so the span starts
                // one character before the appended name. For example, "hi@" plus "Li " gives
                // "hi@Li " of length 6, and the span runs from 2 to 5 over "@Li".
                String nickName = atUser.name + " ";
                mEditTextContent.append(nickName);
                mEditTextContent.setAtSpan(mEditTextContent.length() - nickName.length() - 1, mEditTextContent.length() - 1, atUser);
                mEditTextContent.setSelection(mEditTextContent.getText().length());

                // Waits 30 ms before showing the keyboard, and only if the editor still has text.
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
        } else if (requestCode == REQUEST_CODE_REDIRECT) { // 转发
            if (resultCode == Activity.RESULT_OK) {
                ToastUtil.showShort("已发送");
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE || requestCode == REQUEST_CODE_CAPTURE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtil.d("openCamera capture_picture\n" + fCapturePicture.getAbsolutePath());
                onViewCallback(ViewCallback.ACTION_QUERY_IMAGE, fCapturePicture.getAbsolutePath());
            }
        } else if (requestCode == REQUEST_CODE_VIDEO_RECORD) { // 录制完视频
            if (resultCode == Activity.RESULT_OK) {
                String videoPath = data.getStringExtra("video_path");
                // A recorded video becomes a video reply span in reply mode; otherwise it is sent
                // with a duration read from the file.
                if (isReplyMode()) {
                    replyMediaContent(videoPath, 4);
                } else {
                    EaseMsgHelper.VideosInfo videosInfo = new EaseMsgHelper.VideosInfo();
                    videosInfo.duration = VideoUtils.getVideoLength(videoPath);
                    videosInfo.localPath = videoPath;
                    sendController.sendVideoMessage(videosInfo);
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_PHOTOS) {
            // The first item's type decides the route for the whole list: 2 sends it as video,
            // anything else as images.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<LocalMedia> photoList = (ArrayList<LocalMedia>) data.getSerializableExtra("photo_list");
                if (photoList == null || photoList.size() == 0) {
                    return;
                }
                //取消键盘
                layChatSoftInput.hideAll();
                if (photoList.get(0).type == 2) {
                    onViewCallback(ViewCallback.ACTION_SEND_VIDEO, photoList);
                } else {
                    onViewCallback(ViewCallback.ACTION_QUERY_CLUSTER_IMAGE, photoList);
                }
            }
        } else if (requestCode == REQUEST_CODE_RECOMMEND_PHOTO) { // 直接发送推荐照片
            // The recommended photo is sent whenever data is present, whatever the result code.
            if (data != null) {
                String photoPath = data.getStringExtra("sendLocalPath");
                onViewCallback(ViewCallback.ACTION_QUERY_IMAGE, photoPath);
            }
        } else if (requestCode == REQUEST_CODE_AJUST_LOCATION) {
            if (resultCode == Activity.RESULT_OK) {
                LocationInfo locationInfo = (LocationInfo) data.getSerializableExtra("location");
                requestAjustSign(locationInfo);
            }
        } else if (requestCode == REQUEST_CODE_SEND_FILE) {
            if (data != null) {
                ExFilePickerParcelObject object = (ExFilePickerParcelObject) data.getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());
                // No result, a zero count or an empty name list sends nothing.
                if (object == null || object.count <= 0 || object.names.size() < 1) {
                    return;
                }
                File tmpFile = new File(object.path + object.names.get(0));
                if (!tmpFile.exists()) {
                    ToastUtil.showShort("不能识别的文件");
                    return;
                }
                long fileLength = tmpFile.length();
                // 20 * 1024 * 1024 is 20971520 bytes; larger files get a dialog instead of being
                // sent.
                if (fileLength > 20 * 1024 * 1024) {
                    CommonDialog.newIns(activity).setContentText("发送的文件不能超过20MB").setOneBtnText("确定").show();
                } else {
                    EaseMsgHelper.FileInfo fileInfo = new EaseMsgHelper.FileInfo();
                    fileInfo.name = object.names.get(0);
                    fileInfo.localPath = tmpFile.getAbsolutePath();
                    fileInfo.size = FileUtil.getDataSize(fileLength);
                    sendController.sendFileMessage(fileInfo);
                }
            }
        } else if (requestCode == REQUEST_CODE_SEND_RED_PACKET) {
            // The red-packet id and text chosen on the send screen go straight into a red-packet
            // message.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String id = data.getStringExtra("id");
                String content = data.getStringExtra("content");
                doSendRedPacket(id, content);
            }
        }
    }

    private void doSendRedPacket(String id, String content) {
        EaseMsgHelper.RedPacketInfo info = new EaseMsgHelper.RedPacketInfo();
        info.id = id;
        info.content = content;
        sendController.sendRedPacketMsg(info);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location updates stop each time the fragment stops.
        mLocationWrapper.stopLocation();
    }

    @Override
    public void onDestroy() {
        // The trimmed draft is written into the conversation's extension field before anything
        // else, and initData restores it on the next open.
        String txt = mEditTextContent.getText().toString().trim();
        String ext = conversation.getExtField();
        EmConversationExt emExt = EmConversationExt.get(ext);
        emExt.setLastUnSendMsg(txt);
        conversation.setExtField(emExt.toString());

        super.onDestroy();

        // Both listeners added in onCreate are removed here, after the base class's own teardown.
        EMClient.getInstance().chatManager().removeMessageListener(this);
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener);
        if (TextUtils.isEmpty(msgId))
            conversation.clear();
        VoiceControl.myControl().destroy();
        if (recommendPhotoPop != null && recommendPhotoPop.isShowing()) {
            recommendPhotoPop.dismiss();
            recommendPhotoPop = null;
        }
        mLocationWrapper.destroy();
        SignAjustManager.clear();
        ReplyItemLayout.release();
        EaseConversationHelper.refreshQuanziList();

    }

    /**
     * Runs only if a sign message was opened for adjusting. On success the message gets a new
     * location body and content, is saved, and a sign command is sent; the list is refreshed. The
     * loading dialog closes in onFinish either way.
     */
    private void requestAjustSign(final LocationInfo locationInfo) {
        if (lastSignMsg != null) {
            RequestModifySign request = new RequestModifySign();
            request.id = String.valueOf(locationInfo.signRespId);
            request.groupId = userId;
            request.position = locationInfo.address;
            request.latitude = locationInfo.lat;
            request.longitude = locationInfo.lon;
            showLoadingDialog("调整签到地址中");

            YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_huanxin);
            yqNetWork.postRequest(request, new YQNetCallBack() {
                @Override
                public void onSuccess(BaseResponse result) {
                    super.onSuccess(result);
                    LogUtil.error("签到调整成功");
                    EMLocationMessageBody newBody = new EMLocationMessageBody(locationInfo.address, locationInfo.lat, locationInfo.lon);
                    lastSignMsg.addBody(newBody);
                    lastSignMsg.setAttribute("msg_custom_content", GsonUtils.toJson(locationInfo));
                    EMClient.getInstance().chatManager().updateMessage(lastSignMsg);
                    sendController.sendSignCmdMsg(locationInfo);
                    adapter.refreshSelectLast();
                }

                @Override
                public void onFinish() {
                    dismissLoadingDialog();
                }

                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    LogUtil.error("签到调整失败");
                }
            });
        }
    }

    /**
     * Member exit, member join and announcement changes all refresh the title on the UI thread.
     * groupId is not compared, so a change in any group refreshes this screen's title.
     */
    private void initGroupListener() {
        groupChangeListener = new MyGroupChangeListener() {

            @Override
            public void onMemberExited(String groupId, String member) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTitle();
                    }
                });
            }

            @Override
            public void onMemberJoined(String groupId, String member) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTitle();
                    }
                });
            }

            @Override
            public void onAnnouncementChanged(String groupId, String announcement) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTitle();
                    }
                });
            }
        };
        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener);
    }

    /**
     * Does nothing outside group chats. It repeats the title and work-menu setup from initView,
     * first from the cached group and then from the server copy.
     */
    private void updateTitle() {
        if (chat_type == 2) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(userId);
            if (group != null) {
                titleView.setTitle(group.getGroupName() + "(" + group.getMemberCount() + ")");

                String ext = group.getExtension();
                if (!TextUtils.isEmpty(ext)) {
                    EmGroupExt groupExt = GsonUtils.fromJson(ext, EmGroupExt.class);
                    if (groupExt != null && groupExt.getType() == QuanZiGroup.TYPE_WORK) {
                        setWorkGroupBottomMenu();
                    }
                }
            }
            EMClient.getInstance().groupManager().asyncGetGroupFromServer(userId, new EMValueCallBack<EMGroup>() {
                @Override
                public void onSuccess(final EMGroup value) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (value != null) {
                                titleView.setTitle(value.getGroupName() + "(" + value.getMemberCount() + ")");
                            }
                        }
                    });
                }

                @Override
                public void onError(int error, String errorMsg) {

                }
            });
        }
    }

    /**
     * Taps on board items go to performNoticeBoardClicked; clearing the board needs no extra work.
     */
    private NoticeBean.OnNoticeItemListener mOnNoticeItemListener = new NoticeBean.OnNoticeItemListener() {
        @Override
        public void onClicked(NoticeBean nb) {
            performNoticeBoardClicked(nb, true);
        }

        @Override
        public void onNoticeClear() {

        }
    };

    /**
     * A null item clears the board. For an at-notice whose message is gone, the notice is removed
     * with a toast. Otherwise an at-read command carrying "msgId#conversationId" goes to the
     * sender, and only on success is the notice removed and the message shown; on failure it
     * stays. Types 2 and 3 are just removed. Type 4 opens the sign ranking and clears all sign
     * notices.
     */
    private void performNoticeBoardClicked(final NoticeBean nb, boolean scroll) {
        if (nb == null) {
            mNoticeBoardView.clear();
        } else if (nb.type == 1) {
            final EMMessage atMessage = EMClient.getInstance().chatManager().getMessage(nb.id);
            if (atMessage == null) {
                mNoticeBoardView.remove(1, nb.id);
                ToastUtil.showShort("消息已被删除");
            } else {
                sendController.sendAtReadMsg(sendController.getCmdMessage("CMD_ACTION_AT_READ",
                        atMessage.getFrom(), nb.id + "#" + userId), new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mNoticeBoardView.remove(1, nb.id);
                                moveToReplyChat(null, nb.id);
                                EaseConversationHelper.removeAtMeMegFromExt(EMClient.getInstance().chatManager().getMessage(nb.id));
                                EaseConversationHelper.refreshQuanziList(userId);
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String error) {

                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }
                });
            }
        } else if (nb.type == 2 || nb.type == 3) {
            mNoticeBoardView.remove(nb.type, nb.id);
        } else if (nb.type == 4) {
            SigninRankActivity.startActivity(activity, userId);
            mNoticeBoardView.clearSignNotice();
        }
    }

    /**
     * Single chats have no board. If no group conversation exists for this id, the activity
     * finishes. Saved at-me ids are added first, and sign notices are requested only when the
     * board is empty or its top item is already a sign notice.
     */
    private void getNoticeBoardData() {
        if (chat_type == 1) {
            return;
        }

        final EMConversation con = EMClient.getInstance().chatManager().getConversation(userId, EMConversation.EMConversationType.GroupChat);
        if (con == null) {
            activity.finish();
            return;
        }

        EmConversationExt ext = EmConversationExt.get(con.getExtField());
        if (ext != null) {
            ArrayList<String> atList = ext.getAtMeMsgIdList();
            for (String msgId : atList) {
                mNoticeBoardView.add(1, msgId);
            }
        }

        NoticeBean top = mNoticeBoardView.getTopNoticeBean();
        if (top == null || top.type == 4) {
            requestGetUnreadSignMsgs();
        }
    }

    /**
     * Only work groups ask for unread sign notices. Paging starts at index 0, and each later call
     * adds 10 to the last page's index, so 10 becomes 20; once the last page's flag is set, no
     * more requests are made. Each result becomes a type 4 notice of "HH:mm  name+position", and
     * the raw time is used if it cannot be parsed.
     */
    private void requestGetUnreadSignMsgs() {
        if (chat_type != 2) {
            return;
        }

        EMGroup group = EMClient.getInstance().groupManager().getGroup(userId);
        if (group == null) {
            return;
        }

        String ext = group.getExtension();
        if (TextUtils.isEmpty(ext)) {
            return;
        }

        EmGroupExt groupExt = GsonUtils.fromJson(ext, EmGroupExt.class);
        if (groupExt == null || groupExt.getType() != QuanZiGroup.TYPE_WORK) {
            return;
        }

        RequestUnreadSignMsg request = new RequestUnreadSignMsg();
        request.groupId = userId;
        request.endDate = DateUtil.getCurrentTime();
        if (respUnreadSignMsg == null || respUnreadSignMsg.resultMap == null) {
            request.index = 0;
        } else {
            if (respUnreadSignMsg.resultMap.flag) {
                return;
            } else {
                request.index = respUnreadSignMsg.resultMap.index + 10;
            }
        }
        request.startDate = getLastUnreadSignTime();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_sign);
        yqNetWork.postRequest(request, new YQNetCallBack<ResponseUnreadSignMsg>() {
            @Override
            public void onSuccess(ResponseUnreadSignMsg response) {
                super.onSuccess(response);
                if (response.resultMap != null) {
                    respUnreadSignMsg = response;
                    for (ResponseUnreadSignMsg.SignMsg signMsg : response.resultMap.list) {
                        String signTime;
                        try {
                            signTime = DateUtil.convert(signMsg.createdate, "yyyy-MM-dd HH:mm:ss",
                                    "HH:mm");
                        } catch (ParseException e) {
                            signTime = signMsg.createdate;
                        }
                        mNoticeBoardView.add(4, signMsg.id, signTime + "  " + signMsg.username + signMsg.position);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                showToast(message);
            }

            @Override
            public ResponseUnreadSignMsg parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, ResponseUnreadSignMsg.class);
            }
        });
    }

    /**
     * Returns the stored start time for sign notices. An empty value, or one that sorts before the
     * start of today as a string, is replaced by today's start and saved. The string comparison
     * works because both values come in the same fixed date format.
     */
    private String getLastUnreadSignTime() {

        String ext = conversation.getExtField();
        EmConversationExt emExt = EmConversationExt.get(ext);
        String time = emExt.getLastUnReadSignTime();
        String currentDayBeginTime = DateUtil.getCurrentDayBeginTime();
        if (TextUtils.isEmpty(time) || time.compareTo(currentDayBeginTime) < 0) {
            time = currentDayBeginTime;
            emExt.setLastUnReadSignTime(time);
            conversation.setExtField(emExt.toString());
        }
        return time;
    }

    /**
     * A size change redraws every row; changed or not, the size hint popup is shown over the root
     * layout.
     */
    private FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
        @Override
        public void sizeChanged(int size) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            FontSizeManager.getIns().showPopHint(activity, rootLay);
        }

        @Override
        public void sizeNotChanged() {
            FontSizeManager.getIns().showPopHint(activity, rootLay);
        }
    };

    /**
     * Location results are posted to the main thread before touching views. Success closes the
     * loading dialog, refreshes the job buttons and sends a sign message for the location. Failure
     * shows a permission hint and logs an analytics event with the device model.
     */
    private class LocationCallback implements LocationWrapper.RequestCallback {
        @Override
        public void onSuccess(final LocationInfo location) {

            BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    updateJobStatus();
                    EMMessage msg = sendController.getLocationMessage(location.lat, location.lon, location.address);
                    sendController.sendSignMsg(msg, location);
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
                    TCAgent.onEvent(context.getApplicationContext(), "签到定位失败", Build.MODEL);
                }
            });
        }
    }
}
