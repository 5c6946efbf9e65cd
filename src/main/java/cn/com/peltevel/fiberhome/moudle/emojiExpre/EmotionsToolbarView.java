/*
 * Builds the bottom bar as a horizontally scrolling row of set icons, with optional fixed items at
 * either end, and reports clicks as the page set to open. Each set icon carries its set's uuid as
 * a tag, and setToolBtnSelect compares those tags to paint the selected background. Right-hand
 * fixed items sit outside the scrolling row, so they stay in place while the icons scroll.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.peltevel.R;

/**
 * Bottom bar of the emotion panel: one icon per page set, plus fixed items. The selected set's
 * icon gets the selected background.
 */
public class EmotionsToolbarView extends LinearLayout {

    public interface OnToolBarItemClickListener {
        void onToolBarItemClick(PageSetEntity pageSetEntity);
    }

    /**
     * The scrolling row, which holds the set icons and the left fixed items; right fixed items are
     * direct children of this view.
     */
    private final LinearLayout mItems;
    private OnToolBarItemClickListener mItemClickListener;

    public EmotionsToolbarView(Context context) {
        this(context, null);
    }

    public EmotionsToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        mItems = new LinearLayout(context);
        mItems.setOrientation(HORIZONTAL);
        scroll.addView(mItems);
        // Width 0 with weight 1 lets the scroll area take whatever space the right-hand fixed
        // items leave.
        addView(scroll, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        mItemClickListener = listener;
    }

    private ImageView newItem(int iconRes) {
        ImageView item = new ImageView(getContext());
        // Padding is 8 dp at the sides and 4 dp at top and bottom; at density 3.0 that is 24 px
        // and 12 px.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad / 2, pad, pad / 2);
        item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        item.setImageResource(iconRes);
        return item;
    }

    private int itemWidth() {
        // Each item is 52 dp wide, which is 104 px at density 2.0.
        return (int) (52 * getResources().getDisplayMetrics().density);
    }

    /**
     * A fixed item at the left (isRight false, before the set icons) or at the right end. A click
     * opens the given set when there is one, and runs the given listener.
     */
    public void addFixedToolItemView(boolean isRight, int resId, final PageSetEntity pageSetEntity, final View.OnClickListener onClickListener) {
        ImageView item = newItem(resId);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The set listener runs first and the extra click listener second; either one may
                // be null and is then skipped.
                if (pageSetEntity != null && mItemClickListener != null) {
                    mItemClickListener.onToolBarItemClick(pageSetEntity);
                }
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        LayoutParams lp = new LayoutParams(itemWidth(), LayoutParams.MATCH_PARENT);
        if (isRight) {
            addView(item, lp);
        } else {
            // Index 0 puts each new left item ahead of everything else in the row, so the last
            // left item added ends up leftmost.
            mItems.addView(item, 0, lp);
        }
    }

    public void addToolItemView(final PageSetEntity pageSetEntity) {
        ImageView item = newItem(pageSetEntity.getIconRes());
        // setToolBtnSelect matches against this tag.
        item.setTag(pageSetEntity.getUuid());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onToolBarItemClick(pageSetEntity);
                }
            }
        });
        mItems.addView(item, new LayoutParams(itemWidth(), LayoutParams.MATCH_PARENT));
    }

    public void setToolBtnSelect(String uuid) {
        // Only the scrolling row is checked, so right-hand fixed items keep their background. Left
        // fixed items have no tag and get the transparent background. uuid must not be null,
        // because equals is called on it.
        for (int i = 0; i < mItems.getChildCount(); i++) {
            View item = mItems.getChildAt(i);
            item.setBackgroundResource(uuid.equals(item.getTag()) ? R.color.emotion_toolbar_selected : android.R.color.transparent);
        }
    }
}
