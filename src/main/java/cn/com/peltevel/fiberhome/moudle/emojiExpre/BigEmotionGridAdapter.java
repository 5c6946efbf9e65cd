/*
 * Grid adapter for one page of large emotion images. getView inflates or reuses a cell through
 * ViewHolder, bindView loads the image and installs the click handler, and updateUI applies the
 * bottom margin held in mBottomMargin. The constructor sets the big item size from a dimension
 * resource before calling caculateEmotionMargin.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class BigEmotionGridAdapter extends EmotionGridAdapter<EmotionEntity> {
    public BigEmotionGridAdapter(Context context, EmotionPageEntity emoticonPageEntity, EmotionClickListener onEmoticonClickListener) {
        super(context, emoticonPageEntity, onEmoticonClickListener);
        mEmotionItemSize = (int) context.getResources().getDimension(R.dimen.item_big_emotion_size_default);
        caculateEmotionMargin();
    }

    /**
     * Recycled cells carry their ViewHolder in the view tag, so the findViewById lookups happen
     * once per inflated cell.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_big_emotion_grid, null);
            viewHolder.rootView = convertView;
            viewHolder.ly_root = (LinearLayout) convertView.findViewById(R.id.ly_root);
            viewHolder.iv_emoticon = (ImageView) convertView.findViewById(R.id.iv_emoticon);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindView(position, viewHolder);
        updateUI(viewHolder, parent);
        return convertView;
    }


    /**
     * New MATCH_PARENT parameters are set on every bind, so a recycled cell always gets the
     * current bottom margin.
     */
    protected void updateUI(ViewHolder viewHolder, ViewGroup parent) {
        LinearLayout.LayoutParams adivparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        adivparams.bottomMargin = mBottomMargin;
        viewHolder.ly_root.setLayoutParams(adivparams);
    }

    /**
     * Chooses the cell's image: the add-button drawable for the collector-edit entry, else the
     * local file when its path is set and the file exists, else the remote OSS address. For delete
     * slots and null entries the pending Glide load is cleared and the image removed, since a
     * recycled cell would otherwise keep its previous image.
     */
    protected void bindView(final int position, ViewHolder viewHolder) {
        final boolean isDelBtn = isDelBtn(position);
        final EmotionEntity emoticonEntity = mData.get(position);

        if (!isDelBtn && emoticonEntity != null) {
            if (emoticonEntity.getEventType() == EmotionUtil.EMOTION_CLICK_COLLECTOR_EDIT) {
                viewHolder.iv_emoticon.setImageResource(R.drawable.facemarklistadd_btn);
            } else {
                boolean isLoadLocalSource = false;
                String localUri = emoticonEntity.getLocalUri();
                if (!TextUtils.isEmpty(localUri)) {
                    File file = new File(localUri);
                    if (file.exists()) {
                        isLoadLocalSource = true;
                        Glide.with(viewHolder.iv_emoticon.getContext()).load(localUri).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.loading_circle_bg).into(viewHolder.iv_emoticon);
                    }
                }
                // Reached when the local path is empty or points to a missing file.
                if (!isLoadLocalSource) {
                    Glide.with(viewHolder.iv_emoticon.getContext()).load(emoticonEntity.getOssUri()).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.loading_circle_bg).into(viewHolder.iv_emoticon);
                }
            }

        } else {
            Glide.clear(viewHolder.iv_emoticon);
            viewHolder.iv_emoticon.setImageDrawable(null);
        }
        // The click reports the entity's own event type and whether the cell is the delete slot;
        // nothing is reported for a null entry.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEmoticonClickListener != null && emoticonEntity != null) {
                    mOnEmoticonClickListener.onEmotionClick(emoticonEntity, emoticonEntity.getEventType(), isDelBtn);
                }
            }
        });
    }

    /**
     * Child views of one cell, looked up once and stored as the cell's tag.
     */
    public static class ViewHolder {
        public ImageView iv_emoticon;
        public TextView tv_content;
        public LinearLayout ly_root;
        public View rootView;
    }

}
