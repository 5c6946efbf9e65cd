/*
 * Wraps one row of knowledge search results: a type code, the search key, and either a topic bean
 * or an article bean, depending on which constructor is used.
 */
package cn.com.peltevel.fiberhome.http.response;

public class KnowledgeSearch {
    /**
     * key
     */
    public String key;

    /*列表类型：  1 查看更多问题, 2 查看更多文章 3 查看更多最佳 4 问题 66话题 55 文章*/
    public int type;

    public KnowledgeSearchesponse.ResultMapBean.TopicListBean topicListBean;

    public GetKnowledgeListResponse.Knowledge infoListBean;

    /**
     * Leaves infoListBean null.
     */
    public KnowledgeSearch(KnowledgeSearchesponse.ResultMapBean.TopicListBean topicListBean, int type, String key){
        this.topicListBean=topicListBean;
        this.type=type;
        this.key=key;
    }
    /**
     * Leaves topicListBean null.
     */
    public KnowledgeSearch(GetKnowledgeListResponse.Knowledge infoListBean, int type, String key){
        this.infoListBean=infoListBean;
        this.type=type;
        this.key=key;
    }

    /**
     * Sets neither bean, so both topicListBean and infoListBean stay null.
     */
    public KnowledgeSearch(int type,String key){
        this.type=type;
        this.key=key;
    }
}
