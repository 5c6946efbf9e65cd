/*
 * Request fixed to APP102 that carries a name and a list of ids.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**	 
 * 更新群组最后接收消息 时间Request
 */

public class Request102 extends Request {
    public final String msgId;
    public String name;
    public List<String> ids;

    public Request102() {
        msgId = "APP102";
    }

}
