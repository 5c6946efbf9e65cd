/*
 * Carries a group id, the acting userId and the creator's id and name.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestSetGroupHost extends Request {
    public String msgId = "SET_GROUP_HOST";

    public String userId;
    public String id;
    public String createId;
    public String createName;
}
