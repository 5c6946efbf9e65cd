/*
 * Keeps ChatRoomMemberCache filled from incoming chat room messages. Once init registers the
 * observer with the NIM chat room service, each received batch is walked. Every message that has
 * both an extension and a sender account becomes a ChatRoomMember for its session and sender,
 * which is then saved. Messages missing either one are skipped.
 */
package cn.com.peltevel.fiberhome.moudle.chat.chatroom;

import com.netease.nim.uikit.chatroom.helper.ChatRoomMemberCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;

import java.util.List;

/**
 * Chat room users' info cache: every sender of a received chat room message is kept in
 * ChatRoomMemberCache with the nick, avatar and extension the message carries.
 */
public class ChatRoomSessionHelper {

    /**
     * The observer is static, so the same object is registered for the life of the process.
     */
    private static final Observer<List<ChatRoomMessage>> cacheSenders = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messages) {
            for (ChatRoomMessage msg : messages) {
                ChatRoomMessageExtension ext = msg.getChatRoomMessageExtension();
                // Without the extension there is no nick or avatar to store, and without a sender
                // account there is no member to key it by.
                if (ext == null || msg.getFromAccount() == null) {
                    continue;
                }
                ChatRoomMember member = new ChatRoomMember(msg.getSessionId(), msg.getFromAccount());
                member.setNick(ext.getSenderNick());
                member.setAvatar(ext.getSenderAvatar());
                member.setExtension(ext.getSenderExtension());
                ChatRoomMemberCache.getInstance().saveMyMember(member);
            }
        }
    };

    public static void init() {
        // Passing true registers the observer; nothing here ever unregisters it.
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(cacheSenders, true);
    }
}
