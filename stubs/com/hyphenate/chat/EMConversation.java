// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.chat.EMConversation. Holds all
// of a conversation's messages in time order (the "DB"); the newest `loaded` of them are the ones
// "in memory" that getAllMessages returns, and loadMoreMsgFromDB widens that window.
package com.hyphenate.chat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    public enum EMSearchDirection {UP, DOWN}

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> all = new ArrayList<>();
    private int loaded;
    private String extField = "";

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String ext) {
        extField = ext;
    }

    /** Adds or replaces (same id) a message in time order; a new one is in memory unless older than the window. */
    synchronized void put(EMMessage m) {
        int old = indexOf(m.getMsgId());
        if (old >= 0) {
            all.set(old, m);
            return;
        }
        int i = all.size();
        while (i > 0 && all.get(i - 1).getMsgTime() > m.getMsgTime()) {
            i--;
        }
        all.add(i, m);
        if (i >= all.size() - 1 - loaded) {
            loaded++;
        }
    }

    synchronized EMMessage find(String msgId) {
        int i = indexOf(msgId);
        return i < 0 ? null : all.get(i);
    }

    private int indexOf(String msgId) {
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }

    /** Loading the conversations puts at least the last message in memory. */
    synchronized void loadLast() {
        loaded = Math.max(loaded, Math.min(1, all.size()));
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(all.subList(all.size() - loaded, all.size()));
    }

    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = TextUtils.isEmpty(startMsgId) ? all.size() : indexOf(startMsgId);
        if (end < 0) {
            return new ArrayList<>();
        }
        int start = Math.max(0, end - pageSize);
        loaded = Math.max(loaded, all.size() - start);
        return new ArrayList<>(all.subList(start, end));
    }

    public synchronized int getAllMsgCount() {
        return all.size();
    }

    public synchronized int getUnreadMsgCount() {
        int n = 0;
        for (EMMessage m : all) {
            if (m.unread) {
                n++;
            }
        }
        return n;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage m : all) {
            m.unread = false;
        }
    }

    public synchronized void markMessageAsRead(String msgId) {
        EMMessage m = find(msgId);
        if (m != null) {
            m.unread = false;
        }
    }

    public synchronized void removeMessage(String msgId) {
        int i = indexOf(msgId);
        if (i >= 0) {
            if (i >= all.size() - loaded) {
                loaded--;
            }
            all.remove(i);
        }
    }

    /** Frees the messages held in memory; they stay stored. */
    public synchronized void clear() {
        loaded = 0;
    }

    public synchronized void clearAllMessages() {
        all.clear();
        loaded = 0;
    }

    public synchronized EMMessage getLastMessage() {
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Messages (from the given sender, if any) whose text holds the keyword, before (UP) or after (DOWN) the time; timeStamp < 0 means no bound. */
    public synchronized List<EMMessage> searchMsgFromDB(String keywords, long timeStamp, int maxCount, String from, EMSearchDirection direction) {
        List<EMMessage> hits = new ArrayList<>();
        for (EMMessage m : all) {
            boolean inTime = timeStamp < 0 || (direction == EMSearchDirection.UP ? m.getMsgTime() <= timeStamp : m.getMsgTime() >= timeStamp);
            boolean byFrom = from == null || from.equals(m.getFrom());
            boolean hasWord = TextUtils.isEmpty(keywords) || (m.getBody() instanceof EMTextMessageBody
                    && String.valueOf(((EMTextMessageBody) m.getBody()).getMessage()).contains(keywords));
            if (inTime && byFrom && hasWord) {
                hits.add(m);
            }
        }
        return page(hits, maxCount, direction);
    }

    public synchronized List<EMMessage> searchMsgFromDB(long startTimeStamp, long endTimeStamp, int maxCount) {
        List<EMMessage> hits = new ArrayList<>();
        for (EMMessage m : all) {
            if (m.getMsgTime() >= startTimeStamp && m.getMsgTime() <= endTimeStamp) {
                hits.add(m);
            }
        }
        return page(hits, maxCount, EMSearchDirection.DOWN);
    }

    public synchronized List<EMMessage> searchMsgFromDB(long timeStamp, int maxCount, EMSearchDirection direction) {
        return searchMsgFromDB(null, timeStamp, maxCount, null, direction);
    }

    /** The maxCount hits nearest the starting time, oldest first. */
    private static List<EMMessage> page(List<EMMessage> hits, int maxCount, EMSearchDirection direction) {
        if (hits.size() <= maxCount) {
            return hits;
        }
        return direction == EMSearchDirection.UP ? new ArrayList<>(hits.subList(hits.size() - maxCount, hits.size()))
                : new ArrayList<>(hits.subList(0, maxCount));
    }
}
