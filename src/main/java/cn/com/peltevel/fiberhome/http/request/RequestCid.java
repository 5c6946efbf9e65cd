/*
 * Carries clientid, userid and alias strings, with no msgId of its own.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestCid extends Request {
    public String clientid;
    public String userid;
    public String alias;

}
