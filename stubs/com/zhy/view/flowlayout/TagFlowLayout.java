/* Stand-in for the zhy FlowLayout (com.zhy.view.flowlayout.TagFlowLayout): a FlowLayout of tags from a TagAdapter; a tap toggles a tag's selection (shown through the checked state). */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter mTagAdapter;
    private final Set<Integer> mSelectedView = new HashSet<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        adapter.attach(this);
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    /** The positions now selected. */
    public Set<Integer> getSelectedList() {
        return new HashSet<>(mSelectedView);
    }

    /** Rebuilds the tags; the selection becomes the adapter's selected list. */
    @SuppressWarnings("unchecked")
    void changeAdapter() {
        removeAllViews();
        mSelectedView.clear();
        mSelectedView.addAll(mTagAdapter.getPreCheckedList());
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tag = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            final TagView box = new TagView(getContext());
            tag.setDuplicateParentStateEnabled(true);
            box.setLayoutParams(tag.getLayoutParams() != null ? generateLayoutParams(tag.getLayoutParams())
                    : generateDefaultLayoutParams());
            box.addView(tag, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            box.setChecked(mSelectedView.contains(i));
            final int position = i;
            // A tap here only flips the box and the selected set. The zhy TagFlowLayout also
            // enforces its max select count and calls the adapter's onSelected or unSelected and
            // any OnSelectListener.
            box.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    box.toggle();
                    if (box.isChecked()) mSelectedView.add(position);
                    else mSelectedView.remove(position);
                }
            });
            addView(box);
        }
    }

    /** Holds one tag view and carries its checked state down to it. */
    static class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECK_STATE = {android.R.attr.state_checked};
        private boolean checked;

        TagView(Context context) {
            super(context);
        }

        @Override
        public void setChecked(boolean c) {
            if (checked != c) {
                checked = c;
                refreshDrawableState();
            }
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] states = super.onCreateDrawableState(extraSpace + 1);
            if (checked) mergeDrawableStates(states, CHECK_STATE);
            return states;
        }
    }
}
