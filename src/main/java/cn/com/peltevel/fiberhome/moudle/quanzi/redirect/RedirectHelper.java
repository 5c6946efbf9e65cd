/*
 * Sends chat messages, shared content and files to a chosen quanzi group. The into*ForResult
 * methods wrap the payload as Chat objects and open RedirectActivity when QuanZiController reports
 * at least one quanzi, or RedirectContactsActivity otherwise. The picker then calls
 * showRedirectDialog or a showSendFileDialog overload. On confirm, those send through
 * RedirectManager, a batch HTTP post, an OSS upload or an image-info lookup, and then finish the
 * picker with result 1. The calling screen passes the activity result to handleRedirectResult,
 * which shows a toast or a share dialog held in the one static dialog field.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.redirect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestBatchRedirect;
import cn.com.peltevel.fiberhome.http.response.Response083;
import cn.com.peltevel.fiberhome.http.response.ResponseBatchRedirect;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.GroupLogoView;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanziListHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.MessagePuller;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.ShareUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RedirectHelper {

	//转发信息
	public static int REDIRECT_REQUEST_CODE = 1;
	//分享到企圈
	public static int SHARE_REQUEST_CODE = 2;

	/**
	 * Shared by every handleRedirectResult call. A second share result within two seconds replaces
	 * it, and each delayed dismiss acts on the dialog shown for its own result.
	 */
	private static Dialog dialog;

	/**
	 * Opens the picker for a file payload; a quanzi count of zero or less goes to the contacts
	 * picker instead of the group picker.
	 */
	public static void intoSendSrcForResult(Activity context, RedirectFileBean data, int requestCode)
	{
		int count = QuanZiController.getAllQuanziCount();
		if(count > 0)
		{
			RedirectActivity.toActivityForSendFileResult(context, requestCode, data);
		}
		else
		{
			RedirectContactsActivity.toActivityForSendFileResult(context, requestCode, data);
		}

	}

	/**
	 * Same choice of picker as the file overload, but the payload is a plain image string passed
	 * through unchanged.
	 */
	public static void intoSendSrcForResult(Activity context, String imageData, int requestCode)
	{
		int count = QuanZiController.getAllQuanziCount();
		if(count > 0)
		{
			RedirectActivity.toActivityForSendResult(context, requestCode, imageData);
		}
		else
		{
			RedirectContactsActivity.toActivityForSendResult(context, requestCode, imageData);
		}

	}

	/**
	 * A one-element list holds a copy of the chat, with chatid assigned explicitly from the
	 * source, so the picker works on the copy rather than on the caller's Chat.
	 */
	public static void intoRedirectForResult(Activity context, Chat redirectChat, int requestCode)
	{
		List<Chat> reChats = new ArrayList<>();
		Chat tmp = redirectChat.copy();
		tmp.chatid = redirectChat.chatid;
		reChats.add(tmp);

		int count = QuanZiController.getAllQuanziCount();
		if(count > 0)
		{
			RedirectActivity.toActivityForResult(context, requestCode, reChats);
		}
		else
		{
			RedirectContactsActivity.toActivityForResult(context, requestCode, reChats);
		}
	}

	/**
	 * Reduces the difference to its sign: chat ids 10 and 7 give delta 3 and return 1, while equal
	 * ids return 0.
	 */
	private static int compareChatId(long chatid1, long chatid2)
	{
		long delta = chatid1 - chatid2;
		int ret;
		if(delta > 0)
		{
			ret = 1;
		}
		else if(delta == 0)
		{
			ret = 0;
		}
		else
		{
			ret = -1;
		}
		return ret;
	}

	/**
	 * Copies every chat the same way as the single-chat overload, then sorts the copies into send
	 * order before opening the picker with the batch flag set to true and the source platform
	 * flag.
	 */
	public static void intoRedirectForResult(Activity context, List<Chat> redirectChats, int requestCode, boolean isFromCompany)
	{
		List<Chat> reChats = new ArrayList<>();
		for(Chat chat : redirectChats) {
			Chat tmp = chat.copy();
			tmp.chatid = chat.chatid;
			reChats.add(tmp);
		}

		//按创建时间排序，时间相同时按chatid排序
		Collections.sort(reChats, new Comparator<Chat>() {
			@Override
			public int compare(Chat chat, Chat t1) {
				int ret;
				// A chat without a createdate sorts before one with a createdate; two chats
				// without one are compared by chatid alone.
				if(chat.createdate == null || t1.createdate == null)
				{
					// One side is already known to be null here, so reference equality is true
					// only when both createdate values are null.
					if(chat.createdate == t1.createdate)
					{
						ret = compareChatId(chat.chatid, t1.chatid);
					}
					else
					{
						ret = chat.createdate == null ? -1 : 1;
					}
				}
				else
				{
					// Equal creation dates fall back to chatid. For example, two chats created at
					// the same moment with ids 12 and 9 sort as 9, then 12.
					ret = chat.createdate.compareTo(t1.createdate);
					if (ret == 0) {
						ret = compareChatId(chat.chatid, t1.chatid);
					}
				}
				return ret;
			}
		});
		int count = QuanZiController.getAllQuanziCount();
		if(count > 0)
		{
			RedirectActivity.toActivityForResult(context, requestCode, reChats, true, isFromCompany);
		}
		else
		{
			RedirectContactsActivity.toActivityForResult(context, requestCode, reChats, true, isFromCompany);
		}
	}

	/**
	 * Builds a single share Chat whose content is the JSON of quanziModel. targetType maps to
	 * contenttype as 5→16, 6→17, 7→18, 8 and 9→24, 10→30. Any other value, or a null quanziModel,
	 * gives 8.
	 */
	public static void intoRedirectForResult(Activity activity, ShareModel shareModel, int requestCode) {

		List<Chat> reChats = new ArrayList<>();
		Chat shareChat = new Chat();
		// The JSON is produced before the null checks below, so a null quanziModel still reaches
		// toJson.
		shareChat.content = GsonUtils.toJson(shareModel.quanziModel);
		if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 5) {
			shareChat.contenttype = 16;
		}else if(shareModel.quanziModel != null && shareModel.quanziModel.targetType == 6){
			shareChat.contenttype = 17;
		}else if(shareModel.quanziModel != null && shareModel.quanziModel.targetType == 7){
			shareChat.contenttype = 18;
		}else if(shareModel.quanziModel != null && shareModel.quanziModel.targetType == 8){
			shareChat.contenttype = 24;
		}else if(shareModel.quanziModel != null && shareModel.quanziModel.targetType == 9){
			shareChat.contenttype = 24;
		}else if(shareModel.quanziModel != null && shareModel.quanziModel.targetType == 10){
			shareChat.contenttype = 30;
		}else{
			shareChat.contenttype = 8;
		}

		reChats.add(shareChat);

		int count = QuanZiController.getAllQuanziCount();
		if(count > 0)
		{
			RedirectActivity.toActivityForResult(activity, requestCode, reChats);
		}
		else
		{
			RedirectContactsActivity.toActivityForResult(activity, requestCode, reChats);
		}
	}

	/**
	 * The given chats go into the list as they are, without copying, and one share Chat per model
	 * is appended after them. The targetType mapping is the same as in the single-share overload.
	 */
	public static void intoRedirectForResult(Activity context, List<ShareModel> shareModels,List<Chat> redirectChats, int requestCode)
	{
		List<Chat> reChats = new ArrayList<>();
		reChats.addAll(redirectChats);

		for(ShareModel shareModel:shareModels) {
			Chat shareChat = new Chat();
			shareChat.content = GsonUtils.toJson(shareModel.quanziModel);
			if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 5) {
				shareChat.contenttype = 16;
			} else if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 6) {
				shareChat.contenttype = 17;
			} else if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 7) {
				shareChat.contenttype = 18;
			} else if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 8) {
				shareChat.contenttype = 24;
			} else if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 9) {
				shareChat.contenttype = 24;
			} else if (shareModel.quanziModel != null && shareModel.quanziModel.targetType == 10) {
				shareChat.contenttype = 30;
			} else {
				shareChat.contenttype = 8;
			}
			reChats.add(shareChat);
		}

		int count = QuanZiController.getAllQuanziCount();
		if(count > 0)
		{
			RedirectActivity.toActivityForResult(context, requestCode, reChats);
		}
		else
		{
			RedirectContactsActivity.toActivityForResult(context, requestCode, reChats);
		}
	}

	/**
	 * 转发信息对话框
	 * @param context
	 * @param chats
	 * @param quanZiGroup
	 * @param isBatch
	 */
	//quanZiGroup 为目标转发的组，chats多条消息
	public static void showRedirectDialog(Activity context, List<Chat> chats, QuanZiGroup quanZiGroup, boolean isBatch, boolean isFromCompany) {

		// Builds a confirmation dialog showing the target group's logo and creator name; confirm
		// sends either as one batch request or chat by chat.
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_chat_redirect, null);

		final Dialog dialog = DialogUtil.getMenuDialog(context, dialogView, Gravity.CENTER);
		final GroupLogoView viewGroupLogo = (GroupLogoView) dialog.findViewById(R.id.view_group_logo);
		final TextView msgView = (TextView)dialog.findViewById(R.id.tx_msg);
		Button deleteBtn = (Button)dialog.findViewById(R.id.btn_confirm);
		// The logo images are set in a posted Runnable so they apply once the view is attached.
		// usersPic is split on "#", and an empty value passes null.
		viewGroupLogo.post(new Runnable() {
			@Override
			public void run() {
				viewGroupLogo.setImageDatas(TextUtils.isEmpty(quanZiGroup.getUsersPic())? null: quanZiGroup.getUsersPic().split("#"));
			}
		});

		deleteBtn.setText("确定");

		Button cancelBtn = (Button)dialog.findViewById(R.id.btn_cancel);
		msgView.setText(quanZiGroup.getCreateName());

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// The dialog is dismissed before the network check, so with no network it closes,
				// shows a toast and leaves the picker open.
				if (!NetUtils.hasNetwork(context))
				{
					ToastUtil.showShort("网络异常");
					return;
				}

				// isBatch selects the server-side batch redirect by chat id; otherwise each chat
				// is resent individually through RedirectManager.
				if(isBatch)
				{
					batchRedirectChats(context, chats, quanZiGroup, isFromCompany);
				}
				else
				{
					redirectChats(context, chats, quanZiGroup);
				}
			}
		});

		dialog.show();
	}

	//添加发送图片文件
	public static void showSendFileDialog(
			final BaseActivity context,
			final String fileUrl,
			final QuanZiGroup quanZiGroup)
	{
		// Uses the same dialog layout as showRedirectDialog; confirm hands the already uploaded
		// image URL to prepareSendFile.
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_chat_redirect, null);

		final Dialog dialog = DialogUtil.getMenuDialog(context, dialogView, Gravity.CENTER);
		final GroupLogoView viewGroupLogo = (GroupLogoView) dialog.findViewById(R.id.view_group_logo);
		final TextView msgView = (TextView)dialog.findViewById(R.id.tx_msg);
		Button deleteBtn = (Button)dialog.findViewById(R.id.btn_confirm);
		viewGroupLogo.post(new Runnable() {
			@Override
			public void run() {
				viewGroupLogo.setImageDatas(TextUtils.isEmpty(quanZiGroup.getUsersPic())? null: quanZiGroup.getUsersPic().split("#"));
			}
		});

		deleteBtn.setText("确定");

		Button cancelBtn = (Button)dialog.findViewById(R.id.btn_cancel);
		msgView.setText(quanZiGroup.getCreateName());

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (!NetUtils.hasNetwork(context))
				{
					ToastUtil.showShort("网络异常");
					return;
				}

				prepareSendFile(context, fileUrl, quanZiGroup);
			}
		});

		dialog.show();
	}

	/**
	 * Payload for the file picker. The constructors fill either fileUrl or bimapData, and
	 * showSendFileDialog checks fileUrl first.
	 */
	public static class RedirectFileBean implements Serializable {
		//如果有bitmap数据，为bitMap文件
		public byte[] bimapData;

		public int contentType;
		public String fileUrl;
		public String content;

		//文件数据
		public RedirectFileBean(int contentType, String fileUrl, String content)	{
			this.contentType = contentType;
			this.fileUrl = fileUrl;
			this.content = content;
		}

		/**
		 * Raw bitmap bytes always get contentType 2, the same type prepareSendFile uses for image
		 * messages.
		 */
		public RedirectFileBean(byte[] bitmap, String content){
			this.contentType = 2;
			this.bimapData = bitmap;
			this.content = content;
		}
	};

	public static void showSendFileDialog(
			final BaseActivity context,
			final RedirectFileBean bean,
			final QuanZiGroup quanZiGroup)
	{
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_chat_redirect, null);

		final Dialog dialog = DialogUtil.getMenuDialog(context, dialogView, Gravity.CENTER);
		final GroupLogoView viewGroupLogo = (GroupLogoView) dialog.findViewById(R.id.view_group_logo);
		final TextView msgView = (TextView)dialog.findViewById(R.id.tx_msg);
		Button deleteBtn = (Button)dialog.findViewById(R.id.btn_confirm);
		viewGroupLogo.post(new Runnable() {
			@Override
			public void run() {
				viewGroupLogo.setImageDatas(TextUtils.isEmpty(quanZiGroup.getUsersPic())? null: quanZiGroup.getUsersPic().split("#"));
			}
		});

		deleteBtn.setText("确定");

		Button cancelBtn = (Button)dialog.findViewById(R.id.btn_cancel);
		msgView.setText(quanZiGroup.getCreateName());

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (!NetUtils.hasNetwork(context))
				{
					ToastUtil.showShort("网络异常");
					return;
				}


				// Default bucket follows the target group: Servers for company groups,
				// CommonServer otherwise. The bitmap upload below uses this value.
				String desBuket;
				if(quanZiGroup.isCompany())
				{
					desBuket = Servers.ossBucket;
				}
				else
				{
					desBuket = CommonServer.ossBucket;
				}
				if (!TextUtils.isEmpty(bean.fileUrl))
				{
					String srcOss = getOssName(bean.fileUrl);
					if(srcOss.startsWith("/"))
					{
						srcOss = srcOss.substring(1);
					}

					String suffix = "";
					int index = srcOss.lastIndexOf(".");
					if(index != -1)
					{
						suffix = srcOss.substring(index);
					}

					// For an existing file, the bucket is chosen from the URL's prefix rather than
					// from the target group.
					if(bean.fileUrl.startsWith(CommonServer.server_network_pic_line))
					{
						desBuket = CommonServer.ossBucket;
					}
					else
					{
						desBuket = Servers.ossBucket;
					}

					String desOss = ChatFileUpload.getUploadFileOssPath(quanZiGroup.getGroupId(), bean.contentType, suffix);

					// The message points at the existing resource URL, resolved for the target's
					// platform, so this branch sends without uploading anything.
					String url = ResServer.getAbsResUrl(bean.fileUrl, !quanZiGroup.isCompany());
					Chat chat = ChatHelper.makeNewSendChat(bean.contentType, bean.content,
							url, "", quanZiGroup);
					RedirectManager.getInstance().sendMessage(chat, quanZiGroup, true);

					Intent intent = new Intent();
					intent.putExtra("result", 1);
					context.setResult(Activity.RESULT_OK, intent);

					context.finish();
				}
				else if(bean.bimapData != null)
				{
					byte[] uploadData = bean.bimapData;

					String desOss = ChatFileUpload.getUploadFileOssPath(quanZiGroup.getGroupId(), bean.contentType, ".jpg");

					OSSAndroidUpload.upload(desBuket, desOss, uploadData, new OSSProgressCallback<PutObjectRequest>() {
								@Override
								public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

								}
							},
							new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
								@Override
								public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {


									// The sent message references the newly uploaded object path,
									// not a client-side file.
									String url = ResServer.getAbsResUrl(desOss, !quanZiGroup.isCompany());
									Chat chat = ChatHelper.makeNewSendChat(bean.contentType, bean.content,
											url, "", quanZiGroup);
									RedirectManager.getInstance().sendMessage(chat, quanZiGroup, true);

									Intent intent = new Intent();
									intent.putExtra("result", 1);
									context.setResult(Activity.RESULT_OK, intent);

									context.finish();
								}

								@Override
								public void onFailure(PutObjectRequest putObjectRequest, ClientException e, ServiceException e1) {
									ToastUtil.showShort(context, "发送失败");
									context.dismissLoadingDialog();
									context.finish();
								}
							});

				}
				else
				{
					// With neither a URL nor bitmap bytes, the picker finishes with a failure
					// toast and sets no result.
					ToastUtil.showShort(context, "发送失败");
					context.dismissLoadingDialog();
					context.finish();

				}

			}
		});

		dialog.show();
	}



	/**
	 * Asks the image-info endpoint for the picture's pixel size. It converts the width and height
	 * to dip, passes them through calcImageSize and sends a type-2 chat whose content is the
	 * resulting ImageInfo JSON.
	 */
	private static void prepareSendFile(final BaseActivity activity, String desOssUrl, final QuanZiGroup target)
	{
		final String url = ResServer.getAbsResUrl(desOssUrl, !target.isCompany());
		String infoUrl = OSSAndroidUpload.getImageInfoUrl(url);
		MyHttpUtils.get(false, infoUrl, "", OSSAndroidUpload.ImageSize.class, new MyHttpUtils.SucessCallback<OSSAndroidUpload.ImageSize>() {
			@Override
			public void success(OSSAndroidUpload.ImageSize object) {
				// A null reply only shows a toast; the picker stays open and no result is set.
				if(object == null)
				{
					ToastUtil.showShort(activity, "发送失败");
				}
				else
				{
					int[] result = BaseUtils.calcImageSize(BaseUtils.pxToDip(object.ImageWidth.value), BaseUtils.pxToDip(object.ImageHeight.value));
					Chat chat = ChatHelper.makeNewSendChat(2,
							GsonUtils.toJson(new Chat.ImageInfo(result[0], result[1])), url, "", target);
					RedirectManager.getInstance().sendMessage(chat, target, true);
					Intent intent = new Intent();
					intent.putExtra("result", 1);
					activity.setResult(Activity.RESULT_OK, intent);

					activity.finish();
				}
			}
		});
	}

	/**
	 * If the string is not a valid URL, it is returned unchanged instead of just its path.
	 */
	private static String getOssName(String fileUrl) {
		String path;
		try {
			URL url = new URL(fileUrl);
			path = url.getPath();
			if (path.contains("@")) {
				path = path.split("@")[0];
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			path = fileUrl;
		}
		return path;
	}

	/**
	 * Splits the chats into two lists. Chats the current user sent that are not in send state 2 or
	 * 6 are resent one by one. All others are forwarded by chatid in one request to the group
	 * server.
	 */
	private static void batchRedirectChats(Activity context, List<Chat> chats, QuanZiGroup quanZiGroup, boolean isFromCompany)
	{

		List<String> ids = new ArrayList<>();
		List<Chat> failedChats = new ArrayList<>();
		List<Chat> successChats = new ArrayList<>();

		for(Chat c: chats)
		{
			//自己发出且未发送成功的消息单独发送
			if(c.sendState != 2 &&
					c.sendState != 6 &&
					c.userid == Long.parseLong(MyApplication.getApplication().getUserId_2())) {
				failedChats.add(c);
			}
			else
			{
				successChats.add(c);
				ids.add(String.valueOf(c.chatid));
			}
		}

		//无成功发送，单独发送
		if(successChats.size() == 0)
		{
			redirectChats(context, failedChats, quanZiGroup);
		}
		else
		{
			// Each batched chat is prepared for the target group, marked as sending (state 1) and
			// written to the database before the request goes out.
			for(Chat c : successChats)
			{
				ChatSender.redirectPrepare(c, quanZiGroup);
				c.sendState = 1;
				QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(c, quanZiGroup.getGroupId());
				m.update(m.getId());
			}

			// A deleted target group is restored locally and announced with a noticeType 5
			// broadcast so the quanzi list can show it again.
			boolean isDelete = quanZiGroup.isDeleted();
			quanZiGroup.setDeleted(false);
			if (isDelete) {
				Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
				intent.putExtra("noticeType", 5);
				intent.putExtra("groupId", quanZiGroup.getGroupId());
				MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
			}

			final long groupId = quanZiGroup.getGroupId();

			final boolean isCompany = quanZiGroup.isCompany();


			RequestBatchRedirect request = new RequestBatchRedirect();
			request.userId = MyApplication.getApplication().getUserId_2();
			request.groupId = groupId;
			request.ids = ids;
			// crossPlatform is true when the target group's company flag differs from the platform
			// the chats came from.
			request.crossPlatform = (quanZiGroup.isCompany() != isFromCompany);

			String url;
			if(quanZiGroup.isCompany())
			{
				url = Servers.server_network_group;
			}
			else
			{
				url = CommonServer.server_network_group;
			}

			// The group is marked as sending before the asynchronous post starts.
			QuanziListHelper.startSendMsg(groupId);

			MyHttpUtils.post(false, url, request, new MyHttpUtils.RequestCallback() {
				@Override
				public void success(String result) {

					// An empty reply marks every chat in the input list as failed with code -1,
					// and a reply that does not parse marks them with -2.
					if(TextUtils.isEmpty(result))
					{
						ToastUtil.showShort(context, "批量转发失败");
						onMessageSendFail(context, groupId, chats, -1);
					}
					else
					{
						ResponseBatchRedirect resp = GsonUtils.fromJson(result, ResponseBatchRedirect.class);
						if(resp == null)
						{
							ToastUtil.showShort(context, "批量转发失败");
							onMessageSendFail(context, groupId, chats, -2);
						}
						else if(resp.code != 0 || resp.resultMap.obj == null)
						{
							if(resp.code == 1) {
								QuanZiController.clearQuanZiMessageByGroupId(groupId);
							}
							ToastUtil.showShort(context, "批量转发失败");
							onMessageSendFail(context, groupId, chats, resp.code);
						}
						else
						{
							// Results are matched to the batched chats by position. The
							// individually resent chats are sent only after batch success, and the
							// first result's chatid and prevChatId are used to look for missed
							// messages.
							onMessageSendOK(context, groupId, successChats, resp.resultMap.obj, resp.code);
							redirectChats(context, failedChats, quanZiGroup);

							Response083.ResultMap1 lastRes = resp.resultMap.obj.get(0);
							MessagePuller.checkLostMsg(groupId, lastRes.chatid, lastRes.prevChatId, isCompany);
						}
					}

				}
			});

			// The picker finishes right after the post starts, before the reply arrives, so result
			// 1 means "submitted", not "delivered".
			Intent intent = new Intent();
			intent.putExtra("result", 1);
			context.setResult(Activity.RESULT_OK, intent);

			context.finish();
		}
	}

	/**
	 * Sends each chat independently; an empty list still finishes the picker with result 1.
	 */
	private static void redirectChats(final Activity context, final List<Chat> chats, final QuanZiGroup mSelected)
	{
		for(Chat c : chats)
		{
			RedirectManager.getInstance().sendMessage(c, mSelected, true);
		}

		Intent intent = new Intent();
		intent.putExtra("result", 1);
		context.setResult(Activity.RESULT_OK, intent);
		context.finish();
	}

	public static void onMessageSendFail(final Activity activity, final long groupId, final List<Chat> chats, final int resultCode)
	{
		for(Chat c : chats)
		{
			ChatSender.onMessageSendFail(groupId, c, resultCode);
		}
	}


	/**
	 * Pairs chats and results by index, so resultMap must have at least as many entries as chats,
	 * in the same order as the request ids.
	 */
	public static void onMessageSendOK(Activity activity, long groupId, final List<Chat> chats,
									   List<Response083.ResultMap1> resultMap, int resultCode)
	{
		int i = 0;
		for(Chat c : chats) {
			ChatSender.onMessageSendOK(groupId, c, resultMap.get(i), resultCode);
			i++;
		}
	}

	/**
	 * Only RESULT_OK is handled, and data must carry extras. A missing "result" key reads as 0,
	 * which shows no share dialog and counts as a failed redirect.
	 */
	public static void handleRedirectResult(final Activity activity, int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK)
		{
			final int result = data.getExtras().getInt("result");
			if(requestCode == SHARE_REQUEST_CODE)
			{
				// Result 1 shows a success dialog and calls ShareUtil.request, and result 2 shows
				// a failure dialog. Any other value leaves the field holding its previous dialog.
				switch (result) {
					case 1:
						dialog = DialogUtil.getCustomeDialog2(activity, "分享成功", R.drawable.ic_good);
						ShareUtil.request(activity);
						dialog.show();
						break;
					case 2:
						dialog = DialogUtil.getCustomeDialog2(activity, "分享失败", R.drawable.ic_false);
						dialog.show();
						break;
				}
				// Runs after 2000 ms on the main thread, dismisses the dialog shown for this result
				// and clears the shared field if it still holds that dialog.
				final Dialog shown = dialog;
				BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
					@Override
					public void run() {
						if (shown != null && shown.isShowing()) {
							shown.dismiss();
						}
						if (dialog == shown) {
							dialog = null;
						}
					}
				}, 1000 * 2);
			}
			else if(requestCode == REDIRECT_REQUEST_CODE)
			{
				// Only result 1 counts as a successful send; any other value shows the failure
				// toast.
				if(result == 1)
				{
					ToastUtil.showShort(activity, "发送成功");
				}
				else
				{
					ToastUtil.showShort(activity, "发送失败");
				}
			}
		}
	}
}
