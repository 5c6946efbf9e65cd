/* Stand-in for XDanmuku (com.orzangleli.xdanmuku.XAdapter): makes the view of each danmaku item and says how tall a lane is. */
package com.orzangleli.xdanmuku;

import android.view.View;

public abstract class XAdapter<M extends Model> {
    /** convertView is a view of the same type that has left the screen, or null. */
    public abstract View getView(M model, View convertView);

    public abstract int[] getViewTypeArray();

    public abstract int getSingleLineHeight();
}
