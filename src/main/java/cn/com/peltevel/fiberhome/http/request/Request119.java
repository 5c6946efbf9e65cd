/*
 * Carries a list of string ids and a relation, with msgId preset to APP119.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

public class Request119 extends Request {
    public String msgId = "APP119";
    public List<String> ids;
    public String relation;
}
