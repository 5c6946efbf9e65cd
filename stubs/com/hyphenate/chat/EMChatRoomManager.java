// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.chat.EMChatRoomManager. The app
// joins no room through it; a room is known once a message of the client went to it.
package com.hyphenate.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMChatRoomManager {
    private final Map<String, EMChatRoom> rooms = new ConcurrentHashMap<>();

    void know(String roomId) {
        if (roomId != null && !rooms.containsKey(roomId)) {
            rooms.put(roomId, new EMChatRoom(roomId));
        }
    }

    public EMChatRoom getChatRoom(String roomId) {
        return roomId == null ? null : rooms.get(roomId);
    }
}
