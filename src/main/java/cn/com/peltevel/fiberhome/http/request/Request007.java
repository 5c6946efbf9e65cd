/*
 * User-info query with a wide set of optional lookup fields beside a caller-set msgId; only the
 * fields a caller assigns carry values, the rest stay null or false.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**	 
 * 获取用户信息请求实体 
 */
public class Request007 extends Request {
	public String msgId;
	public String userId;
	/**
	 * Stays false unless the caller sets it.
	 */
	public boolean isSelf;
	public String adminId;
	public String companyType;
	public String newsId; // 文章id  和参会人员id 
	public String department;
	public String id;
	public String shuttleId;
	public String name;
	public List<String> emails;
	public List<String> ids;
	public String categoryId;
	public List<Integer> categoryIds;

}
