/*
 * Renders a chat card whose content is a JSON list of per-group sign-in counts, with one row and
 * progress bar per group in a non-scrolling list. initView looks up the list once, and
 * updateDisplay depends on it. updateDisplay parses the message, binds tap handlers that open the
 * statistics screen with the message's createdate, and fills a fresh adapter. Long presses on the
 * card or on any row all forward the current message to the listener's onMsgLongClick.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.common.view.NoScrollListView;
import cn.com.peltevel.fiberhome.moudle.signin.QuanziSignStatisticsActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.List;

/**
 * 圈子签到统计消息展示
 */
public class SignQuanStatMsgViewHolder extends MsgViewHolderWrapper {
    /**
     * Assigned in initView and used by updateDisplay without a null check, so initView must run
     * first.
     */
    private NoScrollListView listview;

    public SignQuanStatMsgViewHolder(int flag, View view, int contentlayout, MsgViewListener msgViewListener) {
        super(flag, view, contentlayout, msgViewListener);
    }

    public SignQuanStatMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int contentlayout, MsgViewListener msgViewListener) {
        super(inflater, parent, flag, contentlayout, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Only flag 0 has a layout here; any other flag yields null.
        switch (flag) {
            case 0:
                return inflater.inflate(R.layout.sign_quan_stat, contentView, false);
        }
        return null;
    }


    @Override
    protected void initView() {
        super.initView();
        listview = view.findViewById(R.id.listview);
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        // Both long-press listeners are bound before the content is parsed, so even a card whose
        // content fails to parse still reports long presses.
        view.setOnLongClickListener(onSignRankLongClickListener);
        listview.setOnItemLongClickListener(onItemLongClickListener);
        final Chat msg = getMsgObj();
        // The content is a JSON array of sign entries. If it parses to null, the rows and tap
        // handlers are cleared and only the long-press listeners are bound by this call.
        List<Chat.QuanSign> quaninfoList = GsonUtils.fromJsonList(msg.content, Chat.QuanSign.class);
        if (quaninfoList != null) {
            // The card tap and the row tap (below) start the same screen with the same extra. Its
            // value comes from the chat message's createdate, not from any parsed entry.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), QuanziSignStatisticsActivity.class);
                    intent.putExtra("createDate", msg.createdate);
                    getContext().startActivity(intent);
                }
            });
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getContext(), QuanziSignStatisticsActivity.class);
                    intent.putExtra("createDate", msg.createdate);
                    getContext().startActivity(intent);
                }
            });

            // A new adapter on every bind means a recycled holder never shows rows left over from
            // its previous message. An empty parsed list leaves it with no rows.
            MyAdapter adapter = new MyAdapter(getContext());

            listview.setAdapter(adapter);
            if (quaninfoList != null && quaninfoList.size() > 0) {
                adapter.addAll(quaninfoList);
            }

        } else {
            // Tap handlers are cleared and an empty adapter is set, so a recycled view drops the
            // previous message's rows and click targets.
            view.setOnClickListener(null);
            listview.setOnItemClickListener(null);
            listview.setAdapter(new MyAdapter(getContext()));
        }
    }

    /**
     * Returning true marks the long press as consumed, so Android does not also deliver a click
     * for the same press.
     */
    View.OnLongClickListener onSignRankLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };

    /**
     * Returns true for the same reason as the card listener: the row long press is consumed and no
     * item click follows it.
     */
    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };

    /**
     * Adapter over the parsed entries. The list and context fields come from MyBaseAdapter, and
     * each row caches its child views in a ViewHolder tag so reused rows skip the lookups.
     */
    class MyAdapter extends MyBaseAdapter<Chat.QuanSign> {
        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_sign_quan_stat, null);
                holder.tv_quan_name = convertView.findViewById(R.id.tv_quan_name);
                holder.progress_sign = convertView.findViewById(R.id.progress_sign);
                holder.tv_sign_count = convertView.findViewById(R.id.tv_sign_count);
                holder.tv_sign_total = convertView.findViewById(R.id.tv_sign_total);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Chat.QuanSign quanSign = list.get(position);

            holder.tv_quan_name.setText(quanSign.name);
            // signNum feeds setProgress, so it is a number. Concatenating with "" makes setText
            // display it instead of treating it as a string resource id.
            holder.tv_sign_count.setText("" + quanSign.signNum);
            holder.tv_sign_total.setText("/" + quanSign.total);
            // 先设置最大值，避免进度被之前的最大值截断
            holder.progress_sign.setMax(quanSign.total);
            // Example: a reused row with max 10 now shows signNum 25 of total 30. Max becomes 30
            // first, so progress stays 25 instead of being clamped to 10.
            holder.progress_sign.setProgress(quanSign.signNum);
            return convertView;
        }

        class ViewHolder {
            private TextView tv_quan_name;
            private ProgressBar progress_sign;
            private TextView tv_sign_count, tv_sign_total;
        }
    }


}
