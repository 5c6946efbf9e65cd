package cn.com.peltevel.fiberhome.http.request;

public class TASK_COMPLETION_TX extends Request {
    public String msgId = "TASK_COMPLETION_TX";

    public int taskId;
    /**
     * Defaults to false, so lookups go by receiving organization unless set.
     */
    public boolean flag;//是否获取所有（不按接收组织）false表示按接收组织查找
    public int partyId;
    //按组织查询时，id
    public int status;
    //    0 为未操作 1为已操作（已完成+已驳回）
    //    2为未操作（未回单） 3为已回单 4为已操作（已驳回）5为已操作（已完成）
}
