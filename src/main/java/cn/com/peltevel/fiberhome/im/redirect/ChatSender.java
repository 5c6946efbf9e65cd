/*
 * Runs one background thread that takes queued chat entities and sends each to the group chat
 * server, either as a new message or as a forwarded one. A forwarded message is first saved again
 * under the target group by redirectPrepare. Both kinds then go through sendPrepare, which marks
 * the local record as sending and, by content type, posts it at once, uploads a local file first,
 * or crops a local video and then uploads it. Upload results come back through mUploadCallback,
 * and the server reply leads to onMessageSendOK or onMessageSendFail, which update the database
 * and notify the UI with local broadcasts. sendNewMessage only enqueues, so the thread must be
 * started before anything is sent.
 */
package cn.com.peltevel.fiberhome.im.redirect;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request083;
import cn.com.peltevel.fiberhome.http.response.Response083;
import cn.com.peltevel.fiberhome.model.LinkModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziListHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.CallBackDelivery;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgsend.FileUpload;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.FfmpegUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ChatSender extends Thread {
	private CallBackDelivery callBackDeliver;
	/**
	 * Unbounded queue shared by callers of sendNewMessage and the worker loop; take blocks until
	 * an entity is present.
	 */
	private BlockingQueue<RedirectManager.ChatEntity> pendingSendChats = new LinkedBlockingQueue<RedirectManager.ChatEntity>();
	private final Gson gson = new Gson();
	/**
	 * True only while the worker is handling one entity.
	 */
	private boolean isSending;
	/**
	 * Lock that lets only one crop thread run the video crop at a time.
	 */
	private Object mSyncO = new Object();
	/**
	 * Checked on each loop pass and after an interrupt to decide whether the worker exits.
	 */
	private boolean isDestroyed = false;

	public interface UploadCallBack {
		void onFileUploadFinished(int state, RedirectManager.ChatEntity entity, int resultCode);
	}

	/**
	 * Upload outcome by state: 502 means the file is uploaded, so the message is posted; 500 marks
	 * it failed with resultCode; 501 broadcasts a loading update that carries resultCode.
	 */
	private UploadCallBack mUploadCallback = new UploadCallBack() {
		@Override
		public void onFileUploadFinished(int state, RedirectManager.ChatEntity entity, int resultCode) {
			if (state == 502) {
				requestSend(entity);
			} else if (state == 500) {
				onMessageSendFail(entity.targetQuanziGroup.getGroupId(), entity.msgSend, resultCode);
			} else if (state == 501) {
				broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_LOADING", entity.targetQuanziGroup.getGroupId(), entity.msgSend.id,resultCode);
			}
		}
	};

	/**
	 * Uploads queued here report back through mUploadCallback, so each local file either gets
	 * posted or marked failed.
	 */
	private ChatFileUpload fileUpload = new ChatFileUpload(mUploadCallback);

	/**
	 * Adding to an unbounded LinkedBlockingQueue does not block, so this returns at once while the
	 * worker sends later.
	 */
	public void sendNewMessage(RedirectManager.ChatEntity entity) {
		pendingSendChats.add(entity);
	}

	@Override
	public void run() {
		while (!isDestroyed) {
			RedirectManager.ChatEntity entity;
			try {
				// An interrupt ends the thread only when isDestroyed is set; otherwise the loop
				// waits again.
				entity = pendingSendChats.take();
			} catch (InterruptedException e) {
				if (isDestroyed) {
					return;
				}
				continue;
			}
			isSending = true;
			// Each entity's exceptions are caught here so the worker keeps running; the message
			// state is not changed in that case.
			try {
				if (entity.isRedirect)
					redirectMsg(entity);
				else
					sendMsg(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isSending = false;
		}
	}

	private void redirectMsg(RedirectManager.ChatEntity entity) {
		Chat c = entity.msgSend;
		QuanZiGroup targetGroup = entity.targetQuanziGroup;
		// Order matters: redirectPrepare inserts a new row and sets c.id, which sendPrepare then
		// uses to update that row.
		redirectPrepare(c, targetGroup);
		sendPrepare(entity);
	}

	/**
	 * 转发前的数据库处理
	 * 
	 * @param c
	 * @param targetGroup
	 */
	public static void redirectPrepare(Chat c, QuanZiGroup targetGroup) {
		ChatHelper.setSendChatWithCurrentUserInfo(c, targetGroup);
		// The server id is cleared for the copy; onMessageSendOK sets the new one from the reply.
		c.chatid = 0;

		// Extended text is forwarded as plain type 1 with the text taken from its extension; if
		// the extension is null, the content stays as it is.
		if (c.contenttype == Chat.TYPE_TEXT_EXT) {
			c.contenttype = 1;
			c.remark = null;
			Chat.TextMessageExt txtExt = c.getTxtExt();
			if (txtExt != null) {
				c.content = txtExt.text;
			}
		} else if (c.contenttype == Chat.TYPE_TEXT_LINK) {
			c.remark = "showLink";
		}

		c.sendTime = System.currentTimeMillis();
		QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(c, targetGroup.getGroupId());
		// save inserts a new row, and its id is copied back so later updates by id hit this copy.
		m.save();
		c.id = m.getId();
		targetGroup.saveOrUpdateLastChatMessageInfo(c);
	}

	private void sendMsg(RedirectManager.ChatEntity entity) {
		sendPrepare(entity);
	}

	/**
	 * 发送前准备
	 */
	private void sendPrepare(RedirectManager.ChatEntity entity) {
		Chat chat = entity.msgSend;
		QuanZiGroup quanZiGroup = entity.targetQuanziGroup;

		// State 1 while in flight; onMessageSendOK sets 2.
		chat.sendState = 1;
		chat.groupId = quanZiGroup.getGroupId();
		chat.sendTime = System.currentTimeMillis();
		QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, quanZiGroup.getGroupId());
		// Updates by id, so chat.id must already point at a saved row.
		m.update(m.getId());
		// The deleted flag is read before clearing it, so the list-refresh notice (type 5) goes
		// out only when a deleted group comes back.
		boolean isDelete = quanZiGroup.isDeleted();
		quanZiGroup.setDeleted(false);
		quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
		// 通知更新圈子列表的逻辑
		if (isDelete) {
			Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
			intent.putExtra("noticeType", 5);
			intent.putExtra("groupId", quanZiGroup.getGroupId());
			MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
		}

		QuanziListHelper.startSendMsg(quanZiGroup.getGroupId());

		// Text-like types post directly; file types post directly when fileurl is already an http
		// address, otherwise upload first; local videos are cropped before upload; unknown types
		// post directly.
		switch (chat.contenttype) {
		case Chat.TYPE_TEXT:
		case Chat.TYPE_LOCATION:
		case Chat.TYPE_SHARE:
		case Chat.TYPE_TEXT_EXT:
		case Chat.TYPE_TEXT_LINK:
		case Chat.TYPE_EMOTION:
		case Chat.TYPE_HELP_INFO:
		case Chat.TYPE_TASK_NOTIFY:
		case Chat.TYPE_SHARE_TOPIC:
		case Chat.TYPE_SHARE_ARTICLE:
		case Chat.TYPE_SHARE_KNOWLEDGE:
		case Chat.TYPE_SHARE_WEBPAGE:
			// 请求服务器发送消息
			requestSend(entity);
			break;
		case Chat.TYPE_PIC:
		case Chat.TYPE_VOICE:
		case Chat.TYPE_COMMON_FILE:
		case Chat.TYPE_VIDEO_FILE:
		 	//发送的是网络地址
			if (BaseUtils.isHttpUrl(chat.fileurl))
				//网络地址，直接请求后台
				requestSend(entity);
			else
				//本地文件，执行上传逻辑，成功后请求后台发送
				uploadFile(entity);
			break;
		case Chat.TYPE_VIDEO: {
			//发送的是网络地址
			if (BaseUtils.isHttpUrl(chat.fileurl))
				//网络地址，直接请求后台
				requestSend(entity);
			else
				//本地视频，先裁剪再上传，成功后请求后台发送
				processCropVideo(entity);
			break;
		}
		default: {
			requestSend(entity);
			break;
		}
		}
	}

	/**
	 * 请求服务器发送消息
	 */
	private void requestSend(RedirectManager.ChatEntity entity) {
		Chat chat = entity.msgSend;
		QuanZiGroup quanZiGroup = entity.targetQuanziGroup;
		// 发送的非文件类消息或者是上传完成未报发消息到服务器
		generateChatRequest(chat, quanZiGroup, entity.isRedirect);
	}

	private void uploadFile(RedirectManager.ChatEntity entity) {
		fileUpload.addToList(entity);
	}

	/**
	 * 打包消息体
	 */
	private static void generateChatRequest(Chat chat, QuanZiGroup quanZiGroup, boolean isRedirect) {
		Request083 req = new Request083();
		req.isForward = isRedirect;
		req.userId = MyApplication.getApplication().getUserId_2();
		req.type = chat.contenttype;
		req.isOriginal = chat.isoriginal;
		req.groupId = quanZiGroup.getGroupId();
		req.groupName = quanZiGroup.getCreateName();
		// Converts the stored file path to an address the server accepts; the flag is true for
		// non-company groups.
		req.fileName = ResServer.getAbsResUrl(chat.fileurl, !quanZiGroup.isCompany());// 转换成可传输的的地址
		// Link content may be LinkModel JSON, and then only its url is encrypted; if parsing
		// yields null, the raw content is encrypted.
		if (chat.contenttype == Chat.TYPE_TEXT_LINK) {
			LinkModel linkModel = GsonUtils.fromJson(chat.content, LinkModel.class);
			String s = linkModel == null ? chat.content : linkModel.url;
			req.content = AESOperator.getInstance().encrypt(s);
		} else {
			req.content = AESOperator.getInstance().encrypt(chat.content);
		}

		// Company groups use the Servers endpoint, other groups the CommonServer one.
		String url = Servers.server_network_group;
		if (!quanZiGroup.isCompany())
			url = CommonServer.server_network_group;

		String requestString = GsonUtils.toJson(req);
		LogUtil.e("文件上传参数：" + requestString);
		sendChatRequest(url, quanZiGroup.getGroupId(), chat, requestString, true, quanZiGroup.isCompany());
	}

	/**
	 * 发送消息体
	 * 
	 * @param url
	 * @param groupId
	 *            发送群消息的群ID
	 * @param chat
	 * @param reqParams
	 * @param isRedirect
	 *            区分是否为转发消息
	 * @param isCompanyGroup
	 */
	public static void sendChatRequest(String url, final long groupId, final Chat chat, final String reqParams, final boolean isRedirect,
			final boolean isCompanyGroup) {
		// Only the success path is handled here: an empty body fails with -1, an unparsable one
		// with -2, code 0 succeeds, and any other code fails with that code.
		MyHttpUtils.post(MyApplication.getContext(), url, reqParams, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				if (TextUtils.isEmpty(result)) {
					onMessageSendFail(groupId, chat, -1);
				} else {
					LogUtil.i("文件上传 响应 ：" + result);
					Response083 resp = GsonUtils.fromJson(result, Response083.class);
					if (resp == null) {
						onMessageSendFail(groupId, chat, -2);
					} else {
						if (resp.code == 0) {
							QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);
							// For video the server file url replaces the local one, and the remark
							// gets FileInfo with 2, or 4 when isRedirect is true; for pictures the
							// old path moves into remark and sendState becomes 2.
							if (Chat.TYPE_VIDEO == chat.contenttype) {
								if (!isRedirect) {// 不是转发文件
									m.setFileurl(resp.resultMap.fileurl);
									m.setRemark(GsonUtils.toJson(new Chat.FileInfo(0, 0, 2)));
								} else {
									// 转发消息
									m.setFileurl(resp.resultMap.fileurl);
									m.setRemark(GsonUtils.toJson(new Chat.FileInfo(0, 0, 4)));
								}
							} else if (Chat.TYPE_PIC == chat.contenttype) {
								if (!isRedirect) {// 不是转发文件
									m.setRemark(m.getFileurl());
									m.setFileurl(resp.resultMap.fileurl);
									m.setSendState(2);
								} else {// 转发文件
									m.setRemark(m.getFileurl());
									m.setSendState(2);
									m.setFileurl(resp.resultMap.fileurl);
								}
							}

							m.update(m.getId());
							onMessageSendOK(groupId, chat, resp.resultMap, resp.code);
							// 请求是否有丢失的消息，如果有丢失的消息就将丢失的消息抓取回来
							MessagePuller.checkLostMsg(chat.groupId, resp.resultMap.chatid, resp.resultMap.prevChatId, isCompanyGroup);
						} else {
							if (resp.code == 1) {
								// Code 1 also clears every local message of this group before the
								// failure is reported.
								QuanZiController.clearQuanZiMessageByGroupId(groupId);// 清空该群的消息
							}
							if (resp.code == 5)
								ToastUtil.showShort(resp.message);
							onMessageSendFail(groupId, chat, resp.code);
						}
					}
				}
			}
		});
	}

	/**
	 * 消息发送失败：更新消息状态并广播
	 * 
	 * @param groupId
	 * @param chat
	 * @param resultCode
	 */
	public static void onMessageSendFail(long groupId, Chat chat, int resultCode) {
		// Marks the message through FileUpload with 3, then broadcasts the failure with the local
		// row id.
		FileUpload.failRequestAndMakeReqestAgainLogic(groupId, chat, 3);
		broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_FAIL", groupId, chat.id, resultCode);
	}

	/**
	 * 消息发送成功：更新发送状态、本地数据库及所在群的最新消息，并广播
	 * 
	 * @param groupId
	 * @param chat
	 *            所传输的消息
	 * @param resultMap
	 *            服务器返回的结果
	 * @param resultCode
	 */
	public static void onMessageSendOK(long groupId, Chat chat, Response083.ResultMap1 resultMap, int resultCode) {
		chat.sendState = 2;
		chat.chatid = resultMap.chatid;
		// A positive createms wins and is formatted into createdate; otherwise the server's
		// createdate string is used as given.
		if (resultMap.createms > 0) {
			chat.createms = resultMap.createms;
			chat.createdate = DateUtil.dateToString(resultMap.createms);
		} else {
			chat.createdate = resultMap.createdate;
		}

		// A picture keeps its current path in remark before fileurl is replaced, which happens
		// only when the server returned a non-empty fileurl.
		if (Chat.TYPE_VIDEO == chat.contenttype || Chat.TYPE_VIDEO_FILE == chat.contenttype) {
			chat.remark = GsonUtils.toJson(new Chat.FileInfo(0, 0, 2));
		} else if (Chat.TYPE_PIC == chat.contenttype) {
			chat.remark = chat.fileurl;
		}
		if (!TextUtils.isEmpty(resultMap.fileurl))
			chat.fileurl = resultMap.fileurl;
		QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, groupId);

		m.update(m.getId());

		// 更新底层最新的消息
		QuanZiGroup q = QuanZiController.getQuanZiGoup(groupId);
		if (q != null) {
			q.setDeleted(false);
			q.saveOrUpdateLastChatMessageInfo(chat);
		}
		// 广播发送消息成功
		broadcastRefreshGroupInfo("cn.com.peltevel.ui.quanzi.ACTION_CHAT_MESSAGE_SEND_SUCCESS", groupId, chat.id, resultCode);
	}

	/**
	 * Receivers read the extras groupId, dbChatId and mResultcode.
	 */
	private static void broadcastRefreshGroupInfo(String action, long groupId, long dbChatId, int resultCode) {
		Intent intent = new Intent(action);
		intent.putExtra("groupId", groupId);
		intent.putExtra("dbChatId", dbChatId);
		intent.putExtra("mResultcode", resultCode);
		MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
	}

	/**
	 * 处理视频数据：裁剪后上传
	 * 
	 * @param entity
	 */
	private void processCropVideo(final RedirectManager.ChatEntity entity) {
		final Chat message = entity.msgSend;
		final QuanZiGroup quanZiGroup = entity.targetQuanziGroup;
		// Converted before cropping so the record keeps the message id for the update below.
		final QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(message, quanZiGroup.getGroupId());

		// Cropping runs on its own thread so the worker can take the next entity; several crop
		// threads may wait on mSyncO.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A file already ending in _crop.mp4 is uploaded without cropping again.
				if (message.fileurl.endsWith("_crop.mp4")) {
					uploadFile(entity);
				} else {
					// Drops the last four characters and appends _crop.mp4, e.g. /a/v.mp4 becomes
					// /a/v_crop.mp4.
					String output = message.fileurl.substring(0, message.fileurl.length() - 4);
					File file = null;
					output += "_crop.mp4";
					int width = 480;
					// 1440/4 gives 360, so the crop target is 480 by 360.
					int height = (int) (1440d / 4d);
					long beforeTime = System.currentTimeMillis();
					boolean cropSuccess = true;
					synchronized (mSyncO) {
						cropSuccess = FfmpegUtils.cropVideoFile(message.fileurl, output, width, height, 0, 140);
					}
					Log.d("MessageSender", "crop time:" + (System.currentTimeMillis() - beforeTime));
					// On success the original file is deleted and the message points at the
					// cropped file; on failure the original path is uploaded unchanged.
					if (cropSuccess) {
						file = new File(message.fileurl);
						file.delete();
						message.fileurl = output;
						message.localFileUrl = output;
						m.setFileurl(output);
						m.update(m.getId());
					}

					quanZiGroup.saveOrUpdateLastChatMessageInfo(message);
					uploadFile(entity);
				}
			}
		}).start();
	}
}
