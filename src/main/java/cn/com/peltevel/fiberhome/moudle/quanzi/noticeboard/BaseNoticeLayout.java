/*
 * Abstract frame layout for notice-board lines: it owns the mDatas list that subclasses add to and
 * remove from, and it declares the add, remove, current-bean and listener calls they must provide.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.noticeboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNoticeLayout extends FrameLayout {
    protected List<NoticeBean> mDatas = new ArrayList<>();

    public BaseNoticeLayout(Context context) {
        super(context);
    }

    public BaseNoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseNoticeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Empties the list only; the shown text and the current bean stay until a subclass sets them
     * again.
     */
    public void clear() {
        mDatas.clear();
    }

    public abstract void addData(NoticeBean bean);

    public abstract void removeData(NoticeBean bean);

    public abstract NoticeBean getData();

    public abstract void setListener(NoticeBean.OnNoticeItemListener listener);
}
