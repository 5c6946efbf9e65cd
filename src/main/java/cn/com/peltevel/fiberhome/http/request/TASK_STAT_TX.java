/*
 * Task counts by keyword and party node id, with no userId field.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 任务数量统计
 */
public class TASK_STAT_TX extends Request {
    public String msgId = "TASK_STAT_TX";
    public String keyword;//搜索关键字
    public String partyId;
//    组织节点id  不传根节点
}
