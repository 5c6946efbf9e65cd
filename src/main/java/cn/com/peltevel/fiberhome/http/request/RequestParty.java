/*
 * Party-organization query whose msgId the caller must set, since it has no default value.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestParty extends Request {
    public String msgId;

    public String userId;
    public String partyId;
    public String id;
    public String name;
    public boolean isQryChild;
    public boolean isQryAll;
    public int type;
}
