/*
 * Lists task types for the given type; Java supplies no default constructor because this one is
 * declared.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 发送任务
 */
public class TASK_TYPE_LIST extends Request{
    public String msgId = "TASK_TYPE_LIST";
    public int type; //1:党建 2:教育

    public TASK_TYPE_LIST(int type){
        this.type = type;
    }
}
