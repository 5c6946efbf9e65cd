/*
 * Provides one process-wide sender for group chat messages: the private constructor creates a
 * ChatSender and starts it right away, and getInstance builds that single instance lazily.
 * sendMessage packs the message, its target QuanZiGroup and the redirect flag into a ChatEntity
 * and hands it to the sender.
 */
package cn.com.peltevel.fiberhome.im.redirect;

import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

public class RedirectManager {
    /**
     * File upload and send state codes, numbered 500 to 505.
     */
    public static final int REDIRECT_STATE_FILE_UPLOAD_FAIL = 500;
    public static final int REDIRECT_STATE_FILE_UPLOAD_LOADING = 501;
    public static final int REDIRECT_STATE_FILE_UPLOAD_SUCC = 502;
    public static final int REDIRECT_STATE_SENDING = 503;
    public static final int REDIRECT_STATE_FAIL = 504;
    public static final int REDIRECT_STATE_SUCC = 505;

    private ChatSender mSender;

    private static volatile RedirectManager mInstance;

    private RedirectManager() {
        mSender = new ChatSender();
        mSender.start();
    }

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock keep
     * two threads from each creating and starting a sender.
     */
    public static RedirectManager getInstance() {
        if (mInstance == null) {
            synchronized (RedirectManager.class) {
                if (mInstance == null) {
                    mInstance = new RedirectManager();
                }
            }
        }
        return mInstance;
    }

    public static class ChatEntity {
        public Chat msgSend;
        public QuanZiGroup targetQuanziGroup;
        public boolean isRedirect;
    }

    public void sendMessage(Chat c, QuanZiGroup target, boolean isRedirect) {
        ChatEntity entity = new ChatEntity();
        entity.msgSend = c;
        entity.targetQuanziGroup = target;
        entity.isRedirect = isRedirect;
        mSender.sendNewMessage(entity);
    }
}
