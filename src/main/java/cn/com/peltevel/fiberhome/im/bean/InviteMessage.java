package cn.com.peltevel.fiberhome.im.bean;

/**
 * A circle join request, kept by InviteMessgeDao and shown in the new-contacts list.
 */
public class InviteMessage {
    /**
     * The ordinals are stored and line up with the states of the new-contacts list
     * (NewContactsActivity.NewContactAdapter.STATE_*), of which only the circle ones come from here.
     */
    public enum InviteMessageStatus {
        STATE_ADDED, STATE_TO_VERIFY, STATE_TO_ACCEPT, STATE_ACCEPTED,
        STATE_GROUP_APPLY, STATE_GROUP_APPLY_PASSED, STATE_GROUP_BEAPPLYED, STATE_GROUP_BEAPPLYED_PASSED
    }

    /** Row id in InviteMessgeDao, set when saved. */
    private int id;
    private String from;
    private long time;
    private String groupId;
    private String groupName;
    private String reason;
    private String desc;
    private String owner;
    private InviteMessageStatus status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public InviteMessageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMessageStatus status) {
        this.status = status;
    }
}
