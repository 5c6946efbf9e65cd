/* Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit): the members this app calls. */
package com.netease.nim.uikit.session.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.netease.nim.uikit.session.module.Container;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

/** One entry of a chat panel's "more" menu. */
public abstract class BaseAction implements Serializable {
    private final int iconResId;
    private final int titleId;
    private transient Container container;
    private int index;
    private long lastClick;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public abstract void onClick();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public int getIconResId() { return iconResId; }

    public int getTitleId() { return titleId; }

    public void setContainer(Container container) { this.container = container; }

    public Container getContainer() { return container; }

    public void setIndex(int index) { this.index = index; }

    public Activity getActivity() { return container.activity; }

    public String getAccount() { return container.account; }

    public SessionTypeEnum getSessionType() { return container.sessionType; }

    /** False when clicked again within the given seconds of the last accepted click. */
    protected boolean verifyClick(int seconds) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < seconds * 1000L) {
            return false;
        }
        lastClick = now;
        return true;
    }

    /** Starts results for this action with a code that carries the action's index in its high byte. */
    protected int makeRequestCode(int requestCode) {
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    protected void sendMessage(IMMessage message) {
        if (message instanceof ChatRoomMessage) {
            NIMClient.getService(ChatRoomService.class).sendMessage((ChatRoomMessage) message, false);
        } else {
            NIMClient.getService(MsgService.class).sendMessage(message, false);
        }
    }
}
