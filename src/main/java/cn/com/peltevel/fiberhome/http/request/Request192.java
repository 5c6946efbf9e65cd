/*
 * Carries a list of string ids and a relation, with msgId preset to APP192.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**
 * 查询公司内部同事信息(其中公司ID固定)
 */
public class Request192 extends Request {

	public String msgId = "APP192";
	public List<String> ids;
	public String relation;

}
