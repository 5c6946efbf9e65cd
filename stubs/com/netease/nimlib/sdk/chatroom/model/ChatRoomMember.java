/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk.chatroom): chat rooms kept in the process. */
package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;
import java.util.Map;

public class ChatRoomMember implements Serializable {
    private String roomId;
    private String account;
    private String nick;
    private String avatar;
    private Map<String, Object> extension;
    private boolean muted;
    private long enterTime;

    public ChatRoomMember(String roomId, String account) {
        this.roomId = roomId;
        this.account = account;
        this.enterTime = System.currentTimeMillis();
    }

    public String getRoomId() { return roomId; }

    public void setRoomId(String roomId) { this.roomId = roomId; }

    public String getAccount() { return account; }

    public String getNick() { return nick; }

    public void setNick(String nick) { this.nick = nick; }

    public String getAvatar() { return avatar; }

    public void setAvatar(String avatar) { this.avatar = avatar; }

    public Map<String, Object> getExtension() { return extension; }

    public void setExtension(Map<String, Object> extension) { this.extension = extension; }

    public boolean isMuted() { return muted; }

    public void setMuted(boolean muted) { this.muted = muted; }

    public long getEnterTime() { return enterTime; }
}
