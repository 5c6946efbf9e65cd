// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.chat.EMClient. There is no IM
// cloud to reach, so this process is the cloud: groups (EMGroupManager) and each user's
// conversations, blacklist, muted groups and not yet delivered events are held in memory; login
// takes any password (the app's own server has checked it) and hands the user what arrived for him.
// The signed-in user is remembered across restarts like the SDK does. Groups are shared with the
// stand-in server's process (EMGroupManager).
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.util.EMLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    /** What the stand-in cloud keeps for one user. */
    static class Store {
        final Map<String, EMConversation> conversations = new LinkedHashMap<>();
        final List<String> blackList = new CopyOnWriteArrayList<>();
        final List<String> noPushGroups = new CopyOnWriteArrayList<>();
        final List<Runnable> inbox = new ArrayList<>();
    }

    private static final EMClient INSTANCE = new EMClient();
    private static final Map<String, Store> STORES = new ConcurrentHashMap<>();

    private EMOptions options = new EMOptions();
    private SharedPreferences prefs;
    private String currentUser;
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private final EMContactManager contactManager = new EMContactManager(this);
    private final EMPushManager pushManager = new EMPushManager(this);
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager();

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        this.options = options;
        prefs = context.getSharedPreferences("hyphenate_stand_in", Context.MODE_PRIVATE);
        currentUser = prefs.getString("user", null);
        // the groups as this process holds them replace what an earlier process shared
        EMGroupManager.share();
    }

    public void setDebugMode(boolean debugMode) {
        EMLog.setDebug(debugMode);
    }

    public EMOptions getOptions() {
        return options;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public String getCurrentUser() {
        return currentUser;
    }

    Store store() {
        return store(currentUser == null ? "" : currentUser);
    }

    static Store store(String user) {
        Store s = STORES.get(user);
        if (s == null) {
            STORES.putIfAbsent(user, new Store());
            s = STORES.get(user);
        }
        return s;
    }

    /** Runs an event for a user now if he is signed in, else keeps it for his next login. */
    void post(String user, Runnable event) {
        if (user.equals(currentUser)) {
            event.run();
        } else {
            Store s = store(user);
            synchronized (s.inbox) {
                s.inbox.add(event);
            }
        }
    }

    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty()) {
            callback.onError(101, "invalid user name");
            return;
        }
        currentUser = username;
        if (prefs != null) {
            prefs.edit().putString("user", username).apply();
        }
        callback.onSuccess();
        for (EMConnectionListener l : connectionListeners) {
            l.onConnected();
        }
        List<Runnable> arrived;
        Store s = store(username);
        synchronized (s.inbox) {
            arrived = new ArrayList<>(s.inbox);
            s.inbox.clear();
        }
        for (Runnable r : arrived) {
            r.run();
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        if (prefs != null) {
            prefs.edit().remove("user").apply();
        }
        callback.onSuccess();
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }
}
