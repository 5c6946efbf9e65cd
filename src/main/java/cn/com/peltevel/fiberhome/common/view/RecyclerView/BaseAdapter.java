/*
 * Keeps the items of an AbsAdapter in its own list, serves them through getItem and getCount, and
 * refreshes the rows after each change. appendList adds a page at the end, fillList clears the
 * list first and then appends, and the remove methods refresh only when an item was actually taken
 * out.
 */
package cn.com.peltevel.fiberhome.common.view.RecyclerView;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * AbsAdapter over a list of items that the screens fill page by page.
 */
public abstract class BaseAdapter<T> extends AbsAdapter<T> {

    protected Context context;
    /**
     * Only this class changes the list. Callers pass pages in and get single items out.
     */
    private final List<T> list = new ArrayList<T>();

    public BaseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /** Adds a page at the end. */
    public void appendList(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
        // This runs even for a null page, so fillList(null) still redraws the emptied list.
        notifyDataSetChanged();
    }

    /** Replaces all items. */
    public void fillList(List<T> items) {
        list.clear();
        appendList(items);
    }

    public void clearAll() {
        list.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (position >= 0 && position < list.size()) {
            list.remove(position);
            notifyDataSetChanged();
        }
    }

    public void removeItem(T item) {
        // List.remove(Object) matches by equals and drops only the first equal item.
        if (list.remove(item)) {
            notifyDataSetChanged();
        }
    }
}
