/*
 * Binds a list of Message objects to rows that show either a comment reply or a plain notice, and
 * handles taps and long presses on them. getView picks the display branch from targetid, colours
 * the text by read state and attaches new listeners on each bind. A tap on an unread message marks
 * it read locally and reports it through readMsg, while a long press hands the message to the
 * owning NoticeFragment for deletion. removeItem and addNewData change the same list the adapter
 * renders and then refresh the view. The type fixed at construction steers both the tap behaviour
 * and the read request.
 */
package cn.com.peltevel.fiberhome.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request140;
import cn.com.peltevel.fiberhome.http.response.Response066.Message;
import cn.com.peltevel.fiberhome.moudle.activity.CommentListActivity;
import cn.com.peltevel.fiberhome.moudle.me.MyMessageActivity;
import cn.com.peltevel.fiberhome.moudle.me.NoticeFragment;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MessageSwipeAdapter extends BaseAdapter {


    private Context mContext = null;
    private IOnItemRightClickListener mListener = null;
    /**
     * Holds the caller's list itself rather than a copy, so removeItem, addNewData and the read
     * flag set on tap also change the caller's list.
     */
    private List<Message> dataList;
    /**
     * Set only by the second constructor; while it is null, long presses are consumed but do
     * nothing.
     */
    private NoticeFragment fragment;
    /**
     * Message category: zero means a tap only marks the message read, while any other value also
     * opens the comment list.
     */
    private int type;

    public MessageSwipeAdapter(int type, Context ctx, int rightWidth, IOnItemRightClickListener listener, List<Message> list) {
        this.type = type;
        mContext = ctx;
        mListener = listener;
        dataList = list;
    }

    public MessageSwipeAdapter(NoticeFragment fragment, int type, Context ctx, int rightWidth, IOnItemRightClickListener listener, List<Message> list) {
        this.type = type;
        this.fragment = fragment;
        mContext = ctx;
        mListener = listener;
        dataList = list;
    }

    public interface IOnItemRightClickListener {
        void onRightClick(View v, int position, int messageType, String messageId, int mark);
    }

    /**
     * A null list or a position outside 0 to size-1 is ignored without throwing and without a
     * refresh.
     */
    public void removeItem(int position) {
        if (dataList != null && position >= 0 && position < dataList.size()) {
            dataList.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Creates the backing list on first use; a null newList makes addAll throw.
     */
    public void addNewData(List<Message> newList) {
        if (dataList == null) {
            dataList = new ArrayList<Message>();
        }
        dataList.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        // Only a null list yields null here; a position past the end still throws.
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder item;
        // Fresh rows inflate the layout and cache their child views in a ViewHolder tag, so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_content_my_message_content, parent, false);
            item = new ViewHolder();
            item.item_left = convertView.findViewById(R.id.item_left);
            item.txTitle = (TextView) convertView.findViewById(R.id.tx_title);
            item.txContent = (TextView) convertView.findViewById(R.id.tx_content);
            item.txTime = (TextView) convertView.findViewById(R.id.tx_time);
            item.txDetail = (TextView) convertView.findViewById(R.id.tx_detail);
            item.view_comment = convertView.findViewById(R.id.view_comment);
            item.tv_notice_detail = (TextView) convertView.findViewById(R.id.tv_notice_detail);
            convertView.setTag(item);
        } else item = (ViewHolder) convertView.getTag();
        final Message m = dataList.get(position);
        // A non-empty targetid marks a reply to the user's comment, and null or empty falls to the
        // notice branch. Both branches set every visibility they touch, so a recycled row from the
        // other branch is fully reset.
        boolean isCommentMode = !TextUtils.isEmpty(m.targetid);
        if (isCommentMode) {
            item.tv_notice_detail.setVisibility(View.GONE);
            item.view_comment.setVisibility(View.VISIBLE);
            item.txTitle.setVisibility(View.VISIBLE);
            item.txTitle.setText(m.sender + "回复了您的评论");
            item.txDetail.setVisibility(View.VISIBLE);
            item.txContent.setText(m.content);
        } else {
            item.tv_notice_detail.setVisibility(View.VISIBLE);
            item.view_comment.setVisibility(View.GONE);
            item.txTitle.setVisibility(View.INVISIBLE);
            item.txDetail.setVisibility(View.GONE);
            item.tv_notice_detail.setText(m.content);
        }
        // Read rows get lighter grey text than unread ones; both views are coloured on each bind
        // because a recycled row may carry either state.
        if (m.isread) {
            item.txContent.setTextColor(Color.parseColor("#999999"));
            item.tv_notice_detail.setTextColor(Color.parseColor("#999999"));
        } else {
            item.txContent.setTextColor(Color.parseColor("#3d3d3d"));
            item.tv_notice_detail.setTextColor(Color.parseColor("#3d3d3d"));
        }
        // Reformats a value in yyyy-MM-dd HH:mm:ss form to MM-dd HH:mm; if the conversion fails
        // for any reason, the raw createdate string is shown instead.
        try {
            item.txTime.setText(DateUtil.convert(m.createdate, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
        } catch (Exception e) {
            item.txTime.setText(m.createdate);
        }
        // setFlags replaces all of the paint's flags with the underline flag alone.
        item.txDetail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Both listeners are replaced on every bind, so the position and message they capture
        // match the row currently shown.
        final ViewHolder finalHolder = item;
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mContext != null && fragment != null) {
                    // Integer.valueOf throws NumberFormatException when the message id is not
                    // numeric.
                    fragment.showDeleteDialog(Integer.valueOf(m.id), type, position);
                }
                // Returning true consumes the long press, so the click handler does not run on
                // release.
                return true;
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext != null) {
                    // Nonzero types open the comment list; mContext must then be a
                    // MyMessageActivity or the cast throws.
                    if (type != 0) {
                        MyMessageActivity act = (MyMessageActivity) mContext;
                        Bundle bundle = new Bundle();
                        bundle.putString("targetId", m.targetid);
                        bundle.putString("targetType", m.commenttypeid);
                        bundle.putString("userId", act.userId);
                        bundle.putString("commentId", m.commentid);
                        bundle.putBoolean("showCommentArea", false);
                        Intent detail = new Intent(act, CommentListActivity.class);
                        detail.putExtras(bundle);
                        act.startActivity(detail);
                    }
                    // Updates the in-memory item and this row's colours directly instead of
                    // calling notifyDataSetChanged, so the row greys out at once. The request
                    // callback only logs, so the local flag stays set whatever the server answers.
                    if (!m.isread) {
                        readMsg(type, m.id);
                        dataList.get(position).isread = true;
                        finalHolder.txContent.setTextColor(Color.parseColor("#999999"));
                        finalHolder.tv_notice_detail.setTextColor(Color.parseColor("#999999"));
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Serialises a Request140 holding the current user id, the message id and the type to JSON and
     * posts it to the user network endpoint; the response is only logged.
     */
    private void readMsg(int type, String id) {
        Request140 request = new Request140();
        request.userID = MyApplication.getApplication().getUserId_2();
        request.messageID = id;
        request.messageType = type;
        String requestString = new Gson().toJson(request);
        LogUtil.i(mContext, requestString);
        MyHttpUtils.post(false, true, mContext, Servers.server_network_user, requestString,
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        if (result != null) {
                            LogUtil.i(mContext, result);
                        }
                    }
                });
    }

    /**
     * Cache of one row's child views, stored in that row's tag.
     */
    private class ViewHolder {
        View item_left;
        TextView txTitle;
        TextView txContent;
        TextView txTime;
        TextView txDetail;
        TextView tv_notice_detail;
        View view_comment;
    }
}
