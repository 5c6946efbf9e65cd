/*
 * Plays the live room's video stream and overlays two kinds of danmaku on it. onViewCreated binds
 * the views, wires the back, full-screen and danmaku-toggle buttons, and attaches a DanmakuAdapter
 * to the container view. It then reads the activity intent to either start a LivePlayerController
 * or show a static picture. Chat messages come in through onMsgSend: type 0 goes to the scrolling
 * DanmaCtl barrage, gated by the toggle, and other types become DanmakuEntity rows in the
 * container. Lifecycle calls are forwarded to the player and DanmaCtl, and resetLive and
 * stopWatching switch between playback and the picture when the room's live state changes.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.chat.extension.GiftAttachment;
import cn.com.peltevel.fiberhome.moudle.chat.extension.RedPacketAttachment;
import cn.com.peltevel.fiberhome.moudle.liveroom.LiveRoomActivity;
import cn.com.peltevel.fiberhome.moudle.liveroom.base.BaseFragment;
import cn.com.peltevel.fiberhome.moudle.liveroom.danmaku.DanmaCtl;
import cn.com.peltevel.fiberhome.moudle.liveroom.danmaku.special.DanmakuAdapter;
import cn.com.peltevel.fiberhome.moudle.liveroom.danmaku.special.DanmakuEntity;
import cn.com.peltevel.fiberhome.moudle.liveroom.helper.ChatRoomInfoExtensionEntity;
import cn.com.peltevel.fiberhome.moudle.liveroom.helper.SenderExtensionHelper;
import cn.com.peltevel.fiberhome.moudle.liveroom.liveplayer.LivePlayerController;
import cn.com.peltevel.fiberhome.moudle.liveroom.liveplayer.NEVideoControlLayout;
import cn.com.peltevel.fiberhome.moudle.liveroom.liveplayer.NEVideoView;
import cn.com.peltevel.fiberhome.moudle.liveroom.liveplayer.PlayerContract;
import cn.com.peltevel.fiberhome.util.NetUtils;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.session.emoji.MoonUtil;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.orzangleli.xdanmuku.DanmuContainerView;

import master.flame.danmaku.controller.IDanmakuView;

public class AudienceFragment extends BaseFragment implements PlayerContract.PlayerUi {
    /**
     * Intent extra keys read from the hosting activity: the stream URL, the serialized LiveBean,
     * whether to play over mobile data, and the fallback picture URL.
     */
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_SHOW_LIVE = "EXTRA_SHOW_LIVE";
    public static final String EXTRA_4G_SHOW_LIVE = "EXTRA_4G_SHOW_LIVE";
    public static final String EXTRA_DEFAULT_PIC = "extra_default_pic";
    /**
     * Default for both the 4G extra and the live state when no LiveBean was passed, so playback
     * starts unless the intent says otherwise.
     */
    private static final boolean SHOULD_LIVE = true;
    LivePlayerController mediaPlayController;
    NEVideoView mVideoView;
    NEVideoControlLayout controlLayout;
    View mLoadingView;
    View audioAnimate;

    /**
     * Maps to scaling mode 1 when true and 0 when false, both for a running player and for one
     * created later.
     */
    private boolean isFullScreen;
    private IDanmakuView barrageView2;
    private LiveRoomActivity liveActivity;
    private ChatRoomInfoExtensionEntity.LiveBean mLiveBean;
    private DanmuContainerView mDanMuView;
    private View ivBack;
    private ImageView ivFullScreen;
    /**
     * Gates only the DanmaCtl barrage in the four-argument onMsgSend; entries added by
     * sendSpecialDanmaku are shown whatever this flag holds.
     */
    private boolean showDamaku = true;
    private ImageView ivDamakuSwitch;
    private TextView tvPersonCount;
    private ImageView mIvSrc;
    private DanmaCtl mDanmakuCtl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_audience, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if any other activity hosts the fragment; the back
        // and full-screen buttons call into this reference.
        liveActivity = (LiveRoomActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released on detach so that the fragment keeps no reference to the activity.
        liveActivity = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initAudienceParam reads mVideoView and mIvSrc, which
        // bindView assigns.
        initView();
        initAudienceParam();
    }

    private void initView() {
        // bindView assigns the fields that clickView and initDanmaku use, so it has to come first.
        bindView();
        clickView();
        initDanmaku();
    }

    private void initDanmaku() {
        DanmakuAdapter danmuAdapter = new DanmakuAdapter(getActivity());
        mDanMuView.setAdapter(danmuAdapter);
        mDanMuView.setSpeed(4);
        mDanMuView.setGravity(7);
    }

    private void bindView() {
        mVideoView = (NEVideoView) findViewById(R.id.video_view);
        mDanMuView = (DanmuContainerView) findViewById(R.id.barrage_view);
        // A second danmaku view, driven through DanmaCtl, carries plain text and gift messages,
        // while mDanMuView carries the special rows.
        barrageView2 = (IDanmakuView) findViewById(R.id.barrage_view2);
        mLoadingView = findViewById(R.id.buffering_prompt);
        controlLayout = new NEVideoControlLayout(getActivity());
        mDanmakuCtl = new DanmaCtl(getContext());
        mDanmakuCtl.setDanmakuView(barrageView2);
        ivBack = findView(R.id.iv_back);
        ivFullScreen = (ImageView) findView(R.id.iv_full_screen);
        ivDamakuSwitch = (ImageView) findView(R.id.iv_damaku_switch);
        tvPersonCount = (TextView) findView(R.id.tv_person_count);
        mIvSrc = (ImageView) findView(R.id.iv_src);

        // This picture is shown whenever playback is off; it is loaded up front so that
        // stopWatching only has to reveal it.
        String defaultPicUrl = getActivity().getIntent().getStringExtra(EXTRA_DEFAULT_PIC);
        Glide.with(getActivity()).load(defaultPicUrl).crossFade().centerCrop().into(mIvSrc);
    }

    private void clickView() {
        controlLayout.setChangeVisibleListener(new NEVideoControlLayout.ChangeVisibleListener() {
            @Override
            public void onShown() {
                // Redraws the video surface when the controls appear.
                mVideoView.invalidate();
            }

            @Override
            public void onHidden() {

            }
        });
        ivBack.setOnClickListener(v -> liveActivity.onBackPressed());
        ivDamakuSwitch.setOnClickListener(v -> {
            // Flipping the flag also swaps the icon between the on and off drawables.
            showDamaku = !showDamaku;
            ivDamakuSwitch.setImageResource(showDamaku ? R.drawable.icon_danmu_kai : R.drawable.icon_danmu_guan);
        });
        ivFullScreen.setOnClickListener(v -> liveActivity.setFullScreen());
    }

    /**
     * Routes by simpleMsgType: 0 goes to the DanmaCtl path with islocal passed as isSelf and no
     * forced send, and any other value goes to the special container.
     */
    public void onMsgSend(ChatRoomMessage msg, ChatRoomMessageExtension extension, int simpleMsgType, boolean islocal) {
        if (simpleMsgType == 0) {
            onMsgSend(msg, extension, islocal, false);
        } else {
            sendSpecialDanmaku(msg, extension, simpleMsgType);
        }
    }

    private void sendSpecialDanmaku(ChatRoomMessage msg, ChatRoomMessageExtension extension, int simpleMsgType) {
        // Nothing is added before bindView has set the container.
        if (mDanMuView != null) {
            DanmakuEntity danmakuEntity = new DanmakuEntity();
            // 2 is an entry notice, 1 is a chat line with its emoticons replaced, and 3 is a red
            // packet; other values are ignored. Each case fills a fresh entity and adds it to the
            // container.
            if (simpleMsgType == 2) {
                danmakuEntity.setContent(extension.getSenderNick() + "进入直播间");
                danmakuEntity.setHeaderUrl(extension.getSenderAvatar());
                danmakuEntity.setType(DanmakuEntity.TYPE_SPECIAL);
                mDanMuView.addDanmu(danmakuEntity);
            } else if (simpleMsgType == 1) {
                danmakuEntity.setHeaderUrl(extension.getSenderAvatar());
                danmakuEntity.setContent(extension.getSenderNick() + "：" + MoonUtil.replaceEmoticons(getActivity(), msg.getContent()));
                danmakuEntity.setType(DanmakuEntity.TYPE_SPECIAL);
                mDanMuView.addDanmu(danmakuEntity);
            } else if (simpleMsgType == 3) {
                // A type 3 message must carry a RedPacketAttachment, otherwise this cast throws.
                RedPacketAttachment att = (RedPacketAttachment) msg.getAttachment();
                danmakuEntity.setName(extension.getSenderNick());
                // The attachment's department name wins; when it is empty, the section comes from
                // the sender's extension data.
                danmakuEntity.setSection(TextUtils.isEmpty(att.getDepartmentName()) ?
                        SenderExtensionHelper.getSection(extension.getSenderExtension()) : att.getDepartmentName());
                // The count becomes the content string, for example 5 gives "5", which
                // DanmakuAdapter then highlights in the red packet row.
                danmakuEntity.setContent("" + att.getCount());
                danmakuEntity.setType(DanmakuEntity.TYPE_SEND_RED_PACKET);
                mDanMuView.addDanmu(danmakuEntity);
            }
        }
    }

    /**
     * 当接收到消息回调该方法
     */
    public void onMsgSend(ChatRoomMessage msg, ChatRoomMessageExtension extension, boolean isSelf, boolean forceSend) {
        // Text messages are shown as nick and content. Custom messages are shown only when they
        // carry a GiftAttachment of gift type 1, drawn with the launcher icon. Other types are
        // ignored, and forceSend bypasses the danmaku toggle.
        if (mDanmakuCtl != null) {
            if (msg.getMsgType() == MsgTypeEnum.text) {
                if (showDamaku || forceSend)
                    mDanmakuCtl.addDanmaku(extension.getSenderNick() + "：" + msg.getContent(), isSelf);
            } else if (msg.getMsgType() == MsgTypeEnum.custom) {
                if (msg.getAttachment() instanceof GiftAttachment) {
                    GiftAttachment att = (GiftAttachment) msg.getAttachment();
                    if (att.getGiftType() == 1) {
                        if (showDamaku || forceSend)
                            mDanmakuCtl.addDanmaku(att.getGaContent(), R.drawable.ic_launcher);
                    }
                }
            }
        }
    }


    private void initAudienceParam() {
        Intent intent = getActivity().getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        mLiveBean = (ChatRoomInfoExtensionEntity.LiveBean) intent.getSerializableExtra(EXTRA_SHOW_LIVE);
        // Playback starts only when both checks hold. With no LiveBean and no 4G extra, both
        // default to true and the player starts; if either is false, the static picture is shown
        // instead.
        boolean showLive4G = intent.getBooleanExtra(EXTRA_4G_SHOW_LIVE, SHOULD_LIVE);
        boolean shouldLive = mLiveBean == null ? SHOULD_LIVE : mLiveBean.shouldLive();
        if (shouldLive && showLive4G) {
            initMediaPlayerController(url);
        } else {
            mIvSrc.setVisibility(View.VISIBLE);
        }
    }

    private void initMediaPlayerController(String url) {
        // With an empty URL no controller is created, and every later use of mediaPlayController
        // is guarded by a null check.
        if (!TextUtils.isEmpty(url)) {
            mediaPlayController = new LivePlayerController(getActivity(), this, mVideoView,
                    null, url, getVideoScalingMode(), true, false);
            mediaPlayController.initVideo();
        }
    }

    @Override
    public void onResume() {
        if (mediaPlayController != null) {
            mediaPlayController.onActivityResume();
        }
        // mDanmakuCtl is created in bindView, so these lifecycle calls rely on onViewCreated
        // having run.
        mDanmakuCtl.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mediaPlayController != null) {
            mediaPlayController.onActivityPause();
        }
        mDanmakuCtl.pause();
        super.onPause();
    }


    @Override
    public void onDestroy() {
        if (mediaPlayController != null) {
            mediaPlayController.onActivityDestroy();
        }
        mDanmakuCtl.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCompletion() {
        // When the stream completes, the loading view is shown and the same controller restarts
        // the stream.
        showLoading(true);
        if (mediaPlayController != null) {
            mediaPlayController.restart();
        }
        return true;
    }

    @Override
    public boolean onError(String errorInfo) {
        // Skipped when the fragment has no activity; otherwise the stop is posted to the UI
        // thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopWatching();
                }
            });
        }
        return true;
    }

    @Override
    public void onBufferingUpdate() {
    }

    @Override
    public void setFileName(String name) {
    }

    @Override
    public void showLoading(final boolean show) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        mLoadingView.setVisibility(View.VISIBLE);
                    } else {
                        mLoadingView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void showAudioAnimate(final boolean show) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (audioAnimate != null) {
                        if (show) {
                            audioAnimate.setVisibility(View.VISIBLE);
                        } else {
                            audioAnimate.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onSeekComplete() {

    }

    /**
     * Stores the mode for a controller created later and applies 1 (full screen) or 0 to a running
     * one right away.
     */
    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        if (mediaPlayController != null) {
            mediaPlayController.setVideoScalingMode(isFullScreen ? 1 : 0);
        }
    }

    private int getVideoScalingMode() {
        return isFullScreen ? 1 : 0;
    }

    public void setMemberCount(int size) {
        if (tvPersonCount != null) {
            tvPersonCount.setText(String.valueOf(size));
        }
    }


    /**
     * Acts only when the live state changes, and the previous state is read from mLiveBean before
     * it is overwritten. For example, an old false and a new true on Wi-Fi restarts playback with
     * the new pull URL. A new true on mobile data with the 4G extra false, or a new false, stops
     * playback and shows the picture. A null liveBean is ignored.
     */
    public void resetLive(ChatRoomInfoExtensionEntity.LiveBean liveBean) {
        if (liveBean != null) {
            boolean shouldLive = mLiveBean == null ? SHOULD_LIVE : mLiveBean.shouldLive();
            boolean showLive4G = getActivity().getIntent().getBooleanExtra(EXTRA_4G_SHOW_LIVE, SHOULD_LIVE);
            boolean isWifi = NetUtils.isWifi(getActivity());
            mLiveBean = liveBean;
            if (shouldLive != liveBean.shouldLive()) {
                if (liveBean.shouldLive()) {
                    if (showLive4G || isWifi) {
                        reShowMedia(liveBean.getHttpPullUrl());
                    } else {
                        stopWatching(null);
                    }
                } else {
                    stopWatching(null);
                }
            }
        }

    }

    public void reShowMedia(String url) {
        // Hides the picture, then either builds a controller if none exists yet (for instance when
        // the room opened without live) or switches the existing one to the new URL at position 0.
        mIvSrc.setVisibility(View.GONE);
        if (mediaPlayController == null) {
            initMediaPlayerController(url);
        } else {
            mediaPlayController.seekAndChangeUrl(0, url);
        }
        Log.e("=====", "开视频直播");
    }

    public void stopWatching() {
        stopWatching(null);
    }

    /**
     * Shows the picture, reloads it only when a URL is given, stops the player and hides the
     * loading view. The controller is kept so that reShowMedia can switch its URL later.
     */
    public void stopWatching(String defaultPicUrl) {
        mIvSrc.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(defaultPicUrl)) {
            Glide.with(getActivity()).load(defaultPicUrl).crossFade().centerCrop().into(mIvSrc);
        }
        if (mediaPlayController != null) {
            mediaPlayController.stopPlayback();
        }
        showLoading(false);
        Log.e("=====", "关视频直播");
    }
}
