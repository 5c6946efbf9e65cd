/*
 * Shows type-4 notices through a VerticalMarqueeTextView while keeping the same beans in the
 * inherited mDatas list. The marquee reports each bean it has scrolled away back through
 * removeData. Once mDatas is empty, the layout posts NoticeBoardEvent(1, type) so that NoticeBoard
 * detaches it.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.noticeboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.peltevel.R;

import de.greenrobot.event.EventBus;

public class SignNoticeLayout extends BaseNoticeLayout implements View.OnClickListener {

	private LinearLayout container;
	private VerticalMarqueeTextView textView;

	private NoticeBean mData;
	private NoticeBean.OnNoticeItemListener mListener;

	public SignNoticeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SignNoticeLayout(Context context) {
		super(context);
		init();
	}

	public SignNoticeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.layout_notice_sign, this);
		container = (LinearLayout) findViewById(R.id.sign_container);
		textView = (VerticalMarqueeTextView) findViewById(R.id.sign_text_view);

		textView.setTextColor(Color.parseColor("#28ade4"));

		// The marquee delays each one-pixel step by mDuration divided by its height, so one pass
		// across the view takes about 1500 ms, and it pauses 3000 ms with a notice centered.
		textView.setmDuration(1500);
		textView.setmInterval(3000);
		textView.setOnDataChangeListener(new NoticeBean.OnDataChange() {
			@Override
			public void removeData(NoticeBean data) {
				SignNoticeLayout.this.removeData(data);
			}
		});
		setOnClickListener(this);
	}

	@Override
	public NoticeBean getData() {
		return mData;
	}

	@Override
	public void addData(NoticeBean bean) {
		// Lookup goes through NoticeBean.equals; a bean already held only has its content replaced
		// in both mDatas and the marquee, so it is not shown twice.
		int index = mDatas.indexOf(bean);

		// already have this data: update its content
		if (index != -1) {
			NoticeBean tmp = mDatas.get(index);
			tmp.content = bean.content;
			textView.updateData(bean);
		} else {
			mDatas.add(bean);
			textView.addData(bean);
			// mData is the most recently added bean, which is what getData and clicks report,
			// while the marquee shows beans from the front of its list.
			mData = getTopBean();
		}

	}

	@Override
	public void removeData(NoticeBean bean) {
		mDatas.remove(bean);
		mData = getTopBean();

		if (mData == null) {
			EventBus.getDefault().post(new NoticeBean.NoticeBoardEvent(1, bean.type));
		}
	}

	@Override
	public void clear() {
		mDatas.clear();
		textView.removeAll();
	}

	private NoticeBean getTopBean() {
		return mDatas.size() == 0 ? null : mDatas.get(mDatas.size() - 1);
	}

	@Override
	public void setListener(NoticeBean.OnNoticeItemListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onClicked(mData);
		}

	}
}
