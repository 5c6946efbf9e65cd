/*
 * Feeds a ListView with one chat conversation from the Hyphenate SDK, plus a fixed placeholder row
 * at position 0 that shows the loading state at the top, so adapter position p shows messages[p -
 * 1]. Refresh and scroll requests are posted to a Handler. The Handler reloads the message array
 * from the conversation, marks it read and redraws, and it scrolls only after a 100 ms delay so
 * the new data is already in place. Views come from MsgViewHolderFactory by view type and are
 * reused through the view's tag. An edit mode keeps a list of selected messages, which is cleared
 * when edit mode ends.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.peltevel.fiberhome.base.MyTextSize;
import cn.com.peltevel.fiberhome.im.EaseMobImHelper;
import cn.com.peltevel.fiberhome.im.chat.viewholder.MsgViewHolder;
import cn.com.peltevel.fiberhome.im.chat.viewholder.MsgViewHolderFactory;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.MsgTimeDelegate;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * message adapter
 */
public class EaseMessageAdapter extends BaseAdapter {

    private static final String TAG = "msg";
    private Context context;

    /**
     * These "what" codes tell the three queued Handler actions apart.
     */
    private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
    private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
    private static final int HANDLER_MESSAGE_SEEK_TO = 2;

    private ListView listView;

    private EMConversation conversation;
    /**
     * The placeholder item at position 0. startLoading and stopLoading change only its status and
     * then redraw, so the top row can show whether history is loading.
     */
    private EMMessage refreshMessage;
    /**
     * Returned by getViewTypeCount. Every type from getItemViewType, including outgoing types
     * offset by 100, must stay below this value; -1 is ListView's ignore type, and rows of that
     * type are not recycled.
     */
    public static final int TYPE_TOTAL_COUNT = 200;
    public int itemTypeCount;

    private LayoutInflater mInflater;

    /**
     * Read once from the "textsize" preference and handed to every view holder that is built.
     */
    private int sizeLevel;

    private boolean mEditable;
    private List<EMMessage> mSelectedChatList = new ArrayList<>();

    /**
     * Stays null until the first refresh or setHistory; until then getCount reports only the
     * placeholder row.
     */
    private EMMessage[] messages = null;
    private String toChatUsername;
    private MsgViewListener msgViewListener;

    public EaseMessageAdapter(Context context, String username, int chatType, ListView
            listView, MsgViewListener msgViewListener) {
        this.context = context;
        mInflater = LayoutInflater.from(context);

        this.listView = listView;
        this.msgViewListener = msgViewListener;

        toChatUsername = username;
        sizeLevel = PreferenceUtils.getPrefInt(context, "textsize", MyTextSize.NORMAL.getValue());

        // The trailing true asks the SDK to create the conversation if none exists yet, so later
        // calls on conversation have an object to use.
        conversation = EMClient.getInstance().chatManager().getConversation(username, EaseMobImHelper.getInstance().getConversationType
                (chatType), true);
        refreshMessage = EMMessage.createTxtSendMessage("empty", username);
    }

    /**
     * Coalesces requests: while a refresh is already queued, no second one is added, because the
     * queued one will read the latest messages anyway.
     */
    public void refresh() {
        if (!handler.hasMessages(HANDLER_MESSAGE_REFRESH_LIST)) {
            Message msg = handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST);
            handler.sendMessage(msg);
        }
    }

    /**
     * Cancels any pending refresh and select-last, then schedules both with the same 100 ms delay.
     * The refresh is queued first, so it runs first and the selection uses the new length.
     * Repeated calls within 100 ms collapse into one pair.
     */
    public void refreshSelectLast() {
        handler.removeMessages(HANDLER_MESSAGE_REFRESH_LIST);
        handler.removeMessages(HANDLER_MESSAGE_SELECT_LAST);
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_REFRESH_LIST, 100);
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_SELECT_LAST, 100);
    }


    /**
     * Refreshes at once, then seeks after 100 ms. position is an adapter position, which counts
     * the placeholder row. Unlike refresh(), this method does not check for a pending refresh.
     */
    public void refreshSeekTo(int position) {
        handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
        msg.arg1 = position;
        handler.sendMessageDelayed(msg, 100);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter. Every
     * swap of the array and every notify therefore runs on that thread.
     */
    Handler handler = new Handler() {

        private void refreshList() {
            List<EMMessage> messageList = conversation.getAllMessages();
            // Copies the list into a new array, so the list is only read again on the next
            // refresh.
            messages = messageList.toArray(new EMMessage[messageList.size()]);
            // Each reload also clears the conversation's unread state.
            conversation.markAllMessagesAsRead();

            notifyDataSetChanged();
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_MESSAGE_REFRESH_LIST:
                    refreshList();
                    break;
                case HANDLER_MESSAGE_SELECT_LAST:
                    if (messages != null && messages.length > 0) {
                        // messages.length is the last adapter position because the count is length
                        // + 1. For example, 5 messages give 6 rows, and the last row is at
                        // position 5.
                        listView.setSelection(messages.length);
                    }
                    break;
                case HANDLER_MESSAGE_SEEK_TO:
                    int position = message.arg1;
                    listView.setSelection(position);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public EMMessage getItem(int position) {

        // Shifts positions by one: position 3 returns messages[2]. A position past the end, or any
        // position before data is loaded, returns null.
        if (position == 0)
            return refreshMessage;
        else if (messages != null && position <= messages.length)
            return messages[position - 1];
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Adds one for the placeholder row, so 4 messages give a count of 5.
        return messages == null ? 1 : (messages.length + 1);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_TOTAL_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder row always has type 0.
        if (position == 0)
            return 0;
        EMMessage msg = getItem(position);
        int mViewType;
        if (msg == null) {
            mViewType = -1;
        } else if (msg.getType() == EMMessage.Type.CMD) {
            mViewType = -1;
        } else {
            // A text message whose custom attribute is 7 gets type 7 (107 when outgoing) and skips
            // convertMsgType2Local.
            int noticeType = msg.getIntAttribute("msg_custom_type", -1);
            if (msg.getType() == EMMessage.Type.TXT && noticeType == 7) {
                mViewType = 7;
                if (msg.direct() != EMMessage.Direct.RECEIVE) {
                    mViewType = 7 + 100;
                }
            } else {
                mViewType = EaseMsgHelper.convertMsgType2Local(msg);
                // A local type of 0 counts as unknown and becomes -1. Types 27, 28 and 21 keep one
                // type for both directions; any other outgoing type, such as 2, becomes 102.
                if (mViewType == 0) {
                    mViewType = -1;
                } else if (mViewType != 27 && mViewType != 28 && mViewType != 21
                        && msg.direct() != EMMessage.Direct.RECEIVE) {
                    // outgoing messages use their own view types, offset by 100
                    mViewType += 100;
                }
            }
        }

        return mViewType;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        MsgViewHolder msgViewHolder;
        int mViewType = getItemViewType(position);
        final EMMessage msg = getItem(position);
        // A recycled view is expected to carry its MsgViewHolder in its tag; the cast relies on
        // this.
        if (contentView == null) {
            msgViewHolder = MsgViewHolderFactory.buildViewHolder(mInflater, mViewType, parent, sizeLevel, msgViewListener);
            contentView = msgViewHolder.view;
        } else {
            msgViewHolder = (MsgViewHolder) contentView.getTag();
        }

        msgViewHolder.setEditable(mEditable);
        // This is the index into messages. The placeholder row gets -1, and it too receives
        // setMsgObj because refreshMessage is never null.
        final int msgIndex = position - 1;
        if (msg != null) {
            msgViewHolder.setMsgObj(msg, msgIndex, toChatUsername);
            if (mEditable)
                msgViewHolder.setSelected(mSelectedChatList.contains(msg));

            // Holders that implement MsgTimeDelegate show a time header on the first message, and
            // again when more than 60 s have passed since the previous message. For example, a 45
            // s gap hides the header and a 90 s gap shows it. A previous time of 0 keeps 999 and
            // shows the header, while an exception sets 0 and hides it.
            if (msgViewHolder instanceof MsgTimeDelegate) {
                MsgTimeDelegate wrapper = (MsgTimeDelegate) msgViewHolder;
                if (msgIndex == 0) {
                    wrapper.showMsgTime(true);
                } else {
                    int mlast = msgIndex - 1;
                    // The bounds check skips the placeholder row, where mlast is -2.
                    if (mlast >= 0 && mlast < messages.length) {
                        EMMessage lastChat = messages[mlast];
                        long timeDiff = 999;
                        if (lastChat.getMsgTime() != 0) {
                            try {
                                timeDiff = (msg.getMsgTime() - lastChat.getMsgTime()) / 1000;
                            } catch (Exception e) {
                                timeDiff = 0;
                            }
                        }
                        if (timeDiff <= 60) {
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

    private EMMessage freshMsg() {
        return refreshMessage;
    }

    public void stopLoading() {
        EMMessage tmpTopLoading = freshMsg();
        tmpTopLoading.setStatus(EMMessage.Status.SUCCESS);
        notifyDataSetChanged();
    }

    public void startLoading() {
        EMMessage tmpTopLoading = freshMsg();
        tmpTopLoading.setStatus(EMMessage.Status.INPROGRESS);
        notifyDataSetChanged();
    }

    /**
     * Leaving edit mode drops the selection; the redraw pushes the new flag to every visible
     * holder.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;

        if (!editable)
            mSelectedChatList.clear();
        notifyDataSetChanged();
    }

    /**
     * Never adds a duplicate. Removal uses EMMessage equals, the same test getView uses for
     * selection.
     */
    public void onMsgSelectedClick(EMMessage msg, boolean isSelected) {
        if (isSelected) {
            if (!mSelectedChatList.contains(msg))
                mSelectedChatList.add(msg);
        } else {
            mSelectedChatList.remove(msg);
        }
    }

    /**
     * Returns the live list, so a caller's changes affect what getView marks as selected.
     */
    public List<EMMessage> getSelectedChatList() {
        return mSelectedChatList;
    }

    /**
     * Returns an index into messages, not an adapter position (add 1 for that), matched by message
     * id. messages must already be loaded.
     */
    public int indexOf(EMMessage msg) {
        if (msg != null)
            for (int i = 0; i < messages.length; i++) {
                if (msg.getMsgId().equals(messages[i].getMsgId()))
                    return i;
            }

        return -1;
    }

    /**
     * Replaces the entry in place for display only; the conversation is not touched. The -1 that
     * indexOf returns for a missing message is ignored.
     */
    public void updateDisplay(int index, EMMessage msg) {
        if (index < 0 || msg == null)
            return;
        messages[index] = msg;
        notifyDataSetChanged();
    }

    /**
     * Prepends the older page by appending the current messages to chatList, so the caller's list
     * is modified. For example, history [a, b] and current [c, d] give [a, b, c, d]. Loading stops
     * even when the page is empty.
     */
    public void addHistory(List<EMMessage> chatList) {
        if (chatList != null && chatList.size() > 0) {
            chatList.addAll(Arrays.asList(messages));
            messages = chatList.toArray(new EMMessage[chatList.size()]);
        }
        stopLoading();
    }

    /**
     * Replaces the whole array. A null or empty list keeps the old data, but loading still stops.
     */
    public void setHistory(List<EMMessage> chatList) {
        if (chatList != null && chatList.size() > 0)
            messages = chatList.toArray(new EMMessage[chatList.size()]);
        notifyDataSetChanged();
        stopLoading();
    }

    /**
     * Returns the earliest message whose local type is not 21, or null if there is none.
     */
    public EMMessage getTopMsg() {
        if (messages == null || messages.length <= 0)
            return null;
        for (int i = 0; i < messages.length; i++) {
            if (EaseMsgHelper.convertMsgType2Local(messages[i]) != 21)
                return messages[i];
        }
        return null;
    }

    public EMMessage[] getData() {
        return messages;
    }

}
