/*
 * Carries messageID and messageType, with msgId preset to APP140. The constructor fills userID, so
 * callers only set the message fields.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

/**
 * 查询新闻信息
 */
public class Request140 extends Request {
	public String msgId = "APP140";
	public String messageID;
	public int messageType;
	public String userID;

	/**
	 * Takes the value getUserId_2 returns at construction time, so an instance built earlier keeps
	 * the earlier value.
	 */
	public Request140() {
		this.userID = MyApplication.getApplication().getUserId_2();
	}

}
