/*
 * Public-field record for one task row, filled from responses and read by TaskListItemHolder.
 */
package cn.com.peltevel.fiberhome.moudle.party;

public class TaskListItemModel{
    public String taskid;
    public int status;
    public String completestate;
    public String createdate;
    public String enddate;
    public String taskname;
    // 任务截止时间是否已到
    public boolean isoutofdate;

    public int replycount;
    public int attachcount;
    public boolean hasnewreply;
    public boolean isRemind;
    public String completepercent;

    public String userid;
    public String txpic;
    public String username;
    public String tasktopic;
    public String tasktype;
    public String usertaskid;
    // 总数
    public int membercount;
    // 已完成
    public int finishedcount;
    // 发送者
    public boolean issender;
    public int returnreplycount;
    // 回复是否有新消息
    public boolean returnhasnewreply;

    /**
     * Equal only when the argument's taskid is non-null and matches this taskid; a null argument
     * or a null taskid on it gives false, so list lookups match rows by task id.
     */
    @Override
    public boolean equals(Object o) {
        TaskListItemModel other= (TaskListItemModel) o;
        return other!=null&&other.taskid!=null?other.taskid.equals(this.taskid):false;
    }
}
