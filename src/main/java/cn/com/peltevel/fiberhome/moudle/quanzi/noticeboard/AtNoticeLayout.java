/*
 * Shows one notice-board line for mention, invite and feedback notices, keeping the pending
 * NoticeBeans in the inherited mDatas and displaying text for the last one with the total count.
 * addData skips beans equal by type and id, inserts invite and feedback beans at the front and
 * appends the others. removeData drops one bean, then either shows the new last bean or posts a
 * remove-view event on EventBus when none are left. A tap hands the displayed bean to the
 * listener.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.noticeboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;

import de.greenrobot.event.EventBus;

/**
 * 被@和邀请的布局
 */

public class AtNoticeLayout extends BaseNoticeLayout implements View.OnClickListener {
    private TextView txContent;
    private NoticeBean mData;
    private NoticeBean.OnNoticeItemListener mListener;

    public AtNoticeLayout(Context context) {
        super(context);
        init();
    }

    public AtNoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AtNoticeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.layout_notice_at, this);
        txContent = (TextView) findViewById(R.id.tx_at_remind);
        setOnClickListener(this);
    }

    /**
     * 有新的通知事件产生
     *
     * @param bean
     */
    @Override
    public void addData(NoticeBean bean) {
        // contains relies on NoticeBean.equals, so a second bean with the same type and id is
        // ignored.
        if (!mDatas.contains(bean)) {
            if (bean.type == NoticeBean.NOTICE_TYPE_INVITE || bean.type == NoticeBean.NOTICE_TYPE_FEEDBACK) {
                mDatas.add(0, bean);
                setData(getTopBean());
            } else {
                mDatas.add(bean);
                setData(bean);
            }
        }
    }

    @Override
    public void removeData(NoticeBean bean) {
        mDatas.remove(bean);
        NoticeBean bottomBean = getTopBean();
        if (bottomBean == null) {
            // The event carries the removed bean's type once the list is empty.
            EventBus.getDefault().post(new NoticeBean.NoticeBoardEvent(NoticeBean.NoticeBoardEvent.EVENT_TYPE_REMOVE_VIEW, bean.type));
        } else {
            setData(bottomBean);
        }
    }

    private NoticeBean getTopBean() {
        return mDatas.size() == 0 ? null : mDatas.get(mDatas.size() - 1);
    }

    private void setData(NoticeBean bean) {
        mData = bean;
        // The count is the size of the whole list, not only of beans of this type.
        txContent.setText(getNoticeContent(bean.type, mDatas.size()));
    }

    private String getNoticeContent(int type, int count) {
        if (type == NoticeBean.NOTICE_TYPE_AT) {
            return getContext().getString(R.string.chat_at_remind, count);
        } else if (type == NoticeBean.NOTICE_TYPE_INVITE) {
            return getContext().getString(R.string.chat_quan_invite, count);
        } else if (type == NoticeBean.NOTICE_TYPE_FEEDBACK) {
            return getContext().getString(R.string.chat_quan_feedback, count);
        }
        // Announce, sign and any other types produce an empty string.
        return "";
    }

    @Override
    public NoticeBean getData() {
        return mData;
    }

    @Override
    public void setListener(NoticeBean.OnNoticeItemListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClicked(mData);
        }
    }
}
