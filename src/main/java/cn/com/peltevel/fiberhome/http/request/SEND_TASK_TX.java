/*
 * Newer task-send request: like the older form, but with Long party ids, a reminder time, an
 * offline flag and upstream task ids; userId is captured when the object is built.
 */
package cn.com.peltevel.fiberhome.http.request;

import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;

import java.util.List;

/**
 * 发送任务（新）
 */
public class SEND_TASK_TX extends Request {
    public String msgId = "SEND_TASK_TX";

    public String userId = MyApplication.getApplication().getUserId_2();
    public String typeId; //task_type_list_tx 返回json 里的id
    public String name; //任务名称
    public String topicId; //type_id 选中的 发送组织里的 topicId
    public String content; //任务内容
    public List<Attach> taskAttachList;
    public String taskId; //可有任务id 0  为直接发送 ，！0 为推送
    public String id; // 推送id
    public String endDate; //时间格式 yyyy-MM-dd hh:mm
    public List<Receiver> receiverList;
    /**
     * Holds Long values here, unlike the String ids used by SEND_TASK.
     */
    public List<Long> partyIds;//接收党组织
    public boolean isNeedReceipt;//是否需要回单
    public int remindDate;//提醒时间

    public boolean isOffline;//是否线下
    public List<Integer> upTaskId;

    /**
     * Receiver pair whose equality treats a null party id and an empty one as the same.
     */
    public static class Receiver {
        public String partyid;
        public String userid;

        public Receiver(String partyid, String userid) {
            this.partyid = partyid;
            this.userid = userid;
        }

        /**
         * Matches on userid first, which must be non-null on this side; then party id pairs such
         * as (null, "") or ("5", "5") match and (null, "5") does not. List.contains and remove on
         * receiverList follow this rule.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj != null &&
                    obj instanceof Receiver) {
                if (userid.equals(((Receiver) obj).userid) && (TextUtils.isEmpty(partyid) && TextUtils.isEmpty(((Receiver) obj).partyid) || TextUtils.equals(partyid, ((Receiver) obj).partyid))) {
                    return true;
                }
            }
            return false;
        }
    }
}
