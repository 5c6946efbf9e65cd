package cn.com.peltevel.fiberhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows all use one layout; subclasses fill a row in onInitView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;
    protected int resource;

    public MyBaseAdapter(Context context, List<T> list, int resource) {
        this.context = context;
        this.list = list != null ? list : new ArrayList<T>();
        this.resource = resource;
    }

    public List<T> getList() {
        return list;
    }

    public abstract void onInitView(View view, int position);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
        }
        onInitView(convertView, position);
        return convertView;
    }
}
