/*
 * Shows a photo-picking grid whose first cell is a camera button and whose other cells are images
 * that can be ticked. The chosen paths are kept in the static FeedbackActivity.imagePathList,
 * capped at three. Each bind reads the tick state back from that shared list, so the list, not
 * Image.isSelected, decides what looks chosen. A tap flips a cell's tick, adds or removes its
 * path, then calls update() on the hosting SelectImage.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.adapter.MyBaseAdapter;
import cn.com.peltevel.fiberhome.model.Image;
import cn.com.peltevel.fiberhome.util.GetImage;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.UUID;

/**
 * 选择图片的适配器
 * 
 */
public class FeedbackAdapter extends MyBaseAdapter<Image> {

	// 已选中的图片数量
	private int selectTotal = 0;

	private List<Image> list;

	private SelectImage activity;

	public FeedbackAdapter(Context context, List<Image> list) {
		super(context, list, R.layout.item_image_grid);
		// The context must be a SelectImage, or this cast throws ClassCastException; it is used to
		// launch the camera and is told to update after every tap.
		activity = (SelectImage) context;
	}

	@Override
	public void onInitView(final View view, final int position) {

		ImageView image = (ImageView) get(view, R.id.image);
		final ImageView isselected = (ImageView) get(view, R.id.isselected);
		Button photo_text = (Button) get(view, R.id.photo_text);
		Image item = getItem(position);

		// Position 0 is always the camera cell, so whatever Image sits there is never drawn.
		if (position == 0) {
			image.setVisibility(View.GONE);
			isselected.setVisibility(View.GONE);
			photo_text.setVisibility(View.VISIBLE);

			photo_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cap is checked against the shared path list, so images chosen elsewhere
					// count too.
					if (FeedbackActivity.imagePathList.size() >= 3) {
						ToastUtil.showShort(context, "最多只能选择" + FeedbackActivity.imagePathList.size() + "张");
						return;
					}
					// A fresh random file name is stored under the preference key "title" before
					// the camera is started with that same name.
					String title = UUID.randomUUID().toString() + ".jpg";
					PreferenceUtils.setPrefString(context, "title", title);
					GetImage.getImageFromCamera2(title, activity);
				}
			});

		} else {

			photo_text.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			isselected.setVisibility(View.VISIBLE);

			Glide.with(context).load(item.getPath()).centerCrop().placeholder(R.drawable.default_zixun).crossFade().into(image);
			// Tick state is rebuilt from the shared list on every bind, which keeps recycled views
			// in step with it.
			if (FeedbackActivity.imagePathList.contains(item.getPath())) {
				item.isSelected = true;
				isselected.setImageResource(R.drawable.icon_data_select);
			} else {
				item.isSelected = false;
				isselected.setImageResource(R.drawable.icon_data_select2);
			}
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Image imageItem = getList().get(position);

				if (imageItem != null) {
					String path = imageItem.getPath();

					// 非选择状态才做检查
					if (!imageItem.isSelected) {
						// The cap is only checked when adding, so with three paths chosen a fourth
						// tap shows the toast and returns, while tapping a chosen image still
						// removes it.
						if (FeedbackActivity.imagePathList.size() >= 3) {
							ToastUtil.showShort(context, "最多只能选择" + FeedbackActivity.imagePathList.size() + "张");
							return;
						}
					}

					if (imageItem.isSelected) {
						isselected.setImageResource(R.drawable.icon_data_select2);
						selectTotal--;
						FeedbackActivity.imagePathList.remove(path);
					} else {
						isselected.setImageResource(R.drawable.icon_data_select);
						selectTotal++;
						// New paths go to the front, so the list runs newest first.
						FeedbackActivity.imagePathList.add(0, path);
					}

					// Flipped only after the icon and path list are updated, since the branch
					// above reads the old state.
					imageItem.isSelected = !imageItem.isSelected;

					((SelectImage) context).update();

				}
			}
		});

	}

}
