/*
 * Carries a partyId string, with msgId preset to APP173 on construction.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 根据部门ID获取党组织等级
 */
public class Request173 extends Request {

    public String msgId = "APP173";
    public String partyId;

}
