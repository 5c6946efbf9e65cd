/*
 * Serializable survey question with its choices and answers: Topic holds the question with its
 * type and selection limits, Option holds each choice with its counts and selection flags, and
 * Answer pairs a topic id with a chosen option id and the topic's type.
 */
package cn.com.peltevel.fiberhome.model;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class Topic implements Serializable {
    public long id;
    
    /**问卷题目**/
    public String title;
    
    
    /**1：单选 2：多选**/
    public int type;
    
    /**最小选择个数**/
    public int minItem;
    
    /**最大选择个数**/
    public int maxItem;
    
    /**选项集合**/
    public List<Option> optionList;
                
    /**答题数**/
    public int answerNum;
	
	@SuppressWarnings("serial")
	public static class Option implements Serializable{
		
		/**选项内容**/
		public String content;
		
		/**id**/
		public long id;
		
		/**当前条数**/
		public int selectCount;
		
		/**问卷图片**/
		public String url;
		
		/**是否选中**/
		public boolean isSelect;
		
		public String nick;
		
		/**是否属于当前用户选择**/
		public boolean isMine =  false;
		
		/**是否为空**/
		public boolean isBlank;
		
		public String inputString;

		/**选中**/
		public int selectcount;
		
		/**选中**/
		public boolean isselect;

		/**
		 * toString shows selectCount and isSelect but not the lower-case selectcount and isselect,
		 * which are separate fields.
		 */
		@Override
		public String toString() {
			return "Option [content=" + content + ", id=" + id + ", selectCount=" + selectCount
					+ ", url=" + url + ", isSelect=" + isSelect + ", nick=" + nick + "]";
		}
		
	}
	
	/**
	 * Answer stores topicId and optionId as strings while Topic.id and Option.id are longs, so
	 * matching one to the other needs a conversion.
	 */
	public static class Answer implements Serializable{
		
		/**问题id**/
		public String topicId;
		
		
		public String getTopicId() {
			return topicId;
		}

		public void setTopicId(String topicId) {
			this.topicId = topicId;
		}


		/**回答内容**/
		public String optionId;

		public int topicType;

		public String content;
		
		
		public String getOptionId() {
			return optionId;
		}


		public void setOptionId(String optionId) {
			this.optionId = optionId;
		}

		
		public int getTopicType() {
			return topicType;
		}


		public void setTopicType(int topicType) {
			this.topicType = topicType;
		}


		public String getContent() {
			return content;
		}


		public void setContent(String content) {
			this.content = content;
		}


		public Answer(){
			
		}
		
		
		

		/**
		 * Leaves content null until setContent is called.
		 */
		public Answer(String topicId, String optionId,int topicType) {
			super();
			this.topicId = topicId;
			this.optionId = optionId;
			this.topicType = topicType;
		}


		@Override
		public String toString() {
			return "Answer [topicId=" + topicId + ", optionId=" + optionId + ", topicType=" + topicType + "]";
		}
		
		
	}
	
}
