/*
 * Holds just the fixed msgId.
 */
package cn.com.peltevel.fiberhome.http.request;

public class GET_POINT_CHARGE extends Request{

    public String msgId = "GET_POINT_CHARGE";

}
