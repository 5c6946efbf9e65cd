/*
 * Works out, once for each long-pressed message, which menu actions apply, and keeps them as bits
 * in operationType for the can* getters to read back. The constructor maps the message to a local
 * type with EaseMsgHelper and combines the conversation, the sender, the send status and the type
 * through the static canMsg* checks, which other code can also call directly. The result is fixed
 * at construction, so a later change in message status or elapsed time shows only in a new
 * instance.
 */
package cn.com.peltevel.fiberhome.im.chat;

import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

public class ChatMsgLongClickOperations {
    private EMMessage chatMsg;
    /**
     * Each operation has its own bit, so the operations can be OR-ed into operationType and tested
     * with &.
     */
    private int TYPE_OPERATION_COPY = 0x0001;
    private int TYPE_OPERATION_REDIRECT = 0x0002;
    private int TYPE_OPERATION_REPLY = 0x0004;
    private int TYPE_OPERATION_RECALL = 0x0008;
    private int TYPE_OPERATION_COLLECT = 0x0010;
    private int TYPE_OPERATION_DELETE = 0x0020;
    private int TYPE_OPERATION_EMOTION = 0x0040;
    private int TYPE_OPERATION_MORE = 0x0080;
    private int TYPE_OPERATION_REPORT = 0x0100;
    private int TYPE_OPERATION_HIDE = 0x0200;
    private int TYPE_OPERATION_QUOTE = 0x0400;
    private int operationType;

    public ChatMsgLongClickOperations(EMMessage msg) {
        this.chatMsg = msg;
        String id = msg.conversationId();
        boolean isHelpQuan = false;
        boolean isFileHelpQuan = false;
        // The help and file-helper checks apply only to single chats; group conversations are
        // never treated as either.
        if (msg.getChatType() == EMMessage.ChatType.Chat) {
            isHelpQuan = id.equals("as9000");
            isFileHelpQuan = id.equals(EaseConversationHelper.getFileAssId());
        }

        operationType = 0;
        int type = EaseMsgHelper.convertMsgType2Local(msg);

        // The help conversation gets none of these entries, only forwarding when allowed and
        // delete. The file-helper conversation skips reply, quote, recall and report but still
        // gets copy, collect, emotion and more.
        if (!isHelpQuan) {
            if (canMsgCopy(type))
                operationType |= TYPE_OPERATION_COPY;
            if(!isFileHelpQuan){
                if (canMsgReply(msg, type))
                    operationType |= TYPE_OPERATION_REPLY;
                if(canMsgQuote(type))
                    operationType |= TYPE_OPERATION_QUOTE;
                if (canMsgRecall(msg))
                    operationType |= TYPE_OPERATION_RECALL;
                if (canMsgReport(msg, type))
                    operationType |= TYPE_OPERATION_REPORT;
            }
            if (canMsgCollect(msg, type))
                operationType |= TYPE_OPERATION_COLLECT;
            if (canMsgAddEmotion(type))
                operationType |= TYPE_OPERATION_EMOTION;
            operationType |= TYPE_OPERATION_MORE;
        }

        //会话数多于一个时才可转发
        if (EMClient.getInstance().chatManager().getAllConversations().size() > 1 && canMsgRedirect(type))
            operationType |= TYPE_OPERATION_REDIRECT;

        // Delete is offered for every message.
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
    public boolean canQuote() {
        return (operationType & TYPE_OPERATION_QUOTE) != 0;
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

    /**
     * Only local types 1, 10 and 11 can be copied.
     */
    public static boolean canMsgCopy(int type) {
        return 1 == type || 10 == type || 11 == type;

    }

    public static boolean canMsgRedirect(int type) {
        // Every type except 3, 6, 7, 25 and 27 may be forwarded, and the constructor also requires
        // more than one conversation.
        return !(3 == type || 7 == type || 6 == type || 25 == type || 27 == type);

    }


    public static  boolean canMsgReply(EMMessage msg, int type){
        // Reply needs a received message, or an own one that was sent successfully, of type 1, 2,
        // 3, 4, 10, 14 or 25.
        boolean ret = isReceivedOrSendSuccessMsg(msg);
        return ret && ( 1 == type || 10 == type|| 2 == type || 3 == type || 4 == type || 14 ==type|| 25 ==type );

    }

    public static  boolean canMsgQuote(int type){
        return 1 == type || 10 == type;
    }

    //自己发送成功的消息，2分钟内可撤回
    public static  boolean canMsgRecall(EMMessage msg) {

        // The window is 2 * 60 * 1000 = 120000 ms from the message time. A message sent 90 s ago
        // gives 90000 < 120000 and can be recalled, while one sent 120 s ago cannot. A message
        // time of 0 or less never qualifies.
        return isMineMsg(msg) && msg.getMsgTime() > 0
                && msg.status() == EMMessage.Status.SUCCESS
                && ((System.currentTimeMillis() - msg.getMsgTime()) < 2 * 60 * 1000);
    }

    public static boolean canMsgCollect(EMMessage msg, int type) {
        boolean ret = isReceivedOrSendSuccessMsg(msg);
        return ret && (
                type == 1 || type == 10 ||
                type == 3 ||
                type == 2 ||
                type == 4 ||
                type == 14 ||
                type == 11||
                type == 9 ||
                type ==17

                );
    }

    public static boolean canMsgAddEmotion(int type) {
        return type == 12;
    }

    /**
     * Only messages from someone else, of types 1, 2, 4, 11 or 14, can be reported; the send
     * status is not checked.
     */
    public static boolean canMsgReport(EMMessage msg, int type) {
        return !isMineMsg(msg) && (
                type == 2 ||
                        type == 4 ||
                        type == 1 ||
                        type == 11 ||
                        type == 14
                );
    }

    //对方发来的消息，或自己发出并成功的消息
    public static boolean isReceivedOrSendSuccessMsg(EMMessage msg) {
        return !isMineMsg(msg) || msg.status() == EMMessage.Status.SUCCESS;
    }

    private static boolean isMineMsg(EMMessage msg) {
        // Compares the sender with the user logged in to EMClient.
        return msg.getFrom().equals(EMClient.getInstance().getCurrentUser());
    }
}
