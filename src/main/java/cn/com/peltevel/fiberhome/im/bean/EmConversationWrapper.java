/*
 * Pairs a chat SDK conversation with its parsed extras and a string key for ordering conversation
 * lists.
 */
package cn.com.peltevel.fiberhome.im.bean;

import com.hyphenate.chat.EMConversation;

public class EmConversationWrapper {
    private EMConversation conversation;

    private EmConversationExt ext;
    private String sort;

    private static final String Prefix_Top = "B";
    private static final String Prefix_Normal = "A";

    public EmConversationWrapper(EMConversation conversation) {
        this.conversation = conversation;
        ext = EmConversationExt.get(conversation.getExtField());
        // Pinned ones get "B" and others "A", so in string order every pinned key falls after
        // every unpinned one.
        String sort = ext.isTop() ? Prefix_Top : Prefix_Normal;
        if (conversation.getLastMessage() != null) {
            // Message time is appended as decimal digits, e.g. pinned with time 1700 gives
            // "B1700"; without a last message the key is the prefix alone.
            sort += conversation.getLastMessage().getMsgTime();
        }
        this.sort = sort;
    }

    public EMConversation getConversation() {
        return conversation;
    }

    public EmConversationExt getExt() {
        return ext;
    }

    public String getSort() {
        return sort;
    }
}
