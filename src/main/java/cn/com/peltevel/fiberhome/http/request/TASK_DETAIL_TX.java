/*
 * Task detail request keyed by numeric task and party ids, with isSend choosing the sent or
 * received view; userId is fixed when the object is built.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

/**
 * 任务详情
 */
public class TASK_DETAIL_TX extends Request {
    public String msgId = "TASK_DETAIL_TX";

    public String userId = MyApplication.getApplication().getUserId_2();
    public int taskId;
    public int partyId;
    public boolean isSend;//是否发送   发送true
    public int topicId;//分类id   topic等于1 是党建，2是教育
}
