/*
 * Answer detail response: the result map pairs one Answer with the viewer's vote, ownership and
 * admin flags, the attached photos and the ids of the neighbouring answers.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class AnswerDetailResponse extends BaseResponse{
    public AnswerDetail resultMap;

    public static class AnswerDetail {
	public Answer answer;
	public boolean isVote;
	public boolean isSelf;
	public boolean isAdmin;
	/**
	 * Photos reuse the WebPhoto type nested in Response009 instead of a type of their own.
	 */
	public List<Response009.WebPhoto> photoList;
	/**
	 * prevId and nextId are strings, unlike the long ids inside Answer.
	 */
	public String prevId;
	public String nextId;
	public int followId;
    }
    
    public static class Answer{
    	public long id;
    	public long topicId;
    	public long questionId;
    	public String title;
    	public String content;
    	public long createId;
    	public String createDate;
    	public int agreeNum;	
    	public String name;
	public String txPic;
    	public boolean nick;
    	public int commentNum;
	public String topicName;
    	public int state;
    	public int rewardPoint;
    }
}
