/*
 * Request preset to APP098 that carries an email array and a name.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 修改群名和邀请好友最终Request
 */

public class Request098 extends Request {
    public String msgId = "APP098";
    public String[] emails;
    public String name;

}
