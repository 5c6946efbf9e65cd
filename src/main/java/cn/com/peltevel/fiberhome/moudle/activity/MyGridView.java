/*
 * Shows a titled single-choice list: setData shows a title and a ListView of strings, and tapping
 * a row makes it the one selection, tracked by index in selectedPos (-1 for none). The click
 * handler, clear and setValue change the icons of visible rows directly, while getView sets each
 * bound row's icon from selectedPos, so rows scrolled into view also match. setValue walks the
 * list, so setData must run before it.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;

import java.util.List;

public class MyGridView extends LinearLayout {
    private ListView mlistview;
    private List<String> data;
    private TextView tv_title;
    /**
     * Index into data of the chosen row, or -1 when nothing is chosen.
     */
    private int selectedPos = -1;
    private Context context;


    public MyGridView(Context context) {
        this(context, null);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_selectview, this);
        mlistview = (ListView) findViewById(R.id.mlistview);
        tv_title = (TextView) findViewById(R.id.title);
    }

    public void setData(String title, List<String> data) {
        this.data = data;
        tv_title.setText(title);
        MyAdapter adapter = new MyAdapter(context, data);
        mlistview.setAdapter(adapter);
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the chosen row again keeps it chosen; another row takes over, and the
                // old row's icon is reset if that row is visible.
                if (selectedPos != position) {
                    if (selectedPos != -1)
                        setIcon(selectedPos, R.drawable.icon_data_select2);
                    selectedPos = position;
                    view.findViewById(R.id.toupiao_wenzi_item_icon).setBackgroundResource(R.drawable.icon_data_select);
                }
            }
        });
    }

    public String getSelectValue() {
        String cur = "";
        if (selectedPos != -1) {
            // Returns an empty string when nothing is chosen.
            cur = data.get(selectedPos);
        }
        return cur;
    }


    public void clear() {
        if (selectedPos != -1)
            setIcon(selectedPos, R.drawable.icon_data_select2);
        selectedPos = -1;
    }

    private void setIcon(int position, int resId) {
        // Converts the data index to a child index; rows off screen have no child and get their
        // icon from getView instead.
        View child = mlistview.getChildAt(position - mlistview.getFirstVisiblePosition());
        if (child != null)
            child.findViewById(R.id.toupiao_wenzi_item_icon).setBackgroundResource(resId);
    }

    public void setValue(String value) {
        int position = -1;
        // The loop does not stop at a match, so with duplicate values the last match wins; a value
        // not in the list leaves the selection unchanged.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(value)) {
                position = i;
                if (selectedPos != -1) {
                    final int oldPos = selectedPos;
                    // Icon changes are posted so they run after the list has laid out its rows,
                    // e.g. right after setData.
                    mlistview.post(new Runnable() {
                        @Override
                        public void run() {
                            setIcon(oldPos, R.drawable.icon_data_select2);
                        }
                    });
                }
                selectedPos = position;
                final int newPos = position;
                mlistview.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update when a later call has already moved the selection.
                        if (selectedPos == newPos)
                            setIcon(newPos, R.drawable.icon_data_select);
                    }
                });
            }
        }

    }

    class MyAdapter extends MyBaseAdapter<String> {
        public MyAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolder holder = null;
            if (contentView == null) {
                holder = new ViewHolder();
                contentView = View.inflate(context, R.layout.mygridview_item, null);
                holder.icon = (ImageView) contentView.findViewById(R.id.toupiao_wenzi_item_icon);
                holder.mTextView = (TextView) contentView.findViewById(R.id.toupiao_wenzi_item_name);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            // The text and the icon background (from selectedPos) are bound here; the click
            // handler, clear and setValue also update visible icons.
            holder.mTextView.setText(list.get(position));
            holder.icon.setBackgroundResource(position == selectedPos ? R.drawable.icon_data_select : R.drawable.icon_data_select2);
            return contentView;
        }


        class ViewHolder {
            private TextView mTextView;
            private ImageView icon;
        }
    }
}
