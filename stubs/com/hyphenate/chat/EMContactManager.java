// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.chat.EMContactManager: the
// signed-in user's blacklist, kept in this process (EMChatManager hands a blocked sender's
// one-to-one messages to nobody).
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private final EMClient client;

    EMContactManager(EMClient client) {
        this.client = client;
    }

    public List<String> getBlackListUsernames() {
        return new ArrayList<>(client.store().blackList);
    }

    public List<String> getBlackListFromServer() throws HyphenateException {
        return getBlackListUsernames();
    }

    /** both: also keep the user from receiving my messages; the stand-in blocks only his. */
    public void addUserToBlackList(String username, boolean both) throws HyphenateException {
        if (username == null || username.equals(client.getCurrentUser())) {
            throw new HyphenateException(101, "invalid user name");
        }
        if (!client.store().blackList.contains(username)) {
            client.store().blackList.add(username);
        }
    }

    public void removeUserFromBlackList(String username) throws HyphenateException {
        client.store().blackList.remove(username);
    }
}
