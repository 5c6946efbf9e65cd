/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk.chatroom): chat rooms kept in the process. */
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;
import java.util.Map;

/** Who sent a chat room message, as the room knew the sender when it was sent. */
public class ChatRoomMessageExtension implements Serializable {
    private String senderNick;
    private String senderAvatar;
    private Map<String, Object> senderExtension;

    public String getSenderNick() { return senderNick; }

    public void setSenderNick(String senderNick) { this.senderNick = senderNick; }

    public String getSenderAvatar() { return senderAvatar; }

    public void setSenderAvatar(String senderAvatar) { this.senderAvatar = senderAvatar; }

    public Map<String, Object> getSenderExtension() { return senderExtension; }

    public void setSenderExtension(Map<String, Object> senderExtension) { this.senderExtension = senderExtension; }
}
