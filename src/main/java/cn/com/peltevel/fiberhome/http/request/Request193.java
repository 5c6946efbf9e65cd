/*
 * Carries only a list of string ids, with msgId preset to APP193.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**
 * 查询公司内（不包含离职）同事信息(其中公司ID固定)
 */
public class Request193 extends Request {

	public String msgId = "APP193";
	public List<String> ids;

}
