/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the members this app calls, kept in the process. */
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/** Per-message switches: whether the message is kept in history, roams, counts as unread. */
public class CustomMessageConfig implements Serializable {
    public boolean enableHistory = true;
    public boolean enableRoaming = true;
    public boolean enableUnreadCount = true;
    public boolean enablePush = true;
}
