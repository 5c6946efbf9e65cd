/*
 * Task list query by status type, creation date, id, keyword and user id; if type is left unset it
 * stays 0, the all-tasks status.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 任务列表 0：全部，1：待确认，2：进行中,3：超期，4：暂停 6：已完成
 */

public class REQ_TASK_LIST extends Request {
    public String msgId = "TASK_LIST";
    public int type;
    public String createDate;
    public String id;
    public String keyword; //搜索关键字
    public String userId; //我的创建
}
