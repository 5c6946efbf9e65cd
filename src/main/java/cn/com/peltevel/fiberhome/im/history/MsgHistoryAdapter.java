/*
 * Backs the history ListView with an in-memory list of EMMessage, ordered oldest first. Rows are
 * built by MsgViewHolderFactory from a view type derived from each message's local type and
 * direction. A timestamp is shown on a row only at the top of the list or after a gap of more than
 * a minute. setData, addHeaderData and addFooterData replace the list, prepend to it or append to
 * it, and each notifies the ListView.
 */
package cn.com.peltevel.fiberhome.im.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.peltevel.fiberhome.base.MyTextSize;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.chat.viewholder.MsgViewHolder;
import cn.com.peltevel.fiberhome.im.chat.viewholder.MsgViewHolderFactory;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.MsgTimeDelegate;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class MsgHistoryAdapter extends BaseAdapter {
    private List<EMMessage> messages = new ArrayList<>();
    private LayoutInflater mInflater;
    private MsgViewListener msgViewListener;
    private int sizeLevel;
    private String conversationId;
    private ListView listChat;

    public MsgHistoryAdapter(Context context, MsgViewListener msgViewListener, ListView listChat, String conversationId) {
        this.listChat=listChat;
        this.msgViewListener = msgViewListener;
        // The stored text size level, read once here, is passed to every view holder this adapter
        // builds.
        this.sizeLevel = PreferenceUtils.getPrefInt(context, "textsize", MyTextSize.NORMAL.getValue());
        this.mInflater = LayoutInflater.from(context);
        this.conversationId = conversationId;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must be larger than any value getItemViewType returns; sent messages add 100 to their
        // local type, so codes reach above 100.
        return 200;
    }

    @Override
    public EMMessage getItem(int position) {
        return this.messages.get(position);
    }

    public long getItemId(int position) {
        return (long)position;
    }

    /**
     * Returns -1, AdapterView's ignore type, for null, CMD and unknown messages, so their rows are
     * not recycled. Example: a received message of local type 3 gives 3 and a sent one gives 103.
     * Types 27, 28 and 21 keep the same code in both directions.
     */
    public int getItemViewType(int position) {
        EMMessage message = this.getItem(position);
        if(message == null) {
            return -1;
        } else if(message.getType()== EMMessage.Type.CMD) {
            return -1;
        } else {
            int noticeType = message.getIntAttribute("msg_custom_type", -1);
            if(message.getType()== EMMessage.Type.TXT && noticeType == 7) {
                // Text messages whose msg_custom_type is 7 use 7 when received and 107 otherwise,
                // whatever their local type.
                return message.direct()!= EMMessage.Direct.RECEIVE?107:7;
            } else {
                int type = EaseMsgHelper.convertMsgType2Local(message);
                if(type == 0) {
                    return -1;
                } else if(type != 27 && type != 28 && type != 21 && message.direct() != EMMessage.Direct.RECEIVE) {
                    type += 100;
                }
                return type;
            }
        }
    }

    //setData
    public void setData(List<EMMessage> msgs){
        messages.clear();
        messages.addAll(msgs);
        this.notifyDataSetChanged();
        // Scrolls to the last row, which holds the newest message.
        listChat.setSelection(getCount() - 1);
    }

    public void addHeaderData(List<EMMessage> msgs){
        this.messages.addAll(0,msgs);
        this.notifyDataSetChanged();
        // Keeps the view on the row that was on top before. Example: 15 older messages are
        // inserted, so the old first row moves to index 15 and is selected.
        listChat.setSelection(msgs.size());
    }

    public void  addFooterData(List<EMMessage> msgs){
        this.messages.addAll(msgs);
        this.notifyDataSetChanged();
    }

    public String getTopMsgId(){
        if(messages!=null&&messages.size()>0){
            return messages.get(0).getMsgId();
        }
        return null;
    }
    public String getLastMsgId(){
        if(messages!=null&&messages.size()>0){
            return messages.get(getCount()-1).getMsgId();
        }
        return null;
    }

    public List<EMMessage> getAllMsgs(){
        // Returns the adapter's own list, not a copy.
        return messages;
    }

    public View getView(int position, View contentView, ViewGroup parent) {
        MsgViewHolder msgViewHolder;
        int mViewType = this.getItemViewType(position);
        EMMessage msg = this.getItem(position);
        if(contentView == null) {
            msgViewHolder = MsgViewHolderFactory.buildViewHolder(this.mInflater, mViewType, parent, this.sizeLevel, this.msgViewListener);
            contentView = msgViewHolder.view;
        } else {
            // Recycled rows carry their view holder in the view tag; ListView hands back only
            // views of the same type.
            msgViewHolder = (MsgViewHolder)contentView.getTag();
        }

        int msgIndex = position;
        if(msg != null) {
            msgViewHolder.setMsgObj(msg, msgIndex, this.conversationId);
            if(msgViewHolder instanceof MsgTimeDelegate) {
                MsgTimeDelegate wrapper = (MsgTimeDelegate)msgViewHolder;
                if(msgIndex == 0) {
                    wrapper.showMsgTime(true);
                } else {
                    int lastIndex = msgIndex - 1;
                    if(lastIndex >= 0 && lastIndex < messages.size()) {
                        EMMessage lastChat = messages.get(lastIndex);
                        // If the previous message has no time (0), the gap stays 999 seconds, so
                        // the time is shown.
                        long timeGap =999;
                        if(lastChat.getMsgTime() != 0) {
                            try {
                                // Example: messages at 10:00:00 and 10:00:45 give 45 s and the
                                // time is hidden; 10:02:00 after 10:00:45 gives 75 s and it is
                                // shown. Out-of-order times give a negative gap, which also hides
                                // it.
                                timeGap = (msg.getMsgTime() - lastChat.getMsgTime()) / 1000;
                            } catch (Exception e) {
                                timeGap = 0;
                            }
                        }

                        if(timeGap <=60) {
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
}
