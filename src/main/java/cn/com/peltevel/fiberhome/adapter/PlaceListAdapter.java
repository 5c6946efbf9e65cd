/*
 * Shows a list of map search results, one row per place with its name and address, and marks only
 * the selected row. setSelect moves the mark and redraws the list.
 */
package cn.com.peltevel.fiberhome.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.util.ViewHolder;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * Places near a location (name and address); the selected one is marked.
 */
public class PlaceListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<PoiInfo> list;
    /**
     * Starts at 0, so the first row is marked until setSelect is called.
     */
    private int selected;

    public PlaceListAdapter(LayoutInflater inflater, List<PoiInfo> list) {
        this.inflater = inflater;
        this.list = list;
    }

    public void setSelect(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PoiInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it changes whenever rows are added or removed before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_place_item, parent, false);
        }
        PoiInfo info = list.get(position);
        ((TextView) ViewHolder.get(convertView, R.id.place_name)).setText(info.name);
        ((TextView) ViewHolder.get(convertView, R.id.place_address)).setText(info.address);
        // INVISIBLE rather than GONE keeps the mark's space, so the row's layout does not shift
        // when the mark moves.
        ViewHolder.get(convertView, R.id.place_selected).setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
