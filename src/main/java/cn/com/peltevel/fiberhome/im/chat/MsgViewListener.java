/*
 * Callbacks a message view raises for taps, long presses, resends, image display, file downloads,
 * avatar taps and selection changes.
 */
package cn.com.peltevel.fiberhome.im.chat;

import com.hyphenate.chat.EMMessage;

public interface MsgViewListener {

    void onMsgClick(EMMessage message);

    void onMsgLongClick(EMMessage message);

    void onMsgResend(final EMMessage message);

    void onImgMsgShow(EMMessage message);

    void onDownloadFile(EMMessage message);

    void onHeadClick(EMMessage message);

    void onHeadLongClick(EMMessage message);

    void onMsgSelectClick(EMMessage message,boolean isChecked);
}
