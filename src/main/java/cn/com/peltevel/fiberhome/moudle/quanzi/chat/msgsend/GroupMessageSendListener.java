/*
 * Callbacks for a message's life: created, started, uploading a file, and finished with a success
 * flag.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend;

import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

public interface GroupMessageSendListener {

    void onMessageCreated(Chat chat);

    void onMessageStart(Chat chat);

    void onMessageFileUploading(Chat chat);

    void onMessageFinished(Chat chat, boolean success);


}
