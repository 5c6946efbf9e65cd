/*
 * Comment or reply request naming its target by id and type, with optional comment and reply ids
 * and a list of image URLs.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**	
 * 添加评论，回复请求实体
 */

public class Request039 extends Request {
	public String msgId;
	public String userId;
	public String content;
	public String targetId;
	public String targetType;
	public String commentId;
	public String replyId; 
	public List<String> imageUrl;
	
}
