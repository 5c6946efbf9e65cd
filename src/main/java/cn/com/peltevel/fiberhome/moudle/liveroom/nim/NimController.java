/*
 * Manages the NIM chat room behind a live-room screen. onHandleIntent reads the room id, registers
 * the online-status and kick-out observers, and sends the enter request with the user's nick,
 * avatar, company and leader flag attached. A progress dialog stays up until the request resolves
 * or is cancelled. On success the room info goes to the Ui and a Timer starts polling it. On
 * failure the Ui gets a reason and is finished. onDestroy unregisters the observers and stops the
 * timer, and logoutChatRoom leaves the room and clears its member cache.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.nim;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.moudle.liveroom.helper.SenderExtensionHelper;
import cn.com.peltevel.fiberhome.util.LogUtil;

import com.netease.nim.uikit.chatroom.helper.ChatRoomMemberCache;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.chatroom.model.MemberOption;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 处理nim业务的类
 */

public class NimController extends NimContract.BaseNimController {

    /**
     * Only used to show the progress dialog while entering.
     */
    private Context context;
    /**
     * Intent extra key for the room id that onHandleIntent reads.
     */
    public static final String EXTRA_ROOM_ID = "ROOM_ID";
    private static final String TAG = "nimcontroller";
    /**
     * Milliseconds between room-info polls, so one every 20 seconds after a first delay of 3
     * seconds.
     */
    private static final int FETCH_ONLINE_PEOPLE_COUNTS_DELTA = 20000;
    /**
     * Created on the first successful entry, then cancelled and cleared in onDestroy. Its tasks
     * run on the Timer's own background thread.
     */
    private Timer timer;
    private NimContract.Ui ui;


    /**
     * Null until onHandleIntent runs. Every SDK call in this class passes it.
     */
    private String roomId; // 聊天室ROOM ID

    boolean hasReceivedNormalMember = false;
    boolean hasReceivedGuestMember = false;

    /**
     * Set from the enter result and by updateChatRoomInfo. Poll results go straight to the Ui
     * without updating this field.
     */
    private ChatRoomInfo roomInfo;
    /**
     * Non-null only while entering. onLoginDone clears it, and the dialog's cancel handler checks
     * it so it acts only on a pending request.
     */
    private AbortableFuture<EnterChatRoomResultData> enterRequest; // 进入聊天室请求

    public NimController(Context context, NimContract.Ui ui) {
        this.context = context;
        this.ui = ui;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The room id must be set before registering, because the status observer compares each
        // event's room id with it.
        roomId = intent.getStringExtra(EXTRA_ROOM_ID);
        registerObservers(true);
        enterRoom(intent);
    }

    @Override
    public void onDestroy() {
        /*
         * 注销观察者
         */
        registerObservers(false);
        // Cancelling stops further polls. Nulling the field lets a later fetchOnlineCount build a
        // fresh Timer, because a cancelled Timer throws IllegalStateException on schedule.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 退出聊天室
     */
    @Override
    public void logoutChatRoom() {
        NIMClient.getService(ChatRoomService.class).exitChatRoom(roomId);
        clearChatRoom();
    }

    @Override
    public void kickMember(ChatRoomMember member) {
        // The "reason" entry is sent along with the kick as its extension map.
        Map<String, Object> extension = new HashMap<>();
        extension.put("reason", "kick");
        NIMClient.getService(ChatRoomService.class).
                kickMember(roomId, member.getAccount(), extension)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        ui.showTextToast("踢人操作成功");
                    }

                    @Override
                    public void onFailed(int i) {
                        ui.showTextToast("踢人操作失败");
                    }

                    // An exception shows no toast, unlike success and failure.
                    @Override
                    public void onException(Throwable throwable) {

                    }
                });
    }

    @Override
    public void muteMember(ChatRoomMember member) {
        MemberOption option = new MemberOption(roomId, member.getAccount());
        // Toggles the mute: the flag passed is the negation of isMuted, so a muted member is
        // unmuted and an unmuted one is muted.
        NIMClient.getService(ChatRoomService.class)
                .markChatRoomMutedList(!member.isMuted(), option)
                .setCallback(new RequestCallback<ChatRoomMember>() {
                    @Override
                    public void onSuccess(ChatRoomMember chatRoomMember) {
                        ui.showTextToast("禁言操作成功");
                    }

                    @Override
                    public void onFailed(int i) {
                        ui.showTextToast("禁言操作失败");
                    }

                    @Override
                    public void onException(Throwable throwable) {

                    }
                });
    }

    public void clearChatRoom() {
        // 清除缓存
        ChatRoomMemberCache.getInstance().clearRoomCache(roomId);
    }

    /**
     * 进入房间
     *
     * @param intent 跳转到聊天室的意图
     */
    private void enterRoom(Intent intent) {
        // 进度条
        DialogMaker.showProgressDialog(context, null, "", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Acts only while a request is pending. Once the request has resolved, onLoginDone
                // has nulled enterRequest and a cancel does nothing.
                if (enterRequest != null) {
                    enterRequest.abort(); // 取消进入聊天室
                    onLoginDone();
                    ui.finish();
                }
            }
        }).setCanceledOnTouchOutside(false);
        // 请求进入聊天室
        EnterChatRoomData data = new EnterChatRoomData(roomId);
        // Assumes the application holds a user, because the result is dereferenced with no null
        // check.
        UserInfo userInfo = MyApplication.getApplication().getUserInfo();
        String userHead = ResServer.getUserHeadThumbnail(userInfo.txpic);

        data.setNick(userInfo.name);
        data.setAvatar(userHead);
        // The same nick and avatar also go into the extension map, along with company as the
        // section and isleader as the leader flag, where 1 means leader. SenderExtensionHelper's
        // getters read them back.
        Map<String, Object> map = new HashMap<>();
        SenderExtensionHelper.setAvatar(map, userHead);
        SenderExtensionHelper.setNick(map, userInfo.name);
        SenderExtensionHelper.setSection(map, userInfo.company);
        SenderExtensionHelper.setSpecial(map, userInfo.isleader);
        data.setExtension(map);
        enterRequest = NIMClient.getService(ChatRoomService.class).enterChatRoomEx(data, 1);
        enterRequest.setCallback(new RequestCallback<EnterChatRoomResultData>() {
            @Override
            public void onSuccess(EnterChatRoomResultData result) {
                // The dialog is dismissed and the pending request cleared first, so a later cancel
                // has no effect.
                onLoginDone();

                roomInfo = result.getRoomInfo();
                // The online count is lowered by one before display, so 12 reported becomes 11.
                // The poll applies the same step, so both readings agree.
                roomInfo.setOnlineUserCount(roomInfo.getOnlineUserCount() - 1);
                ChatRoomMember member = result.getMember();
                // Tags the member with the room id before saving it as this user's cached member.
                member.setRoomId(roomInfo.getRoomId());
                ChatRoomMemberCache.getInstance().saveMyMember(member);
                ui.refreshRoomInfo(roomInfo);
                // 进入聊天室成功
                ui.onEnterChatRoomSuc(roomId);
                // 定时获取在线人数
                fetchOnlineCount();
            }

            @Override
            public void onFailed(int code) {
                LogUtil.i("enter chat room failed, callback code=" + code);
                onLoginDone();
                // Codes map to messages: 13003 or 422 mean blacklisted, 404 means the room is
                // missing, and 408, 415 or 503 mean congestion. Any other code, such as 500, gives
                // the generic failure text.
                if (code == 13003 || code == 422) {
                    ui.onChatRoomFinished("你已被拉入黑名单，不能再进入");
                } else if (code == 404) {
                    ui.onChatRoomFinished("聊天室不存在");
                } else if (code == 408 || code == 415 || code == 503) {
                    ui.onChatRoomFinished("直播间拥挤，请稍后重试");
                } else {
                    ui.onChatRoomFinished("进入聊天室失败, 请尝试重新登录");
                }
                // Every failure code ends the screen after its message is handed to the Ui.
                ui.finish();
            }

            @Override
            public void onException(Throwable exception) {
                // An exception gives no message and only closes the screen.
                onLoginDone();
                ui.finish();
            }
        });
    }

    /**
     * 定时获取在线人数
     */
    private void fetchOnlineCount() {
        // Reuses an existing Timer. Because onDestroy nulls a cancelled one, this never schedules
        // on a cancelled Timer.
        if (timer == null) {
            timer = new Timer();
        }
        // The first poll runs after 3 seconds, then one runs every 20 seconds until the Timer is
        // cancelled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread. The SDK call only starts the fetch, and its callback
                // delivers the result.
                getTotalOnlineMember();
            }
        }, 3000, FETCH_ONLINE_PEOPLE_COUNTS_DELTA);
    }

    private void getTotalOnlineMember() {
        NIMClient.getService(ChatRoomService.class)
                .fetchRoomInfo(roomId)
                .setCallback(new RequestCallback<ChatRoomInfo>() {
                    @Override
                    public void onSuccess(ChatRoomInfo param) {
                        // A null result is ignored, and failures and exceptions are dropped, so
                        // the next poll simply tries again.
                        if (param != null) {
                            param.setOnlineUserCount(param.getOnlineUserCount() - 1);
                            ui.refreshRoomInfo(param);
                        }
                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
    }

    /**
     * 注册或注销观察者
     *
     * @param register true为注册，false为注销
     */
    private void registerObservers(boolean register) {
        // The same observer instances are passed for both registering and unregistering, so
        // onDestroy removes exactly what onHandleIntent added.
        NIMClient.getService(ChatRoomServiceObserver.class).observeOnlineStatus(onlineStatus, register);
        NIMClient.getService(ChatRoomServiceObserver.class).observeKickOutEvent(kickOutObserver, register);
    }

    /**
     * Only updates the loading text, for the connecting and logging-in states. LOGINED and
     * NET_BROKEN do nothing beyond the log line.
     */
    Observer<ChatRoomStatusChangeData> onlineStatus = new Observer<ChatRoomStatusChangeData>() {

        @Override
        public void onEvent(ChatRoomStatusChangeData chatRoomStatusChangeData) {
            // Events for other rooms are dropped before any handling or logging.
            if (!chatRoomStatusChangeData.roomId.equals(roomId)) {
                return;
            }
            if (chatRoomStatusChangeData.status == StatusCode.CONNECTING) {
                DialogMaker.updateLoadingMessage("连接中...");
            } else if (chatRoomStatusChangeData.status == StatusCode.LOGINING) {
                DialogMaker.updateLoadingMessage("登录中...");
            } else if (chatRoomStatusChangeData.status == StatusCode.LOGINED) {
            } else if (chatRoomStatusChangeData.status == StatusCode.UNLOGIN) {
                // For UNLOGIN, the SDK's stored enter error code is only logged.
                int reason = NIMClient.getService(ChatRoomService.class).getEnterErrorCode(roomId);
                LogUtil.d(TAG, "chat room enter error code:" + reason);
            } else if (chatRoomStatusChangeData.status == StatusCode.NET_BROKEN) {
            }

            LogUtil.i(TAG, "chat room online status changed to " + chatRoomStatusChangeData.status.name());
        }
    };

    /**
     * 踢出聊天室观察者
     */
    Observer<ChatRoomKickOutEvent> kickOutObserver = new Observer<ChatRoomKickOutEvent>() {

        @Override
        public void onEvent(ChatRoomKickOutEvent chatRoomKickOutEvent) {
            // The cache is cleared first for every reason. Then the Ui gets a message per kick
            // reason, and any reason not listed gets a poor-connection message.
            clearChatRoom();
            switch (chatRoomKickOutEvent.getReason()) {
                case CHAT_ROOM_INVALID:
                    ui.onChatRoomFinished("直播已结束");
                    break;
                case KICK_OUT_BY_MANAGER:
                    ui.onChatRoomFinished("您已被踢出直播间");
                    break;
                case KICK_OUT_BY_CONFLICT_LOGIN:
                    ui.onChatRoomFinished("您的账号被顶,请重新登录");
                    break;
                default:
                    ui.onChatRoomFinished("线路不畅，请稍后重试");
                    break;
            }
        }
    };

    public String getRoomId() {
        return roomId;
    }

    /**
     * Shared end of every enter outcome, including a cancel: it drops the pending request and
     * closes the progress dialog.
     */
    private void onLoginDone() {
        enterRequest = null;
        DialogMaker.dismissProgressDialog();
    }

    /**
     * Only replaces the stored room info and refreshes nothing in the Ui.
     */
    public void updateChatRoomInfo(ChatRoomInfo chatRoomInfo) {
        this.roomInfo = chatRoomInfo;
    }
}
