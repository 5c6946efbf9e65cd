/*
 * Base request keyed by id, with three subclasses that each add a single field: state, nick or
 * lock.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 从知识或分享中删除
 *
 */
public class RequestSetKnowledgeInfo extends Request{
    public String msgId = "SET_KNOWLEDGE_INFO";
    public String id; //分享或者问题主键id

    /**
     * Inherits msgId and id, so every variant carries the same SET_KNOWLEDGE_INFO message id.
     */
    public static class Delete extends RequestSetKnowledgeInfo{

        public int state;
    }

    public static class Nick extends RequestSetKnowledgeInfo{
        public boolean nick;
    }

    public static class Lock extends RequestSetKnowledgeInfo{
        public boolean lock;
    }
}
