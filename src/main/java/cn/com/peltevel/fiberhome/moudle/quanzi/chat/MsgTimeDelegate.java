package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

/**
 * @Title: MsgTimeDelegate
 * @Package cn.com.peltevel.fiberhome.moudle.quanzi.chat
 * @Description: 显示聊天消息显示时间接口
 */
public interface MsgTimeDelegate {
	/** 显示时间条 */
	void showMsgTime(boolean showTime);

}
