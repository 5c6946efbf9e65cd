/*
 * Confirms family relations for each id in the ids list.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

public class USER_RELATION_FAM_CONFIRM extends Request {
    public String msgId = "USER_RELATION_FAM_CONFIRM";
    public List<String> ids;
}
