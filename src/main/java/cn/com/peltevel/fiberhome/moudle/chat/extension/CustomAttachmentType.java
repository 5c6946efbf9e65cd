package cn.com.peltevel.fiberhome.moudle.chat.extension;

/**
 * 自定义消息类型
 */
public interface CustomAttachmentType {
    //红包消息
    int RedPacket = 1;
    //提醒消息
    int Inform = 2;
    //红包被抢的消息
    int OpenedRedPacket = 6;
    //礼物消息
    int GIFT = 7;

}
