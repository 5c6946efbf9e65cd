/*
 * Shared Serializable payload whose public fields cover many different server replies. Each reply
 * fills only the fields it carries, and the rest keep Java defaults (null, 0 or false). The nested
 * types describe list entries for form fields, union entries, relatives, check-in locations and
 * point records. Other fields reuse response and model types declared elsewhere. Nothing is
 * computed here: callers read the fields directly after parsing.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.model.ActivityInfo;
import cn.com.peltevel.fiberhome.model.MyBox;
import cn.com.peltevel.fiberhome.model.Topic;
import cn.com.peltevel.fiberhome.moudle.register_login.control.CompanyInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResultMap implements Serializable {
	public String treasure;//藏宝馆
	public String point;//沙龙

	public String total;
	public String topdate;//最近一期活动

	public String userinfolist;
	public String currentDate;
	/**
	 * Holds the same element type as newsList; which of the two is filled depends on the reply.
	 */
	public ArrayList<NewInfo> objectList;

	public String fileurl;
	public String id;
	public String imageUrl;

	public CompanyInfo companyInfo;
	public VersionInfos versionInfo;
	public UserInfo userInfo;
	public int index;
	public ArrayList<NewInfo> newsList;
	public ArrayList<ActivityInfo> activityList;
	public int count;
	public String levelName;
	public int nextLevel;
	public int level;
	public int adminId;

	public String txpic;
	public int pushType;
	public List<UserRankInfo> userRankInfos;//排行榜
	public UserRankInfo userRankInfo;
	public List<Topic> topicList;
	public ActivityInfo activityInfo;

	public boolean isVote;
	public int voteCount;
	public List<String> titleImage;
	public boolean isCan;
	public List<IntegralList> objList;
	public String companyId;
	public List<Topic.Option> myOption;

	public List<Topic.Option> optionList;
	public boolean isJoin;
	public UnionInfo unionInfo;
	public List<MyBox> caseList;

	public String statistics;
	public boolean isNew;

	public List<Response009.AttachList> attachList;

	/**
	 * 活动签到  地点信息
	 */
	public List<MapAddress> mapAddress;
	/**
	 * Keys and values are untyped, so readers must cast each entry to the type they expect.
	 */
	public Map<Object, Object> message;

	public List<Family> familyList;//亲友列表

	public List<MyField> fieldList;


	/**
	 * Describes one input of a dynamic form: its name, its type, whether it is required, optional
	 * dropdown choices and a length.
	 */
	public static class MyField implements Serializable {
		/**
		 * codingtime
		 */
		public String name;
		/**
		 * date
		 */
		public String type;
		public boolean isrequired;
		/**
		 * ["简化版","旗舰版","短信版","APP版","旧系统维护试用期"]空时没有下拉框
		 */

		public List<String> options;
		public int length;
	}

	/**
	 * Unlike the other nested types, this one is an inner, non-static class, so any instance
	 * created in code needs an enclosing ResultMap.
	 */
	public class UnionInfo implements Serializable {

		public long id;
		public String msgid;
		public String name;
		public String unionflag;
		public boolean isget;
		public int type;
		public String icon;
		public String url;
	}

	/**
	 * One relative or friend entry; the String constructor creates an otherwise blank entry with
	 * only the relation set.
	 */
	public static class Family implements Serializable {
		public String id;
		public String name;
		public String mobile;
		/**
		 * 关系
		 */
		public String relation;
		/**
		 * 默认头像
		 */
		public int defaulticon;
		public String txpic;
		public String intro;
		public boolean add;
		public int treasure;
		public int point;

		public Family() {

		}

		public Family(String relation) {
			this.relation = relation;
		}

		@Override
		public String toString() {
			return "Family [id=" + id + ", name=" + name + ", mobile=" + mobile + ", relation=" + relation
							+ ", defaulticon=" + defaulticon + ", txpic=" + txpic + ", intro=" + intro + ", add=" + add
							+ ", treasure=" + treasure + ", point=" + point + "]";
		}
	}

	/**
	 * Check-in location given as a centre point in latitude and longitude plus an allowed radius
	 * around it.
	 */
	public static class MapAddress implements Serializable {
		public String address;
		public double latitude;
		public double longitude;
		/**
		 * 签到范围（500或1000米
		 */
		public int radius;
	}

	//积分
	public static class IntegralList implements Serializable {

		public String id;
		public String points;
		public String name;
	}

}
