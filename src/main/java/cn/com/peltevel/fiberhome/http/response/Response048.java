/*
 * Standalone data holder that declares its own code and message instead of extending BaseResponse.
 * ResultMap2 nests an ActivityInfo and a list of Topic items. Each Topic carries Option entries
 * with per-option select counts and a list of free-text Answer entries, a type Response053 also
 * uses.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class Response048
{

	public int		code;

	public String	message;

	public ResultMap2	resultMap;

	public static class ResultMap2
	{
		public String	currentDate;
		public ActivityInfo activityInfo;
		public List<Topic> topicList;
	}

	public static class ActivityInfo {
		public String name;
	}

	public static class Topic {
		public long id;
		public int index;
		public int type;
		public int total;
		public String title;
		public List<Option> optionList;
		public List<Answer> answerList;
	}

	public static class Option {
		public String per;
		public String content;
		public int selectCount;
		public long id;
	}

	public static class Answer {
		public String usernick;
		public String commentdate;
		public String content;
		public int userid;
	}

}
