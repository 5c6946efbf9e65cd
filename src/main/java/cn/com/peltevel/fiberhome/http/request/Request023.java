/*
 * Search request holding only a keyword and a caller-set msgId.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	   
 *  搜索 
 */
public class Request023 extends Request {
	public String msgId;
	public String keyword; 

}
