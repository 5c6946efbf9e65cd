/*
 * Inflates image rows into a parent LinearLayout for a news detail page, either one row per
 * attachment or a single atlas cover, and loads each image with Glide. Each ImageView is sized to
 * the attachment's aspect ratio. When the attachment has no usable size, the bitmap is loaded
 * first and the view is sized from its real pixels. Tapping a row opens PhotoActivity222 through
 * transitionAnima with a bundle holding the news id and the tapped position.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.infodetail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.Response009;
import cn.com.peltevel.fiberhome.moudle.zixun.PhotoActivity222;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.Serializable;
import java.util.List;

public class DetailsPhotos {

	private LinearLayout parentView;
	private Activity activity;
	/**
	 * Display width for rows whose size is known: screen width minus 24 dip of side margins,
	 * computed once when the object is created.
	 */
	private int width = ScreenUtils.getScreenWidth(MyApplication.getContext()) - BaseUtils.dip(24);

	public DetailsPhotos(LinearLayout parentView, Activity activity) {
		this.parentView = parentView;
		this.activity = activity;
	}

	public void setBigPhoto(List<Response009.AttachList> attachList, final String newsInfoId) {
		for (int i = 0; i < attachList.size(); i++) {
			View view = View.inflate(activity, R.layout.layout_zixun_detail_img2, null);
			final ImageView icon = (ImageView) view.findViewById(R.id.zixun_news_icon1);
			// The index is kept in the tag so the click listener can read this row's position.
			view.setTag(Integer.valueOf(i));
			TextView tuji = (TextView) view.findViewById(R.id.tuji);
			TextView desc = (TextView) view.findViewById(R.id.zixun_news_icon_desc1);
			desc.setText(attachList.get(i).descrip);
			tuji.setVisibility(View.GONE);
			String url = attachList.get(i).url;
			if (attachList.get(i).width > 0 && attachList.get(i).height > 0) {
				// Height keeps the attachment's ratio. The sizes are cast to int, and width*h is
				// computed before dividing by w, so integer division does not round the ratio down
				// to zero. Example: width 1056 with an 800x600 attachment gives 1056*600/800 =
				// 792.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width*(int)attachList.get(i).height/(int)attachList.get(i).width);
				icon.setLayoutParams(params);
				Glide.with(activity).load(ResServer.getAbsResUrl(url)).placeholder(R.drawable.default_banner).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(icon);

			} else {
				Glide.with(activity).load(ResServer.getAbsResUrl(url)).asBitmap().placeholder(R.drawable.default_banner).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bm, GlideAnimation recCom) {
						// Fallback when width or height is missing or zero: the size comes from
						// the loaded bitmap after BitmapUtil.getMaxSupportedBitmap.
						Bitmap lastBitmap = BitmapUtil.getMaxSupportedBitmap(bm);
						int width = lastBitmap.getWidth();
						int height = lastBitmap.getHeight();
						int viewWidth;
						int viewHeight;
						// Wider bitmaps shrink to the full screen width, not the margin-reduced
						// width, and keep their ratio; narrower ones show at pixel size. Example:
						// 2160x1440 on a 1080 screen gives 1080x720.
						if(width>ScreenUtils.getScreenWidth(activity)){
							viewWidth = ScreenUtils.getScreenWidth(activity);
							viewHeight = (int) (viewWidth * (height*1.0/width));
						} else {
							viewWidth = width;
							viewHeight = height;
						}
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth,viewHeight);
						icon.setLayoutParams(params);
						icon.setImageBitmap(lastBitmap);
					}
				});
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("newsId", newsInfoId);
					bundle.putBoolean("isOpenFromTuJi", false);
					bundle.putInt("position", (Integer) v.getTag());
					transitionAnima(bundle,icon);
				}
			});
			parentView.addView(view);
		}
	}

	/**
	 * Only the first attachment is used, so the list must not be empty; the tuji label is shown to
	 * mark the row as an atlas.
	 */
	public void setAtlas(List<Response009.AttachList> attachList, final String newsInfoId) {
		View view = View.inflate(activity, R.layout.layout_zixun_detail_img, null);
		final ImageView icon = (ImageView) view.findViewById(R.id.zixun_news_icon1);
		TextView tuji = (TextView) view.findViewById(R.id.tuji);
		TextView desc = (TextView) view.findViewById(R.id.zixun_news_icon_desc1);
		desc.setText(attachList.get(0).descrip);
		tuji.setVisibility(View.VISIBLE);

		// 图片显示宽度：屏幕宽度减去左右边距
		final int w = ScreenUtils.getScreenWidth(activity) - DensityUtils.dip2px(activity, 24);

		Glide.with(activity).load(ResServer.getAbsResUrl(attachList.get(0).url)).asBitmap().placeholder(R.drawable.default_banner).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap bm, GlideAnimation recCom) {
				int width = bm.getWidth();
				int height = bm.getHeight();
				// Unlike the other methods, this always scales to w, so small bitmaps are enlarged
				// too; it assumes a nonzero bitmap width.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w*height/width);
				icon.setLayoutParams(params);
				icon.setImageBitmap(bm);
			}
		});
		
		
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("newsId", newsInfoId);
				bundle.putInt("position", 0);
				// This bundle also allows commenting and always opens the viewer at position 0.
				bundle.putBoolean("isCanComment", true);
				bundle.putBoolean("isOpenFromTuJi", false);
				transitionAnima(bundle,icon);
			}
		});
		parentView.addView(view);
	}

	/**
	 * Works like setBigPhoto, except that images are centered, the viewer also gets the full
	 * imagesUrl list, and each row gets a 10 dp bottom margin.
	 */
	public void setPhotos(List<Response009.AttachList> attachList, final String newsInfoId,
			final List<String> imagesUrl) {
		for (int i = 0; i < attachList.size(); i++) {
			View view = View.inflate(activity, R.layout.layout_zixun_detail_img, null);
			final ImageView icon = (ImageView) view.findViewById(R.id.zixun_news_icon1);
			TextView tuji = (TextView) view.findViewById(R.id.tuji);
			TextView desc = (TextView) view.findViewById(R.id.zixun_news_icon_desc1);
			desc.setText(attachList.get(i).descrip);
			view.setTag(Integer.valueOf(i));
			tuji.setVisibility(View.GONE);
			if (attachList.get(i).width > 0 && attachList.get(i).height > 0) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width*(int)attachList.get(i).height/(int)attachList.get(i).width);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				icon.setLayoutParams(params);
				Glide.with(activity).load(ResServer.getAbsResUrl(attachList.get(i).url)).placeholder(R.drawable.default_banner).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(icon);
			} else {
				
				Glide.with(activity).load(ResServer.getAbsResUrl(attachList.get(i).url)).asBitmap().placeholder(R.drawable.default_banner).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bm, GlideAnimation recCom) {
						Bitmap lastBitmap = BitmapUtil.getMaxSupportedBitmap(bm);
						int width = lastBitmap.getWidth();
						int height = lastBitmap.getHeight();
						// Caps the width at the screen width and scales the height by the same
						// ratio; a 500x300 bitmap on a 1080 screen stays 500x300.
						int viewWidth = Math.min(width, ScreenUtils.getScreenWidth(activity));
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewWidth*height/width);
						params.addRule(RelativeLayout.CENTER_HORIZONTAL);
						icon.setLayoutParams(params);
						icon.setImageBitmap(lastBitmap);
					}
				});
			}
			
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("newsId", newsInfoId);
					bundle.putInt("position", (Integer) v.getTag());
					// The list is cast to Serializable, so it must be a Serializable
					// implementation or the cast throws at click time.
					bundle.putSerializable("urls", (Serializable) imagesUrl);
					bundle.putBoolean("isOpenFromTuJi", false);
					transitionAnima(bundle,icon);
				}
			});
			android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, DensityUtils.dip2px(activity, 10));
			view.setLayoutParams(layoutParams);

			parentView.addView(view);
		}
	}
	
	/**
	 * On Lollipop and later the tapped image becomes the shared element under the name
	 * shareTransition; older versions start the viewer with the same bundle and no transition.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void transitionAnima(Bundle bundle,ImageView imageView){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Intent intent = new Intent(activity, PhotoActivity222.class);
			intent.putExtras(bundle);
			activity.startActivity(intent,ActivityOptions.makeSceneTransitionAnimation(activity,imageView,"shareTransition").toBundle());
		}else{
			IntentUtil.goToActivity(activity, PhotoActivity222.class, bundle);
		}
	}
}
