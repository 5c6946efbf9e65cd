/*
 * Shuttle detail list request under a fixed APP085 msgId that selects by shuttle id or by an int
 * array of ids.
 */
package cn.com.peltevel.fiberhome.http.request;

/**
 * 获取班车详情列表
 */

public class Request085 extends Request {
    // 0 表示所有班车
    // constant value's msgId
    public final String msgId;
    public String shuttleId;
    public int[] ids;

    public Request085() {
        super();
        this.msgId = "APP085";
    }
}
