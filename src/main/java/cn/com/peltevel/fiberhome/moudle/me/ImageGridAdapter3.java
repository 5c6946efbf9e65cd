/*
 * Feeds a grid of LocalMedia images, where a null first entry becomes a camera tile when taking
 * photos is allowed. setData sets the camera flag and puts the null placeholder into the caller's
 * list before handing it over. Binding either shows the camera tile at position 0 or loads the
 * item's path with Glide. A camera tap goes to the registered listener when there is one, or else
 * to the activity's openCamera().
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.adapter.MyBaseAdapter;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 选择图片的适配器
 * 
 */
public class ImageGridAdapter3 extends MyBaseAdapter<LocalMedia> {

	/**
	 * When null, a camera tap falls back to BaseActivity.openCamera().
	 */
	private OnCameraCaptureViewClicked mCameraCaptureListener;

	public interface OnCameraCaptureViewClicked {
		void onCaptureImageClicked(Activity activity);
	}


	public ImageGridAdapter3(Context context) {
		super(context, R.layout.item_image_grid3);
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		activity = (BaseActivity) context;
	}

	public ImageGridAdapter3(Context context, List<LocalMedia> list) {
		super(context, list, R.layout.item_image_grid3);
		activity = (BaseActivity) context;
	}

	private BaseActivity activity;

	private boolean canPhoto;

	/**
	 * 更新图片集合
	 * @param canPhoto 是否显示拍照按钮
	 * @param data 图片集合
	 */
	public void setData(boolean canPhoto,List<LocalMedia> data){
		this.canPhoto = canPhoto;
		// Adds the placeholder only when the list is empty or does not already start with null, so
		// calling twice with the same list does not add a second one. The caller's list is changed
		// in place.
		if(!disablePhoto&&canPhoto&&(data.isEmpty()||data.get(0)!=null)){
			data.add(0,null);
		}
		removewaddAll(data);
	}

	@Override
	public void onInitView(final View view, final int position) {

		ImageView image = (ImageView) get(view, R.id.image);
		View view_photo = get(view, R.id.view_photo);
		LocalMedia item = getItem(position);

	
		//当disablePhoto true 检查图片数量时不需要显示拍照按钮
		if(disablePhoto){
			// This overwrites the stored flag, so the camera tile stays off until setData is
			// called again.
			canPhoto = false;
		}
		if(canPhoto){
			// Position 0 is taken to be the null placeholder here; its item is not read.
			if (position == 0) {
				view_photo.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
				view_photo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mCameraCaptureListener != null) {
							mCameraCaptureListener.onCaptureImageClicked(activity);
						} else {
							activity.openCamera();
						}
					}
				});

			} else {

				image.setVisibility(View.VISIBLE);
				view_photo.setVisibility(View.GONE);

				Glide.with(context).load(item.path).centerCrop().placeholder(R.drawable.comment_bg_36).crossFade().into(image);
			}
		}else{
			// With no camera tile, a leading null left in the list shows nothing.
			view_photo.setVisibility(View.GONE);
			if (item == null) {
				image.setVisibility(View.GONE);
				return;
			}
			image.setVisibility(View.VISIBLE);
			Glide.with(context).load(item.path).centerCrop().placeholder(R.drawable.comment_bg_36).crossFade().into(image);
		}
	}


	/**
	 * Read on each bind and by setData, so set it before setData for the placeholder to be
	 * skipped.
	 */
	private boolean disablePhoto;

	public void setDisablePhoto(boolean disablePhoto) {
		this.disablePhoto = disablePhoto;
	}

	public void setCameraCaptureListener(OnCameraCaptureViewClicked listener) {
		mCameraCaptureListener = listener;
	}
}
