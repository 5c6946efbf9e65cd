/*
 * Image view whose measured height follows its measured width at a width:height ratio, and which
 * can reshape bitmaps before showing them. The ratio comes from XML attributes or setRatio, and
 * the shape comes from setType.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.ImageUtils;

/** 固定宽度，高度改变的控件 */
public class SizeAdjustImageView extends ImageView {

	private int witdhRatio;

	private int heightRatio;
	
	
	public static final int TYPE_NORMAL = 0;
	
	public static final int TYPE_ROUNDED = 1;
	
	public static final int TYPE_OVAL = 2;
	
	private int type = TYPE_NORMAL;
	
	public SizeAdjustImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SizeAdjustImageView);
		// Attributes are read by their index in the styleable. A missing one defaults to 1, which
		// gives a square.
		witdhRatio= ta.getInt(0, 1);
		heightRatio = ta.getInt(1, 1);
		ta.recycle();
	}
	
	public SizeAdjustImageView(Context context) {
		super(context);
	}

	public void setRatio(int witdhRatio, int heightRatio) {
		this.witdhRatio = witdhRatio;
		this.heightRatio = heightRatio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float radio = witdhRatio * 1.0f / heightRatio;
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Height is width times heightRatio divided by widthRatio. With a 16:9 ratio and a width
		// of 320, radio is about 1.78 and the height is 180.
		int heightSize = (int) (widthSize / radio);
		setMeasuredDimension(widthSize, heightSize);
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		Bitmap result = bm;
		// Only bitmaps passed through this method are reshaped, so setType must be called before
		// the bitmap is set.
		if (type == TYPE_OVAL) {
			result = ImageUtils.roundedImage(bm);
		} else if (type == TYPE_ROUNDED) {
			result = ImageUtils.roundedCornerImage(bm, BaseUtils.dip(5));
		}
		super.setImageBitmap(result);
	}
	

}
