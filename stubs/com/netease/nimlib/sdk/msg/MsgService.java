/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the members this app calls, kept in the process. */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * P2P and team sessions kept in the process: a sent message is stored in its session (unless its
 * config turns history off) and handed to the receive observers, its custom attachment going
 * through the registered parser as it would over the wire.
 */
public class MsgService {
    private MsgAttachmentParser parser;
    private final Map<String, List<IMMessage>> sessions = new LinkedHashMap<>();
    private final List<Observer<List<IMMessage>>> receivers = new CopyOnWriteArrayList<>();

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    /** Parses an attachment's JSON with the registered parser (null when none is registered). */
    public MsgAttachment parseAttachment(MsgAttachment att) {
        if (att == null || parser == null) {
            return att;
        }
        MsgAttachment parsed = parser.parse(att.toJson(true));
        return parsed == null ? att : parsed;
    }

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        if (register) {
            receivers.add(observer);
        } else {
            receivers.remove(observer);
        }
    }

    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        if (msg.getAttachment() != null && msg instanceof MessageImpl) {
            ((MessageImpl) msg).setAttachment(parseAttachment(msg.getAttachment()));
        }
        if (!resend && (msg.getConfig() == null || msg.getConfig().enableHistory)) {
            synchronized (sessions) {
                String key = msg.getSessionType() + "/" + msg.getSessionId();
                List<IMMessage> list = sessions.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    sessions.put(key, list);
                }
                list.add(msg);
            }
        }
        List<IMMessage> one = new ArrayList<>();
        one.add(msg);
        for (Observer<List<IMMessage>> o : receivers) {
            o.onEvent(one);
        }
        return InvocationFuture.succeeded(null);
    }

    public List<IMMessage> queryMessageList(String sessionId, com.netease.nimlib.sdk.msg.constant.SessionTypeEnum type) {
        synchronized (sessions) {
            List<IMMessage> list = sessions.get(type + "/" + sessionId);
            return list == null ? new ArrayList<IMMessage>() : new ArrayList<>(list);
        }
    }
}
