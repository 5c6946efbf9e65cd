/*
 * Grid adapter for a page of built-in custom large emotions, using the same cell layout as the big
 * emotion grid. getView reuses cells through ViewHolder, bindView shows the title and loads the
 * drawable by its resource id, and updateUI applies mBottomMargin. The constructor sets the big
 * item size before calling caculateEmotionMargin.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class CustomBigEmotionGridAdapter extends EmotionGridAdapter<CustomEmotion> {
    public CustomBigEmotionGridAdapter(Context context, EmotionPageEntity emoticonPageEntity, EmotionClickListener onEmoticonClickListener) {
        super(context, emoticonPageEntity, onEmoticonClickListener);
        mEmotionItemSize = (int) context.getResources().getDimension(R.dimen.item_big_emotion_size_default);
        caculateEmotionMargin();
    }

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
     * Fresh parameters on each bind keep the bottom margin current for recycled cells.
     */
    protected void updateUI(ViewHolder viewHolder, ViewGroup parent) {
        LinearLayout.LayoutParams adivparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        adivparams.bottomMargin = mBottomMargin;
        viewHolder.ly_root.setLayoutParams(adivparams);
    }

    /**
     * Only non-delete, non-null entries are filled: the title text, plus the image loaded from
     * emotionResId with no animation and no disk cache. Other cells are left with whatever they
     * last showed.
     */
    protected void bindView(final int position, ViewHolder viewHolder) {
        final boolean isDelBtn = isDelBtn(position);
        final CustomEmotion entity = mData.get(position);

        if (!isDelBtn && entity != null) {
            viewHolder.tv_content.setText(entity.emotionTitle);
            Glide.with(viewHolder.iv_emoticon.getContext()).load(entity.emotionResId).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.loading_circle_bg).into(viewHolder.iv_emoticon);
        }
        // When a listener is set, every click reports the custom big-image event type and the
        // delete-slot flag, even when the entry is null.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEmoticonClickListener != null) {
                    mOnEmoticonClickListener.onEmotionClick(entity, EmotionUtil.EMOTION_CLICK_CUSTOM_BIGIMGE, isDelBtn);
                }
            }
        });
    }

    /**
     * Child views of one cell, kept in the view tag.
     */
    public static class ViewHolder {
        public ImageView iv_emoticon;
        public TextView tv_content;
        public LinearLayout ly_root;
        public View rootView;
    }

}
