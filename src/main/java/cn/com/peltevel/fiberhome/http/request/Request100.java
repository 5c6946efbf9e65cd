/*
 * Highlight-message request with user, chat and admin ids as longs and a fixed APP100 msgId.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	 
 * 加精消息对象    
 */

public class Request100 extends Request {
    public final String msgId;
    public long userId;
    public long chatId;
    public long adminId;

    public Request100() {
        msgId = "APP100";
    }

}
