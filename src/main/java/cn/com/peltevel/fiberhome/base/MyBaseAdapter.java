/*
 * A generic list adapter that leaves getView to subclasses and gives them an inflater. Items live
 * in a list kept by reference, and each method that changes it calls notifyDataSetChanged so the
 * list view redraws.
 */
package cn.com.peltevel.fiberhome.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a List; subclasses write getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    public List<T> list;
    protected LayoutInflater inflater;

    public MyBaseAdapter(Context context) {
        this(context, null);
    }

    public MyBaseAdapter(Context context, List<T> list) {
        this.context = context;
        // A null list becomes an empty one, so the other methods never meet null.
        this.list = list != null ? list : new ArrayList<T>();
        this.inflater = LayoutInflater.from(context);
    }

    public List<T> getList() {
        return list;
    }

    /** Shows the given items instead (null shows none). */
    public void setList(List<T> list) {
        // The given list is kept, not copied, so later changes the caller makes through it reach
        // the adapter.
        this.list = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void add(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    public void update(int position, T item) {
        // Replaces the item at position, which must be in 0 to getCount() - 1 or List.set throws.
        list.set(position, item);
        notifyDataSetChanged();
    }

    public void clearAll() {
        list.clear();
        notifyDataSetChanged();
    }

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
}
