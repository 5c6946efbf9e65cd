/*
 * Binds each ImageItem to a square grid cell holding the thumbnail and a check mark. On each bind,
 * the item's isSelected flag is recomputed from the shared XianShangActivity2.imagePathList. A row
 * click adds or removes the path in that list, capped at MAX, flips the flag, and tells the
 * hosting ImageGridActivity to refresh its count.
 */
package cn.com.peltevel.fiberhome.moudle.activity.xianshang;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.adapter.MyBaseAdapter;
import cn.com.peltevel.fiberhome.model.ImageItem;
import cn.com.peltevel.fiberhome.moudle.activity.XianShangActivity2;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;

import java.util.List;

public class ImageGridAdapter extends MyBaseAdapter<ImageItem> {

	/**
	 * 机器屏幕的宽度(单位为像素)
	 */
	private int screenWidth;
	
	private  int selectTotal = 0;


	public ImageGridAdapter(Context context, List<ImageItem> list) {
		super(context, list, R.layout.item_image_grid);
		// Screen width minus 2dp. Each cell is a third of this width, so on a 1080px screen where
		// 2dp is 6px, each cell is 358px square.
		screenWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 2);
	}

	@Override
	public void onInitView(View view, final int position) {
		final ImageView selected = (ImageView) get(view, R.id.image);
		final ImageView isselected = (ImageView) get(view, R.id.isselected);

		final ImageItem item = getItem(position);

		selected.setTag(item.imagePath);

		// Rebuilding the flag from the shared list keeps recycled rows in step with choices made
		// anywhere.
		if (XianShangActivity2.imagePathList.contains(item.imagePath)) {
			item.isSelected = true;
			isselected.setImageResource(R.drawable.icon_data_select);
		} else {
			item.isSelected = false;
			isselected.setImageResource(R.drawable.icon_data_select2);
		}
		// 定义imageview的大小，宽度=屏幕宽度/3。高度==宽度
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
		selected.setLayoutParams(params);
		
		if (!TextUtils.isEmpty(item.imagePath)) {
			Glide.with(context).load(item.imagePath).placeholder(R.drawable.default_zixun).crossFade().into(selected);
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageItem imageItem = getList().get(position);
				final String path = imageItem.imagePath;
				if (!imageItem.isSelected) {
					// At the cap, the click is refused and the toast reports the current count.
					if (XianShangActivity2.imagePathList.size() >= XianShangActivity2.MAX) {
						ToastUtil.showShort(context, "最多只能选择" + XianShangActivity2.imagePathList.size() + "张");
						return;
					} else {
						isselected.setImageResource(R.drawable.icon_data_select);
						selectTotal++;
						XianShangActivity2.imagePathList.add(path);
					}
				} else {
					isselected.setImageResource(R.drawable.icon_data_select2);
					selectTotal--;
					XianShangActivity2.imagePathList.remove(path);
				}
				// The flag flips only after the shared list has changed. The next line needs the
				// adapter's context to be an ImageGridActivity.
				imageItem.isSelected = !imageItem.isSelected;
				((ImageGridActivity) context).update();
			}
		});
	}
	


}
