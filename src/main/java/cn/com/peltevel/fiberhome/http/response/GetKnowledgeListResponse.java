/*
 * Knowledge list response: the result map carries article, question and best counts, an admin
 * flag, a list of Knowledge entries and the topics they fall under.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class GetKnowledgeListResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
	public int articleCount;
	public int questionCount;
	public List<Knowledge> list;
	public List<Topic> topic;
	public int bestCount;
	public boolean isAdmin;
    }

    public static class Topic {
	public Topic(String name) {
	    this.name = name;
	}
	public String name;
	public String topicid;
    }

    /**
     * One entry type covers several kinds of item, told apart by the int type, with state, reward
     * points and answers filled as applicable.
     */
    public static class Knowledge implements Serializable {
	public int id;
	public String titleImg;
	public int readNum;
	public String title;
	public String name;
	public int commentNum;
	public String txPic;
	public int rewardPoint;
	public String createDate;
	public int state;
	public int type;
	public int agreeNum;
	public String content;
	/**
	 * Inline images arrive as ImageInfo entries with url, thumbnail and size.
	 */
	public List<ImageInfo> contenturl;
	public int followNum;
	public List<KnowledgeAnswer> knowledgeAnswer;
	public String topicName;
	public int topicId;
	/**
	 * userId is a string while id and topicId are ints.
	 */
	public String userId;
	public boolean isAdmin;
	public boolean lock;

    }

    public static class ImageInfo {
	public String url;
	public String thumbnail;
	public String type;
	public int width;
	public int height;
    }

    public static class KnowledgeAnswer implements Serializable {

	public int id;
	public String content;
	public int commentNum;
	public int agreeNum;
    }
}
