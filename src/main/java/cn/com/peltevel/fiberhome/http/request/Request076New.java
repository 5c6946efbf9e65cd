package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**
 * List-based counterpart of Request076 that shares its fixed APP076 msgId but holds emails as a
 * List.
 */
public class Request076New extends Request {
    public final String msgId;
    public String createId;
    public List<String> emails;

    public Request076New() {
        msgId = "APP076";
    }
}
