/*
 * Base adapter for a list of rows backed by its own copy of the data. resetData replaces that copy
 * and refreshes the list, and getView hands each item, already looked up by position, to the
 * subclass's getConvertView. ViewHolder gives subclasses the two text fields of a row layout.
 */
package cn.com.peltevel.fiberhome.moudle.party.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.peltevel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for receiver/member rows (name and post); subclasses build each row.
 */
public abstract class ReceiversAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * Starts empty, so getCount is 0 until resetData is called.
     */
    private List<T> mData = new ArrayList<>();

    public ReceiversAdapter(Context context) {
        mContext = context;
    }

    public abstract View getConvertView(T node, int position, View convertView, ViewGroup parent);

    public void resetData(List<T> data) {
        // The list is copied, so later changes to the caller's list do not reach the rows until
        // resetData runs again; null gives an empty list.
        mData = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids do not follow an item when resetData reorders the
        // data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getConvertView(getItem(position), position, convertView, parent);
    }

    /**
     * Looks up both text fields once per row view, so a subclass can keep the holder and reuse it
     * for recycled views.
     */
    public static class ViewHolder {
        public TextView tx_name;
        public TextView tx_title;

        public ViewHolder(View view) {
            tx_name = (TextView) view.findViewById(R.id.tx_name);
            tx_title = (TextView) view.findViewById(R.id.tx_title);
        }
    }
}
