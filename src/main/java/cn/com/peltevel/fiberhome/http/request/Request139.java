/*
 * Carries a list of contact mobiles and a userId, msgId preset to APP139.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**
 * 查询联系人最近新闻
 */
public class Request139 extends Request {
	public String msgId = "APP139";
	public List<String> mobiles;
	public String userId;
}
