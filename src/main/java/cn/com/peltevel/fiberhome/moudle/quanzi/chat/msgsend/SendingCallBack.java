package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend;

import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

/**
 * 描述：发送结果回调
 */

public interface SendingCallBack {

    /**
     * 发送开始回调
     * @param chat
     */
    void onStart(Chat chat);

    /**
     * 发送成功回调
     * @param chat
     */
    void onSuccess(Chat chat);

    /**
     * 发送失败回调
     * @param chat
     */
    void onFail(Chat chat);

    /**
     * Called on code 1 after local messages are cleared, and before onFail for that message.
     */
    void onKickOut();
}
