// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.chat.EMPushManager: the groups
// whose offline push the signed-in user has switched off, kept in this process.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMPushManager {
    private final EMClient client;

    EMPushManager(EMClient client) {
        this.client = client;
    }

    /** The settings are held here already; hands back how many groups are muted. */
    public int getPushConfigsFromServer() throws HyphenateException {
        if (client.getCurrentUser() == null) {
            throw new HyphenateException(201, "not logged in");
        }
        return client.store().noPushGroups.size();
    }

    public List<String> getNoPushGroups() {
        return new ArrayList<>(client.store().noPushGroups);
    }

    public void updatePushServiceForGroup(List<String> groupIds, boolean noPush) throws HyphenateException {
        List<String> muted = client.store().noPushGroups;
        for (String id : groupIds) {
            muted.remove(id);
            if (noPush) {
                muted.add(id);
            }
        }
    }
}
