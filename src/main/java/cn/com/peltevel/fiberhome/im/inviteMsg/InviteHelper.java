/*
 * A singleton registers one group-change listener with the EMClient SDK and turns its group events
 * into app-side effects. Removal, destruction and the current user's own exit become EventBus
 * GroupChangeEvent posts. Incoming join requests are stored as InviteMessage records with a
 * notification and a red-dot event. Accepted requests and group renames become local chat messages
 * through GroupHelper. init wires things up in order: listener, SDK debug mode, then the DAO. The
 * save path can still build its own DAO if an event arrives first.
 */
package cn.com.peltevel.fiberhome.im.inviteMsg;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupHelper;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.bean.InviteMessage;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMucSharedFile;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Only one instance exists per process, obtained through getInstance; the nested listener reaches
 * the outer appContext and DAO through it.
 */
public class InviteHelper {

    protected static final String TAG = "InviteHelper";
    private static InviteHelper instance = null;
    protected Handler handler;
    /**
     * The cached pool creates threads on demand and reuses idle ones, so execute never blocks the
     * caller waiting for a free worker.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    private Context appContext;

    private String username;

    private InviteHelper() {
        // Uses the application context rather than a caller's context, so the DAOs built from
        // appContext stay valid for the singleton's whole lifetime.
        appContext = MyApplication.getApplication();
    }

    /**
     * The method is synchronized, so two threads racing on the first call cannot each build a
     * separate instance and listener set.
     */
    public static synchronized InviteHelper getInstance() {
        if (instance == null) {
            instance = new InviteHelper();
        }
        return instance;
    }

    //执行子线程
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void init(Context context) {
        registerGroupAndContactListener();

        // 设置emchat sdk的日志模式
        EMClient.getInstance().setDebugMode(true);

        // The DAO is created after the listener is registered; notifyNewInviteMessage covers that
        // gap by creating the DAO itself when it is still null.
        initDbDao();
    }

    private void initDbDao() {
        inviteMessgeDao = new InviteMessgeDao(appContext);
    }

    private InviteMessgeDao inviteMessgeDao;

    /**
     * Guards registration so repeated init or registerGroupAndContactListener calls add only one
     * listener; a second listener would handle every group event twice.
     */
    private boolean isGroupAndContactListenerRegisted;

    public void registerGroupAndContactListener() {
        if (!isGroupAndContactListenerRegisted) {
            EMClient.getInstance().groupManager().addGroupChangeListener(new MyGroupChangeListener());
            isGroupAndContactListenerRegisted = true;
        }
    }


    void showLog(String message) {
    }

    class MyGroupChangeListener implements EMGroupChangeListener {

        @Override
        public void onInvitationReceived(final String groupId, String groupName, String inviter, String reason) {
        }

        @Override
        public void onInvitationAccepted(String groupId, String invitee, String reason) {
        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {
        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            showLog("current user removed, groupId:" + groupId);
            // Subscribers tell events apart by the first argument: 0 here for removal, 1 for
            // destruction, 2 when the current user exits.
            EventBus.getDefault().post(new Event.GroupChangeEvent(0, groupId));
        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            // 群被解散
            showLog("group destroyed, groupId:" + groupId);
            EventBus.getDefault().post(new Event.GroupChangeEvent(1, groupId));
        }

        @Override
        public void onRequestToJoinReceived(final String groupId, final String groupName, final String applyer,
                                            final String reason) {
            // Drops any earlier record for the same group and applicant first, so a repeated
            // request leaves a single entry rather than duplicates.
            new InviteMessgeDao(appContext).deleteGroupMessage(groupId, applyer);
            // 用户申请加入群聊
            final InviteMessage msg = new InviteMessage();
            msg.setFrom(applyer);
            msg.setTime(System.currentTimeMillis());
            msg.setGroupId(groupId);
            msg.setOwner(MyApplication.getApplication().getUserId_2());
            msg.setGroupName(groupName);
            msg.setReason(reason);
            showLog(applyer + " Apply to join group：" + groupId);
            msg.setStatus(InviteMessage.InviteMessageStatus.STATE_GROUP_BEAPPLYED);
            msg.setDesc("申请加入  " + groupName);
            // With an empty group name, the group is fetched asynchronously to fill the
            // description. On failure the id is used instead, e.g. "申请加入  " + groupId. Every
            // branch then notifies and saves exactly once.
            if (TextUtils.isEmpty(groupName)) {
                GroupHelper.getGroup(groupId, new GroupHelper.CallBack<EMGroup>() {
                    @Override
                    public void onFail(Exception e) {
                        msg.setDesc("申请加入  " + groupId);
                        // 提示用户有入群申请
                        NotificationCenter.showGroupNotification(msg);
                        // 保存邀请消息
                        notifyNewInviteMessage(msg);
                    }

                    @Override
                    public void onSuccess(EMGroup value) {
                        msg.setDesc("申请加入  " + value.getGroupName());
                        // 提示用户有入群申请
                        NotificationCenter.showGroupNotification(msg);
                        // 保存邀请消息
                        notifyNewInviteMessage(msg);
                    }
                });
            } else {
                // 提示用户有入群申请
                NotificationCenter.showGroupNotification(msg);
                // 保存邀请消息
                notifyNewInviteMessage(msg);
            }
        }

        @Override
        public void onRequestToJoinAccepted(final String groupId, String groupName, final String accepter) {

            // Fetches the accepter's profile so the local message can carry their user name; on
            // error nothing is posted. This runs independently of the record saved below.
            EmUserHelper.getInstance().asyncGetUserById(accepter, new EMValueCallBack<EmUser>() {

                @Override
                public void onSuccess(EmUser value) {
                    GroupHelper.postNativeMessage(value.getUserName() + "同意你加入圈子", groupId);
                }

                @Override
                public void onError(int error, String errorMsg) {

                }
            });

            // The applicant is the current user, because this event reports the current user's own
            // request being accepted.
            String applyer = EMClient.getInstance().getCurrentUser();
            new InviteMessgeDao(appContext).deleteGroupMessage(groupId, applyer);
            // 用户申请的群聊被接受
            InviteMessage msg = new InviteMessage();
            msg.setFrom(applyer);
            msg.setTime(System.currentTimeMillis());
            msg.setGroupId(groupId);
            msg.setGroupName(groupName);
            msg.setReason("");
            msg.setStatus(InviteMessage.InviteMessageStatus.STATE_GROUP_APPLY_PASSED);
            msg.setOwner(MyApplication.getApplication().getUserId_2());
            msg.setDesc("已发送验证消息");

            // Saved directly rather than through notifyNewInviteMessage, so no unread count,
            // red-dot event or preference change follows an accepted request.
            new InviteMessgeDao(appContext).saveMessage(msg);
            showLog("request to join accepted, groupId:" + groupId);
        }

        @Override
        public void onRequestToJoinDeclined(String groupId, String groupName, String decliner, String reason) {
            // 用户申请的群聊被拒绝
            showLog("request to join declined, groupId:" + groupId);
        }

        @Override
        public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
            showLog("auto accept invitation from groupId:" + groupId);
        }

        @Override
        public void onMuteListAdded(String groupId, final List<String> mutes, final long muteExpire) {
            StringBuilder sb = new StringBuilder();
            // Joins members with a trailing comma each; for example, members a and b give "a,b,",
            // and an empty list gives "".
            for (String member : mutes) {
                sb.append(member).append(",");
            }

            showLog("onMuterListAdded: " + sb.toString());
        }

        @Override
        public void onMuteListRemoved(String groupId, final List<String> mutes) {
            StringBuilder sb = new StringBuilder();
            for (String member : mutes) {
                sb.append(member).append(",");
            }

            showLog("onMuterListRemoved: " + sb.toString());
        }

        @Override
        public void onAdminAdded(String groupId, String administrator) {
            showLog("onAdminAdded: " + administrator);
        }

        @Override
        public void onAdminRemoved(String groupId, String administrator) {
            showLog("onAdminRemoved: " + administrator);
        }

        @Override
        public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {
            showLog("onOwnerChanged new:" + newOwner + " old:" + oldOwner);
        }

        @Override
        public void onMemberJoined(String groupId, String member) {
            showLog("onMemberJoined: " + member);
        }

        @Override
        public void onMemberExited(String groupId, String member) {
            showLog("onMemberExited: " + member);
            // Only the current user's own exit is broadcast, with code 2; other members leaving
            // are just logged. The isEmpty check keeps equals from running on a null member.
            if ((!TextUtils.isEmpty(member)) && member.equals(EMClient.getInstance().getCurrentUser())) {
                EventBus.getDefault().post(new Event.GroupChangeEvent(2, groupId));
            }
        }

        @Override
        public void onAnnouncementChanged(String groupId, String announcement) {
            showLog("onAnnouncementChanged, groupId" + groupId + "----announcement=" + announcement);
            // The announcement text is parsed as JSON. A null result is skipped, and only type 1
            // produces a chat line: updater plus quoted new content, phrased as a group rename.
            EaseMsgHelper.AnnouncementInfo announcementInfo = GsonUtils.fromJson(announcement, EaseMsgHelper.AnnouncementInfo.class);
            if (announcementInfo != null && announcementInfo.type == 1) {
                String content = announcementInfo.updater + "将圈名称修改为:" + "\"" + announcementInfo.content + "\"";
                GroupHelper.postNativeMessage(content, groupId);
            }
        }

        @Override
        public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {
            showLog("onSharedFileAdded, groupId" + groupId);
        }

        @Override
        public void onSharedFileDeleted(String groupId, String fileId) {
            showLog("onSharedFileDeleted, groupId" + groupId);
        }

    }

    /**
     * This is the save-and-alert path for join requests. It creates the DAO if init has not run,
     * stamps the current user as owner, and persists the message. It then stores an unread count
     * of 1, posts a RedDotEvent, and writes 2 under pref_new_contact.
     */
    private void notifyNewInviteMessage(InviteMessage msg) {
        if (inviteMessgeDao == null) {
            inviteMessgeDao = new InviteMessgeDao(appContext);
        }
        // Re-sets the owner even though the caller set it, so the current user id is read again at
        // save time after any asynchronous group lookup.
        msg.setOwner(MyApplication.getApplication().getUserId_2());
        inviteMessgeDao.saveMessage(msg);
        //保存未读数，这里没有精确计算
        inviteMessgeDao.saveUnreadMessageCount(1);
        // 提示有新消息
        EventBus.getDefault().post(new Event.RedDotEvent(1));

        PreferenceUtils.setPrefInt(MyApplication.getApplication(), "pref_new_contact", 2);

    }

}
