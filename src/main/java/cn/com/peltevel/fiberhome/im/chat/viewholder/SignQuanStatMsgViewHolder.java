/*
 * Renders a chat message whose custom content is a JSON list of per-group sign-in tallies, as a
 * non-scrolling list of rows that each show a name, a signed count over a total, and a progress
 * bar. updateDisplay parses the content on every bind, installs a fresh adapter, and wires taps on
 * the bubble or any row to open the sign-in statistics screen. That screen receives the message's
 * own send time, formatted as "yyyy-MM-dd HH:mm:ss". Long presses on the bubble or on any row are
 * reported to msgViewListener as a long click on the whole message.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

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
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.moudle.signin.QuanziSignStatisticsActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.hyphenate.chat.EMMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SignQuanStatMsgViewHolder extends MsgViewHolderWrapper {
    /**
     * Looked up in initView, so updateDisplay depends on initView having run first.
     */
    private NoScrollListView listview;

    public SignQuanStatMsgViewHolder(int flag, View itemView, int sizeModeLevel, MsgViewListener msgViewListener) {
        super(flag, itemView, sizeModeLevel, msgViewListener);
    }

    /**
     * 因为要inflate不同的布局文件
     * 所以提供这个构造方法
     *
     * @param inflater
     * @param parent            父布局用于inflate layout使用
     * @param flag
     * @param percentage
     * @param msgViewListener
     */
    public SignQuanStatMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int percentage, MsgViewListener msgViewListener) {
        super(inflater, parent, flag, percentage, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Only the middle variant has a layout here; any other flag yields null. contentView is
        // passed as the parent with attachToRoot false, so it is used for layout params only and
        // is not attached to.
        if (flag == FLAG_MIDDLE) {
            return inflater.inflate(R.layout.sign_quan_stat, contentView, false);
        }
        return null;
    }

    @Override
    protected void initView() {
        super.initView();
        listview = (NoScrollListView) view.findViewById(R.id.listview);
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();

        // Both long-press listeners are installed on every bind, whatever the parse outcome, and
        // read getMsgObj() when pressed rather than a captured message.
        view.setOnLongClickListener(onSignRankLongClickListener);
        listview.setOnItemLongClickListener(onItemLongClickListener);

        EMMessage msg = getMsgObj();
        String content = EaseMsgHelper.getCustomContent(msg);
        List<EaseMsgHelper.QuanSign> quaninfoList = GsonUtils.fromJsonList(content, EaseMsgHelper.QuanSign.class);
        // Tap handlers and rows are only set when the content parses to a list; otherwise they are
        // cleared.
        if (quaninfoList != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The formatter uses the device's default locale and time zone, so the same
                    // message can give a different "createDate" on another device.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Intent intent = new Intent(getContext(), QuanziSignStatisticsActivity.class);
                    // The extra is the message's own send time from getMsgTime(), not any field of
                    // the parsed content.
                    intent.putExtra("createDate", sdf.format(new Date(msg.getMsgTime())));
                    getContext().startActivity(intent);
                }
            });
            // A row tap does exactly what a bubble tap does, so the two handlers must be changed
            // together.
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Intent intent = new Intent(getContext(), QuanziSignStatisticsActivity.class);
                    intent.putExtra("createDate", sdf.format(new Date(msg.getMsgTime())));
                    getContext().startActivity(intent);
                }
            });
            // A new adapter on each bind, so rows from the message a recycled holder showed before
            // are never kept.
            MyAdapter adapter = new MyAdapter(getContext());
            listview.setAdapter(adapter);
            if (quaninfoList != null && quaninfoList.size() > 0) {
                adapter.addAll(quaninfoList);
            }
        } else {
            view.setOnClickListener(null);
            listview.setOnItemClickListener(null);
            // An empty adapter, rather than none, clears the rows left from the previous message.
            listview.setAdapter(new MyAdapter(getContext()));
        }

    }

    /**
     * Returning true consumes the long press, so Android does not also fire the bubble's click
     * handler afterwards.
     */
    View.OnLongClickListener onSignRankLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };

    /**
     * A row long press reports the whole message; the row position is ignored.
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

    class MyAdapter extends MyBaseAdapter<EaseMsgHelper.QuanSign> {


        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: the row layout is inflated and its views looked up once,
            // then cached in the tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SignQuanStatMsgViewHolder.this.getContext(), R.layout.item_sign_quan_stat, null);
                holder.tv_quan_name = (TextView) convertView.findViewById(R.id.tv_quan_name);
                holder.progress_sign = (ProgressBar) convertView.findViewById(R.id.progress_sign);
                holder.tv_sign_count = (TextView) convertView.findViewById(R.id.tv_sign_count);
                holder.tv_sign_total = (TextView) convertView.findViewById(R.id.tv_sign_total);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EaseMsgHelper.QuanSign quanSign = list.get(position);
            holder.tv_quan_name.setText(quanSign.name);
            // String concatenation turns the number into text, so setText does not treat it as a
            // resource id. With signNum 7 and total 20, the row reads "7" then "/20".
            holder.tv_sign_count.setText("" + quanSign.signNum);
            holder.tv_sign_total.setText("/" + quanSign.total);
            // max first, otherwise the progress is clamped to the previous max
            holder.progress_sign.setMax(quanSign.total);
            // Continuing the example, the bar fills 7 of 20 steps, which is 35%.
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
