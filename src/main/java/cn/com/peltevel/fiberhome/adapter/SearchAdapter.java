/*
 * Shows SearchInfo results as rows with a title, a digest, a view count and a trimmed creation
 * time. The adapter renders the list handed to its constructor directly. addAll appends to that
 * list and refreshes, while clear empties it without refreshing, so callers must add or notify
 * afterwards.
 */
package cn.com.peltevel.fiberhome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.Response011.SearchInfo;
import cn.com.peltevel.fiberhome.util.ViewHolder;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private Context context;

    private List<SearchInfo> newsList;

    public SearchAdapter(Context context, List<SearchInfo> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    /**
     * A null newsList makes this throw.
     */
    public int getCount() {
        return newsList.size();
    }

    public SearchInfo getItem(int position) {
        return newsList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Does not call notifyDataSetChanged, so the view refreshes only on a later addAll or notify.
     */
    public void clear() {
        newsList.clear();
    }

    public void addAll(List<SearchInfo> list) {
        if (newsList != null) {
            newsList.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    public List<SearchInfo> getList() {
        return newsList;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.activity_zixun_search_item, null);
        }
        TextView item_title = ViewHolder.get(convertView, R.id.item_title);
        TextView item_content = ViewHolder.get(convertView, R.id.item_content);
        TextView item_time = ViewHolder.get(convertView, R.id.item_time);
        TextView item_zan = ViewHolder.get(convertView, R.id.item_zan);

        SearchInfo newsInfo = newsList.get(position);

        item_title.setText(newsInfo.title);
        item_content.setText(newsInfo.digest);
        item_zan.setText("阅读 " + newsInfo.pviews);
        // 截取时间
        String time = newsInfo.createdate.substring(5, newsInfo.createdate.length() - 5);
        item_time.setText(time);

        return convertView;
    }

}
