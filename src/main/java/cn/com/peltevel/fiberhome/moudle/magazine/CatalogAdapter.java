/*
 * Backs the catalog ListView with a flat list that mixes section-name rows (type 1) and article
 * rows (type 2). getView derives a row's view type from its entry, inflates or reuses a layout for
 * that type, builds a ViewHolder for it, and then bindViewData fills in text, colour, image and
 * counts. The activity adds rows through addContent and flips an entry's state field, then calls
 * notifyDataSetChanged to recolour read articles.
 */
package cn.com.peltevel.fiberhome.moudle.magazine;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CatalogAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private List<Catalog> mItems = new ArrayList<Catalog>();
    public ListView listView;
    private Context context;

    public CatalogAdapter(Context context) {
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the existing rows rather than replacing them; use clear first to reload.
     */
    public void addContent(List<Catalog> list) {
        mItems.addAll(list);
        notifyDataSetChanged();
    }

    public List<Catalog> getList() {
        return mItems;
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Catalog getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so ids are not stable across changes to the list.
        return i;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section-name rows are disabled, so they are not clickable and do not reach the
        // activity's item click handler.
        return getItem(position).type != 1;
    }

    private static final int ITEM_NAEE = 1;
    private static final int ITEM_DESC = 2;
    private int temp;

    @Override
    public int getItemViewType(int position) {
        final Catalog item = getItem(position);
        int type = ITEM_NAEE;

        switch (item.type) {
            case 1:
                type = ITEM_NAEE;
                break;
            case 2:
                type = ITEM_DESC;
                break;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // The ListView requires each view type to be less than this count; the types used, 1 and
        // 2, fit within 4.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        ViewHolder holder;
        // The holder is stored under a tag key offset by the view type, so a recycled view is
        // reused only if it already holds a holder for the same type; otherwise a fresh layout is
        // inflated.
        if (convertView == null || convertView.getTag(2130838281 + type) == null) {
            switch (type) {
                case ITEM_NAEE:
                    convertView = mLayoutInflater.inflate(R.layout.layout_catlog_item1, parent, false);
                    break;
                case ITEM_DESC:
                    convertView = mLayoutInflater.inflate(R.layout.layout_catlog_item2, parent, false);
                    break;
            }
            // The holder's fields are looked up once per inflation and then reused on every later
            // bind of this view.
            holder = buildHolder(convertView, position);
            convertView.setTag(2130838281 + type, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(2130838281 + type);
        }

        // Binding runs on every call, including reused views, so each branch must reset every
        // field it touches.
        bindViewData(holder, convertView, position);
        return convertView;
    }

    private ViewHolder buildHolder(View convertView, int position) {
        final ViewHolder holder = new ViewHolder();
        final int type = getItemViewType(position);
        switch (type) {
            case ITEM_NAEE:
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                break;
            case ITEM_DESC:
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.tv_read = (TextView) convertView.findViewById(R.id.tv_read);
                holder.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
                holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                break;
        }
        return holder;
    }

    private void bindViewData(ViewHolder holder, View convertView, int position) {
        final Catalog item = getItem(position);
        int type = getItemViewType(position);
        switch (type) {
            case ITEM_NAEE:
                temp++;
                holder.tv_name.setText(item.name);
                break;
            case ITEM_DESC:
                // State 1 marks the last-opened article in grey; every other row is reset to the
                // theme colour, because recycled views keep their old colours.
                if (item.state == 1) {
                    holder.tv_num.setTextColor(0xffbbbbbb);
                    holder.tv_title.setTextColor(0xffbbbbbb);
                } else {
                    holder.tv_num.setTextColor(context.getResources().getColor(R.color.tab_text_color));
                    holder.tv_title.setTextColor(context.getResources().getColor(R.color.tab_text_color));
                }
                holder.tv_title.setText(item.item.title);
                holder.tv_num.setText(item.num);
                // The digest row is hidden both for empty text and for the literal string "null".
                if (!TextUtils.isEmpty(item.item.digest) && !item.item.digest.equals("null")) {
                    holder.tv_desc.setVisibility(View.VISIBLE);
                    holder.tv_desc.setText(item.item.digest);
                } else {
                    holder.tv_desc.setVisibility(View.GONE);
                }

                // The cover image is hidden for an empty or "null" path; otherwise it is loaded
                // from the absolute resource URL, with a placeholder shown until it arrives.
                if(TextUtils.isEmpty(item.item.titleimage) || "null".equals(item.item.titleimage)) {
                    holder.iv_image.setVisibility(View.GONE);
                } else {
                    holder.iv_image.setVisibility(View.VISIBLE);
                    Glide.with(convertView.getContext())
                            .load(ResServer.getAbsResUrl(item.item.titleimage))
                            .placeholder(R.drawable.default_zixun)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade()
                            .into(holder.iv_image);
                }

                // Counts from 10,000 up to just below 100,000,000 are shown in units of 万 with at
                // most one decimal. Example: 12345 / 10000.0 = 1.2345, shown as "1.2万"; 100000 is
                // shown as "10万".
                if(item.item.viewcount>=10000&&item.item.viewcount<100000000){
                    DecimalFormat df = new java.text.DecimalFormat("#.#");
                    String num = df.format(item.item.viewcount/10000.0);
                    holder.tv_read.setText(num+"万");
                }else if(item.item.viewcount>=100000000){
                    // From 100,000,000 upward the text is capped at "1亿+"; smaller counts are
                    // shown as plain digits.
                    holder.tv_read.setText("1亿+");
                }else {
                    holder.tv_read.setText(item.item.viewcount + "");
                }
                holder.tv_zan.setText(item.item.votecount);
                holder.tv_comment.setText(item.item.commentcount);
                break;
        }

    }

    /**
     * Only the fields for the row's own type are filled in; the others stay null.
     */
    static class ViewHolder {
        private ImageView iv_image;
        private TextView tv_name;
        private TextView tv_title,tv_num,tv_desc;
        private TextView tv_read,tv_zan,tv_comment;
    }
}
