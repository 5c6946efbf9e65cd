/*
 * Counts tasks under a party node; partyId and level are Strings, and userId is read from the
 * application once for each instance.
 */
package cn.com.peltevel.fiberhome.http.request;

import cn.com.peltevel.fiberhome.base.MyApplication;

/**
 *任务数量统计
 */
public class TASK_STATISTICS_TX extends Request {
    public String msgId = "TASK_STATISTICS_TX";

    public String userId = MyApplication.getApplication().getUserId_2();
    public String keyword;//搜索关键字
    public String partyId;// 组id
    public String level;// 组织节点级别

}
