/* Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk.chatroom): chat rooms kept in the process. */
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The observers ChatRoomService tells of messages, connection states and kick-outs. */
public class ChatRoomServiceObserver {
    /**
     * This is a concrete class handed out by NIMClient as ChatRoomService's own instance, whereas
     * in the SDK ChatRoomServiceObserver is an interface the SDK implements.
     */
    final List<Observer<List<ChatRoomMessage>>> messages = new CopyOnWriteArrayList<>();
    final List<Observer<ChatRoomStatusChangeData>> status = new CopyOnWriteArrayList<>();
    final List<Observer<ChatRoomKickOutEvent>> kickOuts = new CopyOnWriteArrayList<>();

    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        toggle(messages, observer, register);
    }

    public void observeOnlineStatus(Observer<ChatRoomStatusChangeData> observer, boolean register) {
        toggle(status, observer, register);
    }

    public void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register) {
        toggle(kickOuts, observer, register);
    }

    private static <T> void toggle(List<T> list, T o, boolean register) {
        if (register) {
            if (!list.contains(o)) {
                list.add(o);
            }
        } else {
            list.remove(o);
        }
    }
}
