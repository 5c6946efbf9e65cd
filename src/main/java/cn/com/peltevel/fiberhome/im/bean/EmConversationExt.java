/*
 * Holds per-conversation extras (do-not-disturb, pinned, marked unread, an unsent draft, a time
 * string and ids of messages that mention the user) that travel as JSON. get parses a stored JSON
 * string into an instance and falls back to an all-default instance when parsing yields null.
 * toString turns it back into JSON for storing again.
 */
package cn.com.peltevel.fiberhome.im.bean;

import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.ArrayList;

public class EmConversationExt {
    private boolean isDontDisturb;//免打扰
    private boolean isTop;//置顶
    private boolean unread;//标记为未读
    //未发送消息
    private String lastUnSendMsg;

    private String lastUnReadSignTime;

    /**
     * Starts empty so hasAtMsg works on a fresh instance.
     */
    private ArrayList<String> atMeMsgIdList = new ArrayList<>();


    /**
     * Never returns null: a null parse result becomes a default instance with every flag false.
     */
    public static EmConversationExt get(String json) {
        EmConversationExt ext = GsonUtils.fromJson(json, EmConversationExt.class);
        if (ext == null) {
            ext = new EmConversationExt();
        }
        return ext;
    }


    public boolean isDontDisturb() {
        return isDontDisturb;
    }

    public void setDontDisturb(boolean dontDisturb) {
        isDontDisturb = dontDisturb;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public String getLastUnSendMsg() {
        return lastUnSendMsg;
    }

    public void setLastUnSendMsg(String lastUnSendMsg) {
        this.lastUnSendMsg = lastUnSendMsg;
    }

    public String getLastUnReadSignTime() {
        return lastUnReadSignTime;
    }

    public void setLastUnReadSignTime(String lastUnReadSignTime) {
        this.lastUnReadSignTime = lastUnReadSignTime;
    }

    public ArrayList<String> getAtMeMsgIdList() {
        return atMeMsgIdList;
    }

    public void setAtMeMsgIdList(ArrayList<String> atMeMsgIdList) {
        this.atMeMsgIdList = atMeMsgIdList;
    }

    /**
     * True as soon as one mentioning message id is recorded.
     */
    public boolean hasAtMsg() {
        return atMeMsgIdList.size() > 0;
    }

    @Override
    public String toString() {
        // JSON rather than a readable dump, so the result can be written back as the
        // conversation's extra field.
        return GsonUtils.toJson(this);
    }
}
