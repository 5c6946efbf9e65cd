/*
 * Holds the views of one search-more row, a text line and a bottom divider, and stays linked to
 * the inflated row through its tag so an adapter can get the holder back.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.contacts.add.IHolder;

public class MoreContactResultViewHolder implements IHolder<String> {
    private View bottomLine;
    private View view;
    private String hintStr;
    private TextView hintStrView;

    public static MoreContactResultViewHolder createMoreContactResultViewHolder(Context context, ViewGroup parent) {
        // attachToRoot is false so the list view, not the inflater, adds the row to the parent.
        View view = LayoutInflater.from(context).inflate(R.layout.list_contact_search_more_result, parent, false);
        MoreContactResultViewHolder holder = new MoreContactResultViewHolder(view);
        // With the tag set, a recycled row can hand back its holder.
        view.setTag(holder);
        return holder;
    }

    private MoreContactResultViewHolder(View view) {
        this.view = view;
        hintStrView = (TextView) view.findViewById(R.id.tx_member_search_more);
        bottomLine = view.findViewById(R.id.view_divider);
    }

    @Override
    public void setData(String data, boolean needRefresh) {
        // The text is kept so getData can return it.
        hintStr = data;
        hintStrView.setText(data);
    }

    public void showDividerLine(boolean b) {
        if (b) {
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the divider's space, unlike INVISIBLE.
            bottomLine.setVisibility(View.GONE);
        }

    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public String getData() {
        return hintStr;
    }



}
