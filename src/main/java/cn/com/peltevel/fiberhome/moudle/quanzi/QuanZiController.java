/*
 * Static query and update helpers over the local DataSupport tables for group chat messages
 * (QuanZiChatMessage), groups (QuanZiGroup) and contacts (QuanziUser), plus the broadcast actions
 * and notice-type codes shared with other classes. Methods that need the current user read its id
 * from MyApplication at call time. Group queries also read the company id from UserSession: an
 * empty id matches only rows with a null companyId, any other id matches that company or null.
 * Message queries append SqlHelper condition fragments to every where clause. History loaders
 * fetch newest-first, drop adjacent rows with the same chatid, then reverse to oldest-first.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.database.SqlHelper;
import cn.com.peltevel.fiberhome.http.response.Content;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;
import cn.com.peltevel.opensource.litepal.exceptions.DataSupportException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no state; every member is static, so results depend only on the database and the session
 * values read during each call.
 */
public class QuanZiController {

    /**
     * Key strings shared with other classes; none of them is read anywhere in this class.
     */
    public static final String REMARK_RESET_UNREAD = "resetUnread";
    public static final String NOTICE_TYPE = "noticeType";
    public static final String GROUP_ID = "groupId";
    public static final String DB_CHAT_ID = "dbChatId"; //数据库id
    public static final String MESSAGE_SEND_RESULT_CODE = "mResultcode";

    /**
     * Action strings for broadcasts sent or received elsewhere; this class only defines them.
     */
    public final static String ACTION_REFRESH_QUANZI_GROUP_LIST = "cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_GROUP_LIST";   // 刷新群组列表
    public static final String ACTION_REFRESH_QUANZI_NEW_MESSAGE = "cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_MESSAGE";
    public static final String ACTION_REFRESH_QUANZI_NEW_NOTICE = "cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE";
    public static final String ACTION_REFRESH_QUANZI_NEW_SIGN_MESSAGE = "cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_SIGN_MESSAGE";
    public static final String ACTION_AJUST_SIGN = "cn.com.peltevel.ui.quanzi.ACTION_AJUST_SIGN";
    public static final String ACTION_NEW_MESSAGE_DELAY_START = "cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_START";
    public static final String ACTION_NEW_MESSAGE_DELAY_END = "cn.com.peltevel.fiberhome.quanzi.ACTION_NEW_MESSAGE_DELAY_END";


    /**
     * Notice type codes; 1 to 11 are consecutive, then 20 and 21 follow with 12 to 19 left
     * unassigned.
     */
    public final static int NOTICE_TYPE_MEMBER_ADD = 1;   // 有人加入提示
    public final static int NOTICE_TYPE_MEMBER_DEL = 2;   // 有人退出提示
    public final static int NOTICE_TYPE_RECALL = 3;   // 维护消息，有人被撤回
    public final static int NOTICE_TYPE_QUANZI_RENAME = 4;   // 事务圈改名
    public final static int NOTICE_TYPE_MEMBER_DEL_OTHER = 5;   // 有人通过web退出事务圈提示
    public final static int NOTICE_TYPE_WEB_QUIT = 6;   // 某成员在web端退出事务圈提示
    public final static int NOTICE_TYPE_DELETE_FAMILY = 7;   // 主动删除事务圈
    public final static int NOTICE_TYPE_DELETE_FRIEND = 8;   // 主动删除一对一
    public final static int NOTICE_TYPE_RESET_UNREAD = 9;   // 一对一重置标记
    public final static int NOTICE_TYPE_OWNER_SET = 10;   // 群主又重新设置
    public final static int NOTICE_TYPE_QUAN_INVITE = 11;
    public final static int NOTICE_TYPE_RESET = 20;     // 修改聊天模式
    public final static int NOTICE_TYPE_REPLACE = 21;   // 替换消息，替换存在chatid与东西不一致的消息


    /**
     * 获取消息内容分类信息内部类
     */
    public static class MessageContentInfo {
        /**
         * Kinds of message content an instance can describe; TYPE_UNDEFINED is the field default.
         */
        public static final int TYPE_UNDEFINED = 0;     // 未匹配
        public static final int TYPE_JOIN = 1;          // 进入
        public static final int TYPE_EDITING = 2;       // 编辑中
        public static final int TYPE_AT = 3;            // @
        public static final int TYPE_INVITE = 4;        // 邀请
        public static final int TYPE_FEEDBACK = 5;      // 反馈

        public int type = TYPE_UNDEFINED;
        public String content;

        /**
         * Stores both values as given, so the field default above is overwritten on every
         * construction and no range check is made.
         */
        public MessageContentInfo(int type, String content) {
            this.type = type;
            this.content = content;
        }
    }

    /**
     * Matches on the remark column holding the sign id as text, with type 6. With no order clause,
     * if several rows match, the first one the query returns is used. No match gives null.
     */
    public static QuanZiChatMessage getSignMessageById(long signId, long groupId) {
        List<QuanZiChatMessage> resultList = DataSupport
                .where("remark = ? and groupId = ? and type = ? and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getMyOwnMsgCond(),
                        String.valueOf(signId), groupId + "", String.valueOf(6)).find(QuanZiChatMessage.class);
        return resultList != null && resultList.size() > 0 ? resultList.get(0) : null;
    }

    // 优先返回他人发送或已发送成功的消息，否则返回第一条
    public static QuanZiChatMessage getQuanZiMessage(long chatid, long groupId) {
        QuanZiChatMessage quanZiChatMessage = null;
        List<QuanZiChatMessage> resultList = DataSupport
                .where("chatid = ? and groupId = ? and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getMyOwnMsgCond(),
                        chatid + "", groupId + "").find(QuanZiChatMessage.class);

        // A null current user id makes this return null even when matching rows exist. A
        // non-numeric id makes Long.parseLong throw.
        String userid = MyApplication.getApplication().getUserId_2();
        if (userid != null) {
            long uid = Long.parseLong(userid);
            if (resultList != null && resultList.size() > 0) {
                // Skips the current user's own rows unless their send state is 2. The first row
                // that survives is returned. Example: rows [own, state 1], [other user] return the
                // other user's row. Rows [own, state 1], [own, state 0] fall through to the first
                // row.
                for (QuanZiChatMessage message : resultList) {
                    if (uid == message.getUserid() && message.getSendState() != 2) {
                        continue;
                    }
                    return message;
                }
                quanZiChatMessage = resultList.get(0);
            }
        }
        return quanZiChatMessage;
    }

    /**
     * Both ids are bound as strings exactly as given. No order is applied, so callers get the
     * table's default order.
     */
    public static List<QuanZiChatMessage> getMessageList(String userId, String groupId) {
        return DataSupport.where("userid = ? and groupId = ? and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getNotShownMsgCond() + " and " + SqlHelper.getMyOwnMsgCond(), userId, groupId).find(QuanZiChatMessage.class);
    }

    /**
     * Default page of 20 rows.
     */
    public static List<QuanZiChatMessage> getHistoryMessageBefore(long groupId, String messageDate, long chatid) {
        return getHistoryMessageBefore(groupId, messageDate, 20, chatid);
    }

    /**
     * Loads one page of history older than messageDate for a group and returns it oldest-first. An
     * empty messageDate returns the newest page instead.
     */
    public static List<QuanZiChatMessage> getHistoryMessageBefore(long groupId, String messageDate, int mLimitCount, long chatid) {
        List<QuanZiChatMessage> resultList = null;

        if (!TextUtils.isEmpty(messageDate)) {
            long lastChatid = 0;
            // With a positive chatid the date bound is inclusive and the chatid bound excludes
            // that chat and later ones. Without one, only rows strictly older than messageDate
            // qualify.
            if (chatid > 0) {
                resultList = DataSupport.order("createdate desc").where("groupId = ? and createdate <= ?  and chatid < ? and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getNotShownMsgCond() + " and " + SqlHelper.getMyOwnMsgCond(), groupId + "", messageDate, chatid + "").limit(mLimitCount).find(QuanZiChatMessage.class);
            } else {
                resultList = DataSupport.order("createdate desc").where("groupId = ? and createdate < ? and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getNotShownMsgCond() + " and " + SqlHelper.getMyOwnMsgCond(), groupId + "", messageDate).limit(mLimitCount).find(QuanZiChatMessage.class);
            }
            // The limit is applied before duplicates are removed, so a page can hold fewer than
            // mLimitCount rows. Only consecutive rows sharing a positive chatid collapse, keeping
            // the newest. Example chatids [9, 9, 8, 0, 0] become [9, 8, 0, 0], and after the
            // reverse [0, 0, 8, 9].
            Iterator<QuanZiChatMessage> il = resultList.iterator();
            while (il.hasNext()) {
                QuanZiChatMessage qcm = il.next();
                if (lastChatid == qcm.getChatid() && lastChatid > 0) {
                    il.remove();
                }
                lastChatid = qcm.getChatid();
            }
            // Turns the newest-first query order into the oldest-first order callers receive.
            Collections.reverse(resultList);
        } else {
            long lastChatid = 0;
            // With no date bound this takes the newest mLimitCount rows, then applies the same
            // de-duplication and reversal.
            resultList = DataSupport.order("createdate desc").where("groupId = ? and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getNotShownMsgCond() + " and " + SqlHelper.getMyOwnMsgCond(), groupId + "").limit(mLimitCount).find(QuanZiChatMessage.class);
            Iterator<QuanZiChatMessage> il = resultList.iterator();
            while (il.hasNext()) {
                QuanZiChatMessage qcm = il.next();
                if (lastChatid == qcm.getChatid() && lastChatid > 0) {
                    il.remove();
                }
                lastChatid = qcm.getChatid();
            }
            Collections.reverse(resultList);
        }
        return resultList;
    }

    /**
     * Returns every row from earlyDate onward, inclusive and unpaged, oldest-first. An empty
     * earlyDate returns null rather than an empty list.
     */
    public static List<QuanZiChatMessage> getHistoryMessageAfter(long groupId, String earlyDate) {
        List<QuanZiChatMessage> resultList = null;
        if (!TextUtils.isEmpty(earlyDate)) {
            long lastChatid = 0;
            resultList = DataSupport.order("createdate desc").where("groupId = ? and createdate >= ? and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getNotShownMsgCond() + " and " + SqlHelper.getMyOwnMsgCond(), groupId + "", earlyDate).find(QuanZiChatMessage.class);
            Iterator<QuanZiChatMessage> il = resultList.iterator();
            while (il.hasNext()) {
                QuanZiChatMessage qcm = il.next();
                if (lastChatid == qcm.getChatid() && lastChatid > 0) {
                    il.remove();
                }
                lastChatid = qcm.getChatid();
            }
            Collections.reverse(resultList);
        }
        return resultList;
    }

    /**
     * messageDate is the exclusive upper bound and earlyDate the exclusive lower bound, in that
     * argument order. Rows equal to either date are left out. The result has no limit.
     */
    public static List<QuanZiChatMessage> getHistoryMessageBetween(long groupId, String earlyDate, String messageDate) {
        List<QuanZiChatMessage> resultList = DataSupport.order("createdate desc").where("groupId = ? and createdate < ? and createdate > ? and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getNotShownMsgCond() + " and " + SqlHelper.getMyOwnMsgCond(), groupId + "", messageDate, earlyDate).find(QuanZiChatMessage.class);
        long lastChatid = 0;
        Iterator<QuanZiChatMessage> il = resultList.iterator();
        while (il.hasNext()) {
            QuanZiChatMessage qcm = il.next();
            if (lastChatid == qcm.getChatid() && lastChatid > 0) {
                il.remove();
            }
            lastChatid = qcm.getChatid();
        }
        if (resultList != null) {
            Collections.reverse(resultList);
        }
        return resultList;
    }

    /**
     * Deletes every message row of the group that matches the own-message fragment. The other two
     * message fragments used elsewhere are not applied here.
     */
    public static void clearGroupMsg(long groupId) {
        DataSupport.deleteAll(QuanZiChatMessage.class, "groupId = ? and " + SqlHelper.getMyOwnMsgCond(), groupId + "");
    }

    /**
     * Does nothing if the group is not found in the current owner and company scope. Otherwise it
     * deletes the group's messages first.
     */
    public static void clearQuanZiMessageByGroupId(long groupid) {
        QuanZiGroup mGroup = getQuanZiGoup(groupid);
        if (mGroup != null) {
            clearGroupMsg(mGroup.getGroupId());
            // Zeroes all unread counters and blanks the last-message summary so the group list
            // shows an empty conversation. The row is then saved by its own database id, not by
            // groupId.
            mGroup.setUnread(0);
            mGroup.setAtUnRead(0);
            mGroup.setInviteUnRead(0);
            mGroup.setFeedbackUnRead(0);
            mGroup.setLastChatid(0);
            mGroup.setLastMessageContent("");
            mGroup.setLastMessageType(0);

            mGroup.setLastMessageDate("");
            mGroup.setLastUserName("");
            mGroup.setLastUserId(0);
            mGroup.setLastUserPic("");
            mGroup.setLastMessageSendState(0);
            mGroup.update(mGroup.getId());
        }
    }

    /**
     * groupId is concatenated directly, while both LIKE patterns are bound as arguments. Only
     * types 1 and 10 are searched, on either content or username. A null searchKey throws at trim.
     */
    public static List<QuanZiChatMessage> queryHistoryMessage(long groupId, String searchKey) {
        String sql = "groupId = " + groupId + " and " + SqlHelper.getnotDeleteMsgCond() + " and (type = " + 1 + " or type = " + 10 + ") and (content like ? or username like ?) and " + SqlHelper.getNotShownMsgCond() + " and " + SqlHelper.getMyOwnMsgCond();
        String likeKey = "%" + searchKey.trim() + "%";
        List<QuanZiChatMessage> list = null;
        try {
            // A DataSupportException yields an empty list rather than null.
            list = DataSupport.order("createdate desc").where(sql, likeKey, likeKey).find(QuanZiChatMessage.class);
        } catch (DataSupportException e) {
            return new ArrayList<QuanZiChatMessage>();
        }
        // For type 10, content is JSON, so the LIKE can match keys or markup. Rows whose decoded
        // text lacks the key are removed. That check is case-sensitive and uses the untrimmed
        // searchKey, and it also drops type-10 rows that matched only through username. Rows whose
        // JSON fails to parse are kept.
        Iterator<QuanZiChatMessage> it = list.iterator();
        while (it.hasNext()) {
            QuanZiChatMessage chat = it.next();
            if (chat.getType() == 10) {
                Chat.TextMessageExt txtExt = GsonUtils.fromJson(chat.getContent(), Chat.TextMessageExt.class);
                if (txtExt != null) {
                    String str = txtExt.text;
                    if (str.indexOf(searchKey) == -1) {
                        it.remove();
                    }
                }
            }
        }
        return list;
    }

    // 更新聊天消息的刷新状态
    public static void updateChatMessageState(long dbChatId, int freshedState) {
        // Updates the single message row whose database id is dbChatId.
        ContentValues contentValues = new ContentValues();
        contentValues.put("freshState", freshedState);
        DataSupport.update(QuanZiChatMessage.class, contentValues, dbChatId);
    }

    // 更新群聊天的头像
    public static void updateChatMessageUserHeadImage(long userId, String userHeadImage) {
        // Rewrites txpic on every message sent by userId in every group, with no owner or group
        // condition.
        ContentValues values = new ContentValues();
        values.put("txpic", userHeadImage);
        DataSupport.updateAll(QuanZiChatMessage.class, values, "userid = ?", userId + "");
    }

    /**
     * Unlike getMyQuanziList, this has no isDeleted filter and sorts by type descending. Both
     * branches still include groups whose companyId is null.
     */
    public static List<QuanZiGroup> getAllQuanziList() {
        if (TextUtils.isEmpty(UserSession.session().getCompanyId())) {
            return DataSupport.order("type desc").where("ownerId = ? and companyId is null", MyApplication.getApplication().getUserId_2()).find(QuanZiGroup.class);
        } else {
            return DataSupport.order("type desc").where("ownerId = ? and (companyId = ? or companyId is null)", MyApplication.getApplication().getUserId_2(), UserSession.session().getCompanyId()).find(QuanZiGroup.class);
        }
    }

    /**
     * Counts groups not marked deleted in the current scope, excluding type 6. The order clause
     * has no effect on a count.
     */
    public static int getAllQuanziCount() {
        if (TextUtils.isEmpty(UserSession.session().getCompanyId())) {
            return DataSupport.order("isPlacedTop desc, lastMessageDate desc").where("isDeleted = 0 and ownerId = ? and companyId is null and type !=" + String.valueOf(6), MyApplication.getApplication().getUserId_2()).count(QuanZiGroup.class);
        } else {
            return DataSupport.order("isPlacedTop desc, lastMessageDate desc").where("isDeleted = 0 and ownerId = ? and (companyId = ? or companyId is null) and type !=" + String.valueOf(6), MyApplication.getApplication().getUserId_2(), UserSession.session().getCompanyId()).count(QuanZiGroup.class);
        }
    }

    /**
     * Deletes the current user's local groups whose ids are not in the comma-separated collectId,
     * keeping types 4, 6 and 7 and anything outside the company scope. Example: "12, ,34" gives
     * "groupid not in (?, ?)" with 12 and 34 bound. An empty collectId deletes every other group
     * in scope.
     */
    public static void initQuanziByCollectId(String collectId) {
        List<String> args = new ArrayList<String>();
        StringBuilder where = new StringBuilder(" ownerId = ?");
        args.add(MyApplication.getApplication().getUserId_2());

        if (!TextUtils.isEmpty(collectId)) {
            StringBuilder holders = new StringBuilder();
            for (String id : collectId.split(",")) {
                String trimmed = id.trim();
                // Blank entries from doubled commas or spaces are skipped, so they add no
                // placeholder.
                if (trimmed.length() == 0) {
                    continue;
                }
                if (holders.length() > 0) {
                    holders.append(", ");
                }
                holders.append("?");
                args.add(trimmed);
            }
            where.append(" and groupid not in (").append(holders).append(")");
        }
        where.append(" and type !=" + String.valueOf(4) + " and type !=" + String.valueOf(6) + " and type != " + String.valueOf(7));

        if (TextUtils.isEmpty(UserSession.session().getCompanyId())) {
            where.append(" and companyId is null");
        } else {
            where.append(" and (companyId = ? or companyId is null)");
            // Arguments are appended in placeholder order: owner id, collected ids, then company
            // id.
            args.add(UserSession.session().getCompanyId());
        }

        // deleteAll takes the where clause as the first array element, followed by its arguments,
        // so the clause is inserted at index 0 after all arguments are collected.
        args.add(0, where.toString());
        DataSupport.deleteAll(QuanZiGroup.class, args.toArray(new String[args.size()]));
    }

    /**
     * Counts messages in the group under the three SqlHelper fragments. groupId is concatenated as
     * a long.
     */
    public static int groupMsgCount(long groupId) {
        return DataSupport.where("groupId = " + groupId + " and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getNotShownMsgCond() + " and " + SqlHelper.getMyOwnMsgCond()).count(QuanZiChatMessage.class);
    }

    /**
     * Collects the ids of type 1 groups in the current scope. Only the groupid column is selected,
     * so the group objects carry nothing else and only getGroupId is read from them.
     */
    public static List<Long> getMyBusGroupIdList() {
        List<Long> businessQuanziList = new ArrayList<Long>();
        List<QuanZiGroup> quanziResultList = null;
        if (TextUtils.isEmpty(UserSession.session().getCompanyId())) {
            quanziResultList = DataSupport.select("groupid").where("type = ? and ownerId = ? and companyid is null", String.valueOf(1), MyApplication.getApplication().getUserId_2()).find(QuanZiGroup.class);
        } else {
            quanziResultList = DataSupport.select("groupid").where("type = ? and ownerId = ? and (companyid = ? or companyid is null)", String.valueOf(1), MyApplication.getApplication().getUserId_2(), UserSession.session().getCompanyId()).find(QuanZiGroup.class);
        }
        if (quanziResultList != null) {
            for (QuanZiGroup qz : quanziResultList) {
                businessQuanziList.add(qz.getGroupId());
            }
        }
        return businessQuanziList;
    }

    /**
     * noticeBoardId is matched against groupId. Four (type, remark) pairs are accepted: 10 with
     * "@", 19 and 22 with "invite", and 20 with "feedback". Results come oldest-first. Any
     * exception is printed and null is returned, so callers must handle null.
     */
    public static List<QuanZiChatMessage> getHistoryMessageInNoticeBoard(long noticeBoardId) {
        List<QuanZiChatMessage> list = null;
        try {
            list = DataSupport.order("createdate asc").where("groupId = ? and ((type = ? and remark = ?) or (type = ? and remark = ?) or (type = ? and remark = ?) or (type = ? and remark = ?)) and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getMyOwnMsgCond(), String.valueOf(noticeBoardId), String.valueOf(10), "@", String.valueOf(19), "invite", String.valueOf(22), "invite", String.valueOf(20), "feedback").find(QuanZiChatMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The "@" subset of getHistoryMessageInNoticeBoard: type 10 with remark "@", oldest-first, and
     * null on any exception.
     */
    public static List<QuanZiChatMessage> getHistoryMessageConstainAtMeFlag(long noticeBoardId) {
        List<QuanZiChatMessage> list = null;
        try {
            list = DataSupport.order("createdate asc").where("groupId = ? and type = ? and remark = ? and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getMyOwnMsgCond(), String.valueOf(noticeBoardId), String.valueOf(10), "@").find(QuanZiChatMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the first group matching the id in the current owner and company scope. Returns null
     * when none match or a DataSupportException is thrown; other exceptions propagate.
     */
    public static QuanZiGroup getQuanZiGoup(long groupid) {
        List<QuanZiGroup> resultList = null;
        try {
            if (TextUtils.isEmpty(UserSession.session().getCompanyId())) {
                resultList = DataSupport.where("groupId = ? and ownerId = ? and companyId is null", String.valueOf(groupid), MyApplication.getApplication().getUserId_2()).find(QuanZiGroup.class);
            } else {
                resultList = DataSupport.where("groupId = ? and ownerId = ? and (companyId = ? or companyId is null) ", String.valueOf(groupid), MyApplication.getApplication().getUserId_2(), UserSession.session().getCompanyId()).find(QuanZiGroup.class);
            }
        } catch (DataSupportException e) {
            e.printStackTrace();
            return null;
        }
        return resultList != null && resultList.size() > 0 ? resultList.get(0) : null;
    }

    // 退出事务圈时，删除本地对应的事务圈记录
    public static void exitQuanZiGroupId(long gid) {
        if (TextUtils.isEmpty(UserSession.session().getCompanyId())) {
            DataSupport.deleteAll(QuanZiGroup.class, "groupId = ? and ownerId = ? and companyId is null", String.valueOf(gid), MyApplication.getApplication().getUserId_2());
        } else {
            DataSupport.deleteAll(QuanZiGroup.class, "groupId = ? and ownerId = ? and (companyId = ? or companyId is null)", String.valueOf(gid), MyApplication.getApplication().getUserId_2(), UserSession.session().getCompanyId());
        }
    }

    /**
     * Pinned groups come first, then groups by lastMessageDate descending as stored. A group
     * cleared by clearQuanZiMessageByGroupId holds an empty date string and so sorts after any
     * group with a date.
     */
    public static List<QuanZiGroup> getMyQuanziList() {
        if (TextUtils.isEmpty(UserSession.session().getCompanyId())) {
            return DataSupport.order("isPlacedTop desc, lastMessageDate desc").where("isDeleted = 0 and ownerId = ? and companyId is null", MyApplication.getApplication().getUserId_2()).find(QuanZiGroup.class);
        } else {
            return DataSupport.order("isPlacedTop desc, lastMessageDate desc").where("isDeleted = 0 and ownerId = ? and (companyId = ? or companyId is null)", MyApplication.getApplication().getUserId_2(), UserSession.session().getCompanyId()).find(QuanZiGroup.class);
        }
    }

    /**
     * Uses the userId argument as owner instead of the session user and skips states 2 and 3.
     * Results sort by indexChar, and null is returned on a DataSupportException.
     */
    public static List<QuanziUser> getAllUser(String userId) {
        List<QuanziUser> resultList = null;
        try {
            resultList = DataSupport.order("indexChar asc").where("ownerId = ? and state != 2 and state != 3", userId).find(QuanziUser.class);

        } catch (DataSupportException e) {
            e.printStackTrace();
            return null;
        }
        return resultList;
    }

    /**
     * First contact of the given type owned by the current user, or null when none match or the
     * query fails.
     */
    public static QuanziUser getQuanZiUser(long userId, int type) {
        List<QuanziUser> resultList = null;
        try {
            resultList = DataSupport.where("userId = ? and ownerId = ? and type = ? ", String.valueOf(userId), MyApplication.getApplication().getUserId_2(), String.valueOf(type)).find(QuanziUser.class);
        } catch (DataSupportException e) {
            e.printStackTrace();
            return null;
        }
        return resultList != null && resultList.size() > 0 ? resultList.get(0) : null;
    }

    /**
     * Ignores type, so when one user is stored under several types, whichever row the query
     * returns first is used.
     */
    public static QuanziUser getQuanZiUser(long userId) {
        List<QuanziUser> resultList = null;
        try {
            resultList = DataSupport.where("userId = ? and ownerId = ? ", String.valueOf(userId), MyApplication.getApplication().getUserId_2()).find(QuanziUser.class);
        } catch (DataSupportException e) {
            e.printStackTrace();
            return null;
        }
        return resultList != null && resultList.size() > 0 ? resultList.get(0) : null;
    }

    /**
     * Deletes the current user's type 2 contacts in state 2 or 3, the same states getAllUser
     * leaves out.
     */
    public static void removeDirtyFriendRequestInfo() {
        DataSupport.deleteAll(QuanziUser.class, "ownerId = ? and type = ? and (state = ? or state = ?)", MyApplication.getApplication().getUserId_2(), String.valueOf(2), String.valueOf(2), String.valueOf(3));
    }

    /**
     * id is bound as given; only the row with that user id and type under the current owner is
     * removed.
     */
    public static void deleteUser(String id, int type) {
        DataSupport.deleteAll(QuanziUser.class, "userId = ? and ownerid = ? and type = ? ", id, MyApplication.getApplication().getUserId_2(), String.valueOf(type));
    }

    /**
     * Builds a picture list around chatid in three parts, appended in order. First come up to 30
     * earlier chats, then every row with the same chatid, then up to 30 later chats. Example:
     * chatid 100 takes rows below 100, rows equal to 100, then rows above 100, all restricted to
     * types 2 and 25.
     */
    public static List<Chat> getQuanZiChatPicUrl(long groupid, long chatid) {
        List<Chat> chatList = new ArrayList<Chat>();
        List<QuanZiChatMessage> resultList0 = DataSupport.order("createdate desc").where("groupId = ? and (type = ?  or type = ?) and chatid < ? and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getMyOwnMsgCond(), String.valueOf(groupid), String.valueOf(2), String.valueOf(25), String.valueOf(chatid)).limit(30).find(QuanZiChatMessage.class);

        // The query took the 30 latest-created earlier rows newest-first. This sort compares
        // createdate strings to put them oldest-first, so they join the later parts in order.
        if (resultList0.size() > 1) {
            Collections.sort(resultList0, new Comparator<QuanZiChatMessage>() {
                @Override
                public int compare(QuanZiChatMessage quanZiChatMessage, QuanZiChatMessage t1) {
                    return quanZiChatMessage.getCreatedate().compareTo(t1.getCreatedate());
                }
            });
        }

        for (QuanZiChatMessage m : resultList0) {
            Chat c = Chat.convertByQuanZiChatMessage(m);
            // A reply chat is added only if at least one of its replies is a picture. The break
            // stops a chat with several picture replies from being added more than once. Non-reply
            // chats are added as they are.
            if (c.contenttype == Chat.TYPE_REPLY) {
                if (c.getReplyContent() != null) {
                    List<Content.Reply> replyList = c.getReplyContent().replys;
                    for (Content.Reply r : replyList) {
                        //图片
                        if (r.reType == Content.Reply.REPLY_TYPE_PIC) {
                            chatList.add(c);
                            break;
                        }
                    }
                }
            } else {
                chatList.add(c);
            }
        }

        // Every row sharing chatid, with no limit, oldest-first.
        List<QuanZiChatMessage> resultList = DataSupport.order("createdate asc").where("groupId = ? and (type = ?  or type = ?) and chatid = ? and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getMyOwnMsgCond(), String.valueOf(groupid), String.valueOf(2), String.valueOf(25), String.valueOf(chatid)).find(QuanZiChatMessage.class);
        for (QuanZiChatMessage m : resultList) {
            Chat c = Chat.convertByQuanZiChatMessage(m);
            if (c.contenttype == Chat.TYPE_REPLY) {
                if (c.getReplyContent() != null) {
                    List<Content.Reply> replyList = c.getReplyContent().replys;
                    for (Content.Reply r : replyList) {
                        //图片
                        if (r.reType == Content.Reply.REPLY_TYPE_PIC) {
                            chatList.add(c);
                            break;
                        }
                    }
                }
            } else {
                chatList.add(c);
            }
        }

        // Ordered ascending before the limit, so these are the 30 earliest-created rows with a
        // higher chatid.
        List<QuanZiChatMessage> resultList1 = DataSupport.order("createdate asc").where("groupId = ? and (type = ?  or type = ?) and chatid > ? and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getMyOwnMsgCond(), String.valueOf(groupid), String.valueOf(2), String.valueOf(25), String.valueOf(chatid)).limit(30).find(QuanZiChatMessage.class);
        for (QuanZiChatMessage m : resultList1) {
            Chat c = Chat.convertByQuanZiChatMessage(m);
            if (c.contenttype == Chat.TYPE_REPLY) {
                if (c.getReplyContent() != null) {
                    List<Content.Reply> replyList = c.getReplyContent().replys;
                    for (Content.Reply r : replyList) {
                        //图片
                        if (r.reType == Content.Reply.REPLY_TYPE_PIC) {
                            chatList.add(c);
                            break;
                        }
                    }
                }
            } else {
                chatList.add(c);
            }
        }
        return chatList;
    }

    /**
     * Returns each distinct day prefix in ascending order. The prefix is the first 10 characters,
     * the length of the pattern string. Comparing with the last added entry is enough because rows
     * are sorted by createdate. Example: rows on days A, A, B give [A, B]. A createdate shorter
     * than 10 characters throws.
     */
    public static List<String> getAllQuanziChatsCreateDate(long groupid) {
        List<QuanZiChatMessage> search = DataSupport.order("createdate asc").select("createdate").where("groupId = ? and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getNotShownMsgCond() + " and " + SqlHelper.getMyOwnMsgCond(), groupid + "").find(QuanZiChatMessage.class);
        List<String> ret = new ArrayList<String>();
        for (QuanZiChatMessage chatMessage : search) {
            String format = "yyyy-MM-dd";
            String timestr = chatMessage.getCreatedate().substring(0, format.length());
            int size = ret.size();
            if (size <= 0) {
                ret.add(timestr);
            } else {
                String lastTime = ret.get(size - 1);
                if (!timestr.equals(lastTime)) {
                    ret.add(timestr);
                }
            }
        }
        return ret;
    }

    /**
     * Takes the smallest createdate under the same filters, compared as text, and cuts it to the
     * 10-character day prefix. No rows gives null.
     */
    public static String getFirstChatCreateDate(long groupId) {
        String timestr = DataSupport.where("groupId = ? and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getNotShownMsgCond() + " and " + SqlHelper.getMyOwnMsgCond(), groupId + "").min(QuanZiChatMessage.class, "createdate", String.class);
        String s = null;
        if (TextUtils.isEmpty(timestr)) {
            s = null;
        } else {
            String format = "yyyy-MM-dd";
            s = timestr.substring(0, format.length());
        }
        return s;
    }

    /**
     * date is used as a LIKE prefix, so it must use the same leading format as createdate. Any %
     * or _ in it acts as a wildcard. Returns true when at least one filtered row matches.
     */
    public static boolean hasChatOnSearchData(long groupId, String date) {
        boolean ret = false;
        String sql = "groupId = " + groupId + " and " + SqlHelper.getnotDeleteMsgCond() + " and " + SqlHelper.getNotShownMsgCond() + " and " + SqlHelper.getMyOwnMsgCond() + " and createdate like ?";
        int count = DataSupport.where(sql, date + "%").count(QuanZiChatMessage.class);
        if (count > 0) {
            ret = true;
        }

        return ret;
    }
}
