/*
 * Shared request body with many optional fields for profile, comment, family, image, activity and
 * paging data; the caller sets msgId and fills only the fields its message needs, leaving the rest
 * null.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.model.Topic;

import java.util.List;
import java.util.Map;

/**	 
 *  修改用户信息请求实体  
 */

public class Request008 extends Request {
	public String msgId;
	public String name;
	public String mobile;
	public String sex;
	public String department;
	public String intro;
	public String userId;
	public String newsId;
	public String commentId;
	public String content;
	public String familyId;
	public String familyName;
	public String relation;
	public String pic;
	public String picName;
	public String picContent;
	public String imageContent;
	public String imageName;
	public String targetId;
	public String targetType;
	public String categoryId;
	public String topNum;
	public String condition;
	public String currentDate;
	public List<String> imageUrl;//参会人员公司编码列表
	public String activityId;  //活动id
	//参会人员 id 在 新闻id的位置， 进行删除与参加

	public List<Topic.Answer> answerList;
	public String orgId;
	public String objectId;
	public String index; //索引从1开始  20一页
	public String title;//  用于创建活动
	public String adminId;
	/**
	 * Declared as a String, so the numeric codes in its comment go in as text, for example "2"
	 * rather than 2.
	 */
	public String type;  //1,2,3,4 1东盟 2商圈;3中新健康城;5外贸
	public String picDesc;
	/**
	 * Each map holds one attendee's fields as string pairs, and the list keeps the order in which
	 * entries were added.
	 */
	public List<Map<String,String>> userInfoList;//动态添加参会人员

}
