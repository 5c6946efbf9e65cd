/*
 * Questionnaire submission listing one Answer for each chosen topic and option.
 */
package cn.com.peltevel.fiberhome.http.request;

import java.util.List;

/**	 
 * 提交问卷请求实体  
 */

public class Request018 extends Request {
	public String msgId;
	public String userId;
	public String activityId;
	public int examDate;
	public List<Answer> answerList;
	
	public static class Answer {
		public String topicId;
    	public String optionId;
    	
    	/**
    	 * True only when the other answer's topicId and optionId are both non-null and equal this
    	 * one's, so t1/o2 matches t1/o2, but an answer with a null id never matches. List.contains
    	 * and remove depend on this.
    	 */
    	public boolean equals(Object o){
    		if(o!=null && o instanceof Answer){
    			Answer target = (Answer) o;
    			if(target.topicId!=null && target.optionId!=null){
    				if(target.topicId.equals(this.topicId) && target.optionId.equals(this.optionId))
    					return true;
    			}
    		}
    		return false;
    	}
	}
}
