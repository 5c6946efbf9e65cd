/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk.chatroom): chat rooms kept in the process. */
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ChatRoomInfo implements Serializable {
    private String roomId;
    private String name;
    private String announcement;
    private String creator;
    private int onlineUserCount;
    private Map<String, Object> extension = new HashMap<>();

    public ChatRoomInfo(String roomId) {
        this.roomId = roomId;
        this.name = roomId;
    }

    public ChatRoomInfo copy() {
        ChatRoomInfo c = new ChatRoomInfo(roomId);
        c.name = name;
        c.announcement = announcement;
        c.creator = creator;
        c.onlineUserCount = onlineUserCount;
        c.extension = new HashMap<>(extension);
        return c;
    }

    public String getRoomId() { return roomId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getAnnouncement() { return announcement; }

    public void setAnnouncement(String announcement) { this.announcement = announcement; }

    public String getCreator() { return creator; }

    public void setCreator(String creator) { this.creator = creator; }

    public int getOnlineUserCount() { return onlineUserCount; }

    public void setOnlineUserCount(int onlineUserCount) { this.onlineUserCount = onlineUserCount; }

    public Map<String, Object> getExtension() { return extension; }

    public void setExtension(Map<String, Object> extension) { this.extension = extension; }
}
