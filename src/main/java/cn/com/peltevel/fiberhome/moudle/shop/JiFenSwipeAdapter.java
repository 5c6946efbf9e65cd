/*
 * Adapts a list of Response106.ObjList points records to rows of item_jifen_record, reusing
 * convertView when the list passes one back. The sign and colour of every row come from the single
 * type given to the constructor, not from each record.
 */
package cn.com.peltevel.fiberhome.moudle.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.Response106;

import java.util.List;

/**
 * 积分明细的行：说明、时间和积分（type "0" 进账记为 +，"1" 出账记为 -）。
 */
public class JiFenSwipeAdapter extends BaseAdapter {

    private final JiFenFragment fragment;
    private final String type;
    private final Context context;
    /**
     * This is the caller's list itself, not a copy, so addNewData appends to that same list.
     */
    private final List<Response106.ObjList> list;

    public JiFenSwipeAdapter(JiFenFragment fragment, String type, Context context, int rightViewWidth,
            List<Response106.ObjList> list) {
        this.fragment = fragment;
        this.type = type;
        this.context = context;
        this.list = list;
    }

    public void addNewData(List<Response106.ObjList> more) {
        list.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Response106.ObjList getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_jifen_record, parent, false);
        }
        Response106.ObjList item = list.get(position);
        ((TextView) convertView.findViewById(R.id.tx_remark)).setText(item.remark);
        ((TextView) convertView.findViewById(R.id.tx_time)).setText(item.createdate);
        TextView point = (TextView) convertView.findViewById(R.id.tx_point);
        // Any type other than "1", null included, shows "+" in jifen_in. Type "1" with point 20
        // shows "-20" in jifen_out.
        point.setText(("1".equals(type) ? "-" : "+") + item.point);
        point.setTextColor(fragment.getResources().getColor("1".equals(type) ? R.color.jifen_out : R.color.jifen_in));
        return convertView;
    }
}
