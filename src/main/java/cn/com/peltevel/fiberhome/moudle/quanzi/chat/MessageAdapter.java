/*
 * Backs a chat list view with an in-memory list of Chat messages, shown below a header row at
 * position 0. The header row is one shared Chat whose sendState is 1 while loading and 2 when
 * idle. Callers append live messages, prepend history pages, replace the whole list or update
 * single items. Most changes end in notifyDataSetChanged, but addMsgList and addHistory get their
 * refresh from stopLoading. Each holder built in getView is cached so updateItemDisplay can rebind
 * a visible row in place. After clearSignMessage, TYPE_SIGN messages are filtered from later loads
 * (addMsg still keeps the current user's own), and the last and top messages used for paging are
 * kept in mLastRecMsg and mTopMsg.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.MyTextSize;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Chat消息适配器
 */
public class MessageAdapter extends BaseAdapter {

	/**
	 * Multi-select mode; setEditable(false) also empties mSelectedChatList.
	 */
	private boolean mEditable;
	private final LayoutInflater mInflater;
	private final List<Chat> messageCollection;
	private MsgViewListener msgViewListener;
	private boolean isCompanyGroup;
	/**
	 * Every holder built in getView is appended here, and only clear() empties it;
	 * updateItemDisplay scans it to find the row showing a message.
	 */
	private List<MsgViewHolder> viewHolders = new ArrayList<>();
	private final Context mContext;
	/**
	 * Item for the header row at position 0; this class only changes its sendState.
	 */
	private Chat freshChat = new Chat();
	private int userId;
	private int sizeLevel;
	private int mGroupType;
	private boolean isClearSignMsg = false;
	/**
	 * Latest message known to the adapter. It is kept after sign messages are stripped, so
	 * getLastMessage can still report a message that is no longer in the list.
	 */
	private Chat mLastRecMsg = null;

	/**
	 * Top message of the most recently loaded page; after sign clearing, getEarlyMessageDate and
	 * getEarlyMessageChatid read it instead of the visible top.
	 */
	private Chat mTopMsg = null;

	public MessageAdapter(Context context, boolean isCompanyGroup, MsgViewListener msgViewListener, int groupType) {
		mContext = context;
		messageCollection = new ArrayList<Chat>();
		// Throws NumberFormatException if the stored user id is not numeric.
		userId = Integer.parseInt(MyApplication.getApplication().getUserId_2());
		mInflater = LayoutInflater.from(context);
		this.msgViewListener = msgViewListener;
		this.isCompanyGroup = isCompanyGroup;
		mGroupType = groupType;
		sizeLevel = PreferenceUtils.getPrefInt(context, "textsize", MyTextSize.NORMAL.getValue());
	}

	@Override
	public int getCount() {
		// One extra row for the header.
		return messageCollection.size() + 1;
	}

	@Override
	public Chat getItem(int i) {
		// Positions are shifted by the header, so position 3 maps to messageCollection.get(2).
		return i == 0 ? freshChat : messageCollection.get(i - 1);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getItemViewType(int position) {
		// The header is always type 0; message types come from Chat.getViewType with the current
		// user id.
		return position == 0 ? 0 : getItem(position).getViewType(userId);
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires every value from getItemViewType to lie in 0..199.
		return 200;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		int mViewType = getItemViewType(position);

		final Chat msg = getItem(position);

		MsgViewHolder msgViewHolder;

		if (contentView == null) {
			msgViewHolder = MsgViewHolderFactory.buildViewHolder(mInflater, mViewType, parent, sizeLevel,
					msgViewListener);
			viewHolders.add(msgViewHolder);
			contentView = msgViewHolder.view;
		} else {
			// A recycled view's tag is read back as its holder.
			msgViewHolder = (MsgViewHolder) contentView.getTag();
		}
		// These are set on every bind, so changes to the adapter's flags also reach recycled rows.
		msgViewHolder.isCompanyGroup = isCompanyGroup;
		msgViewHolder.groupType = mGroupType;
		msgViewHolder.setEditable(mEditable);

		// 在这里我们需要减去头部增加的一条数据
		int msgIndex = position - 1;

		if (msg != null) {
			msgViewHolder.setMsgObj(msg, msgIndex);

			// 多选的时候设置选中的圈圈是否要打勾
			if (mEditable) {
				msgViewHolder.setSelected(mSelectedChatList.contains(msg));
			}
			if (msgViewHolder instanceof MsgTimeDelegate) {
				MsgTimeDelegate wrapper = (MsgTimeDelegate) msgViewHolder;
				// The first message always shows its time.
				if (msgIndex == 0) {
					wrapper.showMsgTime(true);
				} else {
					int mlast = msgIndex - 1;
					if (mlast >= 0 && mlast < messageCollection.size()) {
						Chat lastChat = messageCollection.get(mlast);
						long interval = 0;
						if (!TextUtils.isEmpty(lastChat.createdate)) {
							try {
								// Seconds between this message and the previous one; if parsing
								// throws, interval stays 0 and the time is hidden.
								interval = DateUtil.intervalSeconds(msg.createdate, lastChat.createdate,
										"yyyy-MM-dd HH:mm:ss");
							} catch (Exception e) {
							}
						} else {
							// A previous message without a date forces the time to show, since 999
							// exceeds 60.
							interval = 999;
						}
						// For example, messages 45 s apart hide the time, and 61 s apart show it.
						if (interval <= 60) {
							wrapper.showMsgTime(false);
						} else {
							wrapper.showMsgTime(true);
						}
					}
				}
			}
		}
		return contentView;
	}

	public Context getContext() {
		return mContext;
	}

	private Chat freshMsg() {
		return freshChat;
	}

	/**
	 * 返回是否存在该对象的引用
	 * 
	 * @param chat
	 * @return
	 */
	public boolean containMsg(Chat chat) {
		return messageCollection.contains(chat);
	}

	/**
	 * 设置是否为编辑状态
	 * 
	 * @param editable
	 */
	public void setEditable(boolean editable) {
		mEditable = editable;
		if (!mEditable) {
			mSelectedChatList.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * 消息被点击多选时回调，添加删除消息集合得到选中的项
	 * 
	 * @param msg
	 *            结果数据集合
	 * @param isSelected
	 *            是否选中标识
	 */
	public void onMsgSelectedClick(Chat msg, boolean isSelected) {
		if (isSelected) {
			// Keeps the selection free of duplicates.
			if (!mSelectedChatList.contains(msg)) {
				mSelectedChatList.add(msg);
			}
		} else {

			mSelectedChatList.remove(msg);
		}
	}

	/**
	 * 获取多选集合中选中的消息
	 * 
	 * @return 消息集合
	 */
	public List<Chat> getSelectedChatList() {
		return mSelectedChatList;
	}

	/**
	 * 当前选中了的chat地址
	 */
	private List<Chat> mSelectedChatList = new ArrayList<>();

	/**
	 * Returns a messageCollection index, which is one less than the adapter position.
	 */
	public int indexOfMsg(Chat chat) {
		if (chat != null) {
			int index = messageCollection.indexOf(chat);
			return index;
		}
		return -1;
	}

	/**
	 * Returns the list index of the message a reply points to, matched by chatid, or -1.
	 */
	public int indexOfReply(Chat chat) {
		if (chat != null) {
			if (chat.contenttype == Chat.TYPE_REPLY) {
				for (int i = 0; i < messageCollection.size(); i++) {
					if (chat.getReplyContent().beReply.chatid == messageCollection.get(i).chatid) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	public Chat topMsg() {
		Chat chat = null;
		if (messageCollection.size() > 0) {
			chat = messageCollection.get(0);
			// A leading divider is skipped unless it is the only item.
			if (chat.contenttype == Chat.TYPE_DIVIDER && messageCollection.size() != 1) {
				chat = messageCollection.get(1);
			}
		}
		return chat;
	}

	public Chat getTopMsgFromList(List<Chat> chatList) {
		Chat chat = null;
		if (chatList.size() > 0) {
			chat = chatList.get(0);
			if (chat.contenttype == Chat.TYPE_DIVIDER && chatList.size() != 1) {
				chat = chatList.get(1);
			}
		}
		return chat;
	}

	public String getEarlyMessageDate() {
		// After sign clearing, the saved page top is used, so history paging is not thrown off by
		// the removed sign messages.
		Chat chat = isClearSignMsg ? mTopMsg : topMsg();
		return chat != null ? chat.createdate : null;
	}

	public long getEarlyMessageChatid() {
		Chat chat = isClearSignMsg ? mTopMsg : topMsg();
		return chat != null ? chat.chatid : -1;
	}

	public String topMsgDate() {
		Chat chat = topMsg();
		return chat != null ? chat.createdate : null;
	}

	/**
	 * 清除签到消息
	 */
	public void clearSignMessage() {
		// Nothing in this class resets this flag.
		isClearSignMsg = true;
		// The last and top messages are captured before sign messages are removed, so they may
		// still be sign messages.
		mLastRecMsg = getLastMessageFromCollection();
		mTopMsg = topMsg();
		for (Iterator<Chat> iterator = messageCollection.iterator(); iterator.hasNext();) {
			Chat msg = iterator.next();
			if (msg.contenttype == Chat.TYPE_SIGN) {
				iterator.remove();
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 获取chatid所对应的消息对象
	 * 
	 * @param chatid
	 * @return
	 */
	public Chat getMsg(long chatid) {
		Chat msg = null;
		for (Iterator<Chat> iterator = messageCollection.iterator(); iterator.hasNext();) {
			Chat chat = iterator.next();
			if (chat.chatid == chatid) {
				msg = chat;
				break;
			}
		}
		return msg;
	}

	/**
	 * 获取signId所对应的消息对象
	 * 
	 * @param signId
	 * @return
	 */
	public Chat getSignMsg(long signId) {
		Chat msg = null;
		for (Iterator<Chat> iterator = messageCollection.iterator(); iterator.hasNext();) {
			Chat chat = iterator.next();
			// The sign id is kept in remark; Long.parseLong throws if remark is not numeric.
			if (chat.contenttype == Chat.TYPE_SIGN && !TextUtils.isEmpty(chat.remark)
					&& signId == Long.parseLong(chat.remark)) {
				msg = chat;
				break;
			}
		}
		return msg;
	}

	private Chat getLastMessageFromCollection() {
		return messageCollection.size() > 0 ? messageCollection.get(messageCollection.size() - 1) : null;
	}

	public Chat getLastMessage() {
		return isClearSignMsg ? mLastRecMsg : getLastMessageFromCollection();
	}

	public List<Chat> getImgList() {
		List<Chat> picUrls = new ArrayList<Chat>();
		for (int i = 0; i < messageCollection.size(); i++) {
			Chat c = messageCollection.get(i);
			// Only messages of content type 2 with a non-empty fileurl are collected, in list
			// order.
			if (2 == messageCollection.get(i).contenttype && !TextUtils.isEmpty(c.fileurl)) {
				picUrls.add(c);
			}
		}
		return picUrls;
	}

	public void updateItemDisplay(Chat msg) {
		if (msg != null) {
			// Replaces the cached last message with the newer object that equals it.
			if (msg.equals(mLastRecMsg)) {
				mLastRecMsg = msg;
			}
			boolean finded = false;
			for (MsgViewHolder msgViewHolder : viewHolders) {
				Chat oldMsg = msgViewHolder.getMsgObj();
				// If the content type changed, the row needs a different layout, so the whole list
				// is refreshed; otherwise the holder is rebound in place.
				if (msg.equals(oldMsg)) {
					int i = messageCollection.indexOf(msg);
					if (i != -1) {
						messageCollection.set(i, msg);
					} else {
						// This holder shows a message equal to msg that is not in the list, so the
						// search moves on.
						continue;
					}
					if (oldMsg.contenttype != msg.contenttype) {
						notifyDataSetChanged();
					} else {
						msgViewHolder.setMsgObj(msg, messageCollection.indexOf(msg));
					}
					finded = true;
					break;
				}
			}
			// No cached holder shows this message, so it is replaced in the list and a full
			// refresh follows.
			if (!finded) {
				int i = messageCollection.indexOf(msg);
				if (i != -1) {
					messageCollection.set(i, msg);
				} else {
					return;
				}
				notifyDataSetChanged();
			}
		}
	}

	public void updateReplyDisplay(Chat chat) {
		if (chat != null) {
			int index = -1;
			for (int i = 0; i < messageCollection.size(); i++) {
				// Matched by chatid rather than equals.
				if (chat.chatid == messageCollection.get(i).chatid) {
					index = i;
					break;
				} else {
					continue;
				}
			}
			if (index == -1) {
				return;
			}
			messageCollection.set(index, chat);
			notifyDataSetChanged();
		}
	}

	public void addMsg(Chat msg) {
		if (msg != null) {
			// Set even when the message is dropped below.
			mLastRecMsg = msg;
			if (isClearSignMsg && msg.contenttype == Chat.TYPE_SIGN) {
				String userId = MyApplication.getApplication().getUserId_2();
				// After sign clearing, only the current user's own sign messages are added.
				if (msg.userid == Long.parseLong(userId)) {
				} else {
					return;
				}
			}
			// Duplicates, by equals, update the existing entry instead of being added.
			if (!messageCollection.contains(msg)) {
				messageCollection.add(msg);
				notifyDataSetChanged();
			} else {
				updateItemDisplay(msg);
			}
		}
	}

	void addMsg(Chat msg, boolean needSort) {
		if (msg != null) {
			mLastRecMsg = msg;
			if (isClearSignMsg && msg.contenttype == Chat.TYPE_SIGN) {
				String userId = MyApplication.getApplication().getUserId_2();
				if (msg.userid == Long.parseLong(userId)) {
				} else {
					return;
				}
			}
			if (!messageCollection.contains(msg)) {
				messageCollection.add(msg);
				if (needSort) {
					// Dates in the yyyy-MM-dd HH:mm:ss form sort chronologically as strings.
					// Messages with a null date sort after dated ones and keep their order.
					Collections.sort(messageCollection, new Comparator<Chat>() {
						@Override public int compare(Chat chat, Chat t1) {
							return chat.createdate == null ? (t1.createdate == null ? 0 : 1) : (t1.createdate == null
									? -1 : chat.createdate.compareTo(t1.createdate));
						}
					});
				}
				notifyDataSetChanged();
			} else {
				updateItemDisplay(msg);
			}
		}
	}

	void addMsgList(List<Chat> chatList) {
		if (chatList != null && chatList.size() > 0) {
			// This removes entries from the caller's list; the refresh comes from stopLoading.
			mLastRecMsg = chatList.get(chatList.size() - 1);
			for (Iterator<Chat> iChatList = chatList.iterator(); iChatList.hasNext();) {
				Chat hc = iChatList.next();
				if (messageCollection.contains(hc)) {
					iChatList.remove();
				} else{
					if (isClearSignMsg && hc.contenttype == Chat.TYPE_SIGN) {
						iChatList.remove();
					}
				}
			}
			// The remaining messages are appended after the current ones.
			messageCollection.addAll(chatList);
		}
		stopLoading();
	}

	public void addClusterMsg(List<Chat> chat) {
		if (chat != null) {
			if (chat.size() > 0) {
				mLastRecMsg = chat.get(chat.size() - 1);
			}
			// Appends without any duplicate or sign filtering.
			messageCollection.addAll(chat);
			notifyDataSetChanged();
		}
	}

	public void addHistory(List<Chat> chatList) {
		if (chatList != null && chatList.size() > 0) {
			// Taken from the incoming page before filtering, so it may be a message that is
			// dropped.
			mTopMsg = getTopMsgFromList(chatList);
			for (Iterator<Chat> iChatList = chatList.iterator(); iChatList.hasNext();) {
				Chat hc = iChatList.next();
				if (messageCollection.contains(hc)) {
					iChatList.remove();
				} else{
					if (isClearSignMsg && hc.contenttype == Chat.TYPE_SIGN) {
						iChatList.remove();
					}
				}
			}
			// History goes in front of the existing messages.
			messageCollection.addAll(0, chatList);
		}
		stopLoading();
	}

	public void set(List<Chat> chatList, boolean loading) {
		if (chatList != null) {
			messageCollection.clear();
			if (isClearSignMsg) {
				// The top message is recorded only in sign-cleared mode, before sign messages are
				// filtered out.
				mTopMsg = getTopMsgFromList(chatList);
				for (Chat msg : chatList) {
					if (msg.contenttype != Chat.TYPE_SIGN) {
						messageCollection.add(msg);
					}
				}
			} else {
				messageCollection.addAll(chatList);
			}
			if (chatList.size() > 0) {
				mLastRecMsg = chatList.get(chatList.size() - 1);
			}
			Chat tmpTopLoading = freshMsg();
			// The header shows loading (1) or idle (2).
			tmpTopLoading.sendState = loading ? 1 : 2;
			notifyDataSetChanged();
		}
	}

	public void moveToBottom(Chat chat) {
		if (chat != null) {
			// Removes the message and appends it at the end; if it was absent, it is simply
			// appended.
			messageCollection.remove(chat);
			messageCollection.add(chat);
			mLastRecMsg = chat;
			notifyDataSetChanged();
		}
	}

	public void deleteMsg(Chat msg) {
		if (msg != null) {
			int index = messageCollection.indexOf(msg);
			if (index >= 0) {
				messageCollection.remove(index);
				notifyDataSetChanged();
			}
			// Recomputed even if the message was not found.
			mLastRecMsg = getLastMessageFromCollection();
		}
	}

	public void stopLoading() {
		Chat tmpTopLoading = freshMsg();
		tmpTopLoading.sendState = 2;
		notifyDataSetChanged();
	}

	public void startLoading() {
		Chat tmpTopLoading = freshMsg();
		tmpTopLoading.sendState = 1;
		notifyDataSetChanged();
	}

	public void clear() {
		messageCollection.clear();
		// Cached holders are dropped so updateItemDisplay no longer matches old rows.
		viewHolders.clear();
		notifyDataSetChanged();
	}

	public Chat getLastChat() {
		if (messageCollection == null || messageCollection.size() <= 0) {
			return null;
		}
		int index = -1;
		for (int i = messageCollection.size() - 1; i >= 0; i--) {
			Chat chat = messageCollection.get(i);
			// Walks back from the end and skips messages whose chatid is 0.
			if (chat.chatid != 0) {
				index = i;
				break;
			}
		}
		return index == -1 ? null : messageCollection.get(index);
	}

}
