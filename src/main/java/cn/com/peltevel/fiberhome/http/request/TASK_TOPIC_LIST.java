/*
 * Lists task topics; the only constructor requires a type, so there is no no-argument form.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 任务列表  党建？教育？
 */
public class TASK_TOPIC_LIST extends Request{
    public String msgId = "TASK_TOPIC_LIST";
    public int type; //1:党建 2:教育

    public TASK_TOPIC_LIST(int type){
        this.type = type;
    }
}
