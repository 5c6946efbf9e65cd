/*
 * Message list request preset to APP066; userID is read from the application when the request is
 * built, and index defaults to 0.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

/**	
 * 获取消息列表请求
 */

public class Request066 extends Request {
    public String msgId = "APP066";
    public String userID = MyApplication.getApplication().getUserId_2();
    public int index;
}
