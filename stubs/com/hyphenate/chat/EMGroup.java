// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.chat.EMGroup, a group held in
// the stand-in cloud (see EMClient). getMembers leaves out the owner, getMemberCount counts it.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    final String id;
    String name;
    String description;
    String owner;
    String extension;
    String announcement;
    final EMGroupOptions options;
    final List<String> members = new ArrayList<>();

    EMGroup(String id, String name, String description, String owner, EMGroupOptions options) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.owner = owner;
        this.options = options;
        this.extension = options.extField;
    }

    boolean has(String user) {
        return owner.equals(user) || members.contains(user);
    }

    public String getGroupId() {
        return id;
    }

    public String getGroupName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getExtension() {
        return extension;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getOwner() {
        return owner;
    }

    public synchronized List<String> getMembers() {
        return new ArrayList<>(members);
    }

    public synchronized int getMemberCount() {
        return members.size() + 1;
    }

    public boolean isPublic() {
        return options.style == EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval
                || options.style == EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
    }

    /** Joining needs the owner's approval or an invitation. */
    public boolean isMemberOnly() {
        return options.style != EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
    }

    public boolean isMemberAllowToInvite() {
        return options.style != EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
    }
}
