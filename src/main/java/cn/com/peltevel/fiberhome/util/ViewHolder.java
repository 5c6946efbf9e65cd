package cn.com.peltevel.fiberhome.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches the child views of a list item in its tag.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The cast assumes the tag is either unset or a SparseArray placed there by this method; a
        // tag of any other type throws ClassCastException.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        // A lookup that finds no view stores null, so the next call searches again.
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
