/*
 * Callbacks a chat row raises for taps, long presses, selection, resend, file download and image
 * display, each passing the Chat.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

/**
 * 消息监听<BR>
 */
public interface MsgViewListener {
    void onDownloadFile(Chat msg);

    void onMsgLongClick(Chat msg);

    void onMsgClick(Chat msg);

    void onHeadClick(Chat msg);

    void onHeadLongClick(Chat msg);

    void onMsgSelectClick(Chat msg, boolean select);

    void onMsgResend(Chat msg);

    void onImgMsgShow(Chat msg);
}
