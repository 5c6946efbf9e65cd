/*
 * Group-member request fixed to APP077, carrying both an email array and a numeric id list, plus a
 * QR-code flag and an inviter id.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**	  
 * 群组成员Request
 */
public class Request077 extends Request {

    public final String msgId;
    public String userId;
    public String id;
    public String name;
    public String[] emails;
    public List<Long> ids;
    public boolean isQRCode;
    public String inviteId;

    public Request077() {
        msgId = "APP077";
    }
}
