/*
 * Paged task list query; userId is captured when the object is built.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

/**
 * 任务列表
 */
public class TASK_LIST_TX extends Request {
    public String msgId = "TASK_LIST_TX";

    public String userId = MyApplication.getApplication().getUserId_2();
    /**
     * Starts as "" rather than null, so a search term left unset is an empty string.
     */
    public String keyword = "";//搜索关键字
    public int pageSize;
    public int index;
    public int topicId; //接口类型部分，topic等于1 是党建，2是教育
    public int level;
    public String upPartyId;
    /**
     * Left unset this is 0, which means the received list.
     */
    public int sendFlag; //0表示查询接收的，1表示查询发出的
    public int status;
    //0表示进行中   1表示按附件
}
