/*
 * Group message send request with a final APP083 msgId; two nested subclasses add invite and
 * QR-join fields and inherit that id.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**	  
 * Request
 */

public class Request083 extends Request {

    public long groupId;
    public int type;
    //    1:文本类型消息
//    3：文件类型消息
    public String content;
    public String fileName;
    public String userId;
    public String groupName;
    public boolean isOriginal;
    public boolean isForward;
    public final String msgId;

    public Request083() {
        msgId = "APP083";
    }

    /**
     * The implicit super constructor sets msgId, so this class keeps APP083 and every parent
     * field, and adds invitee ids, the inviter and a reason.
     */
    public static class RequestInviteMember extends Request083 {

        public List<String> userIds;
        public String inviteId;
        public String reason;

    }

    /**
     * Adds only an id on top of the invite fields and still sends APP083.
     */
    public static class RequestQrcodeJoin extends RequestInviteMember {
        public String id;
    }
}
