/*
 * Carries only a list of string ids, with msgId preset to APP120.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

public class Request120 extends Request {
    public String msgId = "APP120";
    public List<String> ids;
}
