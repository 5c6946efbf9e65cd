/*
 * Maps an EMConversation conversation type to the integer code used for local records: Chat
 * becomes 1, GroupChat 2, ChatRoom 3.
 */
package cn.com.peltevel.fiberhome.im.utils;

import com.hyphenate.chat.EMConversation;

public class ConvertTypeUtil {

    /**
     * EMConversation.EMConversationType类型转为本地数据库记录类型
     *
     * @param conversationType EMConversation.EMConversationType对象
     * @return 本地数据库记录与会话使用类型
     */
    public static int conversationType2local(EMConversation.EMConversationType conversationType) {
        // Any other enum constant falls through the switch and returns -1; a null argument throws
        // NullPointerException at the switch.
        int chatType = -1;
        switch (conversationType) {
            case Chat:    //单聊信息
                chatType = 1;
                break;
            case GroupChat:   //群聊信息
                chatType = 2;
                break;
            case ChatRoom://聊天室
                chatType = 3;
                break;
        }
        return chatType;
    }
}
