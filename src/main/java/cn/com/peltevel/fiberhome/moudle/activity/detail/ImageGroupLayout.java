/*
 * Shows up to three images in slots inflated from a fixed layout. The constructor collects the
 * three ImageViews into imageList in slot order, and setData reads that list by the same index as
 * the URL list. When there are no URLs, setData hides the whole group. Non-empty entries are
 * turned into absolute URLs by ResServer and loaded with Glide, while empty entries keep the
 * placeholder.
 */
package cn.com.peltevel.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片组控件
 */
public class ImageGroupLayout extends LinearLayout{
	
	/**
	 * Number of slots. setData always walks this many, so any URL past the third is ignored; with
	 * five URLs, only the first three are shown.
	 */
	private static final int COUNT_IMAGE = 3;
	
	private final List<ImageView> imageList = new ArrayList<>();
	
	public ImageGroupLayout(Context context) {
		this(context,null);
	}
	
	public ImageGroupLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_image_group3, this);
		imageList.clear();
		ImageView imageView1 = (ImageView) findViewById(R.id.img_logo1);
		imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView1.setImageResource(R.drawable.comment_bg_48);
		imageList.add(imageView1);
		ImageView imageView2 = (ImageView) findViewById(R.id.img_logo2);
		imageView2.setImageResource(R.drawable.comment_bg_48);
		imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
		imageList.add(imageView2);
		ImageView imageView3 = (ImageView) findViewById(R.id.img_logo3);
		imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView3.setImageResource(R.drawable.comment_bg_48);
		imageList.add(imageView3);
	}
	/**
	 * 设置图片，最多显示三张，列表为空时隐藏控件
	 * @param imageUrlList 图片路径
	 */
	public void setData(List<String> imageUrlList) {
		if (imageUrlList.size() < 1) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			for (int i = 0; i < COUNT_IMAGE; i++) {
				ImageView imageView = imageList.get(i);
				// Each slot is hidden first, so a slot with no matching URL stays blank but keeps
				// its space. With two URLs, the third slot ends up INVISIBLE.
				imageView.setVisibility(View.INVISIBLE);
				if (i < imageUrlList.size()) {
					imageView.setVisibility(View.VISIBLE);
					// Null or empty entries show the placeholder drawable and skip the network
					// load.
					if (TextUtils.isEmpty(imageUrlList.get(i))) {
						imageView.setImageResource(R.drawable.comment_bg_48);
						continue;
					}
					String currImageUrl = ResServer.getAbsResUrl(imageUrlList.get(i));
					Glide.with(getContext()).load(currImageUrl).centerCrop()
 						.placeholder(R.drawable.comment_bg_48)
 						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
 						.crossFade()
 						.into(imageView);
				}
			}
		}
	}
}
