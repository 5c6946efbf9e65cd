/*
 * Shuttle detail request with msgId preset and a shuttle id to fill in.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 班车详情 
 */

public class Request024 extends Request {
	public String msgId="ROUTE_DETAILS_HUANXIN";
	public String shuttleId;
}
