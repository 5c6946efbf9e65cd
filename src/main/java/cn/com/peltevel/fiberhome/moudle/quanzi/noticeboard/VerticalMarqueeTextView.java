/*
 * Draws queued notices one at a time, centered, and scrolls each upward one pixel per frame until
 * it leaves the top. At that point the notice is removed from mTexts and reported to the
 * OnDataChange listener. onDraw advances a state machine held in mTopY and mBottomY: the top entry
 * pauses at the centered baseline until a Timer task restarts movement. Once its upper edge
 * reaches the view top, the next entry starts rising from below. postInvalidateDelayed drives
 * frames while isMove is set.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.noticeboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import cn.com.peltevel.fiberhome.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// 垂直方向的跑马灯
public class VerticalMarqueeTextView<T extends NoticeBean> extends TextView {
	private Paint mPaintTop;
	private Paint mPaintBottom;
	private T mTopData;
	private T mBottomData;
	private List<T> mTexts = new ArrayList<>();
	/**
	 * Baselines of the leaving and incoming entries; mTopY of 0 with hasInit false means no
	 * centered position has been computed yet.
	 */
	private int mTopY = 0;
	private int mBottomY = 0;
	private Timer timer;
	/**
	 * Written by Timer threads and read in onDraw on the UI thread.
	 */
	private volatile boolean isMove = false;
	private int mDuration;
	private int mInterval;

	private String TAG = "VerticalMarqueeTextView";

	private boolean hasInit = false;

	private NoticeBean.OnDataChange mListener;

	public VerticalMarqueeTextView(Context context) {
		this(context, null);
	}

	public VerticalMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setOnDataChangeListener(NoticeBean.OnDataChange listener) {
		this.mListener = listener;
	}

	public void updateData(T data) {
		int index = mTexts.indexOf(data);
		Log.e(TAG, "oupdateData content: " + data.content + ", index: " + index + ",id: " + data.id);
		if (index != -1) {
			mTexts.get(index).content = data.content;
			Log.e(TAG, "oupdateData content: " + mTexts.get(index).content);
		}

	}

	public void addData(T data) {
		mTexts.add(data);
		// Only the first entry needs to start drawing; later ones are picked up when the running
		// cycle reaches them.
		if (mTexts.size() == 1) {
			postInvalidate();
		}
	}

	/**
	 * Resets scroll state so the next entry added is centered afresh on the following draw.
	 */
	public void removeAll() {
		mTexts.clear();
		mTopY = 0;
		mBottomData = null;
		mBottomY = 0;

		hasInit = false;
	}

	private void removeData(T data) {
		mTexts.remove(data);
		if (mListener != null) {
			mListener.removeData(data);
		}
	}

	private T getTopData() {
		return mTexts.size() == 0 ? null : mTexts.get(0);
	}

	private T getSecondData() {
		return mTexts.size() <= 1 ? null : mTexts.get(1);
	}

	public void setmInterval(int interval) {
		this.mInterval = interval;
	}

	public void setmDuration(int duration) {
		this.mDuration = duration;
	}

	@Override
	public void setTextColor(int color) {
		mPaintTop.setColor(color);
		mPaintBottom.setColor(color);
	}

	private void init() {

		mDuration = 500;
		mInterval = 1000;

		int textSize = DensityUtils.sp2px(getContext(), 14);

		mPaintTop = new Paint();
		mPaintTop.setAntiAlias(true);
		mPaintTop.setDither(true);
		mPaintTop.setTextSize(textSize);

		mPaintBottom = new Paint();
		mPaintBottom.setAntiAlias(true);
		mPaintBottom.setDither(true);
		mPaintBottom.setTextSize(textSize);
		timer = new Timer();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A cancelled java.util.Timer cannot schedule further tasks, so a new one is made after a
		// detach.
		if (timer == null) {
			timer = new Timer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		mTopData = getTopData();
		if (mTopData == null) {
			return;
		}

		String topContent = mTopData.content;
		Rect contentBound = new Rect();
		mPaintTop.getTextBounds(topContent, 0, topContent.length(), contentBound);

		if (mTopY == 0 && !hasInit) {
			// Places the middle of the text bounds on the view's middle: with height 100, top -30
			// and bottom 6, the baseline is 50 - (-12) = 62 and the text spans 32 to 68.
			mTopY = getMeasuredHeight() / 2 - (contentBound.top + contentBound.bottom) / 2;
			hasInit = true;
		}

		canvas.drawText(topContent, 0, topContent.length(), (getMeasuredWidth() - contentBound.right + contentBound.left) / 2, mTopY, mPaintTop);

		if (mBottomData != null) {
			String bottomContent = mBottomData.content;

			Rect bottombound = new Rect();
			mPaintBottom.getTextBounds(bottomContent, 0, bottomContent.length(), bottombound);
			canvas.drawText(bottomContent, 0, bottomContent.length(), (getMeasuredWidth() - bottombound.right + bottombound.left) / 2, mBottomY, mPaintBottom);
			mBottomY--;
		}

		// At the centered position self-invalidation stops, and the timer restarts movement after
		// mInterval. postInvalidate is used because TimerTask runs off the UI thread.
		// Off the window there is no timer; the draw after attaching schedules the move.
		if (mTopY == getMeasuredHeight() / 2 - (contentBound.top + contentBound.bottom) / 2) {
			isMove = false;
			if (timer != null) timer.schedule(new TimerTask() {
				@Override
				public void run() {

					isMove = true;

					postInvalidate();
				}
			}, mInterval);
		}
		// A baseline of minus bounds.bottom puts the text's lowest edge at y 0, fully scrolled
		// out; the waiting entry is promoted without an extra decrement this frame.
		if (mTopY == 0 - contentBound.bottom) {

			removeData(mTopData);

			if (mBottomData != null) {
				mTopData = mBottomData;
				mBottomData = null;

				mTopY = mBottomY;
				mBottomY = 0;
			} else {
				isMove = false;

				if (mTexts.size() == 0) {
					mTopY = 0;
					hasInit = false;
				} else {
					mTopY = getMeasuredHeight() / 2 - (contentBound.top + contentBound.bottom) / 2;
					postInvalidate();
				}
			}
		} else {
			// At minus bounds.top the text's upper edge touches the view top, and the next entry
			// starts with its upper edge at the view bottom, using the current entry's bounds.
			// With height 100 and top -30, it starts at 130 when mTopY is 30.
			if (mTopY == 0 - contentBound.top) {
				mBottomData = getSecondData();
				if (mBottomData != null) {
					mBottomY = getMeasuredHeight() - contentBound.top;
				}
			}
			mTopY--;
		}

		if (isMove) {
			// Integer division gives the per-pixel delay: 1500 ms over a 100 px view is 15 ms per
			// step, and a view taller than mDuration gets 0.
			postInvalidateDelayed(mDuration / getMeasuredHeight());
		}
	}
}
