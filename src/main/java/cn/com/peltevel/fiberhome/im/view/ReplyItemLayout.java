/*
 * Shows one child view per Content.Reply in a vertical LinearLayout, each built by a
 * ReplyItemFactory. setReplys rebinds the existing children in place when the new list matches the
 * old one at every position; otherwise it moves the current children into a static cache keyed by
 * reType and rebuilds, handing a cached view of the same reType to the factory as convertView. The
 * cache is shared by every instance until release() clears it.
 */
package cn.com.peltevel.fiberhome.im.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.peltevel.fiberhome.im.bean.Content;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplyItemLayout extends LinearLayout {
    public interface ReplyItemFactory {
        View getView(Content.Reply reply, View convertView);
    }

    private ReplyItemFactory itemFactory;
    private List<Content.Reply> replies;

    /**
     * Holds at most one view per reType; a later put for the same type replaces the earlier view.
     */
    private static Map<Integer, View> recycles = new HashMap<>();

    public ReplyItemLayout(Context context) {
        super(context);
        init(context);
    }

    public ReplyItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReplyItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public static void release() {
        recycles.clear();
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setItemFactory(ReplyItemFactory itemFactory) {
        this.itemFactory = itemFactory;
    }

    public void setReplys(List<Content.Reply> replys) {
        // Without a factory the call is ignored and the new list is not stored.
        if (itemFactory == null) {
            return;
        }

        if (replies != null) {
            if (replys != null && replys.size() == replies.size()) {
                //两组数据同位置内容相同时复用已有视图
                int reboundCount = 0;
                for (int i = 0; i < replys.size(); i++) {
                    Content.Reply reply = replys.get(i);
                    if (reply.equals(replies.get(i))) {
                        View view = getChildAt(i);
                        if (view != null) {
                            reboundCount++;
                            itemFactory.getView(reply, view);
                        }
                    }
                }

                // Only a full match returns early; e.g. with three replies where the second
                // changed, reboundCount is 2 and the layout is rebuilt.
                if (reboundCount == replys.size()) {
                    return;
                }
            }
            // The loop runs backwards, so when several children share a reType, the lowest index
            // ends up cached. Children that no longer match the replies one to one are not cached.
            boolean aligned = getChildCount() == replies.size();
            for (int i = replies.size() - 1; i >= 0; i--) {
                View view = getChildAt(i);
                if (view != null && aligned) {
                    Content.Reply reply = replies.get(i);
                    // Removed from this layout before caching, since adding it to a layout later
                    // needs a view with no parent.
                    removeView(view);
                    recycles.put(reply.reType, view);
                }
            }
        }

        removeAllViews();
        replies = replys;

        if (replies != null) {
            for (int i = 0; i < replies.size(); i++) {
                // remove takes the view out of the cache so no two children share it; with no
                // cached view the factory gets null. A null result is skipped, which leaves fewer
                // children than replies and makes the next call skip caching.
                View view = recycles.remove(replies.get(i).reType);
                view = itemFactory.getView(replies.get(i), view);

                if (view != null) {
                    addView(view);
                }
            }
        }
    }
}
