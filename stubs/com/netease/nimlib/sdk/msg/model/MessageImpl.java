/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the members this app calls, kept in the process. */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;
import java.util.UUID;

/** The one message class behind IMMessage; the builders fill it in. */
public class MessageImpl implements IMMessage {
    private final String uuid = UUID.randomUUID().toString();
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private String fromAccount;
    private long time = System.currentTimeMillis();
    private String content;
    private MsgAttachment attachment;
    private CustomMessageConfig config;
    private Map<String, Object> remoteExtension;

    public MessageImpl(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        LoginInfo me = NIMClient.getLoginInfo();
        fromAccount = me == null ? null : me.getAccount();
    }

    public String getUuid() { return uuid; }

    public String getSessionId() { return sessionId; }

    public SessionTypeEnum getSessionType() { return sessionType; }

    public MsgTypeEnum getMsgType() { return msgType; }

    public String getFromAccount() { return fromAccount; }

    public void setFromAccount(String fromAccount) { this.fromAccount = fromAccount; }

    public long getTime() { return time; }

    public void setTime(long time) { this.time = time; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public MsgAttachment getAttachment() { return attachment; }

    public void setAttachment(MsgAttachment attachment) { this.attachment = attachment; }

    public CustomMessageConfig getConfig() { return config; }

    public void setConfig(CustomMessageConfig config) { this.config = config; }

    public Map<String, Object> getRemoteExtension() { return remoteExtension; }

    public void setRemoteExtension(Map<String, Object> ext) { this.remoteExtension = ext; }
}
