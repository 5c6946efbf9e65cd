package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**
 * 邀请好友入群请求
 */

public class Request093 extends Request {
    /**
     * Unlike Request094, msgId is not fixed here; the caller must set it.
     */
    public String msgId;
    public String userId; //群主标识
    public List<String> ids; // 服务器传过来的 userId 集合
}
