/*
 * Lazily creates one shared manager that owns a ChatSender, started once in the private
 * constructor, and passes it messages to send. sendMessage wraps a chat, its target group and the
 * redirect flag in a ChatEntity and hands it to that sender. The state codes are plain constants,
 * used by no method here.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.redirect;

import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

public class RedirectManager {
    public final static int REDIRECT_STATE_FAIL = 504;
    public final static int REDIRECT_STATE_FILE_UPLOAD_FAIL = 500;
    public final static int REDIRECT_STATE_FILE_UPLOAD_LOADING = 501;
    public final static int REDIRECT_STATE_FILE_UPLOAD_SUCC = 502;
    public final static int REDIRECT_STATE_SENDING = 503;
    public final static int REDIRECT_STATE_SUCC = 505;

    /**
     * volatile makes the double-checked null test in getInstance see a fully built instance, so
     * two threads never construct two managers.
     */
    private static volatile RedirectManager mInstance;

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

    private ChatSender mSender;

    public static class ChatEntity {
        public boolean isRedirect;
        public Chat msgSend;
        public QuanZiGroup targetQuanziGroup;
    }

    /**
     * Runs only once, from getInstance, so the single ChatSender is created and started once per
     * process.
     */
    private RedirectManager() {
        mSender = new ChatSender();
        mSender.start();
    }

    public void sendMessage(Chat c, QuanZiGroup target, boolean isRedirect) {
        ChatEntity entity = new ChatEntity();
        entity.msgSend = c;
        entity.targetQuanziGroup = target;
        entity.isRedirect = isRedirect;
        mSender.sendNewMessage(entity);
    }

}
