/*
 * Process-wide singleton that owns one MessageReader thread, started in its constructor, and
 * routes each PushBean to a MessageDispatcher that feeds that thread. The constructor calls
 * setSingleMode, so a single shared dispatcher takes messages from all groups. The per-group pool,
 * keyed by groupid, is used only while singleMsgDispatcher is null.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread;

import android.annotation.SuppressLint;

import cn.com.peltevel.fiberhome.model.PushBean;

import java.util.HashMap;
import java.util.Map;

public class MessageManager {
    private static volatile MessageManager instance;
    @SuppressLint("UseSparseArrays")
    private Map<Long, MessageDispatcher> msgDispatcherPool;
    private MessageDispatcher singleMsgDispatcher;
    private MessageReader messageReader;

    private MessageManager() {
        msgDispatcherPool = new HashMap<>();
        messageReader = new MessageReader();
        messageReader.start();
        setSingleMode();
    }

    /**
     * Double-checked locking on a volatile field, so concurrent first calls still create only one
     * manager and one reader thread.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    public void setSingleMode() {
        if (singleMsgDispatcher == null) {
            singleMsgDispatcher = new MessageDispatcher(messageReader);
        }
    }

    public void readMessage(PushBean pushBean) {
        if (singleMsgDispatcher != null) {
            singleMsgDispatcher.dispatch(pushBean);
        } else {
            MessageDispatcher messageDispatcher = msgDispatcherPool.get(pushBean.groupid);
            if (messageDispatcher == null) {
                messageDispatcher = new MessageDispatcher(pushBean.groupid, messageReader);
                msgDispatcherPool.put(pushBean.groupid, messageDispatcher);
            }
            messageDispatcher.dispatch(pushBean);
        }
    }

    public String getThreadState() {
        // Reports the reader's Thread.State name, for example WAITING while it is blocked on an
        // empty queue.
        return messageReader == null ? "not exist" : messageReader.getState().toString();
    }
}
