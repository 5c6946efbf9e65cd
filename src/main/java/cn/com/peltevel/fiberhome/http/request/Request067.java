/*
 * Message detail request preset to APP067, with a numeric message id and type.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 获取消息详情请求   （已弃用 ）   
 */

public class Request067 extends Request {
    public String msgId = "APP067";
    public String userID;
    public int messageID;
    public int messageType;
}
