/*
 * Serializable carrier for a pushed message with many fields that may be left unset; there are no
 * methods beyond toString, which prints only seven of them.
 */
package cn.com.peltevel.fiberhome.model;

import java.io.Serializable;
import java.util.List;

public class PushBean  implements Serializable{
	@Override
	public String toString() {
		return "PushBean [createdate=" + createdate + ", messagetype=" + messagetype + ", chatid=" + chatid
				+ ", content=" + content + ", fileurl=" + fileurl + ", username=" + username + ", contenttype="
				+ contenttype + "]";
	}
	/**
	 * createdate and createDate are two separate fields; toString reads only the lowercase one.
	 */
	public String createdate;
	public String createDate;
	public String id;
	public int messagetype;
	public long chatid;
	public String content;
	public String fileurl;
	public String username;
	public int contenttype;

	/* 关系 家庭类型 */
	public String relation;
	public String signid;
	public String orderid;

	public boolean isRecommend;
	public String receiverpic;
	public int type;
	public double lat;
	public double lon;
	public String address;
	public String point;
	public long companyId;
	public String url;
	public String title;
	/** 公告 */
	public String mobile;
	public int notifyType;
	public String notifytitle;
	public int noticetype;
	public String noticemsg;
	public String notifycontent;
	public String index;
	public int groupcount;
	public String[] groupimg;
	public boolean isshare;
	public int pullType;

	public long currentdate;
	public String titleImage;
	/**
	 * receiver is a boxed Long and may be null, while userid, groupid and companyId are primitive
	 * longs that default to 0.
	 */
	public Long receiver;
	public String source;
	public String categoryid;
	public String endDate;

	/** 是否为幸运抽奖 **/
	public boolean isLuckyDraw;
	/** 抽奖活动Id **/
	public String inviteid;

	public int jobstatus;
	/** 组Id **/
	public long groupid;
	/** 组名称 **/
	public String groupname;

	public long userid;

	public boolean isoriginal;

	/** 图文直播，目录名 **/
	public String columnid;

	/** 默认组织ID **/
	public String defalutcompanyid;

	public long createms;

	/**
	 * family and isFamily are two distinct boolean fields, each false by default.
	 */
	public boolean family;


	/**
	 * 是否群聊
	 */
	public boolean isFamily;

	/**
	 * 是否长消息
	 */
	public boolean isLongMessage;
    
	//出勤增加字段
	public String actType;
	
	/**
	 * 群密码
	 */
	public String treasure;
	
	/**
	 *是否显示确认签到标记：true：显示、false：隐藏
	 */
	public boolean isConfirm;
	/**
	 * 标识当前消息是否添加到消息列表底部
	 */
	public boolean isAtlas;
	
	/**
	 * 拉取规则
	 */
	public int grouptype;
	
	public long prevChatId;
	/**
	 * chatList nests further PushBean objects, so one instance can carry others of the same type;
	 * it is null until set.
	 */
	public List<PushBean> chatList;
	public String firstchar;
	public String txpic;
}
