package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread;

import android.content.Intent;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.model.PushBean;
import cn.com.peltevel.fiberhome.moudle.companys.CompanyHelper;
import cn.com.peltevel.fiberhome.moudle.contacts.FamilyActivity;
import cn.com.peltevel.fiberhome.moudle.login.LoginHelper;
import cn.com.peltevel.fiberhome.moudle.login.WelcomeActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.FhAtSpanEditView;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziListHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatHelper;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.upgrade.UpdateChecker;
import cn.com.peltevel.fiberhome.moudle.workphone.WorkPhoneUtils;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DownloadUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stateless dispatcher for push and pulled messages. Every method is static and reads the current
 * user from MyApplication, so nothing is kept between calls.
 */
public class MessageProcessor {


    /**
     * Dispatches on messagetype. Any type not listed falls into default and is dropped without
     * logging.
     */
    public static void processMessage(PushBean message) {

        switch (message.messagetype) {
            case 4:
                processMsg(message);
                break;
            case 5:
                processUpgrade();
                break;
            case 7:
                processNotice(message);
                break;
            case 12:
                processNewFriendRequest(message);
                break;
            case 13:
                processNewFriendVerify(message);
                break;
            case 14:
                processNewFamilyRequest(message);
                break;
            case 15:
                processNewFamilyVerify(message);
                break;
            case 23:
                processReportDelete(message);
                break;
            default:
                break;
        }
    }


    /**
     * The stored message is deleted whether or not a chat is open. A ChatActivity open on the same
     * group also drops its row. The group id is compared as a string, built with "" + groupid.
     */
    private static void processReportDelete(PushBean message) {
        QuanZiChatMessage quanZiChatMessage = QuanZiChatMessage.getQuanZiMsg(message.groupid, message.chatid);

        if (quanZiChatMessage != null) {
            quanZiChatMessage.delete();
        }
        if (quanZiChatMessage != null && ActivityCollector.getActivity(ChatActivity.class) != null) {
            ChatActivity activity = (ChatActivity) ActivityCollector.getActivity(ChatActivity.class);
            if (activity.getGroupId().equals("" + message.groupid)) {
                activity.notifyData(quanZiChatMessage);
            }
        }
    }

    /**
     * 处理新消息
     *
     * @param message
     */
    private static void processMsg(PushBean message) {

        // Only push-delivered long messages (pullType 0) are fetched again. A pulled long message
        // goes straight to processFinalMsg, so it is never pulled twice.
        if (message.isLongMessage && message.pullType == 0) {
            //push推送的长消息，需要拉取完整消息
            MessagePuller.pullLongMsg(message);
        } else {
            processFinalMsg(message);
        }
    }


    /**
     * 处理消息notice
     *
     * @param message
     */
    private static void processNotice(PushBean message) {

        // A pulled notice carries an encrypted JSON PushBean in content. A pushed notice is used
        // as is. If decryption or parsing gives null, the notice is dropped silently.
        if (message.pullType != 0) {
            //拉取的消息，要解密content
            String content = AESOperator.getInstance().decrypt(message.content);
            PushBean pullNotice = GsonUtils.fromJson(content, PushBean.class);
            if (pullNotice != null) {
                if (TextUtils.isEmpty(pullNotice.inviteid)) {
                    if (pullNotice.userid == MyApplication.getApplication().getUserIdLong()) {
                        pullNotice.noticemsg = "你" + pullNotice.noticemsg;
                    } else {
                        pullNotice.noticemsg = message.username + pullNotice.noticemsg;
                    }
                }
                pullNotice.userid = message.userid;
                pullNotice.chatid = message.chatid;
                pullNotice.pullType = message.pullType;
                processFinalNotice(pullNotice);
            }
        } else {
            processFinalNotice(message);
        }
    }

    /**
     * The lost-message check runs before any duplicate check, so even notices skipped below still
     * feed gap detection. It runs only when the group exists locally.
     */
    private static void processFinalNotice(PushBean message) {

        QuanZiGroup tmpGroup = QuanZiController.getQuanZiGoup(message.groupid);
        if (tmpGroup != null) {
            MessagePuller.checkLostMsg(message.groupid, message.chatid, message.prevChatId, tmpGroup.isCompany());
        }

        if (message.noticetype == 3) {
            if (TextUtils.isEmpty(message.signid)) {
                //跳过已经处理过的撤回通知
                if (MessagePuller.isNoticeMsgExist(message.groupid, message.chatid)) {
                    LogUtil.error("notice msg exist");
                    return;
                }
                QuanZiChatMessage dbChatMessage = QuanZiController.getQuanZiMessage(message.chatid,
                        message.groupid);
                // When the target message is not stored locally, only pulled notices are saved. A
                // pushed notice for an unknown message changes nothing.
                if (dbChatMessage == null) {
                    //如果是拉取过来的消息，肯定要存数据库
                    if (message.pullType != 0) {
                        QuanZiGroup quanZiGoup = QuanZiController.getQuanZiGoup(message.groupid);
                        if (quanZiGoup != null) {
                            //本地没有被撤回的消息时，把撤回通知作为最后一条消息存入本地消息列表
                            quanZiGoup.setLastMessageContent(message.noticemsg);
                            quanZiGoup.setLastMessageType(7);
                            quanZiGoup.setLastMessageSendState(6);
                            quanZiGoup.setLastUserName("");
                            quanZiGoup.setLastUserPic("");
                            quanZiGoup.setLastUserId(0L);
                            quanZiGoup.update(quanZiGoup.getId());
                            Chat chatByPush = new Chat();
                            chatByPush.chatid = message.chatid;
                            chatByPush.groupId = message.groupid;
                            chatByPush.createdate = message.createdate;
                            chatByPush.createms = message.createms;
                            chatByPush.userid = message.userid;
                            chatByPush.username = message.username;
                            chatByPush.content = message.noticemsg;
                            chatByPush.fileurl = message.fileurl;
                            chatByPush.contenttype = 7;
                            chatByPush.isoriginal = message.isoriginal;
                            chatByPush.jobstatus = message.jobstatus;
                            dbChatMessage = Chat.convertToQuanZiChatMessage(chatByPush, quanZiGoup.getGroupId());
                            dbChatMessage.save();
                            Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                            intent.putExtra("noticeType", 3);
                            intent.putExtra("groupId", message.groupid);
                            intent.putExtra("isPull", message.pullType != 0);
                            intent.putExtra("dbChatId", dbChatMessage.getId());
                            MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
                        }
                    }
                } else {
                    boolean isRecallAt = "@".equals(dbChatMessage.getRemark());
                    //如果本地存在，再更新数据库的@标记
                    int revokeContentType = dbChatMessage.getType();

                    dbChatMessage.setContent(message.noticemsg);
                    dbChatMessage.setFileurl("");
                    dbChatMessage.setRemark("");


                    dbChatMessage.setType(7);
                    dbChatMessage.setGroupId(message.groupid);
                    dbChatMessage.update(dbChatMessage.getId());
                    QuanZiGroup mGroup = QuanZiController.getQuanZiGoup(message.groupid);
                    if (mGroup != null) {
                        if (isRecallAt) {
                            mGroup.setAtUnRead(mGroup.getAtUnRead() - 1);
                        }

                        //如果是最后一条消息, 修改群列表显示
                        if (mGroup.getLastChatid() == message.chatid) {
                            mGroup.setLastMessageContent(message.noticemsg);
                            mGroup.setLastMessageType(7);
                            mGroup.setLastMessageSendState(6);
                            mGroup.setLastUserName("");
                            mGroup.setLastUserPic("");
                            mGroup.setLastUserId(0L);

                        }

                        if (!TextUtils.isEmpty(mGroup.getFirstUnreadTime())
                                && mGroup.getFirstUnreadTime().compareTo(dbChatMessage.getCreatedate()) < 0) {
                            mGroup.setUnread(mGroup.getUnread() - 1);
                            if (revokeContentType == 6) {
                                mGroup.setIgnoreunread(mGroup.getIgnoreunread() - 1);
                            }
                        }
                        mGroup.update(mGroup.getId());

                        if (CompanyHelper.isCurrentCompany(mGroup, message)) {
                            //更新前台消息
                            QuanziListHelper.refreshNewNotice(message.groupid, dbChatMessage.getId(), message.noticetype);

                        }
                    }
                }
            }
        } else if (message.noticetype == 1) {
            //跳过重复的notice
            if (MessagePuller.isNoticeMsgExist(message.groupid, message.chatid)) {
                LogUtil.error("notice msg exist");
                return;
            }

            //把通知里自己的名字换成你
            UserInfo inviteUserInfo = MyApplication.getApplication().getUserInfo();
            if (!TextUtils.isEmpty(message.inviteid) && inviteUserInfo != null
                    && !TextUtils.isEmpty(inviteUserInfo.name)) {
                String name = inviteUserInfo.name;
                if (message.userid == MyApplication.getApplication().getUserIdLong()) {
                    if (message.noticemsg.startsWith(name)) {
                        String content = message.noticemsg.replaceFirst(Pattern.quote(name), "你");
                        message.noticemsg = content;
                    }
                } else {
                    String content = message.noticemsg.replaceFirst(Pattern.quote(name), "你");
                    message.noticemsg = content;
                }
            }

            QuanZiGroup mGroup = ChatHelper.updateGroupInfoToDb(String.valueOf(message.groupid), message.grouptype,
                    CompanyHelper.getCompanyIdWithType(message.grouptype), message.createdate, message.groupname,
                    message.groupcount, message.groupimg, null,message.isLuckyDraw);
            QuanZiChatMessage m = ChatHelper.saveNoticeChatToDb(message);
            mGroup.saveOrUpdateLastChatMessageInfo(Chat.convertByQuanZiChatMessage(m));
            if (CompanyHelper.isCurrentCompany(mGroup, message)) {
                QuanziListHelper.refreshNewNotice(message.groupid, m.getId(), message.noticetype);
                NotificationCenter.showMsgNotification(message, mGroup, "cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST");
            }
        } else if (message.noticetype == 4) {
            //跳过重复的notice
            if (MessagePuller.isNoticeMsgExist(message.groupid, message.chatid)) {
                LogUtil.error("notice msg exist");
                return;
            }
            saveNoticeMsgToDb(message);
        } else if (message.noticetype == 2) {
            // Removes the group row and all of its stored messages. The UI broadcast goes out only
            // for the current company, but the deletion happens either way.
            QuanZiGroup quanZiGoup = QuanZiController.getQuanZiGoup(message.groupid);
            if (quanZiGoup != null) {
                DataSupport.delete(QuanZiGroup.class, quanZiGoup.getId());
                QuanZiController.clearGroupMsg(quanZiGoup.getGroupId());
                if (CompanyHelper.isCurrentCompany(quanZiGoup, message)) {
                    Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                    intent.putExtra("noticeType", 2);
                    intent.putExtra("groupId", message.groupid);
                    MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
                }
            }

        } else if (message.noticetype == 5) {

            // Rewrites the group name, the member pictures and the count. If the group is not
            // stored locally, nothing happens.
            QuanZiGroup mGroup = QuanZiController
                    .getQuanZiGoup(message.groupid);
            if (mGroup != null) {
                mGroup.setCreateName(message.groupname);
                // Joins the URLs as "#a#b" and then drops the leading "#". Example: ["a","b"]
                // gives "a#b".
                StringBuffer s = new StringBuffer();
                for (String userUrl : message.groupimg) {
                    s.append("#").append(userUrl);
                }
                mGroup.setUsersPic(s.length() == 0 ? "" : s.substring("#".length()));
                mGroup.setGroupCount(message.groupcount);
                mGroup.update(mGroup.getId());
                if (CompanyHelper.isCurrentCompany(mGroup, message)) {
                    Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
                    intent.putExtra("noticeType", 5);
                    intent.putExtra("groupId", message.groupid);
                    MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
                }
            }
        } else if (message.noticetype == 6) {
            EventBus.getDefault().post(new Event.weiChatEvent(2));
        } else if (message.noticetype == 8) {
            processDeleteFriend(message);
        } else if (message.noticetype == 7) {
            processDeleteFamily(message);
        }else if(message.noticetype == 9){
            processResetUnreadMsg(message);
        }else if (message.noticetype == 10) {
            saveNoticeMsgToDb(message);
            EventBus.getDefault().post(new Event.QuanEvent(Event.QuanEvent.TYPE_QUAN_EVENT_TRANSFER_OWNER, ""));
        }else if (message.noticetype == 11) {
            QuanZiChatMessage m = ChatHelper.insertNewNoticeChat(0L, message.noticemsg,
                    message.createdate, message.groupid, message.noticetype);
            QuanziListHelper.refreshQuanAuthNotice(message.groupid, m.getId(), message.isConfirm);
        }
    }

    /**
     *  清除未读数量；拉取来的重置消息只处理自己发出的
     *
     * @param message
     */
    private static void processResetUnreadMsg(PushBean message) {
        // A pushed reset is always applied. A pulled reset is applied only when the current user
        // sent it. The reset is stored as a type-7 chat row with remark "resetUnread", and then
        // unread is set to 0.
        if(message.pullType == 0 || (message.userid == MyApplication.getApplication().getUserIdLong())){
            if (MessagePuller.isNoticeMsgExist(message.groupid, message.chatid)) {
                LogUtil.error("reset notice msg exist");
                return;
            }
            QuanZiGroup mGroup = QuanZiController.getQuanZiGoup(message.groupid);
            if (mGroup != null) {
                Chat chat = new Chat();
                chat.sendState = 6;
                chat.content = message.noticemsg;
                chat.createdate = message.createdate;
                chat.chatid = message.chatid;
                chat.createms = message.createms;
                chat.contenttype = 7;
                chat.remark = "resetUnread";
                QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, message.groupid);
                m.save();
                mGroup.setUnread(0);
                mGroup.saveOrUpdate();
                QuanziListHelper.refreshQuanziList(mGroup.getGroupId());
            }
        }else{
            LogUtil.d("processResetUnreadMsg reset msg not myself");
        }
    }

    /**
     * Shared by noticetypes 4 and 10. Type 10 refreshes the list and shows a notification even
     * when the group belongs to another company.
     */
    private static void saveNoticeMsgToDb(PushBean message) {
        QuanZiChatMessage m = ChatHelper.saveNoticeChatToDb(message);
        QuanZiGroup mGroup = QuanZiController.getQuanZiGoup(message.groupid);
        if (mGroup != null) {
            if (message.noticetype == 4){
                mGroup.setCreateName(message.groupname);
            }
            mGroup.saveOrUpdateLastChatMessageInfo(Chat.convertByQuanZiChatMessage(m));
            if (message.noticetype == 10 || CompanyHelper.isCurrentCompany(mGroup, message)) {
                QuanziListHelper.refreshNewNotice(message.groupid, m.getId(), message.noticetype);
                NotificationCenter.showMsgNotification(message, mGroup, "cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST");
            }
        }
    }

    /**
     * 处理@消息已读撤回，更新remark里的@列表
     *
     * @param message
     */
    private static void processRevokeMsg(PushBean message) {
        // The remark holds a JSON list of AtUser. The sender of this message is removed from it.
        // When the list becomes empty, the remark is cleared, so the message no longer carries any
        // @ data.
        QuanZiChatMessage atReaded = QuanZiController.getQuanZiMessage(message.chatid,
                message.groupid);
        if (atReaded != null) {
            try {
                Type mySuperClass = new TypeToken<List<FhAtSpanEditView.AtUser>>() {
                }.getType();
                List<FhAtSpanEditView.AtUser> atList = GsonUtils.fromJson(atReaded.getRemark(), mySuperClass);
                if (atList == null) {
                    return;
                }
                atList.remove(new FhAtSpanEditView.AtUser(message.userid));
                if (atList.size() < 1) {
                    atReaded.setRemark("");
                } else {
                    atReaded.setRemark(GsonUtils.toJson(atList));
                }
            } catch (Exception e) {
                e.printStackTrace();
                atReaded.setRemark("");
                return;
            }
            atReaded.update(atReaded.getId());
            Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
            // 20 is the noticeType value receivers of this broadcast use for this @ update.
            intent.putExtra("noticeType", 20);
            intent.putExtra("groupId", atReaded.getGroupId());
            intent.putExtra("dbChatId", atReaded.getId());
            MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * 有新版本，下载更新checkVersion
     */
    private static void processUpgrade() {
        // If DownloadUtil already reports a new version, the dialog is shown straight away.
        // Otherwise UpdateChecker is asked, and an update runs only when its callback reports a
        // newer version.
        if (DownloadUtil.hasNewVersion()) {
            DownloadUtil.showDialog();
        } else {
            UpdateChecker.checkVersion(new UpdateChecker.CheckVersionCallback() {
                @Override
                public void back(boolean hasNewVersion) {
                    if (hasNewVersion) {
                        UpdateChecker.updateVersionIfNeed(null);
                    }
                }
            });
        }
    }

    /**
     * 有新好友请求
     *
     * @param message
     */
    private static void processNewFriendRequest(PushBean message) {
        // A request sent by the current user is ignored. An existing type-2 row for the sender is
        // reused and refreshed, and its time is set to now.
        if (message.userid != MyApplication.getApplication().getUserIdLong()) {
            QuanziUser user = QuanZiController.getQuanZiUser(message.userid, 2);
            if (user == null) {
                user = new QuanziUser();
            }
            user.setUserId(message.userid);
            user.setImgUrl(message.txpic);
            user.setName(message.username);
            user.setState(2);
            user.setType(2);
            user.setOwnerId(MyApplication.getApplication().getUserIdLong());
            user.setRelation(message.relation);
            user.setDept("请求加为好友");
            user.setIndexChar(message.firstchar);
            user.setMobile(message.mobile);
            user.setTime(System.currentTimeMillis());
            user.setIsDelete(0L);
            user.save();
            NotificationCenter.showContactNotification(message);
        }
    }

    /**
     * 好友请求回复
     *
     * @param message
     */
    private static void processNewFriendVerify(PushBean message) {
        // For an existing row, the mobile is replaced only by a non-empty value. A new row stores
        // message.mobile as it is. The type is 1 when family is set and 2 otherwise.
        QuanziUser user = QuanZiController.getQuanZiUser(message.userid, 2);
        if (user != null) {
            user.setState(1);
            user.setIndexChar(message.firstchar);
            user.setImgUrl(message.txpic);
            if (!TextUtils.isEmpty(message.mobile)) {
                user.setMobile(message.mobile);
            }
            if(message.family){
                user.setType(1);
            }else {
                user.setType(2);
            }
            user.setDept("已发送验证消息");
            user.update(user.getId());
            EventBus.getDefault().post(new Event.RefreshContactEvent(1, String.valueOf(message.userid)));
            NotificationCenter.showContactNotification(message);
        } else {
            QuanziUser newUser = new QuanziUser();
            newUser.setUserId(message.userid);
            newUser.setImgUrl(message.txpic);
            newUser.setName(message.username);
            newUser.setDept("已发送验证消息");
            newUser.setState(1);
            if(message.family){
                newUser.setType(1);
            }else {
                newUser.setType(2);
            }
            newUser.setOwnerId(MyApplication.getApplication().getUserIdLong());
            newUser.setRelation(message.relation);
            newUser.setIndexChar(message.firstchar);
            newUser.setMobile(message.mobile);
            newUser.save();
            EventBus.getDefault().post(new Event.RefreshContactEvent(1, String.valueOf(message.userid)));
            NotificationCenter.showContactNotification(message);
        }
    }

    /**
     * push获取添加关系通知
     *
     * @param message
     */
    private static void processNewFamilyVerify(PushBean message) {
        // An existing contact of any type is turned into family (type 1). A missing one is created
        // with the relation taken from the message.
        QuanziUser user = QuanZiController.getQuanZiUser(message.userid);
        if (user != null) {
            user.setType(1);
            user.setRelation("家人");
            user.update(user.getId());
            EventBus.getDefault().post(new Event.RefreshContactEvent(3, String.valueOf(message.userid)));
        } else {
            QuanziUser newUser = new QuanziUser();
            newUser.setUserId(message.userid);
            newUser.setImgUrl(message.txpic);
            newUser.setName(message.username);
            newUser.setState(1);
            newUser.setType(1);
            newUser.setOwnerId(MyApplication.getApplication().getUserIdLong());
            newUser.setRelation(message.relation);
            newUser.setIndexChar(message.firstchar);
            newUser.setMobile(message.mobile);
            newUser.save();
            EventBus.getDefault().post(new Event.RefreshContactEvent(1, String.valueOf(message.userid)));
        }

        // In the foreground, the dialog waits 3000 ms (3 s) when WelcomeActivity is on top,
        // instead of appearing over it. In the background, a notification is shown instead. The
        // same pattern is used in processNewFamilyRequest and deleteFamilyHint.
        if (MyApplication.getApplication().isForeground()) {  //app前台
            if (ActivityCollector.getTop() instanceof WelcomeActivity) {
                BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                    @Override
                    public void run() {
                        FamilyActivity.addFaimilySuccessDialog(MyApplication.getApplication(), message.username);
                    }
                }, 3000L);
            } else {
                FamilyActivity.addFaimilySuccessDialog(MyApplication.getApplication(), message.username);
            }
        } else {
            NotificationCenter.showAddFamilySuccessNotification(message.username);
        }
    }

    /**
     * 建立家庭关系请求
     *
     * @param message
     */
    private static void processNewFamilyRequest(PushBean message) {

        if (MyApplication.getApplication().isForeground()) {  //app前台
            if (ActivityCollector.getTop() instanceof WelcomeActivity) {
                BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                    @Override
                    public void run() {
                        FamilyActivity.addFaimilyConfirmDialog(MyApplication.getApplication(), message);
                    }
                }, 3000L);
            } else {
                FamilyActivity.addFaimilyConfirmDialog(MyApplication.getApplication(), message);
            }
        } else {  //app后台
            NotificationCenter.showAddFamilyNotification(message);
        }
    }

    /**
     * 主动删除了好友
     *
     * @param message
     */
    private static void processDeleteFriend(PushBean message) {
        // The family hint is shown whether or not the contact is stored. The row is deleted and
        // the refresh is posted only when it exists.
        QuanziUser user = QuanZiController.getQuanZiUser(message.userid);
        if (user != null) {
            if (message.isFamily) { //家人删除家人
                deleteFamilyHint(message);
            }
            user.delete();
            EventBus.getDefault().post(new Event.RefreshContactEvent(2, String.valueOf(user.getUserId())));
        } else {
            if (message.isFamily) { //家人删除家人
                deleteFamilyHint(message);
            }
        }
    }

    /**
     * 接收删除关系
     *
     * @param message
     */
    private static void processDeleteFamily(PushBean message) {
        // Only a type-1 contact is downgraded to type 2 with the relation "好友". The hint is shown
        // even when no such contact exists.
        QuanziUser user = QuanZiController.getQuanZiUser(message.userid, 1);
        if (user != null) {
            user.setType(2);
            user.setRelation("好友");
            user.update(user.getId());
            EventBus.getDefault().post(new Event.RefreshContactEvent(3, String.valueOf(user.getUserId())));
        }
        deleteFamilyHint(message);
    }

    private static void deleteFamilyHint(PushBean message) {
        //如果不是同一公司管理后台的用户，则执行提示
        UserInfo userInfo = MyApplication.getApplication().getUserInfo();
        // The hint is skipped only when user info exists, isfiberhome is true, and the message
        // company id equals the session company id. In the background, the hint path also logs the
        // user out silently.
        if (userInfo == null || !userInfo.isfiberhome
                || message.defalutcompanyid == null
                || !message.defalutcompanyid.equals(UserSession.session().getCompanyId())) {
            if (MyApplication.getApplication().isForeground()) {  //app前台
                if (ActivityCollector.getTop() instanceof WelcomeActivity) {
                    BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                        @Override
                        public void run() {
                            FamilyActivity.deleteFamilyDialog(MyApplication.getContext(), message.username);
                        }
                    }, 3000L);
                } else {
                    FamilyActivity.deleteFamilyDialog(MyApplication.getContext(), message.username);
                }
            } else {  //app后台
                NotificationCenter.deleteFamilyNotification(message);
                LoginHelper.logoutSilent(); //退出登录
            }
        }
    }


    /**
     * 刷新工作手机
     *
     * @param message
     */
    private static void processRefreshWorkPhone(PushBean message) {
        if (message.type == 1) {
            WorkPhoneUtils.resetLeftTime(); //重置通话时长
            EventBus.getDefault().post(new Event.RefreshWorkPhone(3));
        } else if (message.type == 2) {
            EventBus.getDefault().post(new Event.RefreshWorkPhone(1));
        }
    }


    /**
     * The duplicate check is skipped for grouptype 6 and 8, so those messages are processed every
     * time they arrive. For other duplicates, only contenttype 22 is handled before returning.
     */
    static void processFinalMsg(PushBean message) {

        //根据消息id判断这条消息是否接收过
        if (message.grouptype != 6
                && message.grouptype != 8 && MessagePuller.isMsgExist(message.groupid, message.chatid)) {
            LogUtil.error("message exist:");

            // 收到同步我发送的邀请的消息，将状态更新为已操作
            if (message.contenttype == 22) {
                QuanZiChatMessage chat = QuanZiController.getQuanZiMessage(message.chatid, message.groupid);
                message.content = AESOperator.getInstance().decrypt(message.content);
                chat.setContent(message.content);
                String oldMsgCreateDate = chat.getCreatedate();
                chat.setCreatedate(message.createdate);
                QuanZiGroup mGroup = QuanZiController.getQuanZiGoup(message.groupid);
                boolean showBoard = false;
                if (TextUtils.isEmpty(chat.getRemark())) {
                    chat.setRemark("invite");
                    showBoard = true;  //是否显示提示板
                    mGroup.setInviteUnRead(mGroup.getInviteUnRead() + 1);
                }
                chat.save();
                //发送的邀请，本地存在，直接修改未读数量。
                if (TextUtils.isEmpty(mGroup.getFirstUnreadTime())
                        || mGroup.getFirstUnreadTime().compareTo(oldMsgCreateDate) > 0) {
                    mGroup.setUnread(mGroup.getUnread() + 1);
                    int unReadCnt = mGroup.getUnread();
                    if (unReadCnt == 1) {
                        mGroup.setFirstUnreadTime(message.createdate);
                    }
                }
                mGroup.saveOrUpdateLastChatMessageInfo(Chat.convertByQuanZiChatMessage(chat));
                QuanziListHelper.refreshNewPlaceNotice(message.groupid, chat.getId(), showBoard);
            }
            return;
        }

        boolean isSendMyself = false;
        if (MyApplication.getApplication().getUserIdLong() == message.userid) {
            isSendMyself = true;
        }

        Chat chatByPush = new Chat();
        chatByPush.chatid = message.chatid;
        chatByPush.groupId = message.groupid;
        chatByPush.createdate = message.createdate;
        chatByPush.createms = message.createms;
        chatByPush.userid = message.userid;
        chatByPush.username = message.username;
        chatByPush.txpic = message.txpic;
        message.content = AESOperator.getInstance().decrypt(message.content);
        chatByPush.content = message.content;
        chatByPush.fileurl = message.fileurl;
        chatByPush.contenttype = message.contenttype;
        chatByPush.isoriginal = message.isoriginal;
        chatByPush.jobstatus = message.jobstatus;
        // A type 6 message from another user is not saved as a chat row. Only the sign list is
        // refreshed.
        if (message.contenttype == 6 && !isSendMyself) { // 在别的手机签到时
            QuanziListHelper.refreshNewSignMsg(message.groupid, message.signid, message.createdate, message.username,
                    message.content, message.pullType != 0);
        } else { //其他消息
            boolean isAtMe = false;

            // The message counts as @me when it is type 10 from someone else and its at list
            // contains -1 or the current user id.
            if (Chat.TYPE_TEXT_EXT == chatByPush.contenttype && chatByPush.userid != MyApplication.getApplication().getUserIdLong()
                    && chatByPush.getTxtExt() != null && chatByPush.getTxtExt().at != null) {
                List<Long> userId = chatByPush.getTxtExt().at;
                if (userId.contains(-1L) || userId.contains(MyApplication.getApplication().getUserIdLong())) {
                    isAtMe = true;
                }
            }
            if (isAtMe) {
                chatByPush.remark = "@";
            }

            // The invite and feedback remarks overwrite an "@" set just above.
            if (message.contenttype == 19
                    || message.contenttype == 22) {
                chatByPush.remark = "invite";

            } else if (message.contenttype == 20) {
                chatByPush.remark = "feedback";
            }
            QuanZiChatMessage dbChatMessage = Chat.convertToQuanZiChatMessage(chatByPush, chatByPush.groupId);
            if (TextUtils.isEmpty(dbChatMessage.getCreatedate())) {  //如果没有消息时间，自己创建
                dbChatMessage.setCreatedate(DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
            }
            QuanZiGroup mGroup = QuanZiController.getQuanZiGoup(message.groupid);

            //微聊会话自动补齐
            if (mGroup == null) {
                //如果群不存在，只为单聊、提醒和签到类型即时创建
                if (message.grouptype == 4
                        || message.grouptype == 6
                        || message.grouptype == 8) {
                    mGroup = new QuanZiGroup(message.groupid);
                    mGroup.setType(message.grouptype);
                    mGroup.setCompanyId(CompanyHelper.getCompanyIdWithType(message.grouptype));
                    mGroup.setOwnerId(MyApplication.getApplication().getUserIdLong());
                    mGroup.setJoinDate(dbChatMessage.getCreatedate());
                    mGroup.setUsersPic(message.txpic);
                    if (message.grouptype == 4) {
                        //单聊圈子的名字取对方的名字
                        if (message.userid == MyApplication.getApplication().getUserIdLong()) {
                            if (message.receiverpic != null) {
                                mGroup.setUsersPic(message.receiverpic);
                            }
                            mGroup.setCreateName(message.notifytitle);
                        } else {
                            mGroup.setCreateName(message.username);
                        }

                        //如果create name为null
                        if (mGroup.getCreateName() == null) {
                            mGroup.setCreateName(" ");
                        }
                    } else if (message.grouptype == 6) {
                        mGroup.setCreateName("提醒小助手");
                    } else if (message.grouptype == 8) {
                        mGroup.setCreateName("签到助手");
                    }

                    LogUtil.d("这条消息是单聊圈子即时创建");
                } else {
                    return;
                }
            }

            //只有单聊圈子消息需要更新用户头像
            if (mGroup.getType() == QuanZiGroup.TYPE_SINGLE) {
                String receiverPic = message.txpic;
                if (message.userid == MyApplication.getApplication().getUserIdLong()) {
                    receiverPic = message.receiverpic;
                }
                if (!TextUtils.isEmpty(receiverPic)
                        && !receiverPic.equals(mGroup.getUsersPic())) {
                    mGroup.setUsersPic(receiverPic);
                }
            }

            // A message the current user sent sets unread to 0. A message from someone else adds
            // 1. When an older message arrives later, firstUnreadTime moves back. Example: a first
            // unread of "…10:05" and an arriving "…10:01" give "…10:01".
            if (isSendMyself) { //我自己发的消息, 清空未读数
                mGroup.setUnread(0);
            } else { //别人发的消息, 增加群的未读数
                mGroup.setUnread(mGroup.getUnread() + 1);
                if (message.contenttype == 6) {
                    mGroup.setIgnoreunread(mGroup.getIgnoreunread() + 1);
                }
                int unReadCnt = mGroup.getUnread();
                //第一条未读
                if (unReadCnt == 1) {
                    mGroup.setFirstUnreadTime(dbChatMessage.getCreatedate());
                } else if (unReadCnt > 1) {
                    String newMsgTime = dbChatMessage.getCreatedate();
                    //如果消息是以前的
                    if (TextUtils.isEmpty(mGroup.getFirstUnreadTime()) || newMsgTime.compareTo(mGroup.getFirstUnreadTime()) < 0) {
                        mGroup.setFirstUnreadTime(newMsgTime);
                    }
                }

            }
            mGroup.setDeleted(false);
            // pullType 1 never changes the last message. Other values replace it when either date
            // is null or the new date is later by string order.
            if (message.pullType != 1) {  //不是拉取旧消息
                String lastTime = mGroup.getLastMessageDate();
                String currentTime = dbChatMessage.getCreatedate();
                if (lastTime == null || currentTime == null || lastTime.compareTo(currentTime) < 0) {  //设置最后一条消息为本条消息
                    mGroup.setLastChatid(message.chatid);
                    mGroup.setLastMessageContent(message.content);
                    mGroup.setLastMessageType(message.contenttype);
                    mGroup.setLastMessageDate(dbChatMessage.getCreatedate());
                    mGroup.setLastUserName(message.username);
                    mGroup.setLastUserId(message.userid);
                    mGroup.setLastUserPic(message.txpic);
                    mGroup.setLastMessageSendState(6);
                }
            }
            // Only one special counter goes up per message, and @ takes precedence. Types 19 and
            // 22 both count as invites.
            if (isAtMe) {
                mGroup.setAtUnRead(mGroup.getAtUnRead() + 1);
            } else if (message.contenttype == 19) {
                mGroup.setInviteUnRead(mGroup.getInviteUnRead() + 1);
            } else if (message.contenttype == 20) {
                mGroup.setFeedbackUnRead(mGroup.getFeedbackUnRead() + 1);
            } else if (message.contenttype == 22) {
                mGroup.setInviteUnRead(mGroup.getInviteUnRead() + 1);
            }
            mGroup.saveOrUpdate();
            // The group is saved first. Messages with grouptype 6 are never stored as chat rows.
            if (message.grouptype != 6) { // 一般提醒消息不存
                dbChatMessage.save();
            }
            // The gap check runs after the save, so the message just stored counts as received.
            MessagePuller.checkLostMsg(message.groupid, message.chatid, message.prevChatId, mGroup.isCompany());  //检查是否有丢失的消息
            if (message.grouptype == 8 || CompanyHelper.isCurrentCompany(mGroup, message)) {
                //当收到的消息是当前公司或签到的消息，才更新最近联系人列表UI
                QuanziListHelper.refreshNewMsg(message.groupid, dbChatMessage.getId(), message.pullType != 0);
                QuanziListHelper.refreshQuanziList(mGroup.getGroupId());
                //显示通知栏
                if (!isSendMyself && (message.notifyType != 1 && message.pullType != 1)) { //当前没有设置免打扰, 并 消息是主动推送而非拉取
                    NotificationCenter.showMsgNotification(message, mGroup, "cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST");
                }
            }
        }
    }

    /**
     * 处理签到调整
     *
     * @param message
     */
    private static void processAjustSign(PushBean message) {
        // The sign list entry is rebuilt as location JSON, only for the current company.
        if (CompanyHelper.isCurrentCompany(message)) {
            Chat.LocationInfo info = new Chat.LocationInfo(message.lat, message.lon);
            info.address = message.address;
            String content = GsonUtils.toJson(info);
            QuanziListHelper.refreshNewSignMsg(message.groupid, message.signid, message.createdate, message.username,
                    content, message.pullType != 0);
        }
    }

    /**
     * 处理签到排名通知
     *
     * @param message
     */
    private static void processSingRank(PushBean message) {
        // The contenttype is forced before the shared path, so the rank notice is stored and
        // counted as type 27. The stat notice in processSingQuanStat uses 28 the same way.
        message.contenttype = 27;
        processFinalMsg(message);
    }

    /**
     * 处理签到统计通知
     *
     * @param message
     */
    private static void processSingQuanStat(PushBean message) {
        message.contenttype = 28;
        processFinalMsg(message);
    }
}
