package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend;

/**
 * 描述：发送结果回调
 */

public interface MessageSendCallBack {

    /**
     * {@link MessageSender#SEND_MESSAGE_LOADING}
     * {@link MessageSender#SEND_MESSAGE_SUCCESS}
     * {@link MessageSender#SEND_MESSAGE_FAIL}
     * @param groupId
     * @param messageId
     * @param sendState
     */
    void onMessageSendLoading(long groupId, long messageId, int sendState);

    /**
     * Takes the same sendState codes as onMessageSendLoading.
     */
    void onMessageSendOK(long groupId, long messageId, int sendState);

    /**
     * Takes the same sendState codes as onMessageSendLoading.
     */
    void onMessageSendFail(long groupId, long messageId, int sendState);
}
