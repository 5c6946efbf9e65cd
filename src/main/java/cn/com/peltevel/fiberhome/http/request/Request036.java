/*
 * Family-member add-or-edit request; if type is left unset it stays 0, which is neither add nor
 * edit.
 */
package cn.com.peltevel.fiberhome.http.request;

/**	
 * 获取平台家属列表 
 */

public class Request036 extends Request {
	public String msgId;
	public String userId;
	public String familyId;
	public String familyName;
	public String mobile;
	public String relation;
	public int type; //1,2 1表示添加家属 2表示修改家属信息

}
