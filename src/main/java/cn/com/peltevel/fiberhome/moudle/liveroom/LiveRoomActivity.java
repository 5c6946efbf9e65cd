/*
 * Runs a live-stream room screen on top of a chat room. initData creates NimController with this
 * activity as its NimContract.Ui callback, and the controller reports back through the overridden
 * Ui methods. After the room is entered, the chat fragment and red-packet queue are set up. The
 * first room info then either loads the video fragment directly or first shows a mobile-data tip
 * dialog. Tapping a queued red packet checks it with the server and shows a dialog; grabbing it
 * posts a second request, records the packet locally and opens a detail web page. isScreen is
 * shared by setFullScreen, back handling, red-packet clicks and configuration changes.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.RedPacket;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_RED;
import cn.com.peltevel.fiberhome.http.request.GET_RED_NUM;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.QiangRedPacketResponse;
import cn.com.peltevel.fiberhome.moudle.chat.RedPacketActivity;
import cn.com.peltevel.fiberhome.moudle.chat.dialog.RedPacketDialog;
import cn.com.peltevel.fiberhome.moudle.chat.extension.RedPacketAttachment;
import cn.com.peltevel.fiberhome.moudle.liveroom.fragment.AudienceFragment;
import cn.com.peltevel.fiberhome.moudle.liveroom.fragment.ChatRoomFragment;
import cn.com.peltevel.fiberhome.moudle.liveroom.fragment.ChatRoomMessageFragment;
import cn.com.peltevel.fiberhome.moudle.liveroom.helper.ChatRoomInfoExtensionEntity;
import cn.com.peltevel.fiberhome.moudle.liveroom.helper.OnRedPacketClickListener;
import cn.com.peltevel.fiberhome.moudle.liveroom.helper.RedPackEntity;
import cn.com.peltevel.fiberhome.moudle.liveroom.helper.RedPacketHelper;
import cn.com.peltevel.fiberhome.moudle.liveroom.nim.NimContract;
import cn.com.peltevel.fiberhome.moudle.liveroom.nim.NimController;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.network.NetworkUtils;
import cn.com.peltevel.opensource.mpandroidchart.utils.Utils;

import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;

import java.util.List;

public class LiveRoomActivity extends BaseActivity implements NimContract.Ui {
    /**
     * Intent extra keys. The notice key is written by updateAnnunciate onto this activity's own
     * intent rather than set by startAudience.
     */
    public static final String EXTRA_LIVE_NAME = "EXTRA_LIVE_NAME";
    public static final String EXTRA_LIVE_NOTICE = "EXTRA_LIVE_NOTICE";
    private FrameLayout mFlLive;
    /**
     * True while in landscape full-screen mode. Only setFullScreen flips it.
     */
    private boolean isScreen;
    /**
     * Created in initData and null before it, which is why onDestroy checks it.
     */
    private NimController nimController;
    //红包dialog
    private Dialog mRedPacketDialog;
    /**
     * Kept so showTipDialog returns early instead of stacking a second tip while one is showing.
     */
    private Dialog mTipDialog;
    /**
     * Built in onEnterChatRoomSuc and handed to every RedPacketDialog, along with the detail
     * listener below.
     */
    private View.OnClickListener mOnQiangClickListener;
    private View.OnClickListener mOnRedPacketDetailClickListener;
    /**
     * Queue of pending red packets. It is created in onEnterChatRoomSuc; addRedPacket ignores
     * messages until then.
     */
    private RedPacketHelper mRedPacketHelper;

    /**
     * Opens the room with the chat room id, stream URL, cover picture and live name as extras. The
     * notice extra is filled in later, from room info.
     */
    public static void startAudience(Context context, String roomId, String url,String liveName,String livepic) {
        Intent intent = new Intent();
        intent.setClass(context, LiveRoomActivity.class);
        intent.putExtra("ROOM_ID", roomId);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_default_pic", livepic);
        intent.putExtra(EXTRA_LIVE_NAME,liveName);
        context.startActivity(intent);
    }

    /**
     * Stays null until loadLiveFragment runs. refreshRoomInfo uses that null state to tell the
     * first room info apart from later updates.
     */
    private AudienceFragment audienceFragment;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_live_room;
    }

    @Override
    protected void initView() {
        mFlLive = $(R.id.layout_main_content);
        // Must run before Utils.convertDpToPixel is used in onConfigurationChanged, because the
        // conversion needs a context set here.
        Utils.init(context.getApplicationContext());
        // Keeps the screen awake while the stream is on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initData() {
        nimController = new NimController(this, this);
        // The controller reads its start-up data from the launch intent.
        nimController.onHandleIntent(getIntent());
    }

    /**
     * Loads only the video fragment. It is reached from each tip-dialog button and from
     * refreshRoomInfo.
     */
    private void init() {
        loadLiveFragment();
    }


    /**
     * Each of the three buttons loads the video. The center button also sets the app-wide
     * liveWifiRemind, so refreshRoomInfo skips this tip afterwards. The bottom button writes
     * EXTRA_4G_SHOW_LIVE=false onto the intent first.
     */
    private void showTipDialog() {
        if (mTipDialog != null && mTipDialog.isShowing()) {
            return;
        }
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_three_vertical_btn, null);
        final Dialog dialog = DialogUtil.getMenuDialog(this, content, Gravity.CENTER);
        mTipDialog = dialog;
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // The dialog wraps its content instead of taking the width DialogUtil gives it.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
        win.setWindowAnimations(R.style.signWindowStyle);
        dialog.findViewById(R.id.tv_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.tv_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getApplication().liveWifiRemind = true;
                init();
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.tv_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before init() so the flag is already on the intent when the new video
                // fragment is created.
                getIntent().putExtra("EXTRA_4G_SHOW_LIVE", false);
                init();
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void loadLiveFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A new fragment on each call; replace discards any earlier one in the container.
        audienceFragment = new AudienceFragment();
        transaction.replace(R.id.layout_main_content, audienceFragment);
        // This can run from a network callback after the state has been saved, where a plain
        // commit would throw IllegalStateException.
        transaction.commitAllowingStateLoss();
    }

    private void loadNimFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ChatRoomFragment mChatRoomFragment = new ChatRoomFragment();
        // The chat fragment goes into its own container, separate from the video area.
        transaction.replace(R.id.layout_chat_room, mChatRoomFragment);
        transaction.commitAllowingStateLoss();
    }

    private void initRedPacketHelper() {

        mRedPacketHelper = new RedPacketHelper(this);
        mRedPacketHelper.setOnRedPacketClickListener(new OnRedPacketClickListener() {
            @Override
            public void onClick(RedPackEntity redPackEntity) {
                // Since setFullScreen toggles, calling it while isScreen is true returns to
                // portrait before the red-packet dialog appears.
                if (isScreen) {
                    setFullScreen();
                }
                requestOpenRedPacket(redPackEntity);
            }
        });
    }

    private void registerQiangRedPacket(final RedPackEntity redPackEntity) {
        // Grab request. Any parsed response removes the top queued packet and records it as
        // opened, whether or not the grab succeeded. A null or unparsable result only hides the
        // loading dialog and leaves the queue as it was.
        showLoadingDialog();
        GET_RED request = new GET_RED();
        request.redId = redPackEntity.getRedId();
        String requestString = gson.toJson(request);
        MyHttpUtils.post(false, false, this, Servers.server_network_live,
                requestString, new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        dismissLoadingDialog();
                        if (result != null) {
                            QiangRedPacketResponse response = GsonUtils.fromJson(result, QiangRedPacketResponse.class);
                            if (response != null) {
                                // Removed before the code check so a failed grab also leaves the
                                // queue.
                                String rmRedId = mRedPacketHelper.removeTopRedPacket().getRedId();
                                if (response.code == 0) {
                                    // On success (code 0) the server's redId replaces the top
                                    // packet's id for the record and the detail page.
                                    rmRedId = response.resultMap.redId;
                                    showToast("抢到" + response.resultMap.remainMoney + "积分");
                                } else {
                                    showToast(response.message);
                                }
                                saveOpenRedPacket(rmRedId);
                                closeRedPacketDialog();
                                startToRedPacketDetailPage(rmRedId);
                            }
                        }
                    }
                });
    }

    private void startToRedPacketDetailPage(String redId) {

        // The token and redId go in the query string before the '#' fragment, so the page gets
        // them as ordinary query parameters.
        String url = CommonServer.server_network_red + "?token=" + MyApplication.getApplication().getUserToken()
                + "&redId=" + redId + "#/GatherInfo";
        startActivity(new Intent()
                .setClass(LiveRoomActivity.this, RedPacketActivity.class)
                .putExtra("EXTRA_URL", url)
                .putExtra("EXTRA_TITLE", "红包详情")
        );
    }

    /**
     * 打开红包
     */

    private void requestOpenRedPacket(final RedPackEntity redPackEntity) {
        // Asks the server for the packet's state. Code 0 shows the dialog with hasRedPacket true.
        // Codes 1 and 2 show it with false and also remove and record the top packet; any other
        // code removes and records it and toasts the message. Example: code 2 →
        // setHasRedPacket(false), dialog shown, top packet saved as opened.
        showLoadingDialog();
        GET_RED_NUM request = new GET_RED_NUM();
        request.redId = redPackEntity.getRedId();
        String requestString = gson.toJson(request);

        MyHttpUtils.post(false, false, this, Servers.server_network_live,
                requestString, new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        dismissLoadingDialog();
                        if (result != null) {
                            BaseResponse response = GsonUtils.fromJson(result, BaseResponse.class);
                            if (response != null) {
                                if (response.code == 0 || response.code == 1 || response.code == 2) {
                                    redPackEntity.setHasRedPacket(response.code == 0);
                                    showRedPacketDialog(redPackEntity);
                                    if (response.code == 1 || response.code == 2) {
                                        String rmRedId = mRedPacketHelper.removeTopRedPacket().getRedId();
                                        saveOpenRedPacket(rmRedId);
                                    }
                                } else {
                                    String rmRedId = mRedPacketHelper.removeTopRedPacket().getRedId();
                                    saveOpenRedPacket(rmRedId);
                                    showToast(response.message);
                                }
                            }
                        }
                    }
                });
    }

    private void saveOpenRedPacket(String redId) {
        // Stores the current user id, room id and packet id, with the fixed value 2, through
        // RedPacket.save().
        RedPacket rp = new RedPacket(MyApplication.getApplication().getUserId_2(), nimController.getRoomId(), redId, 2);
        rp.save();
    }

    private void showRedPacketDialog(RedPackEntity redPackEntity) {
        // Closing first keeps at most one red-packet dialog alive.
        closeRedPacketDialog();
        mRedPacketDialog = new RedPacketDialog(
                this,
                redPackEntity,
                mOnQiangClickListener,
                mOnRedPacketDetailClickListener
        );
        mRedPacketDialog.show();
    }

    private void closeRedPacketDialog() {
        if (mRedPacketDialog != null && mRedPacketDialog.isShowing()) {
            mRedPacketDialog.cancel();
            // Cleared only when a showing dialog was cancelled; a dialog that is already hidden
            // keeps its reference.
            mRedPacketDialog = null;
        }
    }


    @Override
    public void onBackPressed() {
        // Back in full screen only leaves full screen. Otherwise a confirmation must be accepted
        // before leaving.
        if (isScreen) {
            setFullScreen();
        } else {
            View content = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null);
            final Dialog dialog = DialogUtil.getMenuDialog(this, content, Gravity.CENTER);
            TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
            TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
            Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
            deleteBtn.setText("确定");
            Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
            titleView.setText("提示");
            msgView.setText("正在观看直播，确定退出直播间吗？");
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyBoardUtils.closeKeybord(LiveRoomActivity.this);
                    // The super call is the default back action. Calling this.onBackPressed()
                    // instead would just open the confirmation again.
                    LiveRoomActivity.super.onBackPressed();
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onEnterChatRoomSuc(String roomId) {
        loadNimFragment();
        // The helper is created before the listeners that read it.
        initRedPacketHelper();
        mOnQiangClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Grabs whichever packet is on top of the queue when the button is clicked.
                registerQiangRedPacket(mRedPacketHelper.getTopRedPacket());
            }
        };
        mOnRedPacketDetailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The red id comes from the clicked view's tag, so that view must carry it as a
                // String.
                startToRedPacketDetailPage((String) view.getTag());
            }
        };
    }

    @Override
    public void refreshRoomInfo(ChatRoomInfo roomInfo) {
        // Once the video fragment exists, only the online count is updated. Before that, this room
        // info decides whether the video loads directly or after the tip.
        if (audienceFragment != null) {
            audienceFragment.setMemberCount(roomInfo.getOnlineUserCount());
        } else {
            updateAnnunciate(roomInfo.getAnnouncement());
            // The extension map is serialized to JSON and parsed again to turn it into the typed
            // entity.
            String value = gson.toJson(roomInfo.getExtension());
            // 判断是否需要显示直播
            ChatRoomInfoExtensionEntity et = gson.fromJson(value, ChatRoomInfoExtensionEntity.class);
            boolean showLive = true;
            if (et != null) {
                getIntent().putParcelableArrayListExtra("EXTRA_ACTION_EVENT", et.getActions());
                if (et.getLive() != null) {
                    // Without a live section, showLive stays true.
                    showLive = et.getLive().shouldLive();
                }
                getIntent().putExtra("EXTRA_SHOW_LIVE", et.getLive());
            }

            boolean isWifi = NetworkUtils.isWifi();
            // Example: live wanted, on mobile data, reminder not yet turned off → tip dialog. On
            // Wi-Fi, or with liveWifiRemind set → load at once.
            if (showLive && !isWifi && !MyApplication.getApplication().liveWifiRemind) {
                showTipDialog();
            } else {
                init();
            }
        }
    }

    @Override
    public void refreshRoomMember(List<ChatRoomMember> result) {
        if (audienceFragment != null) {
            // The count comes from the size of the returned member list.
            audienceFragment.setMemberCount(result.size());
        }
    }

    @Override
    public void dismissMemberOperateLayout() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nimController != null) {
            // The controller is torn down before leaving the chat room, and only if initData has
            // created it.
            nimController.onDestroy();
            nimController.logoutChatRoom();
        }
        // Dismissing here keeps a progress dialog from outliving the activity.
        DialogMaker.dismissProgressDialog();
    }

    /**
     * 聊天室结束
     */
    @Override
    public void onChatRoomFinished(String reason) {
        DialogMaker.dismissProgressDialog();
        // Shows the reason given by the controller, then closes the room screen.
        showToast(reason);
        finish();
    }

    /**
     *消息接收
     */
    @Override
    public void onMsgSend(ChatRoomMessage message, ChatRoomMessageExtension extension, int simpleMsgType, boolean isSelf) {

        // Messages that arrive before the video fragment exists are dropped, not queued.
        if (audienceFragment != null) {
            audienceFragment.onMsgSend(message, extension, simpleMsgType, isSelf);
        }
    }

    /**
     * 添加红包
     */
    @Override
    public void addRedPacket(ChatRoomMessage message, ChatRoomMessageExtension extension) {
        if (mRedPacketHelper != null) {
            // The attachment is cast directly, so this path expects red-packet messages only.
            RedPacketAttachment att = (RedPacketAttachment) message.getAttachment();
            RedPackEntity entity = new RedPackEntity(
                    att.getRedId(),
                    att.getCount(),
                    att.getRedWord(),
                    att.getRedType(),
                    att.getRedPassWord()
            );
            // The sender's nick and avatar come from the message extension, not the attachment.
            entity.setName(extension.getSenderNick());
            entity.setAvatar(extension.getSenderAvatar());
            mRedPacketHelper.addRedPacket(entity);
        }
    }

    @Override
    public void addRedPackets(List<RedPackEntity> redPackEntityList) {
        mRedPacketHelper.addRedPackets(redPackEntityList);
    }

    @Override
    public void updateChatRoomInfo(ChatRoomInfo param, ChatRoomInfoExtensionEntity et) {
        // The controller gets the new info, the notice on the intent is refreshed, and the video
        // fragment is reset from the live section.
        nimController.updateChatRoomInfo(param);
        updateAnnunciate(param.getAnnouncement());
        resetLive(et.getLive());
    }

    private void updateAnnunciate(String announcement) {
        getIntent().putExtra(EXTRA_LIVE_NOTICE, announcement);
    }

    private void resetLive(ChatRoomInfoExtensionEntity.LiveBean liveBean) {
        if (audienceFragment != null) {
            audienceFragment.resetLive(liveBean);
        }
    }

    @Override
    public void showTextToast(String msg) {
        showToast(msg);
    }


    private ChatRoomMessageFragment mChatRoomMessageFragment;

    @Override
    public void setMessageFragment(ChatRoomMessageFragment chatRoomMessageFragment) {
        mChatRoomMessageFragment = chatRoomMessageFragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape gives the video container the full height; portrait fixes it at 200 dp.
        // Example: at density 2.0, 200 dp → 400 px. New params are created when the view has none.
        ViewGroup.LayoutParams params = mFlLive.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.height = (int) Utils.convertDpToPixel(200);
        }
        mFlLive.setLayoutParams(params);

        if (audienceFragment != null) {
            // setFullScreen flips isScreen before asking for a new orientation, so the fragment
            // already receives the new value here.
            audienceFragment.setFullScreen(isScreen);
        }
    }

    /**
     * Toggles full-screen mode. The window flag and the requested orientation change together, and
     * the orientation change is what reaches onConfigurationChanged to resize the video container.
     */
    public void setFullScreen() {
        isScreen = !isScreen;
        if (isScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setRequestedOrientation(isScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
