/*
 * Base fragment for a chat screen. It reads the peer id, chat type, an optional message id to open
 * at, and share data from its arguments, opens the matching conversation (creating it if missing),
 * and binds an EaseMessageAdapter to the list. initView must run before initData, because
 * onConversationInit needs both conversation and listChat. Pulling down pages older messages from
 * the local database through loadMoreLocalMessage until a short or empty page clears
 * isCanOrNeedPullToRefresh. The MsgViewListener callbacks are empty here, and back presses go
 * through HandleBackUtil.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.im.EaseMobImHelper;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.im.utils.HandleBackUtil;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.ultra.PtrDefaultHandler;
import cn.com.peltevel.opensource.view.ultra.PtrFrameLayout;
import cn.com.peltevel.opensource.view.ultra.PtrHandler;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatBaseFragment extends BaseFragment implements MsgViewListener, HandleBackInterface {

	protected ListView listChat;
	protected PtrFrameLayout lay_ptr_frame;
	protected EaseMessageAdapter adapter;
	protected String userId;
	protected int chat_type;
	/**
	 * Messages fetched per database page; a page shorter than this marks the top of the stored
	 * history.
	 */
	protected int pagesize = 20;
	protected String msgId;
	protected EMConversation conversation;
	/**
	 * Set only when opening at a specific message; on the normal path it stays null.
	 */
	protected List<EMMessage> hisMsgs = null;
	protected ArrayList<RedirectHelper.InnerShare> innerShares;

	@Override
	protected int setContentViewResId() { return 0; }

	@Override
	protected void initView() {
		userId = getArguments().getString("userId");
		chat_type = getArguments().getInt("chatType");
		msgId = getArguments().getString("msgId");
		innerShares = (ArrayList<RedirectHelper.InnerShare>) getArguments().getSerializable("innershare");
		//获取conversation(没有则创建)
		conversation = EMClient.getInstance().chatManager().getConversation(userId,
				EaseMobImHelper.getInstance().getConversationType(chat_type), true);
		// The conversation is requested with create set to true; if it is still null, the activity
		// is finished and none of the views below are set up.
		if (conversation == null) {
			ToastUtil.showShort("会话不存在");
			activity.finish();
		} else {
			lay_ptr_frame = (PtrFrameLayout) findViewById(R.id.lay_ptr_frame);
			View header = new View(activity);
			// A zero-height header keeps the pull gesture but shows no refresh UI of its own.
			header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			lay_ptr_frame.setDurationToCloseHeader(100);
			lay_ptr_frame.setHeaderView(header);
			lay_ptr_frame.setPtrHandler(new PtrHandler() {
				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
					// Tests listChat rather than the frame's content view, so a pull starts only
					// when the list is scrolled to its top.
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, listChat, header);
				}

				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					// Once paging has been disabled, further pulls close at once without reading
					// the database.
					if (isCanOrNeedPullToRefresh) {
						adapter.startLoading();
						// The page load runs 200 ms later on the UI thread, after the adapter has
						// been put into its loading state.
						lay_ptr_frame.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadMoreLocalMessage();
							}
						}, 200);
					} else {
						lay_ptr_frame.refreshComplete();
					}
				}
			});
			listChat = (ListView) findViewById(R.id.recycler_chat);
		}
	}

	@Override
	protected void initData() {
		onConversationInit();
		// Without a msgId the list opens at the latest messages; with one, it tries to open at
		// that message.
		if (TextUtils.isEmpty(msgId)) {
			setData();
		} else {
			setHistoryData();
		}
	}

    /**
     * init conversation
     */
    private void onConversationInit() {
		// Clears this chat's notification and unread count before the adapter is built, so the
		// quanzi list refresh sees it as read.
		NotificationCenter.removeNotification(userId);
		conversation.markAllMessagesAsRead();
		EaseConversationHelper.refreshQuanziList(userId);
		List<EMMessage> msgs = conversation.getAllMessages();
		int msgCount = msgs != null ? msgs.size() : 0;
		// Tops the in-memory cache up to one page. For example, with 5 cached messages it loads 15
		// older ones, starting from the id of the oldest cached message.
		if (msgCount < pagesize) {
			String msgId = null;
			if (msgs != null && msgs.size() > 0) {
				msgId = msgs.get(0).getMsgId();
			}
			conversation.loadMoreMsgFromDB(msgId, pagesize - msgCount);
		}
		adapter = new EaseMessageAdapter(activity, userId, chat_type, listChat, this);
		listChat.setAdapter(adapter);
    }

	private  void setData() {
		adapter.refreshSelectLast();
		adapter.stopLoading();
	}

	private void setHistoryData(){
		hisMsgs = conversation.getAllMessages();
		EMMessage indexMsg = EMClient.getInstance().chatManager().getMessage(msgId);
		if(indexMsg == null) {
			setData();
			return;
		}
		// If the target is already cached, the adapter takes that list and the view selects index
		// position + 1; otherwise older pages are read until the target appears.
		int position = hisMsgs.indexOf(indexMsg);
		if(position != -1){
			adapter.setHistory(hisMsgs);
			listChat.setSelection(position + 1);
		}else {
			// Loading starts before the oldest cached message. If the target is still absent, or
			// loading threw and returned an empty list, the view falls back to the latest
			// messages.
			hisMsgs = loadHistoryFromDb(hisMsgs.get(0).getMsgId(), indexMsg);
			position = hisMsgs.indexOf(indexMsg);
			if (position != -1) {
				adapter.setHistory(hisMsgs);
				listChat.setSelection(position + 1);
			} else {
				setData();
			}
		}
	}

	private List<EMMessage>  loadHistoryFromDb(String topMsgId, EMMessage indexMsg){
		// Reads older messages 50 at a time, recursing until a page contains indexMsg or the
		// database returns an empty page. The recursive result is not used; the final
		// getAllMessages call returns every page loaded. Returns an empty list if loading throws.
		int maxSize = 50;
		try {
			List<EMMessage> msgs = conversation.loadMoreMsgFromDB(topMsgId, maxSize);
			if(msgs.size() == 0){
				return conversation.getAllMessages();
			}
			int position = msgs.indexOf(indexMsg);
			if(position == -1){
				topMsgId = conversation.getAllMessages().get(0).getMsgId();
				loadHistoryFromDb(topMsgId, indexMsg);
			}else {
				return conversation.getAllMessages();
			}
		} catch (Exception e) {
			return new ArrayList<EMMessage>();
		}
		return conversation.getAllMessages();
	}

	private void loadMoreLocalMessage() {
		if(isCanOrNeedPullToRefresh) {
			List<EMMessage> msgs;
			try {
				//到顶时需要去DB里获取更多
				String topMsgId = adapter.getData() == null || adapter.getData().length == 0 ? "" : adapter.getTopMsg().getMsgId();
				msgs = conversation.loadMoreMsgFromDB(topMsgId, pagesize);
				lay_ptr_frame.refreshComplete();
			} catch (Exception e1) {
				lay_ptr_frame.refreshComplete();
				adapter.stopLoading();
				return;
			}

			if (msgs.size() > 0) {
				// Index one past the previous top message in the enlarged list, passed to
				// refreshSeekTo. For example, after 20 older messages load, the old top sits at 20
				// and the seek goes to 21.
				int position = conversation.getAllMessages().indexOf(adapter.getTopMsg()) + 1;
				adapter.refreshSeekTo(position);
				// A page shorter than pagesize, such as 7 of 20, means the database has no more,
				// so later pulls are refused.
				if (msgs.size() != pagesize) {
					isCanOrNeedPullToRefresh = false;
				}
			} else {
				isCanOrNeedPullToRefresh = false;
				adapter.stopLoading();
			}
		}
		// Runs on every path that reaches it, including when paging is already disabled, so the
		// loading indicator is turned off after each pull.
		adapter.stopLoading();
	}

	/**
	 * Shows a non-cancelable notice with one button whose click both dismisses the dialog and
	 * finishes the activity, ending the chat screen.
	 */
	protected void showTipsDialog(String tips){
		final Dialog dialog = DialogUtil.getMenuDialog(activity, LayoutInflater.from(activity).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
		TextView tx_title = (TextView) dialog.findViewById(R.id.tx_title);
		TextView tx_msg = (TextView) dialog.findViewById(R.id.tx_msg);
		Button btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
		btn_confirm.setVisibility(View.GONE);
		View line_white = dialog.findViewById(R.id.line_white);
		line_white.setVisibility(View.GONE);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btn_cancel.setBackgroundResource(R.drawable.update_dialog_selector);
		btn_cancel.setText("好吧");
		tx_title.setText("提示");
		tx_msg.setText(tips);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				activity.finish();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	protected void scrollToBottom(){
		// After 300 ms, both a smooth scroll and setSelection target index count - 1, the last
		// row.
		listChat.postDelayed(new Runnable() {
			public void run() {
				listChat.smoothScrollToPosition(adapter.getCount() -1);
				listChat.setSelection(adapter.getCount() -1);
			}
		}, 300);
	}

	@Override
	public void onHeadLongClick(final EMMessage msg) {

	}

	@Override
	public void onHeadClick(final EMMessage msg) {

	}

	@Override
	public void onMsgLongClick(final EMMessage msg) {

	}

	@Override
	public void onMsgResend(final EMMessage msg) {

	}

	@Override
	public void onImgMsgShow(final EMMessage msg){

	}

	@Override
	public void onDownloadFile(final EMMessage msg){

	}

	@Override
	public void onMsgSelectClick(final EMMessage msg, boolean isSelected){

	}

	@Override
	public void onMsgClick(EMMessage msg) {

	}

	@Override
	public boolean onBackPressed() {
		// HandleBackUtil decides whether this fragment consumes the back press, and the returned
		// flag reports that decision.
		return HandleBackUtil.handleBackPress(this);
	}

	/**
	 * Starts true and turns false only after a short or empty page; nothing in this class sets it
	 * back to true.
	 */
	protected boolean isCanOrNeedPullToRefresh = true;

}
