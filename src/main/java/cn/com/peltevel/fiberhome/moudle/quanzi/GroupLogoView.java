/*
 * Shows a circle's logo as a grid of member avatars, at most nine. setImageDatas adds or removes
 * ImageView children to match the avatar count and starts a Glide load for each one; with no
 * avatars a single child shows the default group picture. onMeasure makes every child a square
 * cell sized from the view's smaller side and the column count, and onLayout centres the rows. The
 * first row takes the remainder, so the children fill a centred, group-chat style grid.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * A circle's logo: its members' avatars (up to nine) in a grid, one to a cell; with no avatars,
 * the default group picture.
 */
public class GroupLogoView extends ViewGroup {

	private static final int MAX = 9;

	private int gap;

	public GroupLogoView(Context context) {
		this(context, null);
	}

	public GroupLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) (2 * getResources().getDisplayMetrics().density);
		setBackgroundColor(0xffdddddd);
	}

	public void setImageDatas(String[] urls) {
		setImageDatas(urls, true);
	}

	/** Shows the avatars; animate: whether each one fades in (off in lists, to avoid flicker). */
	public void setImageDatas(String[] urls, boolean animate) {
		// Avatars past the ninth are ignored.
		int n = urls == null ? 0 : Math.min(urls.length, MAX);
		// At least one cell is kept, so there is a child for the default picture.
		int cells = Math.max(n, 1);
		// Existing children are reused, and only the difference is removed or added, so list rows
		// do not rebuild their image views on every bind.
		while (getChildCount() > cells) {
			removeViewAt(getChildCount() - 1);
		}
		while (getChildCount() < cells) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(iv);
		}
		if (n == 0) {
			ImageView iv = (ImageView) getChildAt(0);
			// Clearing first cancels any pending avatar load, so it cannot overwrite the default
			// picture.
			Glide.clear(iv);
			iv.setImageResource(R.drawable.ic_default_groupavatar);
			return;
		}
		for (int i = 0; i < n; i++) {
			ImageView iv = (ImageView) getChildAt(i);
			DrawableRequestBuilder<String> req = Glide.with(getContext()).load(ResServer.getUserHeadThumbnail(urls[i]))
					.placeholder(R.drawable.default_touxiang).error(R.drawable.default_touxiang);
			if (!animate) {
				req = req.dontAnimate();
			}
			req.into(iv);
		}
	}

	private int columns() {
		int n = getChildCount();
		// One child uses 1 column, 2 to 4 children use 2, and 5 to 9 use 3.
		return n <= 1 ? 1 : n <= 4 ? 2 : 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// With no height limit the view is square, as tall as it is wide.
		int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : MeasureSpec.getSize(heightMeasureSpec);
		int size = Math.min(w, h);
		int cols = columns();
		// Gaps sit between cells and around the edges: with a size of 100, a gap of 2 and 3
		// columns, each cell is (100 - 8) / 3 = 30.
		int cell = Math.max((size - gap * (cols + 1)) / cols, 0);
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = getChildCount();
		if (n == 0) {
			return;
		}
		int cols = columns();
		// Rounds up: 5 children in 3 columns make 2 rows.
		int rows = (n + cols - 1) / cols;
		int cell = getChildAt(0).getMeasuredWidth();
		// Centres the block of rows vertically; all cells share the first child's measured size.
		int top = (getHeight() - rows * cell - (rows - 1) * gap) / 2;
		// The first row holds the remainder and is centred, as in a group chat's logo.
		int first = n - (rows - 1) * cols;
		for (int i = 0; i < n; i++) {
			int row = i < first ? 0 : 1 + (i - first) / cols;
			int col = i < first ? i : (i - first) % cols;
			int inRow = i < first ? first : cols;
			// Each row is centred on its own, so the top row of 2 sits between the 3 cells below
			// it.
			int left = (getWidth() - inRow * cell - (inRow - 1) * gap) / 2 + col * (cell + gap);
			int y = top + row * (cell + gap);
			getChildAt(i).layout(left, y, left + cell, y + cell);
		}
	}
}
