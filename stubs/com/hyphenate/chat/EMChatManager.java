// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.chat.EMChatManager. Keeps the
// signed-in user's conversations in this process; a sent message is stored in its conversation,
// marked SUCCESS, and a received copy is handed to each recipient (his conversation and message
// listeners, now if he is signed in, else at his next login). Command messages are not stored.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    private Map<String, EMConversation> conversations() {
        return client.store().conversations;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Each conversation gets at least its last message in memory. */
    public void loadAllConversations() {
        for (EMConversation c : getAllConversations().values()) {
            c.loadLast();
        }
    }

    /** A copy, safe to iterate while conversations are deleted. */
    public Map<String, EMConversation> getAllConversations() {
        synchronized (conversations()) {
            return new Hashtable<>(conversations());
        }
    }

    public EMConversation getConversation(String id) {
        return id == null ? null : conversations().get(id);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        Map<String, EMConversation> map = conversations();
        synchronized (map) {
            EMConversation c = id == null ? null : map.get(id);
            if (c == null && createIfNotExists) {
                c = new EMConversation(id, type);
                map.put(id, c);
            }
            return c;
        }
    }

    public boolean deleteConversation(String id, boolean deleteMessages) {
        synchronized (conversations()) {
            EMConversation c = conversations().remove(id);
            if (c != null && deleteMessages) {
                c.clearAllMessages();
            }
            return c != null;
        }
    }

    /** Leaving or destroying a group drops its conversation when the options say so. */
    void leftConversation(String groupId) {
        if (client.getOptions().deleteMessagesAsExitGroup) {
            deleteConversation(groupId, true);
        }
    }

    private static EMConversation.EMConversationType typeOf(EMMessage m) {
        return m.getChatType() == EMMessage.ChatType.GroupChat ? EMConversation.EMConversationType.GroupChat
                : m.getChatType() == EMMessage.ChatType.ChatRoom ? EMConversation.EMConversationType.ChatRoom
                : EMConversation.EMConversationType.Chat;
    }

    /** Stores a message in its conversation (made if new), replacing one of the same id. */
    public void saveMessage(EMMessage message) {
        if (message.getChatType() == EMMessage.ChatType.ChatRoom) {
            client.chatroomManager().know(message.getTo());
        }
        getConversation(message.conversationId(), typeOf(message), true).put(message);
    }

    public boolean updateMessage(EMMessage message) {
        EMConversation c = getConversation(message.conversationId());
        if (c == null || c.find(message.getMsgId()) == null) {
            return false;
        }
        c.put(message);
        return true;
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation c : getAllConversations().values()) {
            EMMessage m = c.find(msgId);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    public void importMessages(List<EMMessage> msgs) {
        for (EMMessage m : msgs) {
            saveMessage(m);
        }
    }

    public void sendMessage(EMMessage message) {
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (message.getType() != EMMessage.Type.CMD) {
            saveMessage(message);
        }
        for (String user : recipients(message)) {
            final EMMessage copy = message.receivedCopy();
            client.post(user, new Runnable() {
                @Override
                public void run() {
                    receive(copy);
                }
            });
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        message.setProgress(100);
        if (message.callback() != null) {
            message.callback().onSuccess();
        }
    }

    /** The peer of a one-to-one chat (unless he has blocked the sender), or the other group members. */
    private List<String> recipients(EMMessage m) {
        String me = m.getFrom();
        List<String> users = new ArrayList<>();
        if (m.getChatType() == EMMessage.ChatType.Chat) {
            if (m.getTo() != null && !m.getTo().equals(me) && !client.store(m.getTo()).blackList.contains(me)) {
                users.add(m.getTo());
            }
        } else if (m.getChatType() == EMMessage.ChatType.GroupChat) {
            EMGroup g = EMGroupManager.GROUPS.get(m.getTo());
            if (g != null) {
                users.addAll(g.getMembers());
                users.add(g.getOwner());
                users.remove(me);
            }
        }
        return users;
    }

    private void receive(EMMessage m) {
        List<EMMessage> one = Collections.singletonList(m);
        if (m.getType() == EMMessage.Type.CMD) {
            for (EMMessageListener l : listeners) {
                l.onCmdMessageReceived(one);
            }
        } else {
            saveMessage(m);
            for (EMMessageListener l : listeners) {
                l.onMessageReceived(one);
            }
        }
    }

    /** The conversation's messages older than startMsgId (the newest when empty), oldest first. */
    public void asyncFetchHistoryMessage(String conversationId, EMConversation.EMConversationType type, int pageSize,
                                         String startMsgId, EMValueCallBack<EMCursorResult<EMMessage>> callBack) {
        EMConversation c = getConversation(conversationId);
        List<EMMessage> all = new ArrayList<>();
        if (c != null) {
            all = c.searchMsgFromDB(null, -1, Integer.MAX_VALUE, null, EMConversation.EMSearchDirection.UP);
        }
        int end = all.size();
        if (startMsgId != null && !startMsgId.isEmpty()) {
            end = 0;
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getMsgId().equals(startMsgId)) {
                    end = i;
                }
            }
        }
        int start = Math.max(0, end - pageSize);
        callBack.onSuccess(new EMCursorResult<>(new ArrayList<>(all.subList(start, end)), start > 0 ? all.get(start).getMsgId() : ""));
    }
}
