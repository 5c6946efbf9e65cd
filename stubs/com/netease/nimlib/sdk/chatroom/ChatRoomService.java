/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk.chatroom): chat rooms kept in the process. */
package com.netease.nimlib.sdk.chatroom;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.chatroom.model.MemberOption;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat rooms kept in the process: entering creates the room on first use and adds the member,
 * a sent message goes to every receive observer with its sender's nick, avatar and extension.
 */
public class ChatRoomService {
    /** Error code for a muted member's message, as the SDK has it. */
    public static final int CODE_MUTED = 13004;
    private final ChatRoomServiceObserver observers = new ChatRoomServiceObserver();
    private final Map<String, ChatRoomInfo> rooms = new HashMap<>();
    private final Map<String, Map<String, ChatRoomMember>> members = new HashMap<>();
    private final Map<String, Integer> enterErrors = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public ChatRoomServiceObserver observers() {
        return observers;
    }

    private static String me() {
        LoginInfo info = NIMClient.getLoginInfo();
        return info == null ? "guest" : info.getAccount();
    }

    private Map<String, ChatRoomMember> membersOf(String roomId) {
        Map<String, ChatRoomMember> m = members.get(roomId);
        if (m == null) {
            m = new LinkedHashMap<>();
            members.put(roomId, m);
        }
        return m;
    }

    /**
     * retryCount is ignored here, whereas the SDK uses it as the number of retries when entering
     * fails.
     */
    public synchronized AbortableFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount) {
        String roomId = data.getRoomId();
        if (roomId == null || roomId.length() == 0) {
            enterErrors.put(String.valueOf(roomId), 404);
            return new AbortableFuture<>(false, null, 404);
        }
        ChatRoomInfo room = rooms.get(roomId);
        if (room == null) {
            room = new ChatRoomInfo(roomId);
            room.setCreator(me());
            rooms.put(roomId, room);
        }
        ChatRoomMember member = new ChatRoomMember(roomId, me());
        member.setNick(data.getNick());
        member.setAvatar(data.getAvatar());
        member.setExtension(data.getExtension());
        Map<String, ChatRoomMember> m = membersOf(roomId);
        m.put(member.getAccount(), member);
        room.setOnlineUserCount(m.size());
        enterErrors.put(roomId, 200);
        notifyStatus(roomId, StatusCode.LOGINED);
        ChatRoomMessage in = new ChatRoomMessage(roomId, MsgTypeEnum.notification);
        in.setContent(member.getNick());
        deliver(in, member);
        return new AbortableFuture<>(true, new EnterChatRoomResultData(roomId, room.copy(), member), 200);
    }

    public synchronized void exitChatRoom(String roomId) {
        Map<String, ChatRoomMember> m = membersOf(roomId);
        m.remove(me());
        ChatRoomInfo room = rooms.get(roomId);
        if (room != null) {
            room.setOnlineUserCount(m.size());
        }
        notifyStatus(roomId, StatusCode.UNLOGIN);
    }

    public synchronized int getEnterErrorCode(String roomId) {
        Integer code = enterErrors.get(roomId);
        return code == null ? 0 : code;
    }

    public synchronized InvocationFuture<ChatRoomInfo> fetchRoomInfo(String roomId) {
        ChatRoomInfo room = rooms.get(roomId);
        return room == null ? InvocationFuture.<ChatRoomInfo>failed(404) : InvocationFuture.succeeded(room.copy());
    }

    /**
     * This stub has no role check and ignores ext, so any caller can kick any member; the SDK lets
     * only the room's creator or managers kick, and carries ext in the kick notice.
     */
    public synchronized InvocationFuture<Void> kickMember(String roomId, String account, Map<String, Object> ext) {
        ChatRoomMember gone = membersOf(roomId).remove(account);
        if (gone == null) {
            return InvocationFuture.failed(404);
        }
        rooms.get(roomId).setOnlineUserCount(membersOf(roomId).size());
        if (account.equals(me())) {
            final ChatRoomKickOutEvent e = new ChatRoomKickOutEvent(roomId, ChatRoomKickOutEvent.ChatRoomKickOutReason.KICK_OUT_BY_MANAGER);
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (Observer<ChatRoomKickOutEvent> o : observers.kickOuts) {
                        o.onEvent(e);
                    }
                }
            });
        }
        return InvocationFuture.succeeded(null);
    }

    /**
     * This stub has no role check, so any caller can mute or unmute any member, whereas the SDK
     * allows this only for the room's creator or managers.
     */
    public synchronized InvocationFuture<ChatRoomMember> markChatRoomMutedList(boolean mute, MemberOption option) {
        ChatRoomMember member = membersOf(option.getRoomId()).get(option.getAccount());
        if (member == null) {
            return InvocationFuture.failed(404);
        }
        member.setMuted(mute);
        return InvocationFuture.succeeded(member);
    }

    /**
     * resend is ignored here; in the SDK it marks a message being sent again after a failed
     * attempt.
     */
    public synchronized InvocationFuture<Void> sendMessage(ChatRoomMessage msg, boolean resend) {
        ChatRoomMember sender = membersOf(msg.getSessionId()).get(me());
        if (sender == null) {
            return InvocationFuture.failed(404);
        }
        if (sender.isMuted()) {
            return InvocationFuture.failed(CODE_MUTED);
        }
        if (msg.getAttachment() != null) {
            msg.setAttachment(NIMClient.getService(MsgService.class).parseAttachment(msg.getAttachment()));
        }
        deliver(msg, sender);
        return InvocationFuture.succeeded(null);
    }

    private void deliver(ChatRoomMessage msg, ChatRoomMember sender) {
        ChatRoomMessageExtension ext = new ChatRoomMessageExtension();
        ext.setSenderNick(sender.getNick());
        ext.setSenderAvatar(sender.getAvatar());
        ext.setSenderExtension(sender.getExtension());
        msg.setChatRoomMessageExtension(ext);
        msg.setFromAccount(sender.getAccount());
        final List<ChatRoomMessage> list = new ArrayList<>();
        list.add(msg);
        main.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<List<ChatRoomMessage>> o : observers.messages) {
                    o.onEvent(list);
                }
            }
        });
    }

    private void notifyStatus(String roomId, StatusCode code) {
        final ChatRoomStatusChangeData d = new ChatRoomStatusChangeData(roomId, code);
        main.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<ChatRoomStatusChangeData> o : observers.status) {
                    o.onEvent(d);
                }
            }
        });
    }
}
