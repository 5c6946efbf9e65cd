/*
 * Stacks one notice layout per notice type inside an inner FrameLayout and keeps the layouts
 * ordered by bean weight. The last child is treated as the top notice. add and refreshView create
 * a BaseNoticeLayout for each type or reuse one from mRecycleViewMap, so each type's layout object
 * is built once and kept across removals, while mChildViewMap tracks only the attached layouts. A
 * layout whose notices run out posts a NoticeBoardEvent with eventType 1 over EventBus.
 * onEventMainThread then detaches that layout and reports onNoticeClear to the outer listener once
 * the container is empty. Type 4 gets a SignNoticeLayout and every other type an AtNoticeLayout.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.noticeboard;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.util.BaseUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class NoticeBoard extends FrameLayout implements NoticeBean.OnNoticeItemListener {

	private FrameLayout view_container;
	/**
	 * Layouts currently attached to view_container, keyed by notice type; every entry is also held
	 * in mRecycleViewMap.
	 */
	private HashMap<Integer, BaseNoticeLayout> mChildViewMap = new HashMap<>();
	private HashMap<Integer, BaseNoticeLayout> mRecycleViewMap = new HashMap<>();
	private LayoutTransition mTransition = new LayoutTransition();
	private NoticeBean.OnNoticeItemListener mListener;

	public NoticeBoard(Context context) {
		super(context);
		initView();
	}

	public NoticeBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public NoticeBoard(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {

		inflate(getContext(), R.layout.layout_notice_board_container, this);

		view_container = (FrameLayout) findViewById(R.id.view_root);

		// Set up for custom animations
		setupCustomAnimations();

		view_container.setLayoutTransition(mTransition);
		// Registration already happens at construction; onAttachedToWindow re-registers only after
		// a detach has unregistered it.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus.getDefault().unregister(this);
		super.onDetachedFromWindow();
	}

	public void onEventMainThread(final NoticeBean.NoticeBoardEvent event) {
		if (event.eventType == 1) {
			final int type = event.noticeType;
			// The Handler is created on the main thread and the removal runs in a later message,
			// so the hierarchy does not change while the current callback is still running, such
			// as the marquee's onDraw that can lead to this event.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					View view = mChildViewMap.get(type);
					if (view != null) {
						boolean isNullTransition = false;
						int index = getChildViewIndex(view);

						// Only the last child, the one drawn on top, animates out; for any other
						// index the transition is switched off for this removal and restored
						// afterwards.
						if (index != view_container.getChildCount() - 1) {
							isNullTransition = true;
							view_container.setLayoutTransition(null);
						}
						view_container.removeView(view);
						mChildViewMap.remove(type);

						if (view_container.getChildCount() == 0) {
							onNoticeClear();
						}

						if (isNullTransition) {
							view_container.setLayoutTransition(mTransition);
						}
					}
				}
			});

		}
	}

	private int getChildViewIndex(View child) {
		int count = view_container.getChildCount();
		int ret = -1;
		for (int index = 0; index < count; index++) {
			BaseNoticeLayout view = (BaseNoticeLayout) view_container.getChildAt(index);
			if (child == view) {
				ret = index;
				break;
			}
		}
		return ret;
	}

	public void add(int type, String id) {
		add(type, id, "");
	}

	public void add(int type, String id, String content) {
		NoticeBean bean = new NoticeBean(type, id, content);
		int childCount = view_container.getChildCount();
		BaseNoticeLayout removedSignView = null;

		// A non-sign notice displaces an existing type-4 layout, which is removed after the new
		// layout is in place; a type-4 notice is dropped when the top child holds another type.
		if (type != 4) {

			for (int index = 0; index < childCount; index++) {
				BaseNoticeLayout view = (BaseNoticeLayout) view_container.getChildAt(index);
				NoticeBean tmp = view.getData();
				if (tmp != null && tmp.type == 4) {
					removedSignView = view;
					break;
				}
			}

		} else {

			if (childCount > 0) {
				BaseNoticeLayout view = (BaseNoticeLayout) view_container.getChildAt(childCount - 1);
				NoticeBean tmp = view.getData();
				if (tmp != null && tmp.type != 4) {
					return;
				}
			}
		}

		refreshView(bean);

		// Removing the type-4 layout with transitions off means only the newly added layout
		// animates; clear() empties it first so a later reuse from mRecycleViewMap starts empty.
		if (removedSignView != null) {
			removedSignView.clear();

			view_container.setLayoutTransition(null);
			view_container.removeView(removedSignView);
			mChildViewMap.remove(4);
			view_container.setLayoutTransition(mTransition);

		}
	}

	private void refreshView(NoticeBean bean) {
		BaseNoticeLayout childView = mChildViewMap.get(bean.type);

		// if is a new view
		if (childView == null) {

			BaseNoticeLayout view = mRecycleViewMap.get(bean.type);

			if (view == null) {

				if (bean.type == 4) {
					view = new SignNoticeLayout(getContext());
				} else {
					view = new AtNoticeLayout(getContext());
				}

				mRecycleViewMap.put(bean.type, view);

			}

			view.setListener(this);

			mChildViewMap.put(bean.type, view);

			int index = getInsertViewIndex(bean);
			view_container.addView(view, index);
			setVisibility(VISIBLE);
			view.addData(bean);

		} else {
			childView.addData(bean);
		}
	}

	/**
	 * The last child draws above its siblings in the FrameLayout, so its bean is reported as the
	 * top notice; null when nothing is shown.
	 */
	public NoticeBean getTopNoticeBean() {
		NoticeBean bean;

		int childCount = view_container.getChildCount();
		if (childCount == 0) {
			bean = null;
		} else {
			BaseNoticeLayout view = (BaseNoticeLayout) view_container.getChildAt(childCount - 1);
			bean = view.getData();
		}

		return bean;
	}

	/**
	 * The bean built from type and id serves only as a lookup key for the layout's removeData; a
	 * type with no attached layout is ignored.
	 */
	public void removeView(int type, String id) {
		NoticeBean bean = new NoticeBean(type, id);

		BaseNoticeLayout view = mChildViewMap.get(type);

		if (view != null) {
			view.removeData(bean);
		}
	}

	/**
	 * Counts the notices held by the attached layout of this type; 0 when that type is not shown.
	 */
	public int getNoticeCountByType(int type) {
		int count = 0;
		BaseNoticeLayout childView = mChildViewMap.get(type);
		if (childView != null) {
			count = childView.mDatas.size();
		}
		return count;
	}

	/**
	 * Returns the index of the first child whose bean weight is lower than the new bean's, or the
	 * child count if there is none, so children stay in non-increasing weight order and equal
	 * weights keep arrival order. For weights [5, 3], a bean of weight 4 goes to index 1 and one
	 * of weight 3 to index 2.
	 */
	private int getInsertViewIndex(NoticeBean bean) {
		int ret = 0;

		mChildViewMap.keySet();

		int count = view_container.getChildCount();

		if (count > 0) {
			int index;
			for (index = 0; index < count; index++) {
				BaseNoticeLayout view = (BaseNoticeLayout) view_container.getChildAt(index);

				NoticeBean tmp = view.getData();
				if (tmp.weight < bean.weight) {
					break;
				}

			}

			ret = index;
		}

		return ret;
	}

	/**
	 * New layouts slide down from 42 dp above their place and leaving layouts slide back up, each
	 * over 1000 ms.
	 */
	private void setupCustomAnimations() {
		int height = BaseUtils.dipToPx(42);

		ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "translationY", -height, 0).setDuration(1000);
		mTransition.setAnimator(LayoutTransition.APPEARING, animIn);

		ObjectAnimator animOut =ObjectAnimator.ofFloat(null, "translationY", 0, -height).setDuration(1000);
		mTransition.setAnimator(LayoutTransition.DISAPPEARING, animOut);
	}

	public void remove(int type, String id) {
		removeView(type, id);
	}

	/**
	 * Attached layouts are dropped and every cached layout is emptied, but the cache itself is
	 * kept, so later notices reuse the same layout objects.
	 */
	public void clear() {
		mChildViewMap.clear();
		for (BaseNoticeLayout view : mRecycleViewMap.values()) {
			view.clear();
		}
		view_container.removeAllViews();
	}

	/**
	 * Empties and detaches the cached type-4 layout, whether or not it is currently attached.
	 */
	public void clearSignNotice() {

		BaseNoticeLayout view = mRecycleViewMap.get(4);
		if (view != null) {
			view.clear();
		}

		view_container.removeView(view);
		mChildViewMap.remove(4);
	}

	/**
	 * Both callbacks come from child layouts and are forwarded to the listener set by
	 * setNoticeItemListener; with none set they are dropped.
	 */
	@Override
	public void onClicked(NoticeBean bean) {
		if (mListener != null) {
			mListener.onClicked(bean);
		}
	}

	@Override
	public void onNoticeClear() {
		if (mListener != null) {
			mListener.onNoticeClear();
		}
	}

	public void setNoticeItemListener(NoticeBean.OnNoticeItemListener listener) {
		this.mListener = listener;
	}

}
