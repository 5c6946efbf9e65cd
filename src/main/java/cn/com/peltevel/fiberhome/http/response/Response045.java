/*
 * Data holder whose ResultMap1 groups one ActivityInfo, a list of Topic items with their Option
 * choices, date strings and int score and status fields. Topic keeps answer and useranswer as
 * lists of long values, the same type as Option.id.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class Response045 extends BaseResponse {

	public ResultMap1 resultMap;

	public static class ResultMap1 {
		private static final long	serialVersionUID	= 1L;
		public ActivityInfo			activityInfo;
		public List<Topic>			topiclist;

		public String				currentDate;
		public String				examDate;
		public int					score;
		public int					isEnd;
		public int	seq;
	}

	public static class ActivityInfo {
		public String	id;
		public String	name;
		public String	content;
		public String	endtime;
		public boolean	isradomexam;
		public String	selectcount;
	}

	/**
	 * Topic and Option implement Serializable, so a topic and its options can be serialized on
	 * their own.
	 */
	public static class Topic implements Serializable {
		public long			id;
		public int			type;
		public String		title;
		public List<Option>	options;
		public List<Long>		answer;
		public List<Long>		useranswer;
		public String		anserParse;

		public String		showanswer;

		public String		showuseranswer;
		public int		score;
		public int topicScore;
	}

	public static class Option implements Serializable {

		public long	id;
		public String	content;
		public String	isanswer;

	}

}
