/*
 * Decides which long-press actions a chat message offers. The constructor checks the group type
 * and the message against the static canMsg* rules and stores the allowed actions as bits in
 * operationType. The can* getters each test one bit, so every decision is fixed at construction.
 * The static rules can also be called on their own.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import java.util.Date;

public class ChatMsgLongClickOperations {
    public String groupid;
    public int groupType;
    private Chat chatMsg;
    /**
     * Each operation is one bit, so they combine with | and are tested with &.
     */
    private int TYPE_OPERATION_COPY = 1;
    private int TYPE_OPERATION_REDIRECT = 2;
    private int TYPE_OPERATION_REPLY = 4;
    private int TYPE_OPERATION_RECALL = 8;
    private int TYPE_OPERATION_COLLECT = 16;
    private int TYPE_OPERATION_DELETE = 32;
    private int TYPE_OPERATION_EMOTION = 64;
    private int TYPE_OPERATION_MORE = 128;
    private int TYPE_OPERATION_REPORT = 256;
    private int TYPE_OPERATION_HIDE = 512;
    private int operationType;

    public ChatMsgLongClickOperations(int groupType, Chat msg) {
        this.groupType = groupType;
        chatMsg = msg;
        // Help groups (TYPE_HELP) skip the whole block and can only get redirect and delete.
        // TYPE_FILE_HELP groups can get copy, collect, emotion and more, but not reply, recall or
        // report.
        boolean isHelpQuan = groupType == QuanZiGroup.TYPE_HELP;
        boolean noticeGroupFlag = groupType == QuanZiGroup.TYPE_FILE_HELP;
        // 考虑所有的情况
        operationType = 0;
        if (!isHelpQuan) {
            // 复制
            if (canMsgCopy(msg)) {
                operationType |= TYPE_OPERATION_COPY;
            }

            if (!noticeGroupFlag) {
                // 回复
                if (canMsgReply(msg)) {
                    operationType |= TYPE_OPERATION_REPLY;
                }

                // 撤回
                if (canMsgRecall(msg)) {
                    operationType |= TYPE_OPERATION_RECALL;
                }

                // 举报
                if (canMsgReport(msg)) {
                    operationType |= TYPE_OPERATION_REPORT;
                }
            }

            // 收藏
            if (canMsgCollect(msg)) {
                operationType |= TYPE_OPERATION_COLLECT;
            }

            // 补充表情
            if (canMsgAddEmotion(msg)) {
                operationType |= TYPE_OPERATION_EMOTION;
            }

            // 更多
            operationType |= TYPE_OPERATION_MORE;
        }

        // 转发、删除
        if (DataSupport.count(QuanZiGroup.class) > 1
                && canMsgRedirect(msg)) {
            operationType |= TYPE_OPERATION_REDIRECT;
        }
        // Delete is set in every case. Example: a text message from another user in an ordinary
        // group with two local groups gets copy 1 + redirect 2 + reply 4 + collect 16 + delete 32
        // + more 128 + report 256 = 439.
        operationType |= TYPE_OPERATION_DELETE;
    }

    public boolean canCopy() {
        return (operationType & TYPE_OPERATION_COPY) != 0;
    }

    public boolean canRedirect() {
        return (operationType & TYPE_OPERATION_REDIRECT) != 0;
    }

    public boolean canReply() {
        return (operationType & TYPE_OPERATION_REPLY) != 0;
    }

    public boolean canHide() {
        return (operationType & TYPE_OPERATION_HIDE) != 0;
    }

    public boolean canRecall() {
        return (operationType & TYPE_OPERATION_RECALL) != 0;
    }

    public boolean canCollect() {
        return (operationType & TYPE_OPERATION_COLLECT) != 0;
    }

    public boolean canDelete() {
        return (operationType & TYPE_OPERATION_DELETE) != 0;
    }

    public boolean canAddEmotion() {
        return (operationType & TYPE_OPERATION_EMOTION) != 0;
    }

    public boolean canMore() {
        return (operationType & TYPE_OPERATION_MORE) != 0;
    }

    public boolean canReport() {
        return (operationType & TYPE_OPERATION_REPORT) != 0;
    }

    public static boolean canMsgCopy(Chat msg) {
        return Chat.TYPE_TEXT == msg.contenttype
                || Chat.TYPE_TEXT_EXT == msg.contenttype
                || Chat.TYPE_TEXT_LINK == msg.contenttype;
    }

    /**
     * This is a blocklist, so any type not listed, including unknown ones, can be forwarded.
     */
    public static boolean canMsgRedirect(Chat msg) {
        return !(Chat.TYPE_VOICE == msg.contenttype
                || Chat.TYPE_NOTICE == msg.contenttype
                || Chat.TYPE_SIGN == msg.contenttype
                || Chat.TYPE_REPLY == msg.contenttype
                || Chat.TYPE_SIGN_RANK == msg.contenttype
        );
    }

    public static boolean canMsgReply(Chat msg) {
        boolean ret = isReceivedOrSendSuccessMsg(msg);
        return ret && (Chat.TYPE_TEXT == msg.contenttype
                || Chat.TYPE_TEXT_EXT == msg.contenttype
                || Chat.TYPE_PIC == msg.contenttype
                || Chat.TYPE_VOICE == msg.contenttype
                || Chat.TYPE_VIDEO == msg.contenttype
                || Chat.TYPE_VIDEO_FILE == msg.contenttype
                || Chat.TYPE_REPLY == msg.contenttype
        );
    }

    /**
     * Recall requires the user's own message, a non-empty createdate, sendState 2 or 6, and at
     * most 120 seconds between now and sendTime as measured by DateUtil.intervalSeconds. new
     * Date(long) reads sendTime as epoch milliseconds.
     */
    public static boolean canMsgRecall(Chat msg) {
        return msg.userid == MyApplication.getApplication().getUserIdLong()
                && !TextUtils.isEmpty(msg.createdate)
                && (msg.sendState == 2 || msg.sendState == 6)
                && DateUtil.intervalSeconds(new Date(), new Date(msg.sendTime)) <= 2 * 60;
    }

    public static boolean canMsgCollect(Chat msg) {
        boolean ret = isReceivedOrSendSuccessMsg(msg);
        return ret && (msg.contenttype == Chat.TYPE_TEXT
                || msg.contenttype == Chat.TYPE_TEXT_EXT
                || msg.contenttype == Chat.TYPE_VOICE
                || msg.contenttype == Chat.TYPE_PIC
                || msg.contenttype == Chat.TYPE_VIDEO
                || msg.contenttype == Chat.TYPE_VIDEO_FILE
                || msg.contenttype == Chat.TYPE_TEXT_LINK
                || msg.contenttype == Chat.TYPE_COMMON_FILE
                || msg.contenttype == Chat.TYPE_SHARE_ARTICLE
        );
    }

    public static boolean canMsgAddEmotion(Chat msg) {
        return msg.contenttype == Chat.TYPE_EMOTION;
    }

    /**
     * Only messages from other users, of four types, can be reported.
     */
    public static boolean canMsgReport(Chat msg) {
        return msg.userid != MyApplication.getApplication().getUserIdLong()
                && (msg.contenttype == Chat.TYPE_PIC
                || msg.contenttype == Chat.TYPE_VIDEO
                || msg.contenttype == Chat.TYPE_TEXT
                || msg.contenttype == Chat.TYPE_TEXT_LINK
        );
    }

    /**
     * True for any message from another user. For the user's own message it is true only when
     * sendState is 2 or 6, so an own message still at sendState 0 blocks reply and collect.
     */
    public static boolean isReceivedOrSendSuccessMsg(Chat msg) {
        return !(msg.userid == MyApplication.getApplication().getUserIdLong() && msg.sendState != 2 && msg.sendState != 6);
    }
}
