/*
 * Response listing topics, each with an int id, name, remark and follower count.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class GetAllTopicResponse extends BaseResponse {

    public ResultMap resultMap;

    public static class ResultMap {
	public List<Topic> topicList;
    }

    public static class Topic {
	/**
	 * Sets only the name; id and followNum stay 0 and remark stays null.
	 */
	public Topic(String name)
	{
	    this.name = name;
	}
	public int id;
	public String name;
	public String remark;
	public int followNum;

	@Override
	public String toString() {
	    return "Topic{" +
		    "id=" + id +
		    ", name='" + name + '\'' +
		    ", remark='" + remark + '\'' +
		    ", followNum=" + followNum +
		    '}';
	}
	
    }
}
