/*
 * Request under message id KNOWLEDGE_LOCK_INFO, with a type filter, a paging window and a bbsType
 * selector.
 */
package cn.com.peltevel.fiberhome.http.request;

public class RequestMyLock extends Request {
    public String msgId = "KNOWLEDGE_LOCK_INFO";

    public int type;
    //类型
    public int index;
    //从第几个开始获取
    public int pagesize;
    //获取多少个
    public int bbsType;
    //0 问题 1 是分享详细
}
