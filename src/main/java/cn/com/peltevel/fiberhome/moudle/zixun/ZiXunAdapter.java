/*
 * Keeps a flat list that addContent appends to and clear empties, with each change followed by a
 * redraw. getItemViewType maps each item to one of four row types, and getView both picks and
 * reuses the row view by that type. Title rows are disabled, so they take no clicks. getList
 * returns the live list itself, not a copy.
 */
package cn.com.peltevel.fiberhome.moudle.zixun;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * News rows of the topic and search-result lists. The row follows NewInfo.layout as the main
 * list reads it (InfoLayoutData): 6 plain text, here the section titles the topic screen adds;
 * 3 three images (ZixunBannerView); 2 with an image a large picture (ZixunBannerView3); anything
 * else text with one picture (ZixunBannerView2).
 */
public class ZiXunAdapter extends BaseAdapter {
    /**
     * getViewTypeCount returns 4, and ListView expects every type to lie in 0..3, so new types
     * must raise that count.
     */
    private static final int TYPE_TITLE = 0, TYPE_THREE = 1, TYPE_BIG = 2, TYPE_ONE = 3;

    private final Context context;
    private final List<NewInfo> list = new ArrayList<NewInfo>();

    public ZiXunAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends without checking for duplicates.
     */
    public void addContent(List<NewInfo> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Changes made through this list are not followed by notifyDataSetChanged.
     */
    public List<NewInfo> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NewInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        NewInfo info = list.get(position);
        // Checked first, so layout 6 is always a title row, whatever images it has.
        if (info.layout == 6) {
            return TYPE_TITLE;
        }
        if (info.layout == 3) {
            return TYPE_THREE;
        }
        // A layout-2 item with a null or empty titleImage falls through to TYPE_ONE, the
        // single-picture row.
        if (info.layout == 2 && info.titleImage != null && info.titleImage.size() > 0) {
            return TYPE_BIG;
        }
        return TYPE_ONE;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section titles cannot be clicked or selected.
        return getItemViewType(position) != TYPE_TITLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewInfo info = list.get(position);
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                // The type check guards reuse; any other view is replaced with a new TextView.
                TextView title = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                // 12 dp on three sides and half that (6 dp) below, so a title sits closer to the
                // rows it heads.
                int pad = DensityUtils.dip2px(context, 12);
                title.setPadding(pad, pad, pad, pad / 2);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                title.setTextColor(Color.parseColor("#007aff"));
                title.setText(info.title);
                return title;
            case TYPE_THREE:
                ZixunBannerView three = convertView instanceof ZixunBannerView ? (ZixunBannerView) convertView : new ZixunBannerView(context);
                three.setData(info);
                return three;
            case TYPE_BIG:
                ZixunBannerView3 big = convertView instanceof ZixunBannerView3 ? (ZixunBannerView3) convertView : new ZixunBannerView3(context);
                big.setData(info);
                return big;
            default:
                ZixunBannerView2 one = convertView instanceof ZixunBannerView2 ? (ZixunBannerView2) convertView : new ZixunBannerView2(context);
                one.setData(info);
                return one;
        }
    }
}
