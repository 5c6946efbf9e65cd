package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**	  
 * 修改群名和邀请好友最终Request
 */

public class Request094 extends Request {
    public final String msgId;
    public String id;

    /**Request 邀请好友*/
    public long groupId; // 群主标识
    /**
     * Primitive longs hold 0 if unset; ids stays null until assigned.
     */
    public long userId; // 群主标识
    public List<String> ids; // 服务器传过来的 userId 集合

    public Request094() {
        msgId = "APP094";
    }
}
