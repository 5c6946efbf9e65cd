/*
 * Custom online states and their integer codes. getOnlineStateCode turns a code back into a state
 * and returns null for any value other than 0, 1 or 2.
 */
package cn.com.peltevel.fiberhome.moudle.chat.event;

/**
 * 在线状态码（自定义的）
 */
public enum OnlineStateCode {
    Online(0),/** 在线 */
    Busy(1),/** 忙碌 */
    Offline(2);/** 离线 */

    private int value = 0;
    private OnlineStateCode(int netState) {
        this.value = netState;
    }
    public int getValue() {
        return value;
    }
    public static OnlineStateCode getOnlineStateCode(int value) {
        switch (value) {
            case 0:
                return Online;
            case 1:
                return Busy;
            case 2:
                return Offline;
            default:
                return null;
        }
    }
}
