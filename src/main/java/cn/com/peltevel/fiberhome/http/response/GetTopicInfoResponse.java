/*
 * Models a topic detail reply. resultMap carries one Topic plus integer follow, article, question
 * and best counts. Topic is Serializable and holds both a list of child topics and a parent, so
 * topics can form a tree.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.io.Serializable;
import java.util.List;

public class GetTopicInfoResponse extends BaseResponse {
	public ResultMap resultMap;

	public static class ResultMap {
		public Topic topic;
		public int followId;
		public int articleCount;
		public int questionCount;
		public int bestCount;

	}

	public static class Topic implements Serializable {
		public String id;
		public String name;
		public String icon;
		public String remark;
		public List<Topic> topicList;
		public int followNum;
        public Topic parentTopic;
        public boolean isHasChileTopic;

        /**
         * Sets only id, name and icon; the list, parent, follow count and child flag keep their
         * Java defaults.
         */
        public Topic(String id, String name, String icon){
            this.id=id;
            this.name=name;
            this.icon=icon;
        }
	}
}
