/*
 * Describes a task to send: its content, attachments, receivers and party ids, with the sender's
 * userId read from the application when the object is built.
 */
package cn.com.peltevel.fiberhome.http.request;

import android.text.TextUtils;

import cn.com.peltevel.fiberhome.base.MyApplication;

import java.util.List;

public class SEND_TASK extends Request {
    public String msgId = "SEND_TASK";

    public String userId = MyApplication.getApplication().getUserId_2();
    public String typeId;
    public String name;
    public String topicId;//0为单位引用分类,1为党建引用分类
    public String content;
    public List<Attach> taskAttachList;
    public String taskId; //可有任务id
    public int type; // 0 党建 1 监督 2 转发
    public String id; //type为2的时候 需要要id
    public String endDate;
    public List<Receiver> receiverList;
    public List<String> partyIds;//接收党组织
    public boolean isNeedReceipt;//是否需要回单

    /**
     * One recipient, a pair of party id and user id, compared by value.
     */
    public static class Receiver {
        public String partyid;
        public String userid;

        public Receiver(String partyid, String userid) {
            this.partyid = partyid;
            this.userid = userid;
        }

        /**
         * Requires userid to be non-null on this side; the userids must match, then the party ids
         * match if both are empty or equal, so null and "" count as the same party, while null and
         * "3" do not.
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
