/*
 * Holds one knowledge base entry's id, title, content and notification title. Unlike the reply
 * types here, it extends no base class.
 */
package cn.com.peltevel.fiberhome.http.response;

public class KnowledgeContent {
	public String id;
	public String title;
	public String content;
	public String notifytitle; // 知识库文章标题
}
