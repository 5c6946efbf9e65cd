/*
 * Holds one task's data as public fields, filled by other code and read by TaskHeadView and the
 * screens it opens. It is Serializable, so it can travel in Bundle extras.
 */
package cn.com.peltevel.fiberhome.moudle.party.task;

import java.io.Serializable;

public class TaskInfo implements Serializable {
    public String taskid;

    public String taskname;
    public String tasktopic;
    public String tasktype;
    public int attachcount;
    public String content;
    public String enddate;

    public String createdate;
    public int typeid;
    public int membercount;
    public int finishedcount;
    public int replycount;
    /**
     * TaskHeadView also handles the values 1, 4 and 6.
     */
    public int status;  // 2 进行中 3 已完成 5 终止

    public boolean isneedreceipt;

    public String usertaskid;

    public boolean issender;

    public String userid;

    public String txpic;

    public String username;

    public int type;

    public String completestate; // 完成状态提示

    public String completepercent; // 任务完成的百分比

    public boolean isRemind;//是否为任务提醒
}
