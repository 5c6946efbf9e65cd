/*
 * Integer codes for chat message kinds: base, text, a member entering, and a red packet being
 * sent.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.helper;

/**
 * 消息类型对照表
 */

public class SimpleMsgType {
    //基本消息
    public static final int TYPE_BASE = 0;
    public static final int TYPE_TEXT = 1;
    // 成员进入
    public static final int TYPE_MEMBER_IN = 2;
    // 发送红包
    public static final int TYPE_SEND_RED_PACKET = 3;
}
