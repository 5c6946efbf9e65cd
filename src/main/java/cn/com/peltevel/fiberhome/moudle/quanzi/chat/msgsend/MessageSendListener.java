package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend;

import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

import java.util.List;

/**
 * 描述：消息发送结果监听
 */

public interface MessageSendListener {
    /**
     * 消息开始发送回调
     * @param msg
     */
    void onMessageStart(Chat msg);

    /**
     * 创建消息完成
     * @param msg
     */
    void onMessageCreated(Chat msg);

    /**
     * 创建多个消息完成
     * @param list
     */
    void onMessageCreated(List<Chat> list);

    /**
     * 上传文件中
     * @param msg
     */
    void onMessageFileUploading(Chat msg);

    /**
     * 文本消息发送结束
     * @param msg
     * @param b
     */
    void onMessageFinished(Chat msg, boolean b);

    /**
     * 被踢出群
     */
    void onKickOut();
}
