/*
 * Carries department, categoryId, categoryType, companyType and page index, msgId preset to
 * APP150. lastDate and isComplete are carried with the userId.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 获取指定单位的新闻信息
 */
public class Request150 extends Request {
	public String msgId = "APP150";
	public String department;
	public long categoryId;
	public int index;
	public String userId;
	public String lastDate;
	public int categoryType;
	public String companyType;
	public boolean isComplete;
}
