/*
 * Request holding news, object and record ids, a user id and an integer opinion under a caller-set
 * msgId.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 请求实体 
 */

public class Request009 extends Request {
	public String msgId;
	public String newsId;
	public String objectId;
	public String id;
	public int opinion;
	public String userId;

}
