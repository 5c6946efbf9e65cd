/*
 * Comment-list page request preset to APP040 for a target id and type, with paging values kept as
 * strings.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

/**	  
 * 获取评论列表请求实体 
 */
public class Request040 extends Request {
	public String msgId = "APP040";
	/**
	 * Filled from the application at construction, so it holds the id current when the request was
	 * built.
	 */
	public String userId=MyApplication.getApplication().getUserId_2();
	public String targetId;
	public String targetType;
	public String index;
	public String pagesize;
}
