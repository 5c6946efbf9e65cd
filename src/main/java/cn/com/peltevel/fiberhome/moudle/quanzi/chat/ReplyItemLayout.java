/*
 * Vertical layout that shows a list of Content.Reply items as child views built by a
 * ReplyItemFactory supplied by the caller. setReplys first tries to rebind the existing children
 * in place. When that is not enough, it moves the current children into a static pool keyed by
 * reply type, clears the layout and builds one child per new reply, taking a pooled view of the
 * same type when one exists. The pool is shared by all instances and is emptied by release. A
 * factory must be set first, or setReplys does nothing.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.peltevel.fiberhome.http.response.Content;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplyItemLayout extends LinearLayout {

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


    /**
     * Holds at most one view per reply type: put overwrites, and since the pooling loop walks
     * backward, the child with the lowest index wins for a shared type. Because the pool is
     * static, a view pooled here can be reused by another layout.
     */
    private static Map<Integer, View> recycles = new HashMap<>();
    private List<Content.Reply> replies;
    private ReplyItemFactory itemFactory;

    /**
     * recycle is either null or a view this factory returned earlier; a null return means the
     * reply gets no child.
     */
    public interface ReplyItemFactory{
        View getView(Content.Reply reply, View recycle);
    }

    public static void release(){
        recycles.clear();
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
    }

    public void setItemFactory(ReplyItemFactory itemFactory){
        this.itemFactory = itemFactory;
    }

    public void setReplys(List<Content.Reply> replys){
        // Without a factory the call is ignored and the stored list stays as it was.
        if(itemFactory == null){
            return;
        }
        if(replies != null) {
            // Fast path, only when the old and new lists are the same size: each reply equal to
            // its old counterpart is rebound onto the existing child at that index.
            if(replys != null && replys.size() == replies.size()) {
                //去掉不必要的刷新
                int reboundCount = 0;
                for(int i = 0; i < replys.size(); i++){
                    Content.Reply reply = replys.get(i);

                    if(reply.equals(replies.get(i))){
                        View recycle = getChildAt(i);
                        if(recycle != null){
                            reboundCount++;
                            itemFactory.getView(reply, recycle);
                        }
                    }
                }
                // Example: three replies, all equal to the old ones, give a count of 3, so the
                // children are kept and the method returns. If any differs, the equal ones were
                // rebound anyway and the full rebuild below still runs.
                if(reboundCount == replys.size()){
                    //只是数据有更新的
                    return;
                }
            }
            int size = replies.size();
            // Children are pooled only when their count matches the old list, so child i really
            // belongs to replies.get(i) and is filed under the right type; otherwise
            // removeAllViews below simply drops them.
            boolean aligned = getChildCount() == size;
            for (int i = size - 1; i >= 0; i--){
                View view = getChildAt(i);
                if(view != null && aligned) {
                    Content.Reply reply = replies.get(i);
                    removeView(view);
                    recycles.put(reply.reType, view);
                }
            }
        }
        removeAllViews();
        // Keeps the caller's list reference, which the next call compares against.
        replies = replys;
        if(replies == null){
            return;
        }

        for(int i = 0; i < replies.size(); i++) {
            // remove takes the view out of the pool so two children never share it. With one
            // pooled view per type, a second reply of the same type gets null and a fresh view.
            View recycle = recycles.remove(replies.get(i).reType);
            View view = itemFactory.getView(replies.get(i), recycle);
            // Null views are skipped, so the child count can fall below the list size; the aligned
            // check above then prevents pooling views under the wrong type.
            if(view != null) {
                addView(view);
            }
        }
    }

}
