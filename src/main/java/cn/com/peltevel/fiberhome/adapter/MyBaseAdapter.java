/*
 * A generic list adapter that inflates one layout per row and hands each row to the subclass's
 * onInitView to fill. Items live in a list that the adapter keeps by reference, and each method
 * that changes it ends with notifyDataSetChanged so the list view redraws. Subclasses can use get
 * to look up a row's child views once and reuse them while the row is recycled.
 */
package cn.com.peltevel.fiberhome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.util.SparseArray;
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
        // A null list becomes an empty one, so getCount and the other methods never meet null.
        this.list = list != null ? list : new ArrayList<T>();
        this.resource = resource;
    }

    public MyBaseAdapter(Context context, int resource) {
        this(context, null, resource);
    }

    public List<T> getList() {
        return list;
    }

    /** Shows the given items instead (null shows none). */
    public void setList(List<T> list) {
        this.list = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /** Replaces the items with the given ones. */
    public void removewaddAll(List<T> items) {
        list.clear();
        // Only addAll notifies the list view, so the clear and the refill reach it in one redraw.
        addAll(items);
    }

    public void delete(int position) {
        // The position must be within 0 to getCount() - 1, or List.remove throws.
        list.remove(position);
        notifyDataSetChanged();
    }

    /** The child view with the given id, found once per row and kept in the row's tag. */
    @SuppressWarnings("unchecked")
    public View get(View view, int id) {
        // The row's tag must be left to this method: any other object stored there fails this
        // cast.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return child;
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
        // A recycled row still shows its previous item, so onInitView must set every child it
        // uses.
        onInitView(convertView, position);
        return convertView;
    }
}
