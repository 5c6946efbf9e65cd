/*
 * Carries groupId, a list of ids, userId and a crossPlatform flag. The constructor fixes the final
 * msgId to BATCH_FORWARD.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

public class RequestBatchRedirect extends Request{

    public boolean crossPlatform;
    public final String msgId;
    public long groupId;
    public List<String> ids;
    public String userId;

    public RequestBatchRedirect() {
        msgId = "BATCH_FORWARD";
    }
}
