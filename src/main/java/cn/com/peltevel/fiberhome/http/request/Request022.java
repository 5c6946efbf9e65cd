/*
 * Article-type list request filtered by a zone string.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 文章类型列表 
 */

public class Request022 extends Request {
	public String msgId;
	public String zone; 
}
