// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.chat.EMMessage. A message held
// in the process by the stand-in client (see EMClient); it travels in Intents as a Parcelable (the
// SDK's form); lists of it are handed on as they are. Ids are numbers, as the cloud's are.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage implements Parcelable {
    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Direct {SEND, RECEIVE}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis() * 1000);

    private String msgId = String.valueOf(LAST_ID.incrementAndGet());
    private long msgTime = System.currentTimeMillis();
    private String from;
    private String to;
    private ChatType chatType = ChatType.Chat;
    private final Type type;
    private Direct direct = Direct.SEND;
    private Status status = Status.CREATE;
    private int progress;
    private boolean listened;
    /**
     * The SDK's EMMessage exposes this flag through public isUnread and setUnread. In this stub,
     * only code in its own package reads or sets it, and copies made by receivedCopy start unread.
     */
    boolean unread;
    private EMMessageBody body;
    private final HashMap<String, Object> attributes = new HashMap<>();
    private transient EMCallBack callback;

    private EMMessage(Type type) {
        this.type = type;
        this.from = EMClient.getInstance().getCurrentUser();
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage m = new EMMessage(Type.TXT);
        m.body = new EMTextMessageBody(content);
        m.to = to;
        return m;
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String address, String to) {
        EMMessage m = new EMMessage(Type.LOCATION);
        m.body = new EMLocationMessageBody(address, latitude, longitude);
        m.to = to;
        return m;
    }

    /** The copy a recipient gets: same id, time, body and attributes, received and unread. */
    EMMessage receivedCopy() {
        EMMessage m = new EMMessage(type);
        m.msgId = msgId;
        m.msgTime = msgTime;
        m.from = from;
        m.to = to;
        m.chatType = chatType;
        m.direct = Direct.RECEIVE;
        m.status = Status.SUCCESS;
        m.unread = true;
        m.body = body;
        m.attributes.putAll(attributes);
        return m;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public void setDirection(Direct direct) {
        this.direct = direct;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public int progress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    /** The peer for a one-to-one chat, else the group or room. */
    public String conversationId() {
        return chatType == ChatType.Chat && direct == Direct.RECEIVE ? from : to;
    }

    public EMMessageBody getBody() {
        return body;
    }

    /** A message holds one body: adding one replaces the last. */
    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws HyphenateException {
        Object v = attributes.get(key);
        if (v == null) {
            throw new HyphenateException(500, "attribute " + key + " not found");
        }
        return String.valueOf(v);
    }

    public String getStringAttribute(String key, String def) {
        Object v = attributes.get(key);
        return v == null ? def : String.valueOf(v);
    }

    public int getIntAttribute(String key) throws HyphenateException {
        Object v = attributes.get(key);
        if (v instanceof Integer) {
            return (Integer) v;
        }
        try {
            return Integer.parseInt(String.valueOf(v));
        } catch (NumberFormatException e) {
            throw new HyphenateException(500, "attribute " + key + " not an int");
        }
    }

    public int getIntAttribute(String key, int def) {
        try {
            return attributes.containsKey(key) ? getIntAttribute(key) : def;
        } catch (HyphenateException e) {
            return def;
        }
    }

    /**
     * The SDK also has a getBooleanAttribute(key) without a default, which throws
     * HyphenateException when the key is missing. This stub offers only the form with a default.
     */
    public boolean getBooleanAttribute(String key, boolean def) {
        Object v = attributes.get(key);
        return v instanceof Boolean ? (Boolean) v : v == null ? def : Boolean.parseBoolean(String.valueOf(v));
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    EMCallBack callback() {
        return callback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type.name());
        out.writeString(msgId);
        out.writeLong(msgTime);
        out.writeString(from);
        out.writeString(to);
        out.writeString(chatType.name());
        out.writeString(direct.name());
        out.writeString(status.name());
        out.writeInt(progress);
        out.writeInt(listened ? 1 : 0);
        out.writeInt(unread ? 1 : 0);
        out.writeSerializable(body);
        out.writeSerializable(attributes);
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @SuppressWarnings("unchecked")
        public EMMessage createFromParcel(Parcel in) {
            EMMessage m = new EMMessage(Type.valueOf(in.readString()));
            m.msgId = in.readString();
            m.msgTime = in.readLong();
            m.from = in.readString();
            m.to = in.readString();
            m.chatType = ChatType.valueOf(in.readString());
            m.direct = Direct.valueOf(in.readString());
            m.status = Status.valueOf(in.readString());
            m.progress = in.readInt();
            m.listened = in.readInt() == 1;
            m.unread = in.readInt() == 1;
            m.body = (EMMessageBody) in.readSerializable();
            m.attributes.putAll((HashMap<String, Object>) in.readSerializable());
            return m;
        }

        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };

    @Override
    public String toString() {
        return "msg{id:" + msgId + " from:" + from + " to:" + to + " body:" + body + "}";
    }
}
