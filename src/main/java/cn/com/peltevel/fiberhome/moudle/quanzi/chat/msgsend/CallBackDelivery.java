/*
 * Moves message-send status updates onto the main thread and turns each one into a local
 * broadcast. The broadcast carries the group id, the message's database id and a result code.
 * deliver runs the work at once when already on the main thread. Otherwise it wraps the four
 * values in a DeliveryOBJ and posts them to a main-looper Handler. Either way, deliverInternal
 * picks an action by process code and broadcastRefreshGroupInfo sends it through the application's
 * LocalBroadcastManager.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.peltevel.fiberhome.base.MyApplication;

/**
 * 回调传递
 */
public class CallBackDelivery {

	private Handler mHandler;
	private MessageSendCallBack messageSendCallBack;

	{
		// Created in an instance initializer so every constructor gets it; because it is bound to
		// the main looper, dispatchMessage always runs on the UI thread.
		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void dispatchMessage(Message msg) {
				// Only deliver posts to this handler, so obj is always a DeliveryOBJ.
				DeliveryOBJ obj = (DeliveryOBJ) msg.obj;

				deliverInternal(obj.processCode, obj.groupId, obj.messageId, obj.resultCode);
			}
		};
	}

	public CallBackDelivery(MessageSendCallBack messageSendCallBack) {

		this.messageSendCallBack = messageSendCallBack;

	}

	/**
	 * Bundles the four values because a Message carries only obj and two int args, which cannot
	 * hold two longs.
	 */
	private static class DeliveryOBJ {
		int processCode;
		long groupId;
		long messageId;
		int resultCode;

		public DeliveryOBJ(int processCode, long groupId, long messageId, int resultCode) {
			this.processCode = processCode;
			this.groupId = groupId;
			this.messageId = messageId;
			this.resultCode = resultCode;
		}
	}

	public void deliver(int processCode, long groupId, long dbChatId, int resultcode) {
		if (Looper.myLooper() == Looper.getMainLooper()) {//run in main thread
			deliverInternal(processCode, groupId, dbChatId, resultcode);
		} else {
			Message msg = mHandler.obtainMessage();
			msg.obj = new DeliveryOBJ(processCode, groupId, dbChatId, resultcode);
			mHandler.sendMessage(msg);
		}

	}

	public void release() {
		messageSendCallBack = null;
	}

	// 2: 发送成功, 1: 上传中, 3: 发送失败
	private void deliverInternal(int processCode, long groupId, long dbChatId, int resultcode) {
		// A process code that matches none of the three constants sends no broadcast at all.
		if (processCode == MessageSender.SEND_MESSAGE_SUCCESS) {
			broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS", groupId, dbChatId, resultcode);
		} else if (processCode == MessageSender.SEND_MESSAGE_LOADING) {
			broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_LOADING", groupId, dbChatId, resultcode);

		} else if (processCode == MessageSender.SEND_MESSAGE_FAIL) {
			broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, dbChatId, resultcode);
		}
	}

	private void broadcastRefreshGroupInfo(String action, long groupId, long dbChatId, int mResultcode) {
		Intent intent = new Intent(action);
		// Receivers read the extras under these exact key names, so renaming a key here silently
		// breaks them.
		intent.putExtra("groupId", groupId);
		intent.putExtra("dbChatId", dbChatId);
		intent.putExtra("mResultcode", mResultcode);
		MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
	}

}
