/*
 * Same grid-cell binding as ImageGridAdapter, but for Image items read through getPath and using
 * the layout item_image_grid1. Clicks toggle the path in the shared
 * XianShangActivity2.imagePathList, capped at MAX, and then refresh the host, which here must be a
 * XianShangActivity2.
 */
package cn.com.peltevel.fiberhome.moudle.activity.xianshang;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.adapter.MyBaseAdapter;
import cn.com.peltevel.fiberhome.model.Image;
import cn.com.peltevel.fiberhome.moudle.activity.XianShangActivity2;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;

import java.util.List;

public class ImageGridAdapter2 extends MyBaseAdapter<Image> {

	/**
	 * 机器屏幕的宽度(单位为像素)
	 */
	private int screenWidth;
	
	private  int selectTotal = 0;
	private List<Image> list;


    public ImageGridAdapter2(Context context, List<Image> list) {
        super(context, list, R.layout.item_image_grid1);
        // Each cell is a square whose side is a third of the screen width less 2dp.
        screenWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 2);
    }

	@Override
	public void onInitView(View view, final int position) {
		final ImageView selected = (ImageView) get(view, R.id.image);
		final ImageView isselected = (ImageView) get(view, R.id.isselected);
		
		final Image item = getItem(position);
		
		// 定义imageview的大小，宽度=屏幕宽度/3。高度==宽度
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
		selected.setLayoutParams(params);

		// Unlike ImageGridAdapter, this load runs without checking whether the path is empty.
		Glide.with(context).load(item.getPath()).placeholder(R.drawable.default_zixun).crossFade().into(selected);
		
		// Selection is recomputed from the shared list on every bind, so it survives row
		// recycling.
		if (XianShangActivity2.imagePathList.contains(item.getPath())) {
			item.isSelected = true;
			isselected.setImageResource(R.drawable.icon_data_select);
		} else {
			item.isSelected = false;
			isselected.setImageResource(R.drawable.icon_data_select2);
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the item again by position at click time, rather than using the bound
				// item.
				Image imageItem = getList().get(position);
				final String path = imageItem.getPath();
				if (!imageItem.isSelected) {
					// New picks are refused once the list holds MAX paths. Unselecting is always
					// allowed.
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
					// List.remove(Object) drops only the first matching path.
					XianShangActivity2.imagePathList.remove(path);
				}
				// The flag is flipped after the list changes, so the next bind and this state
				// agree.
				imageItem.isSelected = !imageItem.isSelected;
				((XianShangActivity2) context).update();
			}
		});
	}
	
}
