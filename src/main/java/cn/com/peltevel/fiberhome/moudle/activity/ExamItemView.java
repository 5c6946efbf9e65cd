/*
 * Shows one of six answer letters in one of three states: gray, right or wrong. resIds holds three
 * entries per letter in the order gray, right, wrong, so the image index is letter × 3 + state.
 * setCurrColor only stores the state, and the picture changes on the next setCurrIndex call, so
 * the state must be set first.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.peltevel.R;

public class ExamItemView extends ImageView {
	//视图宽
	private int mWidth;
	//视图高
	private int mHeight;
	private int currIndex;
	
	public static final int color_gray=0;
	public static final int color_right=1;
	public static final int color_wrong=2;
	
	private final int[] resIds = {R.drawable.exam_a_gray, R.drawable.exam_a_right, R.drawable.exam_a_wrong,
			R.drawable.exam_b_gray, R.drawable.exam_b_right, R.drawable.exam_b_wrong,
			R.drawable.exam_c_gray, R.drawable.exam_c_right, R.drawable.exam_c_wrong,
			R.drawable.exam_d_gray, R.drawable.exam_d_right, R.drawable.exam_d_wrong,
			R.drawable.exam_e_gray, R.drawable.exam_e_right, R.drawable.exam_e_wrong,
			R.drawable.exam_f_gray, R.drawable.exam_f_right, R.drawable.exam_f_wrong};
	private int currColor = color_gray;
	private Resources res;
	
	public ExamItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		res = context.getResources();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
	}

	public int getCurrIndex() {
		return currIndex;
	}

	public void setCurrIndex(int currIndex) {
		this.currIndex = currIndex;
		// With letter index 2 and color_wrong (2) this gives 2 × 3 + 2 = 8, which is exam_c_wrong;
		// the letter must be 0–5 and the state 0–2, or the array lookup throws.
		int mIndex=currIndex*3+currColor;
		setImageResource(resIds[mIndex]);
	}

	public int getCurrColor() {
		return currColor;
	}

	public void setCurrColor(int currColor) {
		this.currColor = currColor;
	}

}
