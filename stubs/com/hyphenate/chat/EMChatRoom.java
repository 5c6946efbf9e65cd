// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.chat.EMChatRoom.
package com.hyphenate.chat;

public class EMChatRoom {
    private final String id;

    EMChatRoom(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
