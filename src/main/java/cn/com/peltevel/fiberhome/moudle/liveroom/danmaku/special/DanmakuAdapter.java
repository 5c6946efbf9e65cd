/*
 * Renders the special danmaku rows in the live room's danmaku container. The container asks for
 * one view per DanmakuEntity; getView inflates the layout for the entity's type, attaches a
 * ViewHolder through the view tag and fills it. There are two types: a plain row with a circular
 * avatar and text, and a red packet row whose formatted text highlights the packet count.
 * getViewTypeArray and getSingleLineHeight tell the container which types exist and how tall one
 * lane must be, measured from the same layouts that getContentView inflates.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.danmaku.special;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.orzangleli.xdanmuku.XAdapter;

public class DanmakuAdapter extends XAdapter<DanmakuEntity> {
    /**
     * Used to inflate layouts, to load the format string and as the Glide context, so every view
     * and image load depends on it.
     */
    private Context context;

    public DanmakuAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public View getView(DanmakuEntity item, View convertView) {
        // The layout is inflated from the item's type on each call, and getViewHolder then binds
        // its widgets for that same type.
        View view = getContentView(item.getType());
        ViewHolder viewHolder=getViewHolder(item.getType(),view);
        switch (item.getType()){
            case DanmakuEntity.TYPE_SEND_RED_PACKET:
                // The string resource takes section, name and content in that order, and content
                // holds the packet count as text.
                String stringFormat = context.getString(R.string.danmaku_send_red_packet, item.getSection(), item.getName(), item.getContent());
                SpannableStringBuilder builder = new SpannableStringBuilder(stringFormat);
                // The span starts at the last occurrence of the content text. For example, if the
                // content "5" is found at index 12, the span covers indices 12 to 13.
                int i = stringFormat.lastIndexOf(item.getContent().toString());
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#f6ff00"));
                // The second argument set to true makes the size 17dp, used for the highlighted
                // count.
                AbsoluteSizeSpan size = new AbsoluteSizeSpan(17, true);
                builder.setSpan(span, i, item.getContent().length() + i, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(size, i, item.getContent().length() + i, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                viewHolder.content.setText(builder);
                break;
            case DanmakuEntity.TYPE_SPECIAL:
                // The avatar is loaded into the round header view, with the default image shown
                // while it loads or if the load fails.
                Glide
                        .with(context)
                        .load(item.getHeaderUrl())
                        .centerCrop()
                        .crossFade()
                        .placeholder(R.drawable.default_touxiang)
                        .error(R.drawable.default_touxiang)
                        .bitmapTransform(new GlideCircleTransform(context))
                        .into(viewHolder.header);

                viewHolder.content.setText(item.getContent());
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public int[] getViewTypeArray() {
        return new int[]{DanmakuEntity.TYPE_SPECIAL, DanmakuEntity.TYPE_SEND_RED_PACKET};
    }

    @Override
    public int getSingleLineHeight() {
        // Measures each row layout with unspecified constraints (a spec of 0 is
        // MeasureSpec.UNSPECIFIED) and keeps the tallest, so every row type fits one lane; for
        // example, heights 40 and 52 give 52. The -10 start is returned only if the type array is
        // empty.
        int[] viewTypeArray = getViewTypeArray();
        int maxHeigh = -10;
        int height;
        for (int i = 0; i < viewTypeArray.length; i++) {
            View view = getContentView(viewTypeArray[i]);
            view.measure(0, 0);
            height = view.getMeasuredHeight();
            maxHeigh = Math.max(height, maxHeigh);
        }
        return maxHeigh;
    }

    /**
     * Reuses the holder stored in the view's tag; if there is none, creates one, binds its widgets
     * for the given type and stores it on the view.
     */
    ViewHolder getViewHolder(int type,View view) {
        ViewHolder viewHolder;
        if (view.getTag() == null) {
            viewHolder = new ViewHolder();
            setHolder(type, viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        return viewHolder;
    }

    /**
     * Any unknown type falls through to the special layout, which matches setHolder, so the holder
     * always gets the widgets that the layout contains.
     */
    private View getContentView(int type) {
        View view;
        switch (type) {
            case DanmakuEntity.TYPE_SEND_RED_PACKET:
                view = LayoutInflater.from(context).inflate(R.layout.item_danmu_red_packet, null);
                break;
            case DanmakuEntity.TYPE_SPECIAL:
            default:
                view = LayoutInflater.from(context).inflate(R.layout.item_danmu_special, null);
                break;
        }
        return view;
    }

    private void setHolder(int type, ViewHolder holder, View view) {
        switch (type) {
            case DanmakuEntity.TYPE_SEND_RED_PACKET:
                // The red packet layout is bound for text only, so header stays null for this
                // type, and getView's red packet branch never touches it.
                holder.content = (TextView) view.findViewById(R.id.tv_content);
                break;
            case DanmakuEntity.TYPE_SPECIAL:
            default:
                holder.header = (ImageView) view.findViewById(R.id.iv_title);
                holder.content = (TextView) view.findViewById(R.id.tv_content);
                break;
        }
    }

    class ViewHolder {
        public TextView content;
        public ImageView header;
    }
}
