/*
 * Feeds a grid with one rounded, center-cropped thumbnail per image URL. Each cell's ImageView is
 * reused through a view holder stored as the view's tag. The URL list is kept by reference, so the
 * caller's list is the only source of items.
 */
package cn.com.peltevel.fiberhome.moudle.party.joinparty;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.List;

public class MaterialDetailsAdapter extends BaseAdapter {
    private Context context;
    private List<String> listUrl;   //图片

    public MaterialDetailsAdapter(Context context, List<String> listUrl) {
        this.context = context;
        this.listUrl = listUrl;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid instead of throwing.
        return listUrl != null ? listUrl.size() : 0;
    }

    @Override
    public Object getItem(int positon) {
        return listUrl.get(positon);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MaterialDetailViewHolder vh;
        // Recycled cells skip inflation and lookup; the holder saved in the tag gives their
        // ImageView directly.
        if (convertView == null) {
            vh = new MaterialDetailViewHolder();
            convertView = View.inflate(context, R.layout.item_material_details_pic, null);
            vh.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);

            convertView.setTag(vh);
        } else {
            vh = (MaterialDetailViewHolder) convertView.getTag();
        }

        String url = listUrl.get(position);

        // Each URL is first resolved through ResServer.getAbsResUrl. The source image is cached on
        // disk, cropped to the cell, then rounded with GlideRoundTransform, and a default picture
        // shows until loading finishes.
        Glide.with(context).load(ResServer.getAbsResUrl(url))
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .centerCrop()
            .transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context, 2)})
            .placeholder(R.drawable.ic_chat_img_default_160)
            .into(vh.iv_pic);

        return convertView;
    }

    class MaterialDetailViewHolder {
        public ImageView iv_pic;   //图片
    }
}
