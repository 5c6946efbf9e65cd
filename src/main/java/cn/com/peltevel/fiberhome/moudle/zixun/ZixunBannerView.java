/*
 * Binds one news item from a NewInfo into a row inflated from activity_zixun_main_item2 that shows
 * up to three thumbnails. initView inflates the layout into this LinearLayout and caches the child
 * views, so setData can only work after construction and may be called again to rebind the same
 * view. The read count, source, comment count and badges are filled only when the item has title
 * images; otherwise the whole image_view block is hidden. A tap on that block opens a screen
 * chosen by newInfo.type, with extras keyed by newsId and related fields.
 */
package cn.com.peltevel.fiberhome.moudle.zixun;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyTextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZixunBannerView extends LinearLayout {
	private TextView item_title, iv_type, item_read, item_zan;
	private ImageView iv_zhuanti, iv_hot, imageview1, imageview2, imageview3;
	private Context context;
	/**
	 * Holds the thumbnails and the statistics row; it is hidden when there are no title images,
	 * and it is the only view given a click listener.
	 */
	private LinearLayout image_view;
	/**
	 * Used for XML inflation; both constructors run initView, so the child views exist before
	 * setData is called.
	 */
	public ZixunBannerView(Context context, AttributeSet arrs) {
		super(context, arrs);
		initView(context);
	}

	public ZixunBannerView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// Inflating with this as root attaches the layout's children directly to this view, so the
		// lookups below search inside this row.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_zixun_main_item2, this);
		item_title = (TextView) view.findViewById(R.id.item_title);
		iv_type = (TextView) view.findViewById(R.id.iv_type);
		item_read = (TextView) view.findViewById(R.id.item_read);
		item_zan = (TextView) view.findViewById(R.id.item_zan);
		iv_zhuanti = (ImageView) view.findViewById(R.id.iv_zhuanti);
		iv_hot = (ImageView) view.findViewById(R.id.iv_hot);
		imageview1 = (ImageView) view.findViewById(R.id.imageview1);
		imageview2 = (ImageView) view.findViewById(R.id.imageview2);
		imageview3 = (ImageView) view.findViewById(R.id.imageview3);
		image_view = (LinearLayout) view.findViewById(R.id.image_view);
	}

	/**
	 * newInfo is final because the click listener created at the end captures it, so each call
	 * replaces the listener with one bound to the latest item; newInfo must be non-null.
	 */
	public void setData(final NewInfo newInfo) {
		// Viewed items get a grey title (#bbbbbb) and unread ones a dark title (#3d3d3d); the
		// title text is set the same way in both branches.
		if (newInfo.isView) {
			item_title.setText(newInfo.title);
			item_title.setTextColor(Color.parseColor("#bbbbbb"));
		} else {
			item_title.setText(newInfo.title);
			item_title.setTextColor(Color.parseColor("#3d3d3d"));
		}
		// With no title images, the read count, source, comment and badge views below are not
		// touched, so they keep whatever an earlier bind set.
		if(newInfo.titleImage==null||newInfo.titleImage.size()==0){
			image_view.setVisibility(View.GONE);
		}else{
			image_view.setVisibility(View.VISIBLE);
			item_read.setText(String.valueOf(newInfo.pviews));
			if (!MyTextUtils.isEmpty(newInfo.source)) {
				iv_type.setVisibility(View.VISIBLE);
				// Only the text before the first em dash is shown, e.g. "A—B" gives "A"; a source
				// with no dash is shown whole.
				iv_type.setText(newInfo.source.split("—")[0]);
			} else {
				iv_type.setVisibility(GONE);
			}
			// commentNum is shown only when isComment is true; otherwise the view is set to GONE
			// and takes no space.
			if (newInfo.isComment) {
				item_zan.setVisibility(View.VISIBLE);
				item_zan.setText(String.valueOf(newInfo.commentNum));
			} else {
				item_zan.setVisibility(GONE);
			}

			// Type 4 shows the zhuanti badge instead of the hot badge, but the hot badge
			// background below is still chosen while it is hidden.
			if (newInfo.type == 4) {
				iv_zhuanti.setVisibility(VISIBLE);
				iv_hot.setVisibility(GONE);
			} else {
				iv_hot.setVisibility(VISIBLE);
				iv_zhuanti.setVisibility(GONE);
			}
			// Badge rule: 100 or more views gives tip_hot; fewer views gives tip_new when
			// createDate falls on today, else a transparent background. With a null createDate the
			// previous background stays.
			if (newInfo.pviews >= 100) {
				iv_hot.setBackgroundResource(R.drawable.tip_hot);
			} else {
				if (newInfo.createDate != null) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						// Only the first 19 characters, the length of the pattern, are parsed, so
						// anything after the seconds is dropped; a ParseException clears the badge
						// in the catch below.
						Date date = dateFormat.parse(newInfo.createDate.substring(0, "yyyy-MM-dd HH:mm:ss".length()));
						long ts = date.getTime();
						if (DateUtils.isToday(ts)) {
							iv_hot.setBackgroundResource(R.drawable.tip_new);
						} else {
							iv_hot.setBackgroundResource(android.R.color.transparent);
						}
					} catch (ParseException e) {
						iv_hot.setBackgroundResource(android.R.color.transparent);
					}
				}
			}
		}

		/***************** 显示照片*************/
		if (newInfo.titleImage != null && newInfo.titleImage.size() > 0) {
			// Slots past the size of the list are not loaded, so with one image, imageview2 and
			// imageview3 are cleared.
			Glide.with(context)
			.load(ResServer.getAbsResUrl(newInfo.titleImage.get(0)))
			.centerCrop()
			.placeholder(R.drawable.default_zixun)
			.crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageview1);
			// Each slot is loaded from ResServer.getAbsResUrl, center-cropped, with the
			// default_zixun placeholder and a crossfade, and DiskCacheStrategy.SOURCE keeps the
			// downloaded source data in the disk cache.
			if(newInfo.titleImage.size()>1){
				Glide.with(context)
				.load(ResServer.getAbsResUrl(newInfo.titleImage.get(1)))
				.centerCrop()
				.placeholder(R.drawable.default_zixun)
				.crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageview2);
			}else{
				Glide.clear(imageview2);
			}
			if(newInfo.titleImage.size()>2){
				Glide.with(context)
				.load(ResServer.getAbsResUrl(newInfo.titleImage.get(2)))
				.centerCrop()
				.placeholder(R.drawable.default_zixun)
				.crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageview3);
			}else{
				Glide.clear(imageview3);
			}
		}
		//咨询Item 单击
		
		image_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 4 opens ZhuanTiActivity and passes only newsId.
				if (newInfo.type == 4) {//专题
					Bundle bundle = new Bundle();
					bundle.putString("newsId", newInfo.id);
					IntentUtil.goToActivity(context, ZhuanTiActivity.class, bundle);

				}else if (newInfo.type == 2) {
					// Type 2 atlas items open OnlyAtlasActivity at its start, with position and
					// position2 both 0 and isOpenFromTuJi true.
					if(newInfo.isAtlas){//图集
						Bundle bundle = new Bundle();
						bundle.putString("newsId", newInfo.id);
						bundle.putInt("position", 0);
						bundle.putInt("position2",0);
						bundle.putBoolean("isOpenFromTuJi", true);
						IntentUtil.goToActivity(context, OnlyAtlasActivity.class, bundle);
					}else{

						// Non-atlas type 2 items build the same extras as the fallback branch
						// below and open InfoDetailsActivity.
						Bundle bundle = new Bundle();
						bundle.putString("newsId", newInfo.id);
						bundle.putInt("position", 0);
						bundle.putBoolean("isAtlas", newInfo.isAtlas);
						bundle.putString("categoryid", newInfo.categoryId);
						bundle.putInt("type", newInfo.type);
						IntentUtil.goToActivity(context, InfoDetailsActivity.class, bundle);
					}
				}
				else {//其他
					// Any other type opens InfoDetailsActivity with newsId, position 0, isAtlas,
					// categoryid and type.
					Bundle bundle = new Bundle();
					bundle.putString("newsId", newInfo.id);
					bundle.putInt("position", 0);
					bundle.putBoolean("isAtlas", newInfo.isAtlas);
					bundle.putString("categoryid", newInfo.categoryId);
					bundle.putInt("type", newInfo.type);
					IntentUtil.goToActivity(context, InfoDetailsActivity.class, bundle);
				}
			}
		});
	}
}
