/*
 * Plain serializable holder of task notification fields.
 */
package cn.com.peltevel.fiberhome.im.bean;

import java.io.Serializable;

public class TaskNotify implements Serializable {
    public int partyid;
    public String taskid;
    public String content;
    public String taskname;
    public String usertaskid;
    public int topicid;
    public int isnew;
    public int level;
    public String enddate;
    public boolean issend;
}
