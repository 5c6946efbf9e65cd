/*
 * Runs the chat screen for one group: it reads the group id from the launching intent, loads the
 * stored group record, and wires the input bar, emoji panel, notice board and message list around
 * one MessageAdapter. initView sets groupId, quanZiGroup and the views, and initData relies on all
 * three, so both return early in effect when no group record is found. History comes first from
 * the local database and, after a pull gesture once the local pages run out, from the server.
 * Every outgoing message goes through makeTempData or a sibling builder that saves a row, adds it
 * to the adapter and hands it to MessageSender or a direct HTTP call. Send results and pushed
 * messages come back as local broadcasts, which mMessageReceiver turns into adapter updates by
 * re-reading the row from the database.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.activity.PhotoMultiSelectActivity;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.common.view.CustomTouchRelativeLayout;
import cn.com.peltevel.fiberhome.common.view.FhMenuDialog;
import cn.com.peltevel.fiberhome.common.view.FhMenuDialog.Menu;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.REQ_MODIFY_SIGN;
import cn.com.peltevel.fiberhome.http.request.Request082;
import cn.com.peltevel.fiberhome.http.request.Request086;
import cn.com.peltevel.fiberhome.http.request.Request092;
import cn.com.peltevel.fiberhome.http.request.Request094;
import cn.com.peltevel.fiberhome.http.request.Request100;
import cn.com.peltevel.fiberhome.http.request.Request105;
import cn.com.peltevel.fiberhome.http.request.Request106;
import cn.com.peltevel.fiberhome.http.request.Request107;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.Content;
import cn.com.peltevel.fiberhome.http.response.Response082;
import cn.com.peltevel.fiberhome.http.response.Response083;
import cn.com.peltevel.fiberhome.http.response.Response092;
import cn.com.peltevel.fiberhome.http.response.Response105;
import cn.com.peltevel.fiberhome.http.response.ResponseFavoriteEmojiAdd;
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
import cn.com.peltevel.fiberhome.moudle.login.LoginHelper;
import cn.com.peltevel.fiberhome.moudle.lotterydraw.ShakeActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.CommonNavWindow;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatAtActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatPlayVideoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatSoftInputLayout;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatSpeakStateLayout;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.FhAtSpanEditView;
import cn.com.peltevel.fiberhome.moudle.quanzi.FhAtSpanEditView.AtUser;
import cn.com.peltevel.fiberhome.moudle.quanzi.HelpQuanInfoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziListHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.map.LocationActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.map.LocationAjustActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.map.LocationWrapper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessageManager;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.MessageSendCallBack;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.MessageSender;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.reply.BeReplyFrame;
import cn.com.peltevel.fiberhome.moudle.quanzi.noticeboard.NoticeBean;
import cn.com.peltevel.fiberhome.moudle.quanzi.noticeboard.NoticeBoard;
import cn.com.peltevel.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.moudle.tipoff.TipoffTypeActivity;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.CaptureResult;
import cn.com.peltevel.fiberhome.util.ClipboardUtil;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ImageUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils.RequestCallback;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.QRUtils;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.VideoUtils;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;
import cn.com.peltevel.opensource.view.ultra.PtrDefaultHandler;
import cn.com.peltevel.opensource.view.ultra.PtrFrameLayout;
import cn.com.peltevel.opensource.view.ultra.PtrHandler;

import com.fiberhome.filepickerlib.ExFilePickerActivity;
import com.fiberhome.filepickerlib.ExFilePickerParcelObject;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.tendcloud.tenddata.TCAgent;
import com.zhy.http.okhttp.callback.FileCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Clicks on every input-bar and batch button come into onClick. Send status from MessageSender
 * comes into the MessageSendCallBack methods, and taps on message rows come into the adapter
 * callbacks further down.
 */
public class ChatActivity_Old extends BaseActivity implements
        OnClickListener, MessageSendCallBack, MsgViewListener{
    
    /**
     * Intent extra with text to prefill into the input box. intoSingleChat sets it and initData
     * reads it.
     */
    public static final String EXTRA_SIGNLE_CONTENT = "signleContent";
	/**
	 * Intent extra holding the group id as a long. initView reads it with a default of 0.
	 */
	public final static String EXTRA_GROUP_ID = "groupid";
    /**
     * Boolean intent extra set by intoChatAndSign. When true, the first onResume presses the sign
     * button for company groups.
     */
    public final static String EXTRA_SING_LOCATION = "sign";
    public final static String REMARK_INVITE = "invite";
    public final static String REMARK_FEEDBACK = "feedback";

	/**
	 * Lower bound in dip that calcImageSize applies to either side of a thumbnail.
	 */
	private static final int DEFAULT_IMAGE_HEIGHT = 80;
    /**
     * Upper bound in dip that calcImageSize applies to the longer side of a thumbnail.
     */
    private static final int DEFAULT_IAMGE_WIDTH = 150;

	/**
	 * Request codes that onActivityResult matches to decide how to read the returned intent.
	 */
	private static final int REQUEST_CODE_LOCATION = 10;
    private static final int REQUEST_CODE_AT = 11;
    private static final int REQUEST_CODE_VIDEO_RECORD = 12;
    private static final int REQUEST_CODE_REDIRECT = 13;
    private static final int REQUEST_CODE_SELECT_PHOTOS = 14; //多选图片
    public static final int REQUEST_CODE_RECOMMEND_PHOTO = 15;

	private static final int REQUEST_CODE_AJUST_LOCATION = 16;
    private static final int REQUEST_CODE_SEND_FILE = 21;

    public static final String EXTRA_SHARE_FROM_OTHER = "share_from_other";
    public static final String EXTRA_SHARE_CONTENT = "share_content";

	public static final String EXTRA_SHARE_TYPE = "share_type";
	public static final String EXTRA_SEARCH_CREATEDATE = "searchCreateDate";
	/**
	 * Set in initData from EXTRA_SHARE_FROM_OTHER. checkSharedMsg clears it, so the shared content
	 * is sent only once.
	 */
	private boolean isSharedFromOther = false;

	/**
	 * Static, so it keeps its value across instances of this screen. Only runTestHook flips it.
	 */
	private static boolean isDisplayLocationAcurray = false;

	/**
	 * Full-width at sign. It counts as a mention trigger while typing and is replaced with the
	 * ASCII form before a text message is sent.
	 */
	public static final String AT_CH = "＠";
	public static final String AT = "@";

	private ChatSoftInputLayout layChatSoftInput;

	protected ListView listChat;

	protected MessageAdapter adapter;


	protected FhMenuDialog dlgMessageMenu;

	private Button btnVocation;
	private Button btnTrip;
	private Button btnSign;

	private Button btnMore;

	private Button btnVideo;

	protected String groupId;
	private boolean isPause = false;
	/**
	 * Scroll state kept by the list's scroll listener.
	 */
	private boolean isListIdle = true;
	/**
	 * True while the last row is on screen. addMsgToAdapter only jumps to the bottom when this is
	 * true or the message was pulled.
	 */
	private boolean isListBottomShow = true;
	/**
	 * Filled after layout with the title bar height, because the view has no height until it has
	 * been measured.
	 */
	private int minTopMargin;
	private int maxTopMargin;
	private int minLeftMargin = 0;
	private int maxLeftMargin;
	private Dialog dialog;
	/**
	 * Set when the user lets the sign hint dialog turn Wi-Fi on. The receiver shows one toast when
	 * Wi-Fi reports enabled, then clears the flag.
	 */
	private boolean isEnableWifiForSign = false;
	/**
	 * Creation date of the first unread message, taken from the group record.
	 * getUnreadChatMessageList queries messages after this date.
	 */
	private String mFirstUnreadTime = null;
	/**
	 * Unread count at which the jump-to-unread button appears. The hide menu reuses it to decide
	 * whether the button stays.
	 */
	private final int LIMIT_UNREAD_MSG_COUNT = 10;
	private EmotionsLayout emotionsView;
	/**
	 * Time the screen finished initData. recordExitChatTime reports it together with the exit
	 * time.
	 */
	private long enterTime;

	/**
	 * Fits an image's size in dip into 80–150 dip thumbnail bounds, keeping the aspect ratio until
	 * a side would drop under 80. Example: 300×100 gives r=2, so w=150 and h=50, which is raised
	 * to 80, giving {150, 80}. Example: 60×40 takes the small branch, with r=80/40=2, so {120,
	 * 80}. Square images take the portrait branches.
	 */
	public static final int[] calcImageSize(int wdip, int hdip) {
		int w = 0;
		int h = 0;
		// Landscape branch: the width decides the scaling.
		if (wdip > hdip) {
			if (wdip > DEFAULT_IAMGE_WIDTH) {
				float r = wdip * 1.0f / DEFAULT_IAMGE_WIDTH;
				w = DEFAULT_IAMGE_WIDTH;
				h = (int) (hdip / r);
				if (h < DEFAULT_IMAGE_HEIGHT) {
					h = DEFAULT_IMAGE_HEIGHT;
				}
			} else if (wdip <= DEFAULT_IAMGE_WIDTH && wdip >= DEFAULT_IMAGE_HEIGHT) {
				w = wdip;
				h = hdip;
				if (hdip < DEFAULT_IMAGE_HEIGHT) {
					h = DEFAULT_IMAGE_HEIGHT;
				}
			} else if (wdip < DEFAULT_IMAGE_HEIGHT) {
				float r = DEFAULT_IMAGE_HEIGHT * 1.0f / hdip;
				h = DEFAULT_IMAGE_HEIGHT;
				w = (int) (wdip * r);
				if (w < DEFAULT_IMAGE_HEIGHT) {
					w = DEFAULT_IMAGE_HEIGHT;
				}
			}
		} else if (hdip > DEFAULT_IAMGE_WIDTH) {
			float r = hdip * 1.0f / DEFAULT_IAMGE_WIDTH;
			h = DEFAULT_IAMGE_WIDTH;
			w = (int) (wdip / r);
			if (w < DEFAULT_IMAGE_HEIGHT) {
				w = DEFAULT_IMAGE_HEIGHT;
			}
		} else if (hdip <= DEFAULT_IAMGE_WIDTH && hdip >= DEFAULT_IMAGE_HEIGHT) {
			h = hdip;
			w = wdip;
			if (wdip < DEFAULT_IMAGE_HEIGHT) {
				w = DEFAULT_IMAGE_HEIGHT;
			}
		} else if (hdip < DEFAULT_IMAGE_HEIGHT) {
			float r = DEFAULT_IMAGE_HEIGHT * 1.0f / wdip;
			w = DEFAULT_IMAGE_HEIGHT;
			h = (int) (hdip * r);
			if (h < DEFAULT_IMAGE_HEIGHT) {
				h = DEFAULT_IMAGE_HEIGHT;
			}
		}
		return new int[]{w, h};
	}

	/**
	 * Lets outside code check whether this screen is paused. onResume sets the flag false and
	 * onPause sets it true.
	 */
	public boolean isPause() {
		return isPause;
	}

	public String getGroupId() {
		return groupId;
	}

	/**
	 * Re-broadcasts the sender's failure so that mMessageReceiver does the list update in the same
	 * way as for any other status change.
	 */
	@Override
	public void onMessageSendFail(long groupId, long messageId, int resultCode) {
		broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, messageId, resultCode);
	}

	@Override
	public void onMessageSendOK(long groupId, long messageId, int resultCode) {
		broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS", groupId, messageId, resultCode);
	}

	/**
	 * Result code 1 means the user was removed from the group, so the non-cancellable exit dialog
	 * is shown. The row is then re-read by its database id and the adapter item is redrawn with
	 * the stored state.
	 */
	@Override
	public void onMessageSendLoading(long groupId, long messageId, int resultCode) {
		if (resultCode == 1) {
			showBykickedOutDialog();
		}
		if (adapter != null) {
			QuanZiChatMessage m = DataSupport.find(QuanZiChatMessage.class, messageId);
			if (m != null) {
				LogUtil.v("根据消息发送状态 更新界面[chatID:" + messageId + "]" + "[content:" + m.getContent()+"]");
				adapter.updateItemDisplay(Chat.convertByQuanZiChatMessage(m));
			}
		}
	}

	/**
	 * requestWindowFeature must run before any content view is set, which is why it comes before
	 * super.onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
		super.onCreate(savedInstanceState);
        VoiceControl.myControl().init();
	}

	/**
	 * Turns on event-bus registration for this screen, which the onEventMainThread handlers below
	 * depend on.
	 */
	@Override
	protected int setContentViewResId() {
        setRegisterEvent(true);
		return R.layout.activity_quanzi_chat_adapter;
	}

	/**
	 * Builds the emoji panel and asks for the user's saved favourite emotions. The result is
	 * posted as an event and handled by the RefreshEmotionCollector handler below.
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
                if (!TextUtils.isEmpty(msg)){
                    ToastUtil.showShort(getApplicationContext(), msg);
                }
            }
        });
	}

    /**
     * Event type 1 carries the whole favourite list and replaces it. Any other type carries one
     * newly added emotion. Nothing happens while the collector tab position is -1.
     */
    public void onEventMainThread(Event.RefreshEmotionCollector event) {
        if (EmotionUtil.EMOTION_COLLECTOR_POS != -1 && emotionsView != null) {
            if (event.type == 1) {
                emotionsView.updateEmotionListInCollector(event.mDatas);
            } else {
                emotionsView.addEmotionInCollector(event.mAddedData);
            }
        }
    }

	public void onEventMainThread(Event.RefreshChatState event) {
		if (adapter != null) {
			adapter.updateItemDisplay(event.mChat);
		}
	}

	public void onEventMainThread(Event.SignAjustClock event) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private EmotionsViewPagerAdapter mAdapter;
	/**
	 * Handles every tap in the emoji panel. The delete key removes from the input box, big
	 * emotions are sent at once as type 12 messages, the edit tile opens the collector editor, and
	 * small emoji are inserted at the cursor.
	 */
	EmotionClickListener emoticonClickListener = new EmotionClickListener() {
		@Override
		public void onEmotionClick(Object entity, int actionType, boolean isDelBtn) {
			if (isDelBtn) {
				EmotionUtil.delClick(mEditTextContent);
			} else {
				if (entity == null) {
					return;
				}
				if (actionType == EmotionUtil.EMOTICON_CLICK_BIGIMAGE) {
					if (entity instanceof EmotionEntity) {
						EmotionEntity emotionEntity = (EmotionEntity) entity;
						onSendEmotion(emotionEntity.getOssUri(), emotionEntity.getWidth(), emotionEntity.getHeight());
					}
				} else if (actionType == EmotionUtil.EMOTION_CLICK_COLLECTOR_EDIT) {
                    IntentUtil.goToActivity(ChatActivity_Old.this, EditEmotionCollectorActivity.class);
                } else if (actionType == EmotionUtil.EMOTION_CLICK_CUSTOM_BIGIMGE) {
					// Custom emotions are cast without an instanceof check, so only CustomEmotion
					// entities may use this action type.
					CustomEmotion customEmotion = (CustomEmotion) entity;
					onSendCustomEmotion(customEmotion.emotionDes);
				} else {
					if (entity instanceof EmojiIconDatas.EmojiIcon) {
						EmojiIconDatas.EmojiIcon emojiIcon = (EmojiIconDatas.EmojiIcon) entity;
						SpannableStringBuilder spannableString = EmojiUtils.getEmotionContent(ChatActivity_Old.this, mEditTextContent, emojiIcon.emojiName);
						Editable editable = mEditTextContent.getText();
						// Inserts at the selection start rather than appending, so emoji land
						// where the cursor is.
						editable.insert(mEditTextContent.getSelectionStart(), spannableString);
					}
				}
			}
		}
	};

	/**
	 * Sends a stored emotion as a type 12 message whose file is the remote URI. The size JSON is
	 * left empty when either dimension is 0.
	 */
	private void onSendEmotion(String ossUri, int width, int height) {
		String content = "";
		if (width != 0 && height != 0) {
			Chat.EmotionInfo h = new Chat.EmotionInfo(width, height);
			content = GsonUtils.toJson(h);
		}
		makeTempData(12, content, ossUri, "");
	}

	/**
	 * Custom emotions have no remote file; a fixed 240×240 size plus the description is sent as
	 * the content.
	 */
	private void onSendCustomEmotion(String content) {
		makeTempData(12, GsonUtils.toJson(new Chat.EmotionInfo(240, 240, content)), "", "");
	}


	private FhAtSpanEditView mEditTextContent;

	private Button btnUnread;

	private Button btnPressedSpeak;

    private Button btnSelectPic;

    private Button btnTakepic;

    private Button btnLocation;

	private Button btnVoice;
	
	private Button btn_small_yao;
	
	private Button btnEmotion;
	
	//底部消息输入布局
	private View bottomInputView;
	//更多操作布局
	private View mBatchActionView;
	private ImageView imgBatchRedirect;
	private ImageView imgBatchCollect;
	private ImageView imgBatchDelete;
	//录音状态布局
	private ChatSpeakStateLayout layChatSpeakState;
	
	private PtrFrameLayout lay_ptr_frame;
	
	private CustomTouchRelativeLayout rootLay;
     
    protected QuanZiGroup quanZiGroup;
	
	private boolean isSpeechPatterns;

    private boolean isFontChangeEnable = true;

    private int currentFontSize;

    private boolean isLuckyDraw;
    
    protected boolean isCanOrNeedPullToRefresh;// 是否可以下拉刷新,或者是否需要下拉刷新
	private boolean isDbFetchOver;
	protected TitleView titleView;
	private MessageSender messageSender;
	private RecommendPhotoPop recommendPhotoPop;
	private LocatonCallback mLocationCallback;
	
	private LocationWrapper mLocationWrapper;

	private RelativeLayout.LayoutParams lp;
	private NoticeBoard mNoticeBoardView;
	private BeReplyFrame llReply;

	private View mReturnLeftMenuView;
	private View mCancelLeftMenuView;

	private String mSearchDateStr = null;

	private boolean mEditable = false;
	private boolean mIsSignImmediately = false;
	private boolean mIsFirstResume = true;
	/**
	 * Finds every view and attaches its listener. The group-specific controls are built only when
	 * the stored group record exists; without it most fields stay null and onResume closes the
	 * screen.
	 */
	@Override
	protected void initView() {
		layChatSoftInput = (ChatSoftInputLayout) findViewById(R.id.lay_chat_softinput);
		mLocationCallback = new LocatonCallback();
		mLocationWrapper = new LocationWrapper(mLocationCallback);

		// A missing extra gives "0", which is later parsed back with Long.parseLong throughout the
		// class.
		groupId = String.valueOf(getIntent().getLongExtra(EXTRA_GROUP_ID, 0));
		mSearchDateStr = getIntent().getStringExtra(EXTRA_SEARCH_CREATEDATE);
		mIsSignImmediately = getIntent().getBooleanExtra(EXTRA_SING_LOCATION, false);

		titleView = (TitleView) findViewById(R.id.titleView);
		mReturnLeftMenuView = titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The info button opens a different screen for help and file-help groups than for other
		// groups. It reads quanZiGroup at tap time, so the record must have loaded.
		titleView.addRightDrawableMenu(context, R.drawable.ic_group_information, 40, 40, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (quanZiGroup.getType() == QuanZiGroup.TYPE_HELP || quanZiGroup.getType() == QuanZiGroup.TYPE_FILE_HELP) {
					HelpQuanInfoActivity.toActivity(ChatActivity_Old.this, groupId);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("groupid", groupId);
					IntentUtil.goToActivity(MyApplication.getApplication(), QuanZiInfoActivity.class, bundle);
				}
			}
		});
		// Posted so that the height is read after the first layout pass; before that it would be
		// 0.
		titleView.post(new Runnable() {
			public void run() {
				int top = titleView.getHeight();
				minTopMargin = top;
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

		quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
		if (quanZiGroup != null){
			// Sign, vacation and trip buttons exist only in group types other than single, life
			// and file-help chats. Code that touches btnSign or btnTrip has to allow for them
			// being null.
			if (quanZiGroup.getType() != QuanZiGroup.TYPE_SINGLE && quanZiGroup.getType() != QuanZiGroup.TYPE_LIFE
					&& quanZiGroup.getType() != QuanZiGroup.TYPE_FILE_HELP) {
				layChatSoftInput.setChatType(1);
				btnSign = (Button) findViewById(R.id.btn_sign);
				btnSign.setOnClickListener(this);
				btnVocation = (Button) findViewById(R.id.btn_vocation);
				btnVocation.setOnClickListener(this);
				btnTrip = (Button) findViewById(R.id.btn_trip);
				btnTrip.setOnClickListener(this);
				// Shows the "new" badge on the more button until the feature's flag has been
				// recorded.
				if(!layChatSoftInput.checkNewFlag("more_quanzi")){
					findViewById(R.id.newflag_more).setVisibility(View.VISIBLE);
				}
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
			isLuckyDraw = quanZiGroup.isLuckyDraw();
			// Without lucky draw the shake entry is made INVISIBLE rather than GONE, so it still
			// takes its place in the layout.
			if(!isLuckyDraw){
				findViewById(R.id.view_yaoyiyao).setVisibility(View.INVISIBLE);
			}

			btnEmotion = (Button) findViewById(R.id.btn_face_mark);

			btnLocation = (Button) findViewById(R.id.btn_location);
			btnLocation.setOnClickListener(this);

			btnPressedSpeak = (Button) findViewById(R.id.btn_pressed_speak);
			// Hold-to-talk button. The touch is passed on to layChatSpeakState together with the
			// button's window Y, which that layout uses to tell whether the finger slid upward
			// away from the button.
			btnPressedSpeak.setOnTouchListener(new OnTouchListener() {
				private int btnDividerHeight;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean ret = false;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// The getTop value is overwritten on the next lines by the absolute window
						// position.
						btnDividerHeight = btnPressedSpeak.getTop();
						int[] location = new int[2];
						btnPressedSpeak.getLocationInWindow(location);
						btnDividerHeight = location[1];
					}
					if (layChatSpeakState != null) {
						layChatSpeakState.dealTouchEvent(event, btnDividerHeight, Long.parseLong(groupId));
					}
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Returning true only on ACTION_DOWN is what makes Android deliver the
							// rest of the gesture to this listener.
							ret = true;
							btnPressedSpeak.setText("松开 结束");
							VoiceControl.myControl().stopVoice();
                            // Any playing voice is stopped and audio focus is muted for the whole
                            // recording. Font-size gestures are ignored meanwhile so that the size
                            // hint does not pop up.
                            VoiceControl.myControl().muteAudioFocus(true);
							isFontChangeEnable = false;
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							btnPressedSpeak.setText("按住 说话");
							VoiceControl.myControl().muteAudioFocus(false);
							isFontChangeEnable = true;
							break;
						case MotionEvent.ACTION_MOVE:
							break;
					}
					return ret;
				}
			});

			btnUnread = (Button) findViewById(R.id.btn_unread);
			layChatSpeakState = (ChatSpeakStateLayout) findViewById(R.id.lay_chat_speak_state);
			layChatSpeakState.setVisibility(View.GONE);
			// A zero-height header view, so pulling down shows no header and only triggers
			// onRefreshBegin.
			lay_ptr_frame = (PtrFrameLayout) findViewById(R.id.lay_ptr_frame);
			View header = new View(context);
			header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			lay_ptr_frame.setDurationToCloseHeader(100);
			lay_ptr_frame.setHeaderView(header);
			lay_ptr_frame.setPtrHandler(new PtrHandler() {

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
					// Checks the chat list itself, so a pull only starts when the list is scrolled
					// to its top.
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, listChat, header);
				}

				// The 200 ms delay lets the loading row that startLoading adds show before
				// requestChatList runs on the main thread.
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					// No history is fetched unless the flag is set; it is cleared once the server
					// returns a short or empty page, and a pull then only closes again.
					if (isCanOrNeedPullToRefresh) {
						adapter.startLoading();
						lay_ptr_frame.postDelayed(new Runnable() {
							@Override
							public void run() {
								requestChatList();
							}
						}, 200);
					} else {
						lay_ptr_frame.refreshComplete();
					}
				}
			});
			listChat = (ListView) findViewById(R.id.recycler_chat);
			listChat.setAdapter(adapter = new MessageAdapter(this, quanZiGroup.isCompany(), this, quanZiGroup.getType()));
			// Any touch on the list closes the keyboard and panels. The flag is set on ACTION_DOWN
			// and consumed in the same call, so hideAll runs on each down event.
			listChat.setOnTouchListener(new OnTouchListener() {
				private boolean isMaybeInputUp = false;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							isMaybeInputUp = true;
							break;
						// When the finger lifts while the unread button shows, the button slides
						// 500 px to the right after 3 s and is then removed, so it vanishes once
						// the user has interacted with the list.
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							isMaybeInputUp = false;
							if (btnUnread.getVisibility() == View.VISIBLE) {
								float curTranslationX = btnUnread.getTranslationX();
								ObjectAnimator animator = ObjectAnimator.ofFloat(btnUnread, "translationX", new float[]{curTranslationX, 500 + curTranslationX});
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
					if (isMaybeInputUp) {
						isMaybeInputUp = false;
						layChatSoftInput.hideAll();
					}
					// Returns false so that the list still scrolls and handles clicks normally.
					return false;
				}
			});
			listChat.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
						case OnScrollListener.SCROLL_STATE_IDLE:
							isListIdle = true;
							break;
						default:
							isListIdle = false;
							break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Example: first=10, visible=5, total=15 gives 15 ≥ 15, so the bottom counts
					// as shown.
					isListBottomShow = (firstVisibleItem + visibleItemCount >= totalItemCount);
				}
			});


			rootLay = (CustomTouchRelativeLayout)getViewById(R.id.root_layout);
			// Every touch on the root layout goes to FontSizeManager, which detects the gesture
			// for changing text size.
			rootLay.addDispatchHook(new CustomTouchRelativeLayout.IDispatchHook() {
				@Override
				public void dispatchHookCallback(MotionEvent ev) {
					FontSizeManager.getIns().changeEvent(ev);
				}
			});
        
        
        initEmotionsView();
          mNoticeBoardView = (NoticeBoard) findViewById(R.id.view_notice_board);
		mNoticeBoardView.setNoticeItemListener(mOnNoticeItemListener);

        llReply = (BeReplyFrame) findViewById(R.id.view_bereply);
        
		}

	}

	/**
	 * Re-reads the group record on each resume, because other screens may have changed or deleted
	 * it. If the record is missing the screen finishes; otherwise the title, notice board, unread
	 * state and font size are refreshed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
        quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
		if (quanZiGroup == null) {
			//找不到指定的群组
			finish();
		}
		else{
			updateQuanziNameDisplay();
			// The board is cleared before onResumeAsync fills it again, so entries are not added
			// twice.
			mNoticeBoardView.clear();
            onResumeAsync();

			// When the group has no stored messages left, for example after they were cleared
			// elsewhere, the list is emptied too.
			if (QuanZiController.groupMsgCount(quanZiGroup.getGroupId()) < 1 && adapter != null) {
				adapter.clear();
			}
			FontSizeManager.getIns().registerCb(sizeChangeCb);
			// If the font size changed while the screen was away, the rows are redrawn.
			if (currentFontSize != FontSizeManager.getIns().getFontSize() && adapter != null) {
				adapter.notifyDataSetChanged();
			}

			if (quanZiGroup.isCompany()) {
				CommonNavWindow.displayNav(context, 5);
			}

			// Runs only on the first resume, so the automatic sign tap happens once per launch,
			// after a 100 ms delay. btnSign is null in group types without the sign button.
			if(mIsFirstResume){
				mIsFirstResume = false;
				if(mIsSignImmediately && quanZiGroup.isCompany()){
					listChat.postDelayed( new Runnable(){
                            @Override
                            public void run() {
								if(btnSign != null){
									btnSign.performClick();
								}
                            }
                         }, 100L);
				}
			}
		}
	}

	/**
	 * Reloads the group and shows its name cut to 10 characters plus "..." (a 12-character name
	 * keeps its first 10). Bus, single, help and file-help chats show the bare name; other groups
	 * use a format string that also takes the group count.
	 */
	private void updateQuanziNameDisplay() {
		 quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
		if (quanZiGroup != null) {
	        String groupName = quanZiGroup.getCreateName();
	        if (!TextUtils.isEmpty(groupName)) {
	            if (groupName.length() > 10) {
	                groupName = groupName.substring(0, 10) + "...";
	            }

			if (quanZiGroup.getType() == QuanZiGroup.TYPE_BUS || quanZiGroup.getType() == QuanZiGroup.TYPE_SINGLE || quanZiGroup.getType() == QuanZiGroup.TYPE_HELP
					|| quanZiGroup.getType() == QuanZiGroup.TYPE_FILE_HELP) {
				titleView.setTitle(groupName);
			} else {
				titleView.setTitle(getString(R.string.chat_gourp_name, groupName, quanZiGroup.getGroupCount()));
			}
	        }
        }
	}

	/**
	 * On a background thread, makes sure the voice player is initialised and loads this group's
	 * messages for the notice board. On the main thread it fills the board, clears the unread
	 * count, and then checks for content shared from another app.
	 */
	protected void onResumeAsync() {
		BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanZiChatMessage>>() {

			@Override
			public List<QuanZiChatMessage> run() {
                if (!VoiceControl.myControl().mInited) {
                    VoiceControl.myControl().init();
                }
                VoiceControl.myControl().onResume();
                VoiceControl.myControl().onResume();
				return QuanZiController.getHistoryMessageInNoticeBoard(quanZiGroup.getGroupId());
			}

			@Override
			public void postForeground(List<QuanZiChatMessage> noticeMsgList) {
				if (noticeMsgList != null && noticeMsgList.size() > 0) {
					for (QuanZiChatMessage atMsg : noticeMsgList) {
						// Maps message types to board kinds: 10 goes to kind 1, 19 and 22 go to
						// kind 2, 20 goes to kind 3. Other types are skipped.
						if (atMsg.getType() == 10) {
							mNoticeBoardView.add(1, String.valueOf(atMsg.getChatid()));
						}else if(atMsg.getType() == 19){
							mNoticeBoardView.add(2, String.valueOf(atMsg.getChatid()));
						}else if(atMsg.getType() == 20){
							mNoticeBoardView.add(3, String.valueOf(atMsg.getChatid()));
						}else if(atMsg.getType() == 22){
							mNoticeBoardView.add(2, String.valueOf(atMsg.getChatid()));
						}

					}
				}

				// Unread is reset only when it is above zero. That saves the record, drops the
				// system notification for the group and refreshes the group list.
				if (quanZiGroup.getUnread() > 0) {
					quanZiGroup.setUnread(0);
					quanZiGroup.update(quanZiGroup.getId());
                    NotificationCenter.removeNotification(Long.parseLong(groupId));
                    QuanziListHelper.refreshQuanziList(quanZiGroup.getGroupId());
				}
				checkSharedMsg();
			}

		});
	}

	private Button btnSend;
	
	/**
	 * Single entry point for all button clicks on this screen, chosen by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// The length limit is checked on the untrimmed text, so leading and trailing spaces
			// count toward the 4000 characters.
			if (mEditTextContent.getText().length() > 4000) {
				ToastUtil.showShort("发送的消息不能超过4000字");
				return;
			}
			//发送消息 @
			String c = mEditTextContent.getText().toString().trim();
			runTestHook(c);
			// Text that is only a URL is sent as a type 11 link message with no mention data.
			if (SuperLinker.isOnlyUrl(c)) {
				makeTempData(11, c, "", "");
			}
			else if(!TextUtils.isEmpty(c)) {
				List<AtUser> atUsers = mEditTextContent.getAtUserList();
				String atRemark = "";
				// A single mention with user id -1 stores that entry's content as the remark. Any
				// other mentions are stored as the JSON list.
				if (atUsers.size() == 1){
					if (-1 == atUsers.get(0).userId){
						atRemark = atUsers.get(0).content;
					}
					else{
						atRemark = GsonUtils.toJson(atUsers);
					}
				} else if (atUsers.size() > 1) {
					atRemark = GsonUtils.toJson(atUsers);
				}

				String content = c.replaceAll(AT_CH, AT);

				// With mentions, a type 10 message carries the mentioned user ids and the text as
				// JSON; without them, a plain type 1 message carries the text.
				if (atUsers.size() > 0) {
					List<Long> userId = new ArrayList<Long>();
					for (AtUser atUser : atUsers) {
						userId.add(atUser.userId);
					}
					Chat.TextMessageExt attxt = new Chat.TextMessageExt(1);
					attxt.at = userId;
					attxt.text = content;
					makeTempData(10, attxt.toJson(), "", atRemark);
				} else {
					makeTempData(1, content, "", atRemark);
				}
			}
			else{
				showToast("不能发送空白消息");
				mEditTextContent.setText("");
			}
			
			break;
		case R.id.btn_voice:
			// Switches between hold-to-talk and keyboard mode. Entering voice mode hides the text
			// box and panels; leaving it shows the keyboard again.
			isSpeechPatterns = !isSpeechPatterns;
			if (isSpeechPatterns) {
				btnPressedSpeak.setVisibility(View.VISIBLE);
				mEditTextContent.setVisibility(View.GONE);
				btnSend.setVisibility(View.GONE);
				btnMore.setVisibility(View.VISIBLE);
				btnEmotion.setVisibility(View.INVISIBLE);
				btnVoice.setBackgroundResource(R.drawable.chatting_setmode_keyboard_btn);

				layChatSoftInput.hideAll();
			} else {
				btnPressedSpeak.setVisibility(View.GONE);
				mEditTextContent.setVisibility(View.VISIBLE);
				btnEmotion.setVisibility(View.VISIBLE);
				layChatSoftInput.showSoftInput();
				btnVoice.setBackgroundResource(R.drawable.chatting_setmode_voice_btn);
			}

			onViewCallback(502);
			break;
        case R.id.btn_select_pic:
            // Sets a static picker limit of 9 before launching, so this also affects any later
            // picker opened elsewhere in the process.
            PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT = 9;
            Intent i = new Intent(this, PhotoAndVideoChooseActivity.class);
            // Tells the picker whether a reply is being composed, since in that case
            // onActivityResult only uses the first image as a reply span.
            i.putExtra("fromReply", isReplyMode());
            startActivityForResult(i, REQUEST_CODE_SELECT_PHOTOS);
            break;
		case R.id.btn_takepic:
			if (layChatSoftInput != null) {
                layChatSoftInput.hideAll();
            }
            openCamera();
			break;

		case R.id.btn_small_video:
			ChatVideoRecordActivity.intoVideoForResult(ChatActivity_Old.this, Long.parseLong(groupId), REQUEST_CODE_VIDEO_RECORD);
			layChatSoftInput.hideAll();
			break;
			
		case R.id.btn_location:
			LocationActivity.intoLocationForResult(ChatActivity_Old.this, REQUEST_CODE_LOCATION);
			break;
		case R.id.btn_send_file:{
            Intent intent = new Intent(getApplicationContext(), ExFilePickerActivity.class);
            intent.putExtra("DisableNewFolderButton", true);
            intent.putExtra("OnlyOneItem", true);
            intent.putExtra("ViewType", 1);
            startActivityForResult(intent, REQUEST_CODE_SEND_FILE);
			break;
		}
		case R.id.btn_small_yao:
			ShakeActivity.startActivity(this);
			break;
			
		case R.id.btn_sign:
			// The first tap records a flag and removes the "new" badge from the sign button.
			if(!layChatSoftInput.checkNewFlag("sign_click_quanzi")){
				layChatSoftInput.enNewFlag("sign_click_quanzi");
				layChatSoftInput.dismissNewFlag(R.id.newflag_sign);
			}
            // When Wi-Fi is off and the user has not chosen to stop the hint, a dialog offers to
            // turn it on. "Don't remind" saves the choice and signs now. "Open" only turns Wi-Fi
            // on, so the user has to tap sign again.
            if (!NetUtils.isWifiEnabled(MyApplication.getApplication())){
				final SharedPreferences sp = context.getSharedPreferences("youqu_sys",0);
				if(!sp.getBoolean("wifi_connect_wifi_hint", false)){
					final CommonDialog hint = new CommonDialog(this);
					 hint.setTitleText("提高位置精度").setContentText("打开wifi可以使您的位置更加精确！").
			        setCancelText("不再提示").setCancelClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						sp.edit().putBoolean("wifi_connect_wifi_hint", true).apply();
						hint.dismiss();
						signLocation();
					}
				})
			        .setComfirmText("打开").setComfirmClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NetUtils.enableWifi(MyApplication.getApplication());
						isEnableWifiForSign = true;
						hint.dismiss();
					}
				}).show();
				}
				else{
					signLocation();
				}
            }
            else{
            	signLocation();
            }
			
			break;
			
			
		case R.id.btn_vocation:{
			if(!layChatSoftInput.checkNewFlag("vocation_click_quanzi")){
				layChatSoftInput.enNewFlag("vocation_click_quanzi");
				layChatSoftInput.dismissNewFlag(R.id.newflag_vocation);
			}
			// Job status 3 is vacation. If the user is already on vacation, only the local notice
			// is added and no request is sent.
			UserInfo userinfo = MyApplication.getApplication().getUserInfo();
			if(userinfo.jobstatus == 3){
				addVocationChatMessage();
			}
			else{
				if (!NetUtils.hasNetwork(MyApplication.getApplication())) {
					showToast("请检查网络状态");
					return;
				}
				sendVocationRequest();
			}
			
			break;
		}
			
		case R.id.btn_trip:
			if(!layChatSoftInput.checkNewFlag("trip_click_quanzi")){
				layChatSoftInput.enNewFlag("trip_click_quanzi");
				layChatSoftInput.dismissNewFlag(R.id.newflag_trip);
			}
			if (!NetUtils.hasNetwork(MyApplication.getApplication())) {
				showToast("请检查网络状态");
				return;
			}
			sendTripRequest();
			break;
			
		// Batch buttons in the bar that replaces the input box while messages are being selected.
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

    /**
     * Pausing voice playback comes before super.onPause. The font callback registered in onResume
     * is removed here.
     */
    @Override
	protected void onPause() {
        VoiceControl.myControl().onPause();
		super.onPause();
		isPause = true;
        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
	}
	
	
	/**
	 * Starts a location fix for signing in. The MAP_TYPE preference (default 1) chooses between
	 * the two providers of LocationWrapper. The result comes back through LocatonCallback, which
	 * sends the sign message.
	 */
	private void signLocation() {

		showLoadingDialog("定位中");
		int value = PreferenceUtils.getPrefInt(this, "MAP_TYPE", 1);
		try {
			if (value == 1) {
				mLocationWrapper.requestLocation();
			} else {//location by gaodemap
				mLocationWrapper.getGeoWithGaode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The GPS check only shows a toast; locating goes ahead without GPS.
		if (SystemUtils.isGpsOpen(MyApplication.getContext()) == false) {
			showToast("当前GPS未打开，打开GPS定位更准确");
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}


	@Override
    protected void onStop() {
        // Stops location updates when the screen is hidden; onDestroy then releases the wrapper.
        mLocationWrapper.stopLocation();
        super.onStop();
    }

	/**
	 * Releases the voice player, popup, sender thread, adapter and both receivers registered in
	 * initData. It then records the time spent in the chat and clears the sign-adjust state.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        VoiceControl.myControl().destroy();
		if(recommendPhotoPop!=null && recommendPhotoPop.isShowing()){
			recommendPhotoPop.dismiss();
            recommendPhotoPop = null;
		}
		if(messageSender!=null){
			messageSender.destroy();
		}
		if(adapter!=null){
			adapter.clear();
        }

		MyApplication.getApplication().getLocalBroadcastManager().unregisterReceiver(mMessageReceiver);
		// Also unregisters from the system, because initData registers the same receiver there for
		// Wi-Fi state changes.
		unregisterReceiver(mMessageReceiver);
		mLocationWrapper.destroy();
		recordExitChatTime();
        SignAjustManager.clear();
	}

	/**
	 * Registers the broadcast receiver, then for an existing group sets up the input bar, restores
	 * any draft, watches typing and starts loading history.
	 */
	@Override
	protected void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS");
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL");
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_LOADING");

        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_MESSAGE");
        filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
		filter.addAction("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_START");
		filter.addAction("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_END");

        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("cn.com.peltevel.ui.quanzi.ACTION_AJUST_SIGN");

        // App-internal status and message actions go through the local broadcast manager. The
        // Wi-Fi state action is a system broadcast, so it needs the second, global registration.
        MyApplication.getApplication().getLocalBroadcastManager().registerReceiver(mMessageReceiver, filter);
        registerReceiver(mMessageReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

		if(quanZiGroup!=null){
			// Help groups are read-only chats, so the input bar is hidden.
			if(quanZiGroup.getType() == QuanZiGroup.TYPE_HELP){
				bottomInputView.setVisibility(View.GONE);
			}
			else{
				bottomInputView.setVisibility(View.VISIBLE);
			}
			initUnreadView();

			// A saved draft is stored as JSON of type 2 by onBackPressed. When present it refills
			// the box and shows the send button.
			String jsonMCI = quanZiGroup.getLastMessageContentInfo();
			if(!TextUtils.isEmpty(jsonMCI)){
				QuanZiController.MessageContentInfo mMessageContentInfo = GsonUtils.fromJson(jsonMCI,QuanZiController.MessageContentInfo.class);
				if(mMessageContentInfo!=null){
					switch(mMessageContentInfo.type){
						case 2:
							mEditTextContent.setTextByTempDraft(mMessageContentInfo.content);
							btnSend.setVisibility(View.VISIBLE);
							btnMore.setVisibility(View.INVISIBLE);
							break;
						default:
							break;
					}
				}
			}

			String editContent = getIntent().getStringExtra(EXTRA_SIGNLE_CONTENT);
			if(!TextUtils.isEmpty(editContent)){
				mEditTextContent.setText(editContent);
				if(!TextUtils.isEmpty(editContent)){
					btnSend.setVisibility(View.VISIBLE);
					btnMore.setVisibility(View.INVISIBLE);
				}
				else{
					btnSend.setVisibility(View.GONE);
					btnMore.setVisibility(View.VISIBLE);
				}
			}
			// Shows the send button while the box has text, and the more button otherwise.
			mEditTextContent.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (!TextUtils.isEmpty(s)) {
							btnSend.setVisibility(View.VISIBLE);
							btnMore.setVisibility(View.INVISIBLE);
					}
					else{
						btnSend.setVisibility(View.GONE);
						btnMore.setVisibility(View.VISIBLE);
					}

					// Opens the member picker only when one character was typed and the whole text
					// now ends with an at sign. An at sign typed in the middle of existing text
					// does not open it. Single and file-help chats never open it.
					if (count == 1 && (s.toString().endsWith(AT) || s.toString().endsWith(AT_CH))) {
						if (quanZiGroup != null && quanZiGroup.getType() != QuanZiGroup.TYPE_SINGLE && quanZiGroup.getType() != QuanZiGroup.TYPE_FILE_HELP) {
							ChatAtActivity.intoAtForResult(ChatActivity_Old.this, Long.parseLong(groupId), REQUEST_CODE_AT);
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
			isSharedFromOther = getIntent().getBooleanExtra(EXTRA_SHARE_FROM_OTHER, false);
			// History loading comes after the listeners are set up; enterTime marks the start of
			// the visit.
			loadHistoryMsgAsync();
            currentFontSize = FontSizeManager.getIns().getFontSize();

			enterTime = System.currentTimeMillis();
		}

	}

	/**
	 * With 10 or more unread messages, the jump button slides in from 500 px to the right after 1
	 * s. Tapping it replaces the list with one earlier message, a divider row and all unread
	 * messages, then slides the button away.
	 */
	protected void initUnreadView() {
		int unread = quanZiGroup.getUnread();
		mFirstUnreadTime = quanZiGroup.getFirstUnreadTime();
		btnUnread.setVisibility(View.GONE);
		if (unread >= LIMIT_UNREAD_MSG_COUNT) {
			btnUnread.setTag(unread);
			btnUnread.setText(getString(R.string.chat_unreadmessage, unread));
			btnUnread.postDelayed( new Runnable(){
                @Override
                public void run() {
                	btnUnread.setVisibility(View.VISIBLE);
        			float curTranslationX = btnUnread.getTranslationX();
					ObjectAnimator animator = ObjectAnimator.ofFloat(btnUnread, "translationX", new float[] {500 + curTranslationX, curTranslationX});
					animator.setDuration(1000);
					animator.start();
                	btnUnread.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							 List<Chat> unreadChatList = getUnreadChatList();
							 if (unreadChatList != null && unreadChatList.size() != 0) {
								 // Content type 21 marks the divider row shown above the first
								 // unread message.
								 Chat cDivider = new Chat();
								 cDivider.contenttype = 21;
								 Chat firtUnreadChat = unreadChatList.get(0);
							 	 // Loads one message before the first unread one, so position 1 in
							 	 // the new list is the divider and the list opens just above the
							 	 // unread block.
							 	 List<QuanZiChatMessage> historyBefore = QuanZiController.getHistoryMessageBefore(quanZiGroup.getGroupId(), firtUnreadChat.createdate, 1, firtUnreadChat.chatid);
							 	 List<Chat> mUnreadResult = new ArrayList<Chat>();
								 for (QuanZiChatMessage m : historyBefore) {
									 Chat c =  Chat.convertByQuanZiChatMessage(m);
									 mUnreadResult.add(c);
								 }
								 mUnreadResult.add(cDivider);
								 mUnreadResult.addAll(unreadChatList);
								 // The list is replaced, not appended to, so pull-to-refresh is
								 // enabled again to reach older messages from here.
								 isCanOrNeedPullToRefresh = true;
								 adapter.set(mUnreadResult, false);
								 listChat.setSelection(1);
								 btnUnread.setOnClickListener(null);
								 float curTranslationX = btnUnread.getTranslationX();
								 ObjectAnimator animator = ObjectAnimator.ofFloat(btnUnread, "translationX", new float[] {curTranslationX, 500 + curTranslationX});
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

	/**
	 * Converts the unread database rows to Chat items. It returns null when there are none, in
	 * which case the button has already been hidden.
	 */
	private List<Chat> getUnreadChatList() {
		 List<QuanZiChatMessage> unreadMessage = getUnreadChatMessageList();
		 List<Chat> mUnreadResult;
		if (unreadMessage == null) {
			mUnreadResult = null;
		} else {
			mUnreadResult = new ArrayList<Chat>();
			for (QuanZiChatMessage m : unreadMessage) {
				Chat c =  Chat.convertByQuanZiChatMessage(m);
				mUnreadResult.add(c);
			}
		}

        return mUnreadResult;
	}

	/**
	 * Queries messages after mFirstUnreadTime. An empty result is returned as null and also hides
	 * the unread button as a side effect.
	 */
	private List<QuanZiChatMessage> getUnreadChatMessageList() {
		List<QuanZiChatMessage> unreadMessage = QuanZiController.getHistoryMessageAfter(quanZiGroup.getGroupId(), mFirstUnreadTime);
		 if (unreadMessage == null || unreadMessage.size() == 0) {
		 	btnUnread.setVisibility(View.GONE);
		 	unreadMessage = null;
		 }
		return unreadMessage;
	}

	/**
	 * Counts unread messages other than type 6, the sign messages. Example: 12 unread with 3 signs
	 * gives 9, which is below the limit of 10.
	 */
	private int getUnreadChatCountWithoutSign(){
		List<QuanZiChatMessage> unreadMessage = getUnreadChatMessageList();
		int count;
		if (unreadMessage == null) {
			count = 0;
		} else {
			count = 0;
			for (QuanZiChatMessage m : unreadMessage) {
				if(m.getType() != 6){
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * Loads the first page of local history in the background. On the first load the adapter is
	 * empty, so its earliest date and chat id stand for "from the newest". The result replaces the
	 * list, which then jumps to the last row.
	 */
	protected void loadHistoryMsgAsync() {

        BGTaskExecutors.executors().post(new AsyncRunnable<List<Chat>>() {

            @Override
            public List<Chat> run() {

				List<Chat> temporaryChatList = new ArrayList<Chat>();

				List<QuanZiChatMessage> dbMessageList = QuanZiController.getHistoryMessageBefore(quanZiGroup.getGroupId(), adapter.getEarlyMessageDate(),
						adapter.getEarlyMessageChatid());

				for(QuanZiChatMessage m:dbMessageList){
					Chat c =  Chat.convertByQuanZiChatMessage(m);
					temporaryChatList.add(c);
				}
				return temporaryChatList;
            }

            @Override
            public void postForeground(List<Chat> result) {
                isCanOrNeedPullToRefresh = true;
                adapter.set(result, false);
                listChat.setSelection(adapter.getCount()-1);
            }

        });
	}

	/**
	 * In selection mode, back only leaves selection mode. Otherwise, after the normal back
	 * handling, it saves the draft, clears unread counts, stores the @ count still on the board
	 * and the last message, then refreshes the group list.
	 */
	@Override
	public void onBackPressed() {
		if (mEditable) {
			setEditable(false);
		} else {
			super.onBackPressed();
			 quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(groupId));
			 //保存输入栏草稿
			 String mInputContent = mEditTextContent.getTempDraft();
			 if(!TextUtils.isEmpty(mInputContent)){
			 	// Saved as type 2, the type that initData looks for when restoring the draft.
			 	String result = new Gson().toJson(new QuanZiController.MessageContentInfo(2, mInputContent.trim()));
				quanZiGroup.setLastMessageContentInfo(result);
			 }
			 else{
				quanZiGroup.setLastMessageContentInfo("");
			 }
			 quanZiGroup.setUnread(0);
			 if (mNoticeBoardView != null) {
				 quanZiGroup.setAtUnRead(mNoticeBoardView.getNoticeCountByType(1));
			 }
			 Chat chat = adapter.getLastMessage();
			 if (chat != null){
				 quanZiGroup.saveOrUpdateLastChatMessageInfo(adapter.getLastMessage());
			 }
			 else{
				 quanZiGroup.saveOrUpdate();
			 }
			 QuanziListHelper.refreshQuanziList(quanZiGroup.getGroupId());
		 }
	}

	/**
	 * Handles results from the pickers and screens opened here, matched by request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_LOCATION) {
			if (resultCode == RESULT_OK) {
				// A missing coordinate becomes 0. The location is sent as a type 5 message with
				// the address.
				double lon = data.getDoubleExtra("lon", 0);
				double lat = data.getDoubleExtra("lat", 0);
				String address = data.getStringExtra("address");
				Chat.LocationInfo li = new Chat.LocationInfo(lat, lon);
				li.address = address;
				makeTempData(5, GsonUtils.toJson(li), "", "");
			}
		} else if (requestCode == REQUEST_CODE_AT) { // at 消息
			if (resultCode == RESULT_OK) {
				// Appends the chosen name plus a space and marks the mention span. Example: "hi@"
				// plus "Bob " gives "hi@Bob " (length 7); the span runs from 7-4-1=2 to 6,
				// covering "@Bob" and not the trailing space.
				String atNickName = data.getStringExtra("nikename") + " ";
				String atTxpic = data.getStringExtra("txpic");
				long userId = 0;
				try {
					// A non-numeric user id leaves 0.
					userId = Long.valueOf(data.getStringExtra("userid"));
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}

				mEditTextContent.append(atNickName);
				AtUser au = new AtUser(data.getStringExtra("nikename"), userId, atTxpic);
				// User id -1 is the mention-all entry, which carries its own content instead of an
				// enabled flag.
				if (au.userId == -1) {
					au.content = data.getStringExtra("atAllContent");
				} else {
					au.isenabled = data.getBooleanExtra("isenabled", true);
				}
				mEditTextContent.setAtSpan(mEditTextContent.length() - atNickName.length() - 1, mEditTextContent.length() - 1, au);
				mEditTextContent.setSelection(mEditTextContent.getText().length());

				// The short delay lets the span and cursor settle before the keyboard opens and
				// the list scrolls.
				mEditTextContent.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {
							layChatSoftInput.showSoftInput();
							ChatActivity_Old.this.scrollToBottom();
						}
					}
				}, 30);
			}
		}else if(requestCode == REQUEST_CODE_REDIRECT){
			if (resultCode == RESULT_OK){
				ToastUtil.showShort("已发送");
			}
        } else if (requestCode == 1205 || requestCode == 1204) {
            // 不在此处处理
        } else if (requestCode == REQUEST_CODE_VIDEO_RECORD) {
			if (resultCode == RESULT_OK) {
				String videoAddress = data.getStringExtra("video_path");
				makeTempData(4, "", videoAddress, "");
			}
		} else if (requestCode == REQUEST_CODE_SELECT_PHOTOS) { // 选择图片
			if (resultCode == RESULT_OK && data != null) {
				ArrayList<LocalMedia> photoList = (ArrayList)data.getSerializableExtra("photo_list");
				if (photoList != null && photoList.size() != 0){
					layChatSoftInput.hideAll();
					// The first picked item decides the batch: a video (type 2) is sent as a video
					// message; otherwise the images are used as a reply span in reply mode, or
					// sent as a group of pictures.
					if(photoList.get(0).type == 2){
						onViewCallback(ACTION_SEND_VIDEO, photoList);
					}
					else {
						if (isReplyMode()) {
							replyMediaContent(2, photoList.get(0).path);
						} else {
							onViewCallback(ACTION_QUERY_CLUSTER_IMAGE, photoList);
						}
					}
				}
			}
		}
        else if (requestCode == REQUEST_CODE_RECOMMEND_PHOTO) {
            if (data!=null) {
				String photoPath = data.getStringExtra("sendLocalPath");
				// Reads only the image bounds without decoding pixels, then converts them to dip
				// and fits them with calcImageSize.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(photoPath, options);
				int[] result = calcImageSize(BaseUtils.pxToDip(options.outWidth), BaseUtils.pxToDip(options.outHeight));

                Chat.ImageInfo ii = new Chat.ImageInfo(result[0], result[1]);
				makeTempData(2, GsonUtils.toJson(ii), photoPath, "");
            } 
        }else if (requestCode == REQUEST_CODE_AJUST_LOCATION){
			// lastSignAjustId is set by onMsgClick when a sign message is tapped; 0 means no sign
			// message was chosen.
			if (lastSignAjustId != 0 && data != null) {
				if (adapter != null) {
					QuanZiChatMessage msg = QuanZiController.getQuanZiMessage(lastSignAjustId, quanZiGroup.getGroupId());
					if (msg != null) {
						Chat.LocationInfo locationInfo = (Chat.LocationInfo) data.getSerializableExtra("location");
						requestAjustSign(msg, locationInfo);
					}
				}
			}

		}else if(requestCode == REQUEST_CODE_SEND_FILE){
			if(data!=null){
				ExFilePickerParcelObject object = data.getParcelableExtra(ExFilePickerParcelObject.class.getCanonicalName());
					if(object!=null && object.count> 0 && object.names.size()>=1){
						// The picker returns a folder path and names, and the full path is made by
						// plain concatenation. Files over 30 MB are refused outright.
						File tmpFile = new File(object.path+object.names.get(0));
						if(!tmpFile.exists()){
							ToastUtil.showShort("不能识别的文件");
						}
						else{
							long fileLength = tmpFile.length();
							if(fileLength> 30 * 1024 * 1024){
								CommonDialog.newIns(this).setContentText("发送的文件不能超过30MB").setOneBtnText("确定").show();
							}
							else{
								Chat.CommonFileInfo fileInfo = new Chat.CommonFileInfo();
								fileInfo.name = object.names.get(0);
								fileInfo.length = FileUtil.getHumanFileSize(context, fileLength);

								// Checks run in this order: no network, then mobile network
								// (always confirm), then size over 10 MB on Wi-Fi (confirm).
								// Example: a 15 MB file on mobile data shows the mobile dialog; on
								// Wi-Fi it shows the size dialog.
								if (!NetUtils.hasNetwork(this)){
									CommonDialog.newIns(this).setContentText("网络不稳定，发送失败，请稍后重试").setOneBtnText("确定").show();
								}
								else if(!NetUtils.isWifi(this)){
									String contentStr = "您当前处于非wifi网络，文件大小为"+ FileUtil.getHumanFileSize(context, fileLength) + "，是否继续发送？";
									final CommonDialog commonDialog = CommonDialog.newIns(this);
									commonDialog.setContentText(contentStr).setCancelText("取消").setComfirmText("确定").
											setComfirmClick(new OnClickListener() {
												@Override
												public void onClick(View view) {
													commonDialog.dismiss();
													makeTempData(9, GsonUtils.toJson(fileInfo), (object.path + object.names.get(0)), "");
												}
											}).show();
								}
								else if(fileLength > 10 * 1024 * 1024){
									String contentStr = "文件大小为"+ FileUtil.getHumanFileSize(context, fileLength) + "，是否继续发送？";
									final CommonDialog commonDialog = CommonDialog.newIns(this);
									commonDialog.setContentText(contentStr).setCancelText("取消").setComfirmText("确定").
											setComfirmClick(new OnClickListener() {
												@Override
												public void onClick(View view) {
													commonDialog.dismiss();
													makeTempData(9, GsonUtils.toJson(fileInfo), (object.path + object.names.get(0)), "");
												}
											}).show();
								}
								else{
									makeTempData(9, GsonUtils.toJson(fileInfo), (object.path + object.names.get(0)), "");
								}

							}
						}

					}

			}
		}
	}

	/**
	 * Sends the new location for a sign record. The message's remark holds the server record id
	 * that requestSendSign stored on success. On success both the database row and the list item
	 * get the new location JSON.
	 */
	private void requestAjustSign(final QuanZiChatMessage msg, final Chat.LocationInfo locationInfo) {
		REQ_MODIFY_SIGN request = new REQ_MODIFY_SIGN();
		request.chatId = msg.getChatid();
		request.id = msg.getRemark();
		request.position = locationInfo.address;
		request.latitude = locationInfo.lat;
		request.longitude = locationInfo.lon;
		showLoadingDialog("调整签到地址中");
		YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_group);
		yqNetWork.postRequest(request, new YQNetCallBack<BaseResponse>() {
			@Override
			public void onSuccess(BaseResponse result) {
				super.onSuccess(result);
				LogUtil.error("签到调整成功");
				msg.setContent(GsonUtils.toJson(locationInfo));
				msg.update(msg.getId());
				Chat signMsg = adapter.getMsg(lastSignAjustId);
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
                LogUtil.error("签到调整失败");
            }
        });
	}



	/**
	 * Callbacks from the input layout and the voice recorder, chosen by action code; args depend
	 * on the action.
	 */
	@Override
	public void onViewCallback(int action, Object... args) {
		switch (action) {
		case LAY_CHAT_SOFTINPUT_OTHER:

			btnEmotion.setVisibility(View.VISIBLE);

			// Any other panel forces text mode back on and shows the text box.
			isSpeechPatterns = false;
			btnVoice.setBackgroundResource(isSpeechPatterns ? R.drawable.chatting_setmode_keyboard_btn : R.drawable.chatting_setmode_voice_btn);
			if (isSpeechPatterns) {
				btnPressedSpeak.setVisibility(View.VISIBLE);
				mEditTextContent.setVisibility(View.GONE);
			} else {
				btnPressedSpeak.setVisibility(View.GONE);
				mEditTextContent.setVisibility(View.VISIBLE);
			}
			

			break;
		case LAY_CHAT_SOFTINPUT_DOWN:
			if (quanZiGroup.getType() != QuanZiGroup.TYPE_SINGLE) {
			}
			scrollToBottom();
			break;

		case LAY_CHAT_SOFTINPUT_UP:
			// When the more panel opens, a recommended-photo popup is shown after 100 ms, anchored
			// to the bottom bar.
			if (args.length > 0 && args[0] == btnMore) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						recommendPhotoPop = RecommendPhotoPop.recommendPhoto(ChatActivity_Old.this, findViewById(R.id.layout_bottom));
					}
				}, 100L);
			}
			scrollToBottom();
			break;
        
        case ACTION_QUERY_IMAGE: { // 发送图片
            final String photoPath = (String) args[0];

			int[] whOption = ImageUtils.getImageWidthAndHeight(photoPath);
			int[] result = calcImageSize(BaseUtils.pxToDip(whOption[0]), BaseUtils.pxToDip(whOption[1]));
			makeTempData(2, GsonUtils.toJson(new Chat.ImageInfo(result[0], result[1])), photoPath, "");

        } break;
        case ACTION_QUERY_CLUSTER_IMAGE:{ //发送 一组图片
            ArrayList<LocalMedia> photoInfoList = (ArrayList<LocalMedia>) args[0];
            makeClusterPicData(photoInfoList);
        }break;
			case LAY_CHAT_VOICE_RECORD_COMPLETE: {
				// args[0] is the recording length and args[1] the file path. The length string
				// becomes the content of a type 3 voice message.
				int fileTime = (int) args[0];
				String filePath = (String) args[1];
				makeTempData(3, String.valueOf(fileTime), filePath, "");
			}
				break;
        case ACTION_SEND_VIDEO:{
            ArrayList<LocalMedia> photoItems = (ArrayList<LocalMedia>)args[0];
			makeVideoData(photoItems.get(0));
        }break;
		default:
			break;
        }
	}

	/**
	 * Creates and starts the sender on first use. requestSendFileAsync and
	 * requestSendTextOrLocation both create it lazily.
	 */
	private void initMessageSender() {
		messageSender = new MessageSender(Long.parseLong(groupId), userId, this, quanZiGroup, this);
		messageSender.start();
	}
	
	/**
	 * Highlights the button for the current job status: 1 signed in, 2 trip, 3 vacation. Other
	 * values leave all three unselected.
	 */
	private void updateJobStatus(){
		UserInfo userinfo = MyApplication.getApplication().getUserInfo();
		btnSign.setSelected(false);
		btnTrip.setSelected(false);
		btnVocation.setSelected(false);
		if(userinfo.jobstatus == 3){
			btnVocation.setSelected(true);
		}
		else if(userinfo.jobstatus == 2){
			btnTrip.setSelected(true);
		}
		else if(userinfo.jobstatus == 1){
			btnSign.setSelected(true);
		}
	}

	
	/**
	 * 休假
	 */

	private void sendVocationRequest() {
		// Company groups use the group server address, other groups the common one. On code 0 the
		// user's status becomes 3 and a local notice is added; code 5 shows the server's message.
		Request107 request107 = new Request107();
		request107.userId = userId;
		String url;
		if (quanZiGroup.isCompany()){
			url = Servers.server_network_group;
		}
		else {
			url = CommonServer.server_network_group;
		}
		MyHttpUtils.post(false, url, request107, new RequestCallback() {

			@Override
			public void success(String result) {
				if (result != null) {
					BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
					if (resp != null) {
						if(resp.code == 0){
							UserInfo userinfo = MyApplication.getApplication().getUserInfo();
							userinfo.jobstatus = 3;
							MyApplication.getApplication().setUserInfo(userinfo);
							updateJobStatus();
							addVocationChatMessage();
						}
						else if (resp.code == 5) {
							ToastUtil.showShort(resp.message);
						}
					}
				}
			}
		});

	}

	/**
	 * Adds a local-only notice: type 7 with send state 6, saved to the database but never sent to
	 * the server.
	 */
	private void addVocationChatMessage(){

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
		// Same flow as the vacation request, setting job status 2 on success without adding a
		// notice.
		Request106 request106 = new Request106();
		request106.userId = userId;
		String url;
		if (quanZiGroup.isCompany()){
			url = Servers.server_network_group;
		}
		else {
			url = CommonServer.server_network_group;
		}
		MyHttpUtils.post(false, url, request106, new RequestCallback() {

			@Override
			public void success(String result) {
				if (result != null) {
					BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
					if (resp != null) {
						if(resp.code == 0){
							UserInfo userinfo = MyApplication.getApplication().getUserInfo();
							userinfo.jobstatus = 2;
							MyApplication.getApplication().setUserInfo(userinfo);
							updateJobStatus();
						}
						else if (resp.code == 5) {
							ToastUtil.showShort(resp.message);
						}
					}
				}
			}
		});
	}

	/**
	 * Pages older messages in two phases: local database pages until one returns fewer than 20
	 * rows, then the server. An empty local page sets isDbFetchOver, so the recursive call goes
	 * straight to the server and the recursion is at most one level deep.
	 */
	private void requestChatList() {
		String beginDate = quanZiGroup.getJoinDate();
		String endDate = adapter.getEarlyMessageDate();
		adapter.startLoading();
		if(isDbFetchOver ){
			requestRemoteMsgList(beginDate, endDate);
		}
		else{
			List<QuanZiChatMessage> dbMessageList = QuanZiController.getHistoryMessageBefore(quanZiGroup.getGroupId(), endDate,
			adapter.getEarlyMessageChatid());
			if(dbMessageList == null || dbMessageList.size()<20){
				isDbFetchOver= true;
			}
			if(dbMessageList!=null && dbMessageList.size()>0){
				List<Chat> chatList = new ArrayList<>();
				for(QuanZiChatMessage m:dbMessageList){
					Chat c  = Chat.convertByQuanZiChatMessage(m);
					chatList.add(c);
				}
				lay_ptr_frame.refreshComplete();
				adapter.addHistory(chatList);
				// Selecting the last prepended row keeps the view near where the user was instead
				// of jumping to the top.
				listChat.setSelection(chatList.size()-1);
			}
			else{
				requestChatList();
			}
		}
		
		
	}
	
	/**
	 * @param beginDate 开始时间
	 * @param endDate 结束时间
	 */
	private void requestRemoteMsgList(final String beginDate, final String endDate) {
		// Fetches older messages between the join date and the earliest loaded date in the
		// background, stores any not already in the database, and prepends them on the main
		// thread.
		new AsyncTask<Void, Void, List<Chat>>() {

			@Override
			protected List<Chat> doInBackground(Void... arg0) {

				Request082 request = new Request082();
				request.userId = userId;
				request.beginDate = beginDate;
				if (!TextUtils.isEmpty(endDate)) {
					request.endDate = endDate;
				}
				request.groupId = groupId;
				String url ;
				if(quanZiGroup.isCompany()){
					url = Servers.server_network_group;
				}
				else{
					url = CommonServer.server_network_group;
				}
				MyHttpUtils.Response response = MyHttpUtils.postSync(false, context, url, request);

				if (response.success) {
					Response082 responses = GsonUtils.fromJson(response.result, Response082.class);
					if (responses == null) {
						return null;
					}

					if (responses.code == 0) {
						if (responses.resultMap != null && responses.resultMap.objList != null) {
							List<Chat> objList = responses.resultMap.objList;
							// Reversed so that the list runs oldest to newest, like the adapter.
							// Content is decrypted, and createms, when set, replaces the date
							// string.
							Collections.reverse(objList);
							long gorupId = Long.parseLong(groupId);
							for (Chat chat : objList) {
								chat.groupId = gorupId;
								chat.content = AESOperator.getInstance().decrypt(chat.content);
								if(chat.createms!=0){
									chat.createdate = DateUtil.dateToString(chat.createms);
								}
								 QuanZiChatMessage q = QuanZiController.getQuanZiMessage(chat.chatid, chat.groupId);
								 if(q==null){
									 QuanZiChatMessage qzcm= Chat.convertToQuanZiChatMessage(chat, gorupId);
									 qzcm.save();
									 chat.id = qzcm.getId();
									 chat.createdate = qzcm.getCreatedate();
								 }
							}

							// An empty or short page (fewer than 20) turns off further pulls. An
							// empty page also returns null, so only stopLoading runs.
							if(objList.size()==0){
								isCanOrNeedPullToRefresh = false;
								return null;
							}
							if(objList.size()<20){
								isCanOrNeedPullToRefresh = false;
							}
							// With at most one row on screen, the newest fetched message also
							// becomes the group's last-message summary.
							if(adapter.getCount()<=1 && quanZiGroup!=null){
								quanZiGroup.saveOrUpdateLastChatMessageInfo(objList.get(objList.size()-1));
							}
							return objList;
						}

					} else if (responses.code == 5) {
						ToastUtil.showShort(responses.message);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(List<Chat> result) {
				lay_ptr_frame.refreshComplete();
				if (result != null) {
					adapter.addHistory(result);
					listChat.setSelection(result.size()-1);
				} else {
					adapter.stopLoading();
				}


			}

		}.execute();
	}

	/**
	 * Builds an outgoing message of the given content type and saves it to get a database id. It
	 * then updates the group summary, adds it to the list and sends it. Send state 0 marks it as
	 * not yet sent.
	 */
	private void makeTempData(final int type, String content, final String filePath, final String remark) {
		final Chat tmpChat = new Chat();
		tmpChat.userid = Long.parseLong(userId);
		tmpChat.username = MyApplication.getApplication().getUserInfo().getName();
		// File-help chats use a fixed avatar path instead of the user's own.
		if(quanZiGroup.getType() == QuanZiGroup.TYPE_FILE_HELP){
			tmpChat.txpic="user/app.png";
		}
		else{
			tmpChat.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
		}
		tmpChat.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
		tmpChat.groupId = Long.parseLong(groupId);
		tmpChat.contenttype = type;
		tmpChat.content = content;
		tmpChat.fileurl = filePath;
		tmpChat.localFileUrl = filePath;
		
		UserInfo userinfo = MyApplication.getApplication().getUserInfo();
		tmpChat.jobstatus = userinfo.jobstatus;
		tmpChat.sendState = 0;
		tmpChat.remark = remark;
		// Video messages start with remark FileInfo(100, 2, 1), the same shape the download
		// progress uses (100, a percent, state 1).
		if(type == 4){
			tmpChat.remark = GsonUtils.toJson(new Chat.FileInfo(100L, 2L, 1));
		}

		QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(tmpChat, Long.parseLong(groupId));

		m.save();
		tmpChat.id = m.getId();

		quanZiGroup.saveOrUpdateLastChatMessageInfo(tmpChat);
		// Only typed text types (1, 10, 11) clear the input box.
		if (type == 1 || type == 10 || type == 11) {
			mEditTextContent.getText().clear();
		}
		adapter.addMsg(tmpChat);
		sendMsgInternal(tmpChat);
	}


	/**
	 * Only images (type 2) are supported as reply media: a "[image]" span holding the reply data
	 * is added to the box.
	 */
	private void replyMediaContent(int type, String content) {
        if (type == 2) {
            Content.Reply reply = Content.createPicReply(content, false);
            mEditTextContent.appendReplySpan("[图片]", reply);
            mEditTextContent.requestFocus();
        }
    }

    private boolean isReplyMode() {
        return (llReply != null && llReply.getData() != null);
    }

    private void sendMessage() {
        List<Content.Reply> replyList = Content.parseReplyListContentFromEdit(mEditTextContent);
        if (isReplyMode()) {
            Content content = new Content();
            Content.BeReply beReply = llReply.getData();
            content.beReply = beReply;
            content.replys = replyList;
            GsonUtils.toJson(content);
        }
    }

    /**
     * Reads image sizes and saves the rows on a worker thread, then adds all messages and starts
     * sending them on the UI thread. Dates here have no milliseconds, unlike makeTempData.
     */
    private void makeClusterPicData(ArrayList<LocalMedia> filePaths) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Chat> tmpChatList = new ArrayList<Chat>();
                for (LocalMedia info : filePaths) {
					int[] whOptions = ImageUtils.getImageWidthAndHeight(info.path);
					int[] result = calcImageSize(BaseUtils.pxToDip(whOptions[0]), BaseUtils.pxToDip(whOptions[1]));
					Chat.ImageInfo ii = new Chat.ImageInfo(result[0], result[1]);
                    final Chat tmpChat = new Chat();
                    tmpChat.userid = Long.parseLong(userId);
                    tmpChat.username = MyApplication.getApplication().getUserInfo().getName();
					if(quanZiGroup.getType() == QuanZiGroup.TYPE_FILE_HELP){
						tmpChat.txpic="user/app.png";
					}
					else{
						tmpChat.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
					}
                    tmpChat.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
                    tmpChat.groupId = Long.parseLong(groupId);
                    tmpChat.contenttype = 2;
                    tmpChat.content = GsonUtils.toJson(ii);
                    tmpChat.fileurl = info.path;
                    tmpChat.localFileUrl = info.path;
					tmpChat.isoriginal = info.isOriginal;
                    tmpChat.sendState = 0;
                    UserInfo userinfo = MyApplication.getApplication().getUserInfo();
                    tmpChat.jobstatus = userinfo.jobstatus;
					QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(tmpChat, Long.parseLong(groupId));
					m.save();
					tmpChat.id = m.getId();
					quanZiGroup.saveOrUpdateLastChatMessageInfo(tmpChat);
                    tmpChatList.add(tmpChat);
                }

				runOnUiThread( new Runnable(){

					@Override
					public void run() {
						mEditTextContent.getText().clear();
						adapter.addClusterMsg(tmpChatList);
						sendMsgsInternal(tmpChatList);
					}
				});
            }
        }).start();
    }

	/**
	 * Sends a local video as type 14, with the thumbnail frame's size, the duration and the file
	 * size as content.
	 */
	private void makeVideoData(LocalMedia info) {
		Bitmap videoPic = VideoUtils.getVideoPic(info.path);
		Chat.VideoInfo ii = new Chat.VideoInfo(videoPic.getWidth(), videoPic.getHeight(), info.duration, info.size);
		final Chat tmpChat = new Chat();
		tmpChat.userid = Long.parseLong(userId);
		tmpChat.username = MyApplication.getApplication().getUserInfo().getName();
		if(quanZiGroup.getType() == QuanZiGroup.TYPE_FILE_HELP){
			tmpChat.txpic="user/app.png";
		}
		else{
			tmpChat.txpic = MyApplication.getApplication().getUserInfo().getTxpic();
		}
		tmpChat.createdate = DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
		tmpChat.groupId = Long.parseLong(groupId);
		tmpChat.contenttype = 14;
		tmpChat.content = GsonUtils.toJson(ii);
		tmpChat.fileurl = info.path;
		tmpChat.localFileUrl = info.path;
		tmpChat.sendState = 0;
		UserInfo userinfo = MyApplication.getApplication().getUserInfo();
		tmpChat.jobstatus = userinfo.jobstatus;
		QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(tmpChat, Long.parseLong(groupId));
		m.save();
		tmpChat.id = m.getId();
		quanZiGroup.saveOrUpdateLastChatMessageInfo(tmpChat);

		mEditTextContent.getText().clear();
		adapter.addMsg(tmpChat);
		sendMsgInternal(tmpChat);
	}

	/**
	 * 本人发送的多幅图片消息
	 * @param chats
	 */
    private void sendMsgsInternal(List<Chat> chats) {
		QuanziListHelper.refreshQuanziList(quanZiGroup.getGroupId());
        listChat.setSelection(adapter.getCount() - 1);
        for (Chat chat : chats) {
            sendMsg(chat);
        }
    }

	/**
	 * 本人发送的单条消息
	 * @param chat
	 */
    private void sendMsgInternal(Chat chat) {
		QuanziListHelper.refreshQuanziList(quanZiGroup.getGroupId());
		listChat.smoothScrollToPosition(adapter.getCount() - 1);
        sendMsg(chat);
    }

    /**
     * Text-like types go through MessageSender, sign messages through a direct request, and file
     * types through MessageSender when a file path exists. After any send the group's deleted flag
     * is cleared.
     */
    private void sendMsg(Chat chat) {
        switch (chat.contenttype) {
            case Chat.TYPE_TEXT:
			case Chat.TYPE_LOCATION:
			case Chat.TYPE_SHARE:
			case Chat.TYPE_TEXT_EXT:
			case Chat.TYPE_TEXT_LINK:
            case Chat.TYPE_EMOTION:
            case Chat.TYPE_HELP_INFO:
            case Chat.TYPE_TASK_NOTIFY:
            case Chat.TYPE_SHARE_TOPIC:
            case Chat.TYPE_SHARE_ARTICLE:
            case Chat.TYPE_SHARE_KNOWLEDGE:
            case Chat.TYPE_SHARE_WEBPAGE:
            {
                requestSendTextOrLocation(chat);
            }
			break;
            case Chat.TYPE_SIGN: {
                requestSendSign(chat);
            }
            case Chat.TYPE_PIC:
            case Chat.TYPE_VOICE:
            case Chat.TYPE_VIDEO:
            case Chat.TYPE_COMMON_FILE:
            case Chat.TYPE_VIDEO_FILE:
                requestSendFileAsync(chat);
				break;

            default:
                break;
        }
		checkDeleteState();
    }
	
	/**
	 * Without a file path nothing is queued, and the message stays in its current state.
	 */
	private void requestSendFileAsync(Chat chat){
		if(!TextUtils.isEmpty(chat.fileurl)){
			if(messageSender == null){
				initMessageSender();
			}
			messageSender.sendNewMessage(chat);
			if(Chat.TYPE_PIC == chat.contenttype){
				TCAgent.onEvent(this, "图片", "图片");
			}else if(Chat.TYPE_VIDEO == chat.contenttype){
				TCAgent.onEvent(this, "小视频", "小视频 ");
			}else if(Chat.TYPE_VOICE == chat.contenttype){
				TCAgent.onEvent(this, "语音", "语音 ");
			}
		}
	}

	/**
	 * Sends a sign message straight to the server. Bus groups use request id APP087 with the user
	 * token, other groups APP086 with an empty token. The row is saved with send state 1 before
	 * the request, then 2 on success or 3 on failure.
	 */
	public void requestSendSign(Chat chat) {
		final Request086 req = new Request086();
		req.msgId = quanZiGroup.getType() == QuanZiGroup.TYPE_BUS ? "APP087" : "APP086";
		Chat.LocationInfo li = GsonUtils.fromJson(chat.content, Chat.LocationInfo.class);
		req.userName = MyApplication.getApplication().getUserInfo().getName();
		req.userId = userId;
		req.groupId = this.groupId;
		req.latitude = li.lat;
		req.longitude = li.lon;
		req.position = li.address;
		req.city = li.city;
		req.province = li.province;
		req.country = li.country;
		chat.sendState = 1;
		chat.sendTime = System.currentTimeMillis();

		// The device id is encrypted before it is added to the request.
		req.imei = AESOperator.getInstance().encrypt(SystemUtils.getIMEI(getApplicationContext()));
		req.token = quanZiGroup.getType() == QuanZiGroup.TYPE_BUS ? MyApplication.getApplication().getUserInfo().usertoken : "";

		final long groupId = Long.parseLong(this.groupId);
		final Chat tmpChat = chat;
		QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(tmpChat, groupId);
		m.update(m.getId());

		quanZiGroup.saveOrUpdateLastChatMessageInfo(tmpChat);
		String url;
		if (quanZiGroup.getType() == QuanZiGroup.TYPE_BUS) {
			url = Servers.server_network_group;
		} else if(quanZiGroup.isCompany()){
			url = Servers.server_network_group;
		}
		else{
			url = CommonServer.server_network_group;
		}
		MyHttpUtils.post(false, url, req, new RequestCallback() {
					@Override
					public void success(String result) {
						if (TextUtils.isEmpty(result)) {
							failRequestAndMakeReqestAgainLogic(groupId, tmpChat, 3);
							broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, tmpChat.id,-1);
						} else {
							try {
								Response083 resp = GsonUtils.fromJson(result, Response083.class);
								if (resp != null){
									if (resp.code == 0) {
										tmpChat.sendState = 2;
										// On success, the server chat id, creation time and sign
										// record id (kept in remark for requestAjustSign) replace
										// the local values.
										tmpChat.chatid = resp.resultMap.chatid;
										if (resp.resultMap.createms > 0) {
											tmpChat.createdate = DateUtil.dateToString(resp.resultMap.createms);
										} else {
											tmpChat.createdate = resp.resultMap.createdate;
										}
                                        tmpChat.remark = String.valueOf(resp.resultMap.id);
										QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(tmpChat, groupId);
										m.update(m.getId());						


										QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
										q.saveOrUpdateLastChatMessageInfo(tmpChat);
										// Signs outside bus groups are registered with
										// SignAjustManager, which tracks signs whose location can
										// be adjusted.
										if (q.getType() != QuanZiGroup.TYPE_BUS) {
											SignAjustManager.newInst().addSign(m.getChatid());
										}

										broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS", groupId, tmpChat.id, resp.code);
										// Uses the previous chat id returned by the server to
										// check for messages missed in between.
										MessagePuller.checkLostMsg(groupId, resp.resultMap.chatid, resp.resultMap.prevChatId, quanZiGroup.getType() == QuanZiGroup.TYPE_BUS || quanZiGroup.isCompany());
									}
									else{
										// Code 1 clears this group's local messages, code 5 shows
										// the server text, and code 8 sends the user to login.
										// Every failure marks the message failed and broadcasts
										// the code; -1 stands for an empty body and -2 for a parse
										// error.
										if( resp.code == 1){
											QuanZiController.clearQuanZiMessageByGroupId(groupId);
										}
										else if (resp.code == 5) {
											ToastUtil.showShort(resp.message);
										} else if (resp.code == 8) {
											LoginHelper.gotoLoginActivity();
											ToastUtil.showShort("登录过期，请重新登录。");
										}
										failRequestAndMakeReqestAgainLogic(groupId, tmpChat, 3);

										broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, tmpChat.id, resp.code);
								}}
							} catch (Exception e) {
								e.printStackTrace();
								failRequestAndMakeReqestAgainLogic(groupId, tmpChat, 3);
								broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, tmpChat.id ,-2);
							}
						}
					}
				});
		TCAgent.onEvent(this, "签到", "签到 ");
	}

	/**
	 * Queues the message with the lazily created sender and logs an analytics event for text,
	 * location and share types.
	 */
	private void requestSendTextOrLocation(Chat chat) {
		if(messageSender == null){
			initMessageSender();
		}
		messageSender.sendNewMessage(chat);
		if(Chat.TYPE_TEXT == chat.contenttype || Chat.TYPE_TEXT_EXT == chat.contenttype){
			TCAgent.onEvent(this, "文字", "文字 ");
		}else if(Chat.TYPE_LOCATION == chat.contenttype){
			TCAgent.onEvent(this, "位置", "位置 ");
		}else if(Chat.TYPE_SHARE == chat.contenttype){
			TCAgent.onEvent(this, "分享资讯或活动", "分享资讯或活动 ");
		}
	}
	
	/**
	 * Asks the server to recall a sent message. On code 0 the row becomes a type 7 notice with the
	 * server's text and send state 6; code 1 shows the removal dialog, and code 5 shows the server
	 * message.
	 */
	private void requestSendRecall(final Chat chat) {
		Request092 request = new Request092();
		request.userId = Long.parseLong(userId);
		request.groupId = Long.parseLong(groupId);
		request.id = chat.chatid;
		final String requestString = GsonUtils.toJson(request);
		LogUtil.e(" 撤销消息："+requestString);
		showLoadingDialog("消息撤回中");
		String url;
		if(quanZiGroup.isCompany()){
			url = Servers.server_network;
		}
		else{
			url = CommonServer.server_network;
		}
		MyHttpUtils.post(false, url, request, new RequestCallback() {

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
										// A non-empty search date means the screen was opened from
										// search, so listeners elsewhere are told about the
										// change.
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

	/**
	 * Failed messages (send state 3) were never on the server, so they only become local "deleted"
	 * notices. Only the rest are sent to the server. Example: three selected with one failed gives
	 * one local change and two ids in the request.
	 */
	private void requestSendDelete(final List<Chat> chatlist) {
		List<String> ids = new ArrayList<String>();
		final List<Chat> deleteList = new ArrayList<Chat>();
		for(Chat chat:chatlist){
			if(chat.sendState == 3){
				updateRemoveNoticeMsg(chat);
				adapter.notifyDataSetChanged();
			}
			else{
				deleteList.add(chat);
				ids.add(String.valueOf(chat.chatid));
			}
		}
		if(ids.size() == 0){
			return;
		}
		Request094 request = new Request094();
		request.userId = Long.parseLong(userId);
		request.groupId = Long.parseLong(groupId);
		request.ids = ids;
		String url;
		if(quanZiGroup.isCompany()){
			url = Servers.server_network;
		}
		else{
			url = CommonServer.server_network;
		}
        final String requestString = GsonUtils.toJson(request);

		MyHttpUtils.post(false, this, url, requestString, new RequestCallback() {
            @Override
            public void success(String result) {
                if (TextUtils.isEmpty(result)) {
                    showToast("消息删除失败");
                } else {
                    BaseResponse resp = GsonUtils.fromJson(result, BaseResponse.class);
                    if (resp != null && resp.code == 0) {
						if (resp.code == 0) {
							for (Chat msg : deleteList) {
								updateRemoveNoticeMsg(msg);
							}
							adapter.notifyDataSetChanged();
						}
                    } else {
                        showToast("消息删除失败");
                    }
                }
            }
        });
	}

	/**
	 * Turns a message into a local type 7 notice with send state 6 and an empty file URL, and
	 * saves it. When the screen was opened from search, it also posts an event of type 2.
	 */
	private void updateRemoveNoticeMsg(Chat msg){
		msg.sendState = 6;
		msg.content = "你删除了一条消息";
		msg.fileurl = "";
		msg.contenttype = 7;
		QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(msg, Long.parseLong(groupId));
		m.update(m.getId());
		if (!TextUtils.isEmpty(mSearchDateStr)) {
			EventBus.getDefault().post(new Event.RefreshChatState(2, msg));
		}
	}

	
	/**
	 * Sending a message brings a group the user had deleted from the list back, by clearing the
	 * flag in the database.
	 */
	private void checkDeleteState(){
		if(quanZiGroup.isDeleted()){
			quanZiGroup.setDeleted(false);
			quanZiGroup.update(quanZiGroup.getId());
		}
	}

	/**
	 * Blocking dialog for a user removed from the group. Its only button clears the group's
	 * messages, leaves the group and opens the main screen.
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
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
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
	 * Puts the group id, database row id and result code under the keys that mMessageReceiver
	 * reads.
	 */
	private void broadcastRefreshGroupInfo(String action, long groupId, long dbChatId, int resultCode) {
		final Intent intent = new Intent(action);
		intent.putExtra("groupId", groupId);
		intent.putExtra("dbChatId", dbChatId);
		intent.putExtra("mResultcode", resultCode);
		MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
	}

	/**
	 * Stores the failed state on the row and the group summary. Videos also get remark FileInfo(0,
	 * 0, 3), the same value a failed download writes.
	 */
	private void failRequestAndMakeReqestAgainLogic(long groupId, Chat chat, int resultState) {
		chat.sendState = resultState;
		if (Chat.TYPE_VIDEO == chat.contenttype) {
			chat.remark = GsonUtils.toJson(new Chat.FileInfo(0, 0, 3));
		}
		QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
		m.update(m.getId());
		QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
		if (q != null) {
			q.saveOrUpdateLastChatMessageInfo(chat);
		}
	}

	/**
	 * Delayed by 300 ms so that rows added just before are laid out before scrolling.
	 */
	protected void scrollToBottom() {
		listChat.postDelayed(new Runnable() {
			@Override
			public void run() {
				listChat.smoothScrollToPosition(adapter.getCount() - 1);
			}
		}, 300);
	}

	@Override
	public void onHeadLongClick(Chat msg) {
		if(TextUtils.isEmpty(userId) || Long.parseLong(userId) != msg.userid){
            if (quanZiGroup != null && quanZiGroup.getType() != QuanZiGroup.TYPE_SINGLE
                && quanZiGroup.getType() != QuanZiGroup.TYPE_HELP
                && quanZiGroup.getType() != QuanZiGroup.TYPE_FILE_HELP) {

                String atNickName = AT + msg.username + " ";
                mEditTextContent.append(atNickName);
                mEditTextContent.setAtSpan(mEditTextContent.length() - atNickName.length(), mEditTextContent.length() - 1,
                      new AtUser(msg.username, msg.userid, msg.txpic));
                mEditTextContent.setSelection(mEditTextContent.getText().length());

				layChatSoftInput.showSoftInput();
				ChatActivity_Old.this.scrollToBottom();
			}
		}
	}

	@Override
	public void onHeadClick(Chat msg) {
		if (quanZiGroup.getType() != QuanZiGroup.TYPE_HELP && quanZiGroup.getType() != QuanZiGroup.TYPE_FILE_HELP) {
            Bundle bundle = new Bundle();
            bundle.putString("id", String.valueOf(msg.userid));
            IntentUtil.goToActivity(this, QuanZiInfoDetailActivity.class, bundle);
        }
	}

    @Override
    public void onMsgLongClick(final Chat msg) {
		List<Menu> menuList = new ArrayList<>();
		ChatMsgLongClickOperations operations = new ChatMsgLongClickOperations(quanZiGroup.getType(), msg);
		if (operations.canCopy()) {
			menuList.add(new Menu("复制", new OnClickListener() {
				@Override
				public void onClick(View v) {
					showToast("内容已复制到剪切板");
					// Extended text copies only its text field; a link copies its URL, or the raw
					// content when that is not link JSON.
					if (Chat.TYPE_TEXT_EXT == msg.contenttype) {
						ClipboardUtil.copy(msg.getTxtExt().text, ChatActivity_Old.this);
					} else if (Chat.TYPE_TEXT_LINK == msg.contenttype){
						LinkModel linkModel = GsonUtils.fromJson(msg.content, LinkModel.class);
						if (linkModel == null) {
							ClipboardUtil.copy(msg.content, ChatActivity_Old.this);
						} else {
							ClipboardUtil.copy(linkModel.url, ChatActivity_Old.this);
						}
					}else {
						ClipboardUtil.copy(msg.content, ChatActivity_Old.this);
					}
					if (dlgMessageMenu != null) {
						dlgMessageMenu.dismiss();
					}
				}
			}));
		}
		if(operations.canRedirect()){
			menuList.add(new Menu("转发", new OnClickListener() {
				@Override
				public void onClick(View v) {
					RedirectHelper.intoRedirectForResult(ChatActivity_Old.this, msg, REQUEST_CODE_REDIRECT);
					if (dlgMessageMenu != null) {
						dlgMessageMenu.dismiss();
					}
				}
			}));
		}
		if (operations.canReply()){
			menuList.add(new Menu("回复", new OnClickListener() {
				@Override
				public void onClick(View v) {
					llReply.setChatMsg(msg);
					layChatSoftInput.showSoftInput();
					if (dlgMessageMenu != null) {
						dlgMessageMenu.dismiss();
					}
				}
			}));
		}
		if (operations.canHide()) {
			menuList.add(new Menu("隐藏", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hiding removes sign messages from the list, so the unread count is
					// recalculated without them, and the button is dropped when the count falls
					// below 10.
					if (adapter != null) {
						adapter.clearSignMessage();
					}
					if (btnUnread.getVisibility() == View.VISIBLE) {
						int count = getUnreadChatCountWithoutSign();
						if (count < LIMIT_UNREAD_MSG_COUNT) {
							btnUnread.setVisibility(View.GONE);
						} else {
							btnUnread.setTag(count);
							btnUnread.setText(getString(R.string.chat_unreadmessage, count));
						}
					}
					if (dlgMessageMenu != null) {
						dlgMessageMenu.dismiss();
					}
				}
			}));
		}
		if (operations.canRecall()) {
			menuList.add(new Menu("撤回", new OnClickListener() {
				@Override
				public void onClick(View v) {
					requestSendRecall(msg);
					if (dlgMessageMenu != null) {
						dlgMessageMenu.dismiss();
					}
				}
			}));
		}
		if (operations.canCollect()) {
			menuList.add(new Menu("收藏", new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dlgMessageMenu != null) {
						dlgMessageMenu.dismiss();
					}
					int type = FavoriteHelper.convertMsgTypeToFavoriteType(msg.contenttype);
					showLoadingDialog();
					FavoriteHelper.setFavorite(type, msg, msg.username, mFavCallback);
				}
			}));
		}
		if (operations.canDelete()) {
			menuList.add(new Menu("删除", new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteChatMsgItem(msg);
					if (dlgMessageMenu != null) {
						dlgMessageMenu.dismiss();
					}
				}
			}));
		}
		if (operations.canAddEmotion()) {
			final Chat.EmotionInfo image = GsonUtils.fromJson(msg.content, Chat.EmotionInfo.class);
			// The item is not offered for emotions whose description starts with a fixed prefix.
			// Emotions with no size info are added with a width and height of 0.
			if (image == null || TextUtils.isEmpty(image.des) || !image.des.startsWith("烽火")) {
				menuList.add(new Menu("添加到表情", new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (EmotionUtil.existSpecifiedOssUriAsEmotion(msg.fileurl)) {
							ToastUtil.showShort(getApplicationContext(), "已添加过表情");
						}else {
							int width = 0;
							int height = 0;
							if (image != null) {
								width = image.w;
								height = image.h;
							}
							requestAddEmotionToServer(msg.localFileUrl, msg.fileurl, width, height);
						}
						if (dlgMessageMenu != null && dlgMessageMenu.isShowing()) {
							dlgMessageMenu.dismiss();
						}
					}
				}));
			}
		}
		if (operations.canMore()) {
			menuList.add(new Menu("更多", new OnClickListener() {
				@Override
				public void onClick(View v) {
					setEditable(true);
					onMsgSelectClick(msg, true);
					if (dlgMessageMenu != null) {
						dlgMessageMenu.dismiss();
					}
				}
			}));
		}

		if (operations.canReport()) {
			menuList.add(new Menu("举报", new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dlgMessageMenu != null) {
						dlgMessageMenu.dismiss();
					}
					TipoffTypeActivity.startActivity(ChatActivity_Old.this, msg.chatid + "", getSource(), TipoffTypeActivity.TYPE_QUANZI);
				}
			}));
		}

		dlgMessageMenu = FhMenuDialog.newInst(this).addMenus(menuList).startShow();

		// The QR result arrives later, so the item is added only if the menu is still open.
		if(quanZiGroup.getType() != QuanZiGroup.TYPE_HELP && msg.contenttype == Chat.TYPE_PIC){
			boolean isCompany = (quanZiGroup != null && quanZiGroup.isCompany());
			QRUtils.parseImage(context, ResServer.getAbsResUrl(msg.fileurl, !isCompany), new QRUtils.IParseCallback() {
				@Override
				public void callbak(final String result) {
					if(!TextUtils.isEmpty(result) && dlgMessageMenu!=null && dlgMessageMenu.isShowing()){
						dlgMessageMenu.addMenu(new Menu("识别图中的二维码", new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(dlgMessageMenu!=null && dlgMessageMenu.isShowing()){
									dlgMessageMenu.dismiss();
								}
								CaptureResult.handleResult(context, result);
							}
						}));
					}
				}
			});
		}
	}

	/**
	 * Work and bus groups report as the enterprise source, all others as the common source.
	 */
	private int getSource() {
		return quanZiGroup.getType() == QuanZiGroup.TYPE_WORK || quanZiGroup.getType() == QuanZiGroup.TYPE_BUS ? TipoffTypeActivity.SOURCE_QIYE : TipoffTypeActivity.SOURCE_COMMON;
	}

	/**
	 * Switches selection mode: the adapter shows checkboxes, the title's left button becomes
	 * cancel, and the batch bar replaces the input bar. The cancel view is created once and
	 * reused.
	 */
	private void setEditable(boolean editable) {
		mEditable = editable;
		adapter.setEditable(editable);
		if (mEditable) {
			if (mCancelLeftMenuView == null) {
				mCancelLeftMenuView = titleView.createTextMenu(this, R.string.cancel, 10, new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}
			titleView.setLeftMenu(mCancelLeftMenuView);
			mBatchActionView.setVisibility(View.VISIBLE);
			bottomInputView.setVisibility(View.GONE);
		}else {
			titleView.setLeftMenu(mReturnLeftMenuView);
			mBatchActionView.setVisibility(View.GONE);
			bottomInputView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onMsgSelectClick(Chat msg, boolean isSelected) {
		adapter.onMsgSelectedClick(msg, isSelected);
		updateBatchActionView();
	}

	/**
	 * Tapping a sign message opens the adjust-location screen and remembers its chat id for
	 * onActivityResult. Tapping a reply scrolls to that message's position in the list.
	 */
	@Override
	public void onMsgClick(Chat msg) {
		switch (msg.contenttype) {
			case Chat.TYPE_SIGN:
				Chat.LocationInfo li = GsonUtils.fromJson(msg.content, Chat.LocationInfo.class);
				LocationAjustActivity.intoLocationForResult(this, li, REQUEST_CODE_AJUST_LOCATION);
				lastSignAjustId = msg.chatid;
				break;
            case Chat.TYPE_REPLY:
                int index = adapter.indexOfMsg(msg);
                listChat.smoothScrollToPosition(index);
                break;
            default:
                break;
		}
	}

	private long lastSignAjustId = 0;

	/**
	 * The batch buttons are enabled only while at least one message is selected.
	 */
	private void updateBatchActionView() {
		if (adapter.getSelectedChatList().size() > 0) {
			imgBatchDelete.setEnabled(true);
			imgBatchRedirect.setEnabled(true);
			imgBatchCollect.setEnabled(true);
		}else {
			imgBatchDelete.setEnabled(false);
			imgBatchRedirect.setEnabled(false);
			imgBatchCollect.setEnabled(false);
		}
	}

	/**
	 * Forwards the selected messages that can be forwarded. If none can and the selection is all
	 * one kind, a notice explains why and selection mode ends. If only some can, the user confirms
	 * first.
	 */
	private void batchRedirectMsgs() {
		final List<Chat> redirectChats = new ArrayList<>();
		for (Chat chat : adapter.getSelectedChatList()) {
			if (isChatMsgCanRedirect(chat)) {
				redirectChats.add(chat);
			}
		}
		if (redirectChats.size() == 0) {
			ChatHelper.ChatListType type = ChatHelper.parseRedirectChatListType(adapter.getSelectedChatList());
			if (!type.isMixed) {
				final CommonDialog hint = new CommonDialog(context);
				hint.setContentText(type.noticeStr).setOneBtnText(R.string.confirm2).setOneBtnClick(new OnClickListener() {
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
			hint.setContentText("选择的条目中，语音/签到/通知类消息不能转发。确定转发其他内容？").setComfirmText(R.string.confirm2).setComfirmClick(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With an empty list (a mixed selection with nothing forwardable), confirming
					// only ends selection mode.
					if (redirectChats.size() > 0) {
						RedirectHelper.intoRedirectForResult(ChatActivity_Old.this, redirectChats, REQUEST_CODE_REDIRECT, quanZiGroup.isCompany());
					}
					setEditable(false);
					hint.dismiss();
				}
			}).setCancelText(R.string.cancel).show();
		}else {
			RedirectHelper.intoRedirectForResult(this, redirectChats, REQUEST_CODE_REDIRECT, quanZiGroup.isCompany());
			setEditable(false);
		}
	}

	/**
	 * Same flow as batch forwarding, using the favourites rules and a batch favourite request.
	 */
	private void batchCollectMsgs() {
		final List<Chat> collectChats = new ArrayList<>();
		for (Chat chat : adapter.getSelectedChatList()) {
			if (isChatMsgCanCollect(chat)) {
				collectChats.add(chat);
			}
		}

		if (collectChats.size() == 0) {
			ChatHelper.ChatListType type = ChatHelper.parseCollectChatListType(adapter.getSelectedChatList());
			if (!type.isMixed) {
				final CommonDialog hint = new CommonDialog(context);
				hint.setContentText(type.noticeStr).setOneBtnText(R.string.confirm2).setOneBtnClick(new OnClickListener() {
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
			hint.setContentText("选择的条目中，资讯/活动/表情/签到/位置或其他特殊消息不能收藏。确定收藏其他内容？").setComfirmText(R.string.confirm2).setComfirmClick(new OnClickListener() {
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
		}else {
			showLoadingDialog();
			FavoriteHelper.setBatchFavorites(collectChats, quanZiGroup.isCompany(), mFavCallback);
			setEditable(false);
		}
	}

	/**
	 * Asks for confirmation, then deletes every selected message and ends selection mode.
	 */
	private void batchDeleteMsgs() {
		final CommonDialog hint = new CommonDialog(context);
		hint.setContentText("确认删除？").setComfirmText(R.string.delete).setComfirmClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteChatMsgItems(adapter.getSelectedChatList());
				setEditable(false);
				hint.dismiss();
			}
		}).setCancelText(R.string.cancel).show();
	}

	/**
	 * Voice, notice and sign messages cannot be forwarded; every other type can.
	 */
	private boolean isChatMsgCanRedirect(Chat msg) {
		boolean ret = true;
		if (Chat.TYPE_VOICE == msg.contenttype || Chat.TYPE_NOTICE == msg.contenttype
				|| Chat.TYPE_SIGN == msg.contenttype) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Only the listed text, voice, picture, video, link, file and article types can be saved as
	 * favourites.
	 */
	private boolean isChatMsgCanCollect(Chat msg) {
		boolean ret = false;

		if (msg.contenttype == Chat.TYPE_TEXT || msg.contenttype == Chat.TYPE_TEXT_EXT
				|| msg.contenttype == Chat.TYPE_VOICE || msg.contenttype == Chat.TYPE_PIC
				|| msg.contenttype == Chat.TYPE_VIDEO ||
                msg.contenttype == Chat.TYPE_VIDEO_FILE || msg.contenttype == Chat.TYPE_TEXT_LINK
				|| msg.contenttype == Chat.TYPE_COMMON_FILE
				|| msg.contenttype == Chat.TYPE_SHARE_ARTICLE
				) {
			ret = true;
		}
		return ret;
	}

	private void deleteChatMsgItems(List<Chat> chatList) {
		requestSendDelete(chatList);
	}

	private void deleteChatMsgItem(Chat msg) {
		List<Chat> chatList = new ArrayList<>();
		chatList.add(msg);
		deleteChatMsgItems(chatList);
	}

	/**
	 * Shared by single and batch favourites: it closes the loading dialog, and on success shows
	 * the confirmation.
	 */
	private FavoriteHelper.FavoriteCallBack mFavCallback = new FavoriteHelper.FavoriteCallBack() {
		@Override
		public void onSuccess(String result) {
			dismissLoadingDialog();
			FavoriteHelper.showFavoriteSuccess(ChatActivity_Old.this);
		}

		@Override
		public void onFailed() {
			dismissLoadingDialog();
		}
	};

    /**
     * Registers the image with the server as a favourite emotion. On code 0 a local copy is stored
     * under the returned id; otherwise the server message is shown.
     */
    private void requestAddEmotionToServer(final String localUri, final String ossUri, final int width, final int height) {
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
                        }else {
                            ToastUtil.showShort(getApplicationContext(), response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the file into the local collector in the background and sets its size. It then adds
     * it to the emoji panel through the event bus and to the favourite list.
     */
    private void saveEmotionCollectorFileAsync(final String emotionId, final String localUri, final String ossUri, final int width, final int height) {
        BGTaskExecutors.executors().post(new AsyncRunnable<EmotionEntity>() {
            public EmotionEntity run() {
                EmotionEntity data = EmotionUtil.saveSelectedEmotionToCollectorFile(ChatActivity_Old.this, emotionId, localUri, ossUri);
                data.setEmotionSizeParams(width, height); //保存表情的宽高参数，必须
                return data;
            }
            public void postForeground(EmotionEntity result) {
                EventBus.getDefault().post(new Event.RefreshEmotionCollector(result));
                EmotionUtil.addFavoriteEmotion(result);
            }
        });
    }

	/**
	 * A resent message is moved to the end of the list before it is sent again.
	 */
	@Override
	public void onMsgResend(Chat msg) {
		adapter.moveToBottom(msg);
		sendMsgInternal(msg);
	}

	/**
	 * Opens the viewer on all pictures in the group, starting at the tapped one's index in that
	 * list.
	 */
	@Override
	public void onImgMsgShow(Chat msg) {

		List<Chat> picUrls = QuanZiController.getQuanZiChatPicUrl(quanZiGroup.getGroupId(), msg.chatid);

		int position = picUrls.indexOf(msg);

		Intent intent = new Intent(this, PhotoActivity555.class);
		intent.putExtra("position", position);
		intent.putExtra("isCompany", quanZiGroup.isCompany());
		intent.putExtra("urls", (Serializable)picUrls);
		startActivity(intent);
	}

	/**
	 * Downloads a video into the chat video folder under the last path segment of its URL
	 * ("a/b/c.mp4" saves as c.mp4). Send state 4 marks downloading, 5 failed and 6 done. The row
	 * is updated at each step, and the video plays when the download finishes.
	 */
	@Override
	public void onDownloadFile(final Chat chat) {
		final long groupId = quanZiGroup.getGroupId();
		final String mVideoName = chat.fileurl.substring(chat.fileurl.lastIndexOf("/") + 1);
		final File saveFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoName);
		String url = ResServer.getAbsResUrl(chat.fileurl, !quanZiGroup.isCompany());

		MyHttpUtils.downloadFile(this, url, new FileCallBack(ChatVideoRecordActivity.getChatVideoSavePath().getAbsolutePath(), mVideoName) {
			private float lastProgress = 0;
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				chat.remark = GsonUtils.toJson(new Chat.FileInfo(100L, 2L, 1));
				chat.sendState = 4;
				QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
				m.update(m.getId());
				adapter.updateItemDisplay(chat);
			}

			@Override
			public void inProgress(float progress, long total, int id) {
                // Progress writes are throttled to steps of 3 %. Example: 0.01 is raised to 0.03
                // and written; after that, 0.05 is skipped and 0.06 is written.
                if (progress < 0.03f) {
                    progress = 0.03f;
                }
                if (progress - lastProgress < 0.03f) {
                    return;
                }

                lastProgress = progress;
                chat.remark = GsonUtils.toJson(new Chat.FileInfo(100L, (int) (progress * 100), 1));
                chat.sendState = 4;
                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
                m.update(m.getId());
                if (!isActDestroyed) {
                    adapter.updateItemDisplay(chat);
                }
            }

			@Override
			public void onError(Call call, Exception e, int id) {
				chat.sendState = 5;
				chat.remark = GsonUtils.toJson(new Chat.FileInfo(0, 0, 3));
				QuanZiChatMessage m =  Chat.convertToQuanZiChatMessage(chat, chat.groupId);
				m.update(m.getId());
				QuanZiGroup q = QuanZiController.getQuanZiGoup(chat.groupId);
				if (q != null) {
					q.saveOrUpdateLastChatMessageInfo(chat);
				}
				// A failed download removes the partial file. A cancelled call only logs, without
				// redrawing the row.
				saveFile.delete();
				if (call != null && call.isCanceled() ){
					LogUtil.error("canceled");
				}else if(!isActDestroyed){
					adapter.updateItemDisplay(chat);
				}
			}

			@Override
			public void onResponse(File response, int id) {
				chat.sendState = 6;
				chat.remark = GsonUtils.toJson(new Chat.FileInfo(0, 0, 2));
				QuanZiChatMessage m =  Chat.convertToQuanZiChatMessage(chat, groupId);
				if(response.exists()){
					// The downloaded file is renamed to the save path, which is then recorded as
					// the message's local file.
					response.renameTo(saveFile);
				}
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
					ChatPlayVideoActivity.intoPlayVideo(ChatActivity_Old.this, chat);
				}
			}
		});
	}

	/**
	 * Treats any path that starts with "/" as a local file.
	 */
	public static boolean isLocalUrl(String url) {
		return url != null && url.startsWith("/");
	}
	
	/**
	 * Compares the raw send text against fixed strings; a match shows diagnostics or toggles the
	 * static location flag. The text is still sent afterwards.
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
		}
	}

    /**
     * Font-size gestures redraw the rows and show the size hint, except while a voice recording
     * holds isFontChangeEnable false.
     */
    FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
        @Override
        public void sizeChanged(int level) {
            if (isFontChangeEnable) {
               if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
                FontSizeManager.getIns().showPopHint(context, rootLay);
            }
        }

        @Override
        public void sizeNotChanged() {
            if (isFontChangeEnable) {
                FontSizeManager.getIns().showPopHint(context, rootLay);
            }
        }
    };
	
	/**
	 * Puts the push client id into the input box after 1.5 s and shows the id stored in
	 * preferences in a toast.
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
	 * Shows the state of the receive and send threads, then asks the server for the push
	 * registration status and shows that in a toast.
	 */
	private void displayCurrentState() {
		StringBuilder builder = new StringBuilder();
		builder.append("msg receive thread: ");
		builder.append(MessageManager.getInstance().getThreadState());
		builder.append("\nmsg send thread: ");
		if (messageSender != null) {
			builder.append(messageSender.getCurrentState());
		} else {
			builder.append("not exist");
		}
		Toast.makeText(context, builder.toString(), Toast.LENGTH_LONG).show();
		Request105 request105 = new Request105();
		request105.registrationId = PreferenceUtils.getPrefString(MyApplication.getContext(), "regId", null);
		String url;
		if (quanZiGroup.isCompany()) {
			url = Servers.server_network;
		} else {
			url = CommonServer.server_network;
		}
		MyHttpUtils.post(false, url, request105, new RequestCallback() {

			@Override
			public void success(String result) {

				String geTuiState = "Network Exception";

				if (result != null) {
					Response105 response = GsonUtils.fromJson(result, Response105.class);

					if (response == null){
						return;
					}
					if (response.code == 0 && response.resultMap != null){
						geTuiState = response.resultMap.status;
					}
				}
				Toast.makeText(context, "remote getui state:" + geTuiState, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void intoChat(Context context, long groupId, boolean isLuckyDraw) {
		Intent intent = makeChatIntent(context, groupId, isLuckyDraw);
		context.startActivity(intent);
	}

	/**
	 * Builds the intent used by intoChat and intoChatAndSign.
	 */
	public static Intent makeChatIntent(Context context, long groupId, boolean isLuckyDraw) {
		Intent intent = new Intent(context, ChatActivity_Old.class);
		intent.putExtra(EXTRA_GROUP_ID, groupId);
		intent.putExtra("isLuckyDraw", isLuckyDraw);
		return intent;
	}

	public static void intoChatAndSign(Context context, long groupId, boolean isLuckyDraw) {
		Intent intent = makeChatIntent(context, groupId, isLuckyDraw);
		intent.putExtra(EXTRA_SING_LOCATION, true);
		context.startActivity(intent);
	}

	public static void intoSingleChat(Context context, long groupId, String editContent) {
		Intent intent = new Intent(context, ChatActivity_Old.class);
		intent.putExtra(EXTRA_GROUP_ID, groupId);
		intent.putExtra(EXTRA_SIGNLE_CONTENT, editContent);
		context.startActivity(intent);
	}

	/**
	 * 从其他应用分享图片
	 * @param c
	 * @param groupid 群组id
	 * @param type 2:文字 其他:图片
	 * @param content
	 */
	public static void shareFromOtherApp(Context c, Long groupid, int type, ArrayList<String> content) {
		Intent intent = new Intent(c, ChatActivity_Old.class);
		intent.putExtra(EXTRA_GROUP_ID, groupid);
		intent.putExtra(EXTRA_SHARE_FROM_OTHER, true);
		intent.putExtra(EXTRA_SHARE_TYPE, type);
		intent.putStringArrayListExtra(EXTRA_SHARE_CONTENT, content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		c.startActivity(intent);
	}

	/**
	 * Sends shared content once, 600 ms after resume. Type 2 sends the first string as text or a
	 * link; other types send every string as a picture path.
	 */
	private void checkSharedMsg() {
		if (isSharedFromOther) {
			isSharedFromOther = false;
			titleView.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent i = getIntent();
					if (i != null) {
						int type = i.getIntExtra(EXTRA_SHARE_TYPE, 0);
						ArrayList<String> content = i.getStringArrayListExtra(EXTRA_SHARE_CONTENT);
						if (content.size() == 0) {
							return;
						}
						String msgContent = content.get(0);
						if (type == 2) {
							if (SuperLinker.isOnlyUrl(msgContent)) {
								makeTempData(11, msgContent, "", "");
							}else {
								makeTempData(1, msgContent, "", "");
							}
						} else {
							ArrayList<LocalMedia> pics = new ArrayList<>();
							for (String item : content) {
								pics.add(new LocalMedia(item));
							}
							makeClusterPicData(pics);
						}
					}
				}
			}, 600);
		}
	}

    /**
     * Handles send status and new-message broadcasts, and ignores those for other groups. Status
     * actions re-read the row by database id and either redraw the matching item or append it;
     * result code 1 in any status action shows the removal dialog.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        public void onReceive(Context context, Intent intent) {
            if ("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS".equals(intent.getAction())) {
                final long groupId_current;
                if (intent.getIntExtra("mResultcode", -9) == 1) {
                    showBykickedOutDialog();
                }
                groupId_current = intent.getLongExtra("groupId", 0);

                if (groupId_current == Long.parseLong(groupId)) {
					if(adapter!=null) {
						QuanZiChatMessage m = DataSupport.find(QuanZiChatMessage.class, intent.getLongExtra("dbChatId", 0));
						if (m != null) {
							LogUtil.v("根据消息发送状态 更新界面[chatID:" + intent.getLongExtra("dbChatId", 0) + "]" + "[content:" + m.getContent()+"]");
							Chat chat = Chat.convertByQuanZiChatMessage(m);
							if (adapter.containMsg(chat)) {
								adapter.updateItemDisplay(chat);
							} else {
								adapter.addMsg(chat);
								scrollToBottom();
							}
						}

					}
                }
            } else if ("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL".equals(intent.getAction())) {
                final long groupId_current;
                if (intent.getIntExtra("mResultcode", -9) == 1) {
                    showBykickedOutDialog();
                }
                groupId_current = intent.getLongExtra("groupId", 0);

                if (groupId_current == Long.parseLong(groupId)) {
					if(adapter!=null) {
						QuanZiChatMessage m = DataSupport.find(QuanZiChatMessage.class, intent.getLongExtra("dbChatId", 0));
						if (m != null) {
							LogUtil.v("根据消息发送状态 更新界面[chatID:" + intent.getLongExtra("dbChatId", 0) + "]" + "[content:" + m.getContent()+"]");
							Chat chat = Chat.convertByQuanZiChatMessage(m);
							if (adapter.containMsg(chat)) {
								adapter.updateItemDisplay(chat);
							} else {
								adapter.addMsg(chat);
								scrollToBottom();
							}
						}
					}
                }

            } else if ("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_LOADING".equals(intent.getAction())) {
                final long groupId_current;
                if (intent.getIntExtra("mResultcode", -9) == 1) {
                    showBykickedOutDialog();
                }
                groupId_current = intent.getLongExtra("groupId", 0);
                if (groupId_current == Long.parseLong(groupId) && adapter!=null) {
                    QuanZiChatMessage m = DataSupport.find(QuanZiChatMessage.class, intent.getLongExtra("dbChatId", 0));
                    if (m != null) {
                        LogUtil.v("根据消息发送状态 更新界面[chatID:" + intent.getLongExtra("dbChatId", 0) + "]" + "[content:" + m.getContent()+"]");
						Chat chat = Chat.convertByQuanZiChatMessage(m);
						if (adapter.containMsg(chat)) {
							adapter.updateItemDisplay(chat);
						} else {
							adapter.addMsg(chat);
							scrollToBottom();
						}
                    }
                }
            }else if("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_MESSAGE".equals(intent.getAction())){
				// isPull marks messages fetched by a pull; addMsgToAdapter then scrolls even when
				// the user is not at the bottom.
				final long groupId_current = intent.getLongExtra("groupId", 0);
				final long dbChatId = intent.getLongExtra("dbChatId", 0);
				final boolean isPull = intent.getBooleanExtra("isPull",false);
				if(Long.parseLong(groupId) == groupId_current && adapter!=null){
					addMsgToAdapter(dbChatId, isPull);
				}
			}
			else if ("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE".equals(intent.getAction())) {
				// Notice types: 11 adds the message; 2 means removal; 1, 4, 5 and 10 add the
				// message and refresh the title count; 20 redraws a recalled message; 21 replaces
				// the message; and 3 removes its @ board entry, then adds or updates the message.
				int noticetype = intent.getIntExtra("noticeType", 0);
				long groupId_current  = intent.getLongExtra("groupId", 0);
				long dbChatId = intent.getLongExtra("dbChatId", 0);
				boolean isPull = intent.getBooleanExtra("isPull",false);
				if(Long.parseLong(groupId) == groupId_current || adapter==null){
					if(noticetype == 11){
						addMsgToAdapter(dbChatId, false);
					}
					else if(noticetype == 2){
						showBykickedOutDialog();
					}
					else if(noticetype == 1
							|| noticetype == 4
							|| noticetype == 5
							|| noticetype == 10){
						addMsgToAdapter(dbChatId, false);
						updateQuanziNameDisplay();
					}
					else if(noticetype == 20){//撤回消息
						QuanZiChatMessage m = DataSupport.find(QuanZiChatMessage.class, dbChatId);
						if(m!=null && adapter!=null){
							Chat chat= Chat.convertByQuanZiChatMessage(m);
							adapter.updateItemDisplay(chat);
						}
					}
					else if(noticetype == 21){
						QuanZiChatMessage m = DataSupport.find(QuanZiChatMessage.class, dbChatId);
						if(m!=null && adapter!=null){
							Chat chat= Chat.convertByQuanZiChatMessage(m);
							adapter.deleteMsg(chat);
							boolean showBoard = intent.getBooleanExtra("showBoard", false);
							addMsgToAdapter(m, isPull, showBoard);
						}
					}
					else if(noticetype == 3){
						QuanZiChatMessage m = DataSupport.find(QuanZiChatMessage.class, dbChatId);
						if(m!=null){
							mNoticeBoardView.remove(1, String.valueOf(m.getChatid()));
						}
						if(m!=null && adapter!=null){
							Chat chat= Chat.convertByQuanZiChatMessage(m);
							//本群组 直接移动到消息位置 , 非本组 不管 只存储,提醒用户去对应的组查看
							if (adapter.indexOfMsg(chat) == -1) {
								adapter.addMsg(chat);
								if (isPull) {
									listChat.setSelection(adapter.getCount() - 1);
								}
							}else{
								// A voice message that is playing is stopped before its row is
								// redrawn with the new content.
								if (VoiceControl.myControl().checkSoundMsg(chat)) {
									VoiceControl.myControl().stopVoice();
								}
								adapter.updateItemDisplay(chat);
							}
						}
					}
				}
            } else if ("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_START".equals(intent.getAction())) {
				// Shows a loading mark in the title while delayed messages are being fetched, and
				// hides it at the end action.
				if (titleView != null) {
					titleView.setLoadingVisibility(true);
				}
			} else if ("cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_END".equals(intent.getAction())) {
				if (titleView != null) {
					titleView.setLoadingVisibility(false);
				}
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Acts only after the sign dialog turned Wi-Fi on, and confirms once that it is
                // enabled.
                if(isEnableWifiForSign){
                	int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    if(wifiState== WifiManager.WIFI_STATE_ENABLED){
                    	ToastUtil.showShort(ChatActivity_Old.this,"wifi打开成功");
                    	isEnableWifiForSign = false;
                    }
                }
            } else if ("cn.com.peltevel.ui.quanzi.ACTION_AJUST_SIGN".equals(intent.getAction())) {
            	//修改签到
				QuanZiChatMessage msg = DataSupport.find(QuanZiChatMessage.class, intent.getLongExtra("dbChatId", 0));
				if (adapter != null && msg != null) {
					adapter.updateItemDisplay(Chat.convertByQuanZiChatMessage(msg));
				}
			}
		}
    };

    /**
     * Receives the result of a location request started in signLocation. Both branches post to the
     * main thread because they touch views.
     */
    private class LocatonCallback implements LocationWrapper.RequestCallback{

        @Override
        public void onSuccess(final Chat.LocationInfo location) {
            BGTaskExecutors.executors().postTaskOnMain(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    UserInfo userinfo = MyApplication.getApplication().getUserInfo();
                    // A successful fix sets the user's status to signed in (1) and sends the
                    // location as a type 6 sign message.
                    userinfo.jobstatus = 1;
                    MyApplication.getApplication().setUserInfo(userinfo);
                    updateJobStatus();
                    makeTempData(6, GsonUtils.toJson(location), "", "");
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

	/**
	 * Looks up the row by database id and logs when it cannot be found.
	 */
	private void addMsgToAdapter(long dbChatId, boolean isPull){
		QuanZiChatMessage m = DataSupport.find(QuanZiChatMessage.class, dbChatId);
		if (m == null) {
			Log.e("ChatActivity", "can't find specified chat message with chatid: " + dbChatId);
		}else{
			addMsgToAdapter(m, isPull, true);
		}
	}

	/**
	 * Optionally adds a notice-board entry, then appends the message. Type 10 gets an @ entry only
	 * when its remark is exactly "@"; types 19 and 22 go to kind 2, and type 20 to kind 3.
	 */
	private void addMsgToAdapter(QuanZiChatMessage m, boolean isPull, boolean showBoard){
		if (showBoard) {
			if (m.getType() == 10 && "@".equals(m.getRemark())) {
				mNoticeBoardView.add(1, String.valueOf(m.getChatid()), "");
			}else if(m.getType() == 19 || m.getType() == 22){
				mNoticeBoardView.add(2, String.valueOf(m.getChatid()), "");
			}else if(m.getType() == 20){
				mNoticeBoardView.add(3, String.valueOf(m.getChatid()), "");
			}
		}
		if(adapter!=null){
			Chat chat= Chat.convertByQuanZiChatMessage(m);
			adapter.addMsg(chat);
			//用户正在查看上方条目时不强制滚动, 只有列表已在底部或是拉取的消息时才滚动到底部
			if(isListBottomShow || isPull){
				listChat.setSelection(adapter.getCount() - 1);
			}
		}
	}

	/**
	 * Removes a message by its chat id and database id on the UI thread, so it can be called from
	 * another thread.
	 */
	public void notifyData(QuanZiChatMessage quanZiChatMessage) {
		if (quanZiChatMessage != null) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.deleteMsg(new Chat(quanZiChatMessage.getChatid(), quanZiChatMessage.getId()));
				}
			});
		}
	}

	private void recordExitChatTime(){
    	StatHelper.addEnterChat(BaseUtils.safeParseLong(groupId), enterTime, System.currentTimeMillis());
	}
	
	/*------------------------------------notice_view---------------------------*/

	public void onEventMainThread(NoticeBean.NoticeBoardEvent event) {
		if (event.eventType == 2) {
			performNoticeBoardClicked(new NoticeBean(event.noticeType, event.id), false);
		}
	}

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
	 * Kind 1 (@) has to be marked read on the server first. Kinds 2 and 3 are cleared locally: the
	 * entry is removed, the group's count is lowered, and the message's remark is emptied.
	 */
	private void performNoticeBoardClicked(NoticeBean nb, boolean scroll) {
		if (nb.type == 1) {//@
			requestReadAtMsg(nb.id);
		}else if(nb.type == 2 || nb.type == 3){//邀请 && 反馈
			mNoticeBoardView.remove(nb.type, nb.id);
			descendInviteFeedbackUnread(nb.type);
			QuanZiChatMessage qzcm = QuanZiChatMessage.getQuanZiMsg(Long.valueOf(getGroupId()), Long.valueOf(nb.id));
			if(qzcm!=null) {
				qzcm.setRemark("");
				qzcm.update(qzcm.getId());
			}
			if (scroll) {
				moveToSpecifiedChat(qzcm);
			}
		}
	}

	/**
	 * Reloads the group first, so the decrement applies to the stored count and not to an older
	 * copy.
	 */
	private void descendInviteFeedbackUnread(int nbType){
		quanZiGroup = QuanZiController.getQuanZiGoup(Long.valueOf(groupId));
		if(nbType == 2){
			quanZiGroup.setInviteUnRead(quanZiGroup.getInviteUnRead()-1);
		}
		else if(nbType == 3){
			quanZiGroup.setFeedbackUnRead(quanZiGroup.getFeedbackUnRead()-1);
		}
		quanZiGroup.update(quanZiGroup.getId());
	}

	private void moveToSpecifiedChat(String chatId) {
		QuanZiChatMessage qzcm = QuanZiChatMessage.getQuanZiMsg(Long.valueOf(getGroupId()), Long.valueOf(chatId));
		moveToSpecifiedChat(qzcm);

	}

	/**
	 * Marks the message with displayState 102 and scrolls to it (index + 1) if it is already
	 * loaded. Otherwise it prepends it plus the stored messages between its date and the earliest
	 * loaded one, and selects position 1.
	 */
	private void moveToSpecifiedChat(QuanZiChatMessage qzcm) {
		if(qzcm!=null && adapter!=null){
			Chat atChat = Chat.convertByQuanZiChatMessage(qzcm);
			atChat.displayState = 102;
			int atIndex = adapter.indexOfMsg(atChat);

			if(atIndex>=0){
				adapter.updateItemDisplay(atChat);
				listChat.smoothScrollToPosition(atIndex+1);
			}
			else{
				List<QuanZiChatMessage> atbetween = QuanZiController.getHistoryMessageBetween(quanZiGroup.getGroupId(), qzcm.getCreatedate(), adapter.getEarlyMessageDate());
				if(atbetween!=null){
					List<Chat> atChatL = new ArrayList<>();
					atChatL.add(atChat);
					for(QuanZiChatMessage quanZiChatMessage:atbetween){
						atChatL.add(Chat.convertByQuanZiChatMessage(quanZiChatMessage));
					}
					adapter.addHistory(atChatL);
					listChat.setSelection(1);
				}
			}
		}
	}


	/**
	 * Tells the server the @ message was read. The board is disabled until the request ends so
	 * that taps cannot repeat it. On success the group's @ count drops by one, the remark is
	 * cleared, the entry is removed and the list scrolls to the message.
	 */
	public void requestReadAtMsg(final String chatId) {
		final QuanZiChatMessage qzcm = QuanZiChatMessage.getQuanZiMsg(Long.valueOf(getGroupId()), Long.valueOf(chatId));
		if (qzcm != null) {
			Chat atChat = Chat.convertByQuanZiChatMessage(qzcm);
			Request100 request = new Request100();
			request.userId = Long.parseLong(userId);
			request.chatId = atChat.chatid;
			request.adminId = atChat.userid;

			String url;
			if (quanZiGroup.isCompany()) {
				url = Servers.server_network;
			} else {
				url = CommonServer.server_network;
			}
			mNoticeBoardView.setEnabled(false);
			YQNetWork yqNetWork = new YQNetWork(this, url);
			yqNetWork.postRequest(request, new YQNetCallBack<BaseResponse>() {
				@Override
				public void onSuccess(BaseResponse response) {
					super.onSuccess(response);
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
	/*------------------------------------notice_view---------------------------*/

}
