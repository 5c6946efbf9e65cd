/*
 * Carries familyId, userId, an intro text and relation, with msgId preset to APP134.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 申请添加家人
 */
public class Request134 extends Request {
	public String msgId = "APP134";
	public String familyId;
	public String userId;
	public String intro;
	public String relation;
}
