// Stands in for the EaseMob (Hyphenate) IM SDK 3.x: com.hyphenate.chat.EMGroupManager. Groups live
// in the stand-in cloud in this process (EMClient); what a change means for another member reaches
// that member's listeners when he is signed in (at once, or at his next login). Blocking calls
// throw HyphenateException with the SDK's group codes (600-605); async ones answer on the caller's
// thread. The stand-in server, in its own process, asks this cloud about groups as the real back
// end asks EaseMob's, and keeps its circles here (putGroup): each process writes the groups to a
// file at each change, and a lookup in the other process reads them back when the file has changed.
package com.hyphenate.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class EMGroupManager {
    public enum EMGroupStyle {
        EMGroupStylePrivateOnlyOwnerInvite, EMGroupStylePrivateMemberCanInvite,
        EMGroupStylePublicJoinNeedApproval, EMGroupStylePublicOpenJoin
    }

    /** Every group of the stand-in cloud, by id. */
    static final Map<String, EMGroup> GROUPS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());

    static {
        // the shuttle-bus groups named by the stand-in server's shuttles (data/circle.json): public, open to join
        for (String[] bus : new String[][]{{"4001", "1号班车"}, {"4002", "2号班车"}, {"4003", "5号班车"}}) {
            EMGroupOptions o = new EMGroupOptions();
            o.style = EMGroupStyle.EMGroupStylePublicOpenJoin;
            o.extField = "{\"type\":1}";
            GROUPS.put(bus[0], new EMGroup(bus[0], bus[1], "", "10002", o));
        }
    }
    /** Where the groups are shared with the other process, and the version last written or read here. */
    private static final File SHARED = new File(System.getProperty("java.io.tmpdir"), "hyphenate-stand-in-groups.json");
    private static FileTime sharedStamp;
    private final EMClient client;
    final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        listeners.remove(listener);
    }

    private interface GroupEvent {
        void fire(EMGroupChangeListener l);
    }

    /** Hands a group event to a user's listeners (now if he is signed in, else at his login). */
    private void notify(String user, final GroupEvent event) {
        client.post(user, new Runnable() {
            @Override
            public void run() {
                for (EMGroupChangeListener l : listeners) {
                    event.fire(l);
                }
            }
        });
    }

    /** Hands an event to every member and the owner. */
    private void memberEvent(EMGroup g, GroupEvent event) {
        notify(g.owner, event);
        for (String u : g.getMembers()) {
            notify(u, event);
        }
    }

    /** Writes every group for the other process. */
    static synchronized void share() {
        try {
            File tmp = new File(SHARED.getPath() + ".tmp");
            Files.write(tmp.toPath(), new Gson().toJson(GROUPS).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), SHARED.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            sharedStamp = Files.getLastModifiedTime(SHARED.toPath());
        } catch (IOException e) {
            EMLog.e("EMGroupManager", "groups not shared: " + e);
        }
    }

    /** Takes the groups that another process wrote since the last look (none while nothing is written). */
    private static synchronized void fetch() {
        try {
            FileTime stamp = Files.getLastModifiedTime(SHARED.toPath());
            if (!stamp.equals(sharedStamp)) {
                Map<String, EMGroup> shared = new Gson().fromJson(new String(Files.readAllBytes(SHARED.toPath()),
                        StandardCharsets.UTF_8), new TypeToken<Map<String, EMGroup>>() { }.getType());
                GROUPS.clear();
                GROUPS.putAll(shared);
                sharedStamp = stamp;
            }
        } catch (NoSuchFileException e) {
            sharedStamp = null;
        } catch (IOException e) {
            throw new IllegalStateException(SHARED + ": " + e);
        }
    }

    /** A group the current user is in, or null. */
    public EMGroup getGroup(String groupId) {
        fetch();
        EMGroup g = groupId == null ? null : GROUPS.get(groupId);
        return g != null && g.has(client.getCurrentUser()) ? g : null;
    }

    public List<EMGroup> getAllGroups() {
        fetch();
        List<EMGroup> list = new ArrayList<>();
        for (EMGroup g : GROUPS.values()) {
            if (g.has(client.getCurrentUser())) {
                list.add(g);
            }
        }
        return list;
    }

    /** The joined groups are always at hand in this process, so loading hands them back. */
    public List<EMGroup> loadAllGroups() {
        return getAllGroups();
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        return getAllGroups();
    }

    public void asyncGetJoinedGroupsFromServer(EMValueCallBack<List<EMGroup>> callBack) {
        callBack.onSuccess(getAllGroups());
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        if (groupId == null || groupId.isEmpty()) {
            throw new HyphenateException(600, "invalid group id");
        }
        fetch();
        EMGroup g = GROUPS.get(groupId);
        if (g == null) {
            throw new HyphenateException(605, "group " + groupId + " does not exist");
        }
        return g;
    }

    public void asyncGetGroupFromServer(String groupId, EMValueCallBack<EMGroup> callBack) {
        try {
            callBack.onSuccess(getGroupFromServer(groupId));
        } catch (HyphenateException e) {
            callBack.onError(e.getErrorCode(), e.getDescription());
        }
    }

    private EMGroup member(String groupId) throws HyphenateException {
        EMGroup g = getGroupFromServer(groupId);
        if (!g.has(client.getCurrentUser())) {
            throw new HyphenateException(602, "not a member of group " + groupId);
        }
        return g;
    }

    private EMGroup owned(String groupId) throws HyphenateException {
        EMGroup g = member(groupId);
        if (!g.owner.equals(client.getCurrentUser())) {
            throw new HyphenateException(603, "only the owner may do this");
        }
        return g;
    }

    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option)
            throws HyphenateException {
        String me = client.getCurrentUser();
        if (me == null) {
            throw new HyphenateException(201, "not logged in");
        }
        fetch();
        EMGroup g = new EMGroup(String.valueOf(IDS.incrementAndGet()), groupName, desc, me, option);
        GROUPS.put(g.id, g);
        join(g, allMembers == null ? new String[0] : allMembers, reason);
        return g;
    }

    /** Members are taken in at once (the clients accept invitations automatically). */
    private void join(final EMGroup g, String[] users, final String reason) throws HyphenateException {
        final String inviter = client.getCurrentUser();
        synchronized (g) {
            if (g.members.size() + users.length + 1 > g.options.maxUsers) {
                throw new HyphenateException(604, "members limit reached");
            }
            for (final String u : users) {
                if (u != null && !g.has(u)) {
                    memberEvent(g, new GroupEvent() {
                        public void fire(EMGroupChangeListener l) {
                            l.onMemberJoined(g.id, u);
                        }
                    });
                    g.members.add(u);
                    notify(u, new GroupEvent() {
                        public void fire(EMGroupChangeListener l) {
                            l.onAutoAcceptInvitationFromGroup(g.id, inviter, reason);
                        }
                    });
                }
            }
        }
        share();
    }

    public void addUsersToGroup(String groupId, String[] newmembers) throws HyphenateException {
        join(owned(groupId), newmembers, "");
    }

    public void inviteUser(String groupId, String[] beInvitedUsernames, String reason) throws HyphenateException {
        EMGroup g = member(groupId);
        if (!g.isMemberAllowToInvite() && !g.owner.equals(client.getCurrentUser())) {
            throw new HyphenateException(603, "members may not invite");
        }
        join(g, beInvitedUsernames, reason);
    }

    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        final EMGroup g = owned(groupId);
        synchronized (g) {
            g.members.remove(username);
        }
        share();
        notify(username, new GroupEvent() {
            public void fire(EMGroupChangeListener l) {
                l.onUserRemoved(g.id, g.name);
            }
        });
    }

    public EMGroup changeOwner(String groupId, String newOwner) throws HyphenateException {
        EMGroup g = owned(groupId);
        synchronized (g) {
            if (!g.members.remove(newOwner)) {
                throw new HyphenateException(602, newOwner + " is not a member");
            }
            g.members.add(g.owner);
            g.owner = newOwner;
        }
        share();
        return g;
    }

    public void destroyGroup(String groupId) throws HyphenateException {
        final EMGroup g = owned(groupId);
        GROUPS.remove(groupId);
        share();
        for (String u : g.getMembers()) {
            notify(u, new GroupEvent() {
                public void fire(EMGroupChangeListener l) {
                    l.onGroupDestroyed(g.id, g.name);
                }
            });
        }
        client.chatManager().leftConversation(groupId);
    }

    public void leaveGroup(String groupId) throws HyphenateException {
        final EMGroup g = member(groupId);
        if (g.owner.equals(client.getCurrentUser())) {
            throw new HyphenateException(603, "the owner can not leave, only destroy");
        }
        final String me = client.getCurrentUser();
        synchronized (g) {
            g.members.remove(me);
        }
        share();
        memberEvent(g, new GroupEvent() {
            public void fire(EMGroupChangeListener l) {
                l.onMemberExited(g.id, me);
            }
        });
        client.chatManager().leftConversation(groupId);
    }

    public void joinGroup(String groupId) throws HyphenateException {
        EMGroup g = getGroupFromServer(groupId);
        if (g.has(client.getCurrentUser())) {
            throw new HyphenateException(601, "already joined");
        }
        if (g.options.style != EMGroupStyle.EMGroupStylePublicOpenJoin) {
            throw new HyphenateException(603, "joining needs an invitation or approval");
        }
        join(g, new String[]{client.getCurrentUser()}, "");
    }

    public void applyJoinToGroup(String groupId, final String reason) throws HyphenateException {
        final EMGroup g = getGroupFromServer(groupId);
        if (g.has(client.getCurrentUser())) {
            throw new HyphenateException(601, "already joined");
        }
        final String applicant = client.getCurrentUser();
        notify(g.owner, new GroupEvent() {
            public void fire(EMGroupChangeListener l) {
                l.onRequestToJoinReceived(g.id, g.name, applicant, reason);
            }
        });
    }

    public void acceptApplication(String username, String groupId) throws HyphenateException {
        final EMGroup g = owned(groupId);
        join(g, new String[]{username}, "");
        final String accepter = client.getCurrentUser();
        notify(username, new GroupEvent() {
            public void fire(EMGroupChangeListener l) {
                l.onRequestToJoinAccepted(g.id, g.name, accepter);
            }
        });
    }

    public void changeGroupName(String groupId, String changedGroupName) throws HyphenateException {
        owned(groupId).name = changedGroupName;
        share();
    }

    public void changeGroupDescription(String groupId, String desc) throws HyphenateException {
        owned(groupId).description = desc;
        share();
    }

    public void updateGroupAnnouncement(String groupId, String announcement) throws HyphenateException {
        final EMGroup g = owned(groupId);
        g.announcement = announcement;
        share();
        for (String u : g.getMembers()) {
            notify(u, new GroupEvent() {
                public void fire(EMGroupChangeListener l) {
                    l.onAnnouncementChanged(g.id, g.announcement);
                }
            });
        }
    }

    public EMGroup updateGroupExtension(String groupId, String extension) throws HyphenateException {
        EMGroup g = owned(groupId);
        g.extension = extension;
        share();
        return g;
    }

    /**
     * The back end's side of the cloud (its server API): keeps one of its own groups (a circle)
     * under the back end's id with this owner and members, open to join or needing approval, or
     * takes it out (owner null). No member hears of it.
     */
    public void putGroup(String groupId, String name, String desc, String owner, List<String> members,
                         boolean needApproval, String extension) {
        fetch();
        if (owner == null) {
            GROUPS.remove(groupId);
        } else {
            EMGroupOptions o = new EMGroupOptions();
            o.style = needApproval ? EMGroupStyle.EMGroupStylePublicJoinNeedApproval : EMGroupStyle.EMGroupStylePublicOpenJoin;
            o.extField = extension;
            EMGroup g = new EMGroup(groupId, name, desc, owner, o);
            g.members.addAll(members);
            GROUPS.put(groupId, g);
        }
        share();
    }

    /** Members other than the owner, pageSize at a time; the cursor is the next index, "" at the end. */
    public EMCursorResult<String> fetchGroupMembers(String groupId, String cursor, int pageSize) throws HyphenateException {
        List<String> members = getGroupFromServer(groupId).getMembers();
        int from = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int to = Math.min(members.size(), from + pageSize);
        return new EMCursorResult<>(new ArrayList<>(members.subList(Math.min(from, to), to)), to < members.size() ? String.valueOf(to) : "");
    }
}
