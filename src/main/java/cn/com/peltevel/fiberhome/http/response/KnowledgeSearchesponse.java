/*
 * Models a knowledge search reply: matching topics, matching articles as
 * GetKnowledgeListResponse.Knowledge, and an isMoreTopic flag. TopicListBean holds its own
 * topicList, so a topic tree of any depth arrives as nested lists. KnowledgeSearch wraps single
 * beans from either list, together with a type code and a key.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;

public class KnowledgeSearchesponse extends BaseResponse {

    public ResultMapBean resultMap;

    public static class ResultMapBean {

        public boolean isMoreTopic;
        public List<TopicListBean> topicList;

        public List<GetKnowledgeListResponse.Knowledge> infoList;

        public static class TopicListBean {
            /**
             * icon :
             * id : 1
             * isHasChileTopic : true
             * name : 全部话题
             * topicList : [{"icon":"","id":2,"isHasChileTopic":false,"name":"风采","topicList":[]},{"icon":"","id":3,"isHasChileTopic":true,"name":"理论","topicList":[{"icon":"","id":13,"isHasChileTopic":false,"name":"12312","topicList":[]},{"icon":"","id":39,"isHasChileTopic":false,"name":"12312","topicList":[]}]},{"icon":"","id":4,"isHasChileTopic":false,"name":"精品党建","topicList":[]},{"icon":"","id":5,"isHasChileTopic":false,"name":"精品党建1","topicList":[]}]
             */

            public int id;
            public String name;
            public String icon;
            public int followNum;
            public boolean isHasChileTopic;
            /**
             * Child topics of this one. In the sample, leaf topics have an empty list and
             * isHasChileTopic set to false.
             */
            public List<TopicListBean> topicList;



        }
    }
}
