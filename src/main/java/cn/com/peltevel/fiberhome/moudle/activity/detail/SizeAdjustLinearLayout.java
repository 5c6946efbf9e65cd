/*
 * LinearLayout that resizes itself after each layout pass whose bounds changed. It keeps the width
 * it was given, derives the height from the width:height ratio, replaces its own layout params
 * with those two sizes and asks for a new layout. The ratio is read from the same attributes as
 * SizeAdjustImageView.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.com.peltevel.R;

public class SizeAdjustLinearLayout extends LinearLayout {

    private int witdhRatio;

    private int heightRatio;

    public SizeAdjustLinearLayout(Context context) {
        super(context);
    }

	public SizeAdjustLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SizeAdjustImageView);
		witdhRatio= ta.getInt(0, 1);
		heightRatio = ta.getInt(1, 1);
		ta.recycle();
	}


    public void setRatio(int witdhRatio, int heightRatio) {
		this.witdhRatio = witdhRatio;
		this.heightRatio = heightRatio;
	}
    

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(changed) {
			// A width of 300 at a 2:1 ratio gives a height of 150. The loop stops once a layout
			// pass leaves the bounds unchanged and changed is false.
			float radio = witdhRatio * 1.0f / heightRatio;
			int widthSize = r-l ;
			int heightSize = (int) (widthSize / radio);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					widthSize, heightSize);
			setLayoutParams(lp);
			requestLayout();
		}
	}

}
