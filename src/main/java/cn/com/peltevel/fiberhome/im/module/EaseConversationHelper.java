package cn.com.peltevel.fiberhome.im.module;

import android.content.Intent;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.im.bean.EmConversationExt;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * Conversation-list helpers: the refresh broadcasts the circle tab listens to, the assistant
 * conversations, and the read/unread marks kept in the conversation's ext (EmConversationExt).
 */
public class EaseConversationHelper {
    public static final String ACTION_REFRESH_QUANZI_GROUP_LIST = "cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST";
    public static final String ACTION_REFRESH_QUANZI_GROUP_ID = "cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_ID";
    public static final String KEY_ACTION_ID = "KEY_ACTION_ID";
    /** The reminder and sign-in assistants. */
    public static final String ASS_NOTICE = "as9000";
    public static final String ASS_SIGN = "as9001";

    /** Reloads the whole conversation list. */
    public static void refreshQuanziList() {
        MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(new Intent(ACTION_REFRESH_QUANZI_GROUP_LIST));
    }

    /** Refreshes one conversation of the list. */
    public static void refreshQuanziList(String id) {
        Intent intent = new Intent(ACTION_REFRESH_QUANZI_GROUP_ID);
        intent.putExtra(KEY_ACTION_ID, id);
        MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * The file assistant is the conversation with one's own account: what is sent there reaches
     * one's other devices (the web version).
     */
    public static String getFileAssId() {
        String me = EMClient.getInstance().getCurrentUser();
        return me == null ? "" : me;
    }

    public static boolean isAss(String id) {
        return ASS_NOTICE.equals(id) || ASS_SIGN.equals(id) || getFileAssId().equals(id);
    }

    /** Drops a message from its conversation's list of unread "@ me" messages. */
    public static void removeAtMeMegFromExt(EMMessage msg) {
        if (msg == null) {
            return;
        }
        EMConversation con = EMClient.getInstance().chatManager().getConversation(msg.conversationId());
        if (con != null) {
            EmConversationExt ext = EmConversationExt.get(con.getExtField());
            if (ext.getAtMeMsgIdList().remove(msg.getMsgId())) {
                con.setExtField(GsonUtils.toJson(ext));
            }
        }
    }

    /** read: marks every message read and clears the unread mark; else sets the unread mark. */
    public static void tagRead(EMConversation con, boolean read) {
        // A chat opened before any message has no conversation yet.
        if (con == null) {
            return;
        }
        EmConversationExt ext = EmConversationExt.get(con.getExtField());
        if (read) {
            con.markAllMessagesAsRead();
        }
        ext.setUnread(!read);
        con.setExtField(GsonUtils.toJson(ext));
    }

    /** Unread messages, or 1 for a conversation marked unread with none. */
    public static int getUnreadCount(EMConversation con) {
        int count = con.getUnreadMsgCount();
        if (count == 0 && EmConversationExt.get(con.getExtField()).isUnread()) {
            count = 1;
        }
        return count;
    }
}
