/*
 * Shared constants for sending chat messages: numeric result codes, plus action strings for each
 * stage from start to success or failure.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

public class ChatMessageState {
	/**
	 * Failure codes are negative and each names its cause; 99 marks a message that is still
	 * loading.
	 */
	public static final int RETCODE_EMPTY_CONTENT = -1;
	public static final int RETCODE_WRONG_CONTENT = -2;
	public static final int RETCODE_ONFAILURE = -3;
	public static final int RETCODE_ONLOADING = 99;

	public static final String ACTION_CHAT_MESSAGE_SEND_START = "cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_START";

	public static final String ACTION_CHAT_MESSAGE_LOADING = "cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_LOADING";

	public static final String ACTION_CHAT_MESSAGE_SEND_FAIL = "cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL";

	public static final String ACTION_CHAT_MESSAGE_SEND_SUCCESS = "cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS";
}
