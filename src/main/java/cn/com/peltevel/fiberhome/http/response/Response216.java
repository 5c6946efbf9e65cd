/*
 * Detail reply for news or activities. Its ResultMap mixes counts and flags with a list of users
 * who liked the item, related news info, vote or collection news, topics and activity data, and
 * the whole map is Serializable. UserInfo defines equality by userid alone, so any collection of
 * likers treats two entries with the same id as one.
 */
package cn.com.peltevel.fiberhome.http.response;

import cn.com.peltevel.fiberhome.model.ActivityInfo;
import cn.com.peltevel.fiberhome.model.Topic;

import java.io.Serializable;
import java.util.List;

public class Response216 extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap implements Serializable {

		public int count;
		/** 点赞用户列表 */
		public List<UserInfo> userInfos;

		public boolean isRelatedNews;

		public String btnName;

		public String reason;

		public boolean isJoin;
		public boolean isLearnedOfRelatedNews;
		public List<String> titleImage;
		// 是否填写验证信息
		public boolean orderlist;
		public boolean isCan;
		/**
		 * The element type comes from the top-level ResultMap class in this package, not from the
		 * Field class below.
		 */
		public List<cn.com.peltevel.fiberhome.http.response.ResultMap.MyField> fieldList;
		public String lotteryUrl;
		public int joincount;

		// 意见征集
		public List<News> newsList;
		public RelatedNewsInfo relatedNewsInfo;
		public boolean isVote;
		public String currentDate;

		public ActivityInfo activityInfo;

		public boolean isNew;
		public List<Topic> topicList;
		public String favoritesId;

		public boolean hasOrder;

	}

	/**
	 * type and length are held as strings, even though type stands for a number code.
	 */
	public static class Field implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name; // 字段名
		public String type; // 数据类型 0:string 1:int
		public String length; //长度
	}

	public static class News implements Serializable {
		
		public long id;
		public String title;
		public String titleimage;
		public String createdate;
		public String source;
		public int votecount;
		public boolean iscomment;
		public int commentnum;
		public boolean isview;
		public int pviews;
		public int type;
		public String content;
		public int layout;
		public String attach;
		//1、投票2、征集
		public int categoryid;
		public String digest;
		public boolean isatlas;
	}

	/**
	 * All three fields are strings here, while News keeps isatlas as a boolean.
	 */
	public static class RelatedNewsInfo implements Serializable {
		public String newsid;
		public String type;
		public String isatlas;
	}

	/** 用户信息 */
	public static class UserInfo implements Serializable {
		/** 用户id */
		public int userid;
		/** 用户头像 */
		public String txpic;

		/** 用户名字 */
		public String name;

		/**
		 * Returns true only when the other object is a UserInfo with the same userid. txpic and
		 * name are ignored, so a user whose avatar has changed still matches.
		 */
		@Override
		public boolean equals(Object o) {
			if (null != o && o instanceof UserInfo) {
				UserInfo ui = (UserInfo) o;
				if (userid == ui.userid) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns userid itself, so equal objects always get equal hashes; two entries with userid
		 * 7 hash alike whatever their names are.
		 */
		@Override
		public int hashCode() {
			return userid;
		}
	}

}
