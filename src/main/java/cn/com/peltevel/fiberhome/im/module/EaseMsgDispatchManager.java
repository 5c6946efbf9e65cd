package cn.com.peltevel.fiberhome.im.module;

import cn.com.peltevel.fiberhome.im.bean.EmConversationExt;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Handles received IM messages: keeps the senders' info, records group messages that @ the
 * current user (or everyone) in the conversation's ext, notifies, and refreshes the list.
 */
public class EaseMsgDispatchManager {
    private static EaseMsgDispatchManager instance;

    public static synchronized EaseMsgDispatchManager getInstance() {
        if (instance == null) {
            instance = new EaseMsgDispatchManager();
        }
        return instance;
    }

    public void dispatchMsgs(List<EMMessage> messages) {
        EmUserHelper.getInstance().saveUserInfo(messages);
        String me = EMClient.getInstance().getCurrentUser();
        for (EMMessage msg : messages) {
            if (msg.getChatType() == EMMessage.ChatType.GroupChat && EaseMsgHelper.convertMsgType2Local(msg) == 10
                    && !msg.getFrom().equals(me)) {
                List<String> atIds = GsonUtils.fromJsonList(EaseMsgHelper.getCustomContent(msg), String.class);
                EMConversation con = EMClient.getInstance().chatManager().getConversation(msg.conversationId());
                if (atIds != null && con != null && (atIds.contains(me) || atIds.contains(EaseMsgHelper.ID_ALL))) {
                    EmConversationExt ext = EmConversationExt.get(con.getExtField());
                    ext.getAtMeMsgIdList().add(msg.getMsgId());
                    con.setExtField(GsonUtils.toJson(ext));
                }
            }
            NotificationCenter.showEmmsgNotification(msg);
        }
        EaseConversationHelper.refreshQuanziList();
    }
}
