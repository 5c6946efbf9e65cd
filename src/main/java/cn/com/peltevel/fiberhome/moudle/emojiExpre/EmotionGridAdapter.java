/*
 * Copies one page entity's list into mData and adds null cells so that the delete key sits where
 * the page's DelBtnStatus puts it. getView makes or reuses a ViewHolder, clears the image and
 * click listener, and leaves all binding to mOnDisPlayListener; without one, every cell stays
 * blank. Each cell is then given the height mEmotionItemSize and the bottom margin mBottomMargin.
 * resetData must run again whenever the page's list changes, because mData is a copy.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of one emotion page. Built by reflection through the public
 * (Context, EmotionPageEntity, EmotionClickListener) constructor. The delete key, when the page
 * shows one, is a null cell at mDelbtnPosition.
 */
public class EmotionGridAdapter<T> extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected Context mContext;
    protected ArrayList<T> mData = new ArrayList<>();
    protected EmotionPageEntity mEmoticonPageEntity;
    protected int mEmotionItemSize;
    protected int mBottomMargin;
    /**
     * -1 matches no position, so isDelBtn is false for every cell when the page has no delete key.
     */
    protected int mDelbtnPosition = -1;
    protected EmotionDisplayListener mOnDisPlayListener;
    protected EmotionClickListener mOnEmoticonClickListener;

    public EmotionGridAdapter(Context context, EmotionPageEntity emoticonPageEntity, EmotionClickListener onEmoticonClickListener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mEmoticonPageEntity = emoticonPageEntity;
        mOnEmoticonClickListener = onEmoticonClickListener;
        mEmotionItemSize = (int) context.getResources().getDimension(R.dimen.item_emotion_size_default);
        caculateEmotionMargin();
        resetData(emoticonPageEntity.getEmoticonList());
    }

    /**
     * Rows are spaced by the room the page leaves over its items: the panel height split among
     * the page's lines.
     */
    public void caculateEmotionMargin() {
        // Clamping to 1 avoids division by zero when the page has 0 lines.
        int line = Math.max(1, mEmoticonPageEntity.getLine());
        int pageHeight = (int) mContext.getResources().getDimension(R.dimen.emotion_page_height);
        // With a page height of 200, an item size of 40 and 3 lines, the margin is (200 - 120) / 3
        // = 26; a page too short for its items gives 0, not a negative margin.
        mBottomMargin = Math.max(0, (pageHeight - line * mEmotionItemSize) / line);
    }

    public void resetData(List<T> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        // Reset first, so a page rebuilt under another status does not keep the old key position.
        mDelbtnPosition = -1;
        EmotionPageEntity.DelBtnStatus status = mEmoticonPageEntity.getDelBtnStatus();
        if (status == EmotionPageEntity.DelBtnStatus.LAST) {
            // LAST with 3 lines of 7: last = 20, so 5 emotions are padded with 15 nulls and the
            // key goes at index 20, the page's 21st and final cell. A list already at 20 or more
            // gets no padding and the key right after it.
            int last = mEmoticonPageEntity.getLine() * mEmoticonPageEntity.getRow() - 1;
            while (mData.size() < last) {
                mData.add(null);
            }
            mDelbtnPosition = mData.size();
            mData.add(null);
        } else if (status == EmotionPageEntity.DelBtnStatus.FOLLOW) {
            // FOLLOW puts the key right after the items: 5 emotions put it at index 5.
            mDelbtnPosition = mData.size();
            mData.add(null);
        }
    }

    public boolean isDelBtn(int position) {
        return position == mDelbtnPosition;
    }

    public void setOnDisPlayListener(EmotionDisplayListener displayListener) {
        mOnDisPlayListener = displayListener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the layout params are set on ly_root below each time a
            // cell is bound.
            convertView = mInflater.inflate(R.layout.item_big_emotion_grid, null);
            viewHolder.rootView = convertView;
            viewHolder.ly_root = (LinearLayout) convertView.findViewById(R.id.ly_root);
            viewHolder.iv_emoticon = (ImageView) convertView.findViewById(R.id.iv_emoticon);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A reused cell would otherwise keep the image and click action of the cell it showed
        // before.
        viewHolder.iv_emoticon.setImageDrawable(null);
        viewHolder.rootView.setOnClickListener(null);
        if (mOnDisPlayListener != null) {
            mOnDisPlayListener.onBindView(position, parent, viewHolder, mData.get(position), isDelBtn(position));
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mEmotionItemSize);
        params.bottomMargin = mBottomMargin;
        viewHolder.ly_root.setLayoutParams(params);
        return convertView;
    }

    public static class ViewHolder {
        public View rootView;
        public LinearLayout ly_root;
        public ImageView iv_emoticon;
        public TextView tv_content;
    }
}
