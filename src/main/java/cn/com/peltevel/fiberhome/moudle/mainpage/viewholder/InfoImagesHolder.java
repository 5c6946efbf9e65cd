/*
 * Binds a NewInfo item to a list row and routes taps to the matching detail screen. The row shows
 * the title, up to three thumbnails, read and comment counts, a source label and a hot or new
 * flag. The base class inflates the row layout, and initView looks up the views once before
 * setData fills them. setData runs again each time the row is rebound. boundInfo records the item
 * the row currently shows, so that a delayed update after a tap only redraws the row if it still
 * shows that same item.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.moudle.magazine.MagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.NewMagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.MainPageUtils;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.zixun.OnlyAtlasActivity;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class InfoImagesHolder extends BaseInfoViewHolder<NewInfo> {

	private TextView titleTV;
	private ImageView flagIV;
	private TextView zanTV;
	private TextView typeTV;
	private TextView readnumTV;

	private ImageView placeholderIV1;
	private ImageView placeholderIV2;
	private ImageView placeholderIV3;
	private LinearLayout image_view;
	/**
	 * Item most recently passed to setData. The delayed click callback compares it by reference,
	 * so a recycled row that now shows another item is not redrawn with this one.
	 */
	private NewInfo boundInfo;

	public InfoImagesHolder(Context ctx, ViewGroup parent) {
		super(ctx, parent, R.layout.list_item_images);
	}

	@Override
	protected void initView() {
		titleTV = (TextView) findViewById(R.id.item_title);
		typeTV = (TextView) findViewById(R.id.iv_type);
		readnumTV = (TextView) findViewById(R.id.item_read);
		zanTV = (TextView) findViewById(R.id.item_zan);
		flagIV = (ImageView) findViewById(R.id.iv_flag);
		placeholderIV1 = (ImageView) findViewById(R.id.imageview1);
		placeholderIV2 = (ImageView) findViewById(R.id.imageview2);
		placeholderIV3 = (ImageView) findViewById(R.id.imageview3);
		image_view = (LinearLayout) findViewById(R.id.image_view);
	}

	@Override
	protected void setData(final NewInfo newInfo) {
		boundInfo = newInfo;
		if (newInfo.isView) { // 已浏览过的未读状态去掉，置灰
			titleTV.setText(newInfo.title);
			titleTV.setTextColor(Color.parseColor("#999999"));
		} else { // 未浏览过的未读状态加上
			titleTV.setText(newInfo.title);
			titleTV.setTextColor(Color.parseColor("#333333"));
		}
		// 没有图片时隐藏图片区域
		if (null == newInfo.titleImage || newInfo.titleImage.size() == 0) {
			image_view.setVisibility(View.GONE);
		} else {
			// The counts, the source label and the flag are only updated in this branch. An item
			// without images leaves them as the previous bind set them.
			image_view.setVisibility(View.VISIBLE);
			// %1s formats the display number as a string at least one character wide.
			readnumTV.setText(String.format("%1s阅读", MainPageUtils.getDisplayNumber((newInfo.pviews))));
			if (!MyTextUtils.isEmpty(newInfo.source)) {
				typeTV.setVisibility(View.VISIBLE);
				// Only the text before the first em dash is shown. A source with no dash is shown
				// whole.
				typeTV.setText(newInfo.source.split("—")[0]);
			} else {
				typeTV.setText("");
			}
			if (newInfo.isComment) {
				zanTV.setVisibility(View.VISIBLE);
				zanTV.setText(String.format("%1s评论", MainPageUtils.getDisplayNumber(newInfo.commentCount)));
			} else {
				zanTV.setVisibility(View.GONE);
			}
			flagIV.setVisibility(View.VISIBLE);
			// Flag priority: 100 or more views shows the hot tip, otherwise an item created today
			// shows the new tip, otherwise the flag is hidden. For example, pviews 150 on an item
			// created today still shows hot.
			if (newInfo.pviews >= 100) {
				flagIV.setBackgroundResource(R.drawable.tip_hot);
			} else if (newInfo.createDate != null && isToDayInfo(newInfo.createDate)) {
				flagIV.setBackgroundResource(R.drawable.tip_new);
			} else {
				flagIV.setVisibility(View.GONE);
			}
		}

		// Each URL is the absolute resource URL of the path plus the Servers.newsRight suffix. Its
		// second argument is the negation of whether the session has company info. An
		// IllegalArgumentException thrown while building any request is printed, and any images
		// after it in this block are not requested.
		try {
			if (newInfo.titleImage != null && newInfo.titleImage.size() > 0) {
				Glide.with(getContext())
						.load(ResServer.getAbsResUrl(newInfo.titleImage.get(0),
								!UserSession.session().hasCompanyInfo()) + Servers.newsRight).centerCrop()
						.transform(new GlideRoundTransform(getContext(), 4))
						.placeholder(R.drawable.default_zixun_img).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(placeholderIV1);
				if (newInfo.titleImage.size() > 1) {
					Glide.with(getContext())
							.load(ResServer.getAbsResUrl(newInfo.titleImage.get(1),
									!UserSession.session().hasCompanyInfo()) + Servers.newsRight).centerCrop()
							.transform(new GlideRoundTransform(getContext(), 4))
							.placeholder(R.drawable.default_zixun_img).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.into(placeholderIV2);
				} else {
					// Clearing the second and third slots keeps a recycled row from showing a
					// previous item's images when this item has fewer. With a single image, only
					// the first slot loads.
					Glide.clear(placeholderIV2);
				}
				if (newInfo.titleImage.size() > 2) {
					Glide.with(getContext())
							.load(ResServer.getAbsResUrl(newInfo.titleImage.get(2),
									!UserSession.session().hasCompanyInfo()) + Servers.newsRight).centerCrop()
							.transform(new GlideRoundTransform(getContext(), 4))
							.placeholder(R.drawable.default_zixun_img).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.into(placeholderIV3);
				} else {
					Glide.clear(placeholderIV3);
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// A new listener is attached on every bind so that it captures the current newInfo. The
		// checks run in order: type 1 goes by objectType 5 or 4, type 4 goes to departments, and
		// type 2 with isAtlas goes to the atlas screen. Everything else goes to the generic detail
		// screen, including type 1 with any other objectType.
		findViewById(R.id.imgs_root_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 电子杂志详情
				if (newInfo.type == 1 && newInfo.objectType == 5) {
					NewMagazineDetailActivity.startActivity(getContext(), newInfo.id);
				}
				// 旧电子杂志详情
				else if (newInfo.type == 1 && newInfo.objectType == 4) {
					MagazineDetailActivity.startActivity(getContext(), newInfo.id, null, true);
				}
				// 部门详情
				else if (newInfo.type == 4) {
					DepartmentActivity.toActivity(getContext(), newInfo.id);
				}
				// 图集详情
				else if (newInfo.type == 2 && newInfo.isAtlas) {
					Bundle bundle = new Bundle();
					bundle.putString("newsId", newInfo.id);
					bundle.putInt("position", 0);
					bundle.putInt("position2", 0);
					bundle.putBoolean("isOpenFromTuJi", true);
					IntentUtil.goToActivity(getContext(), OnlyAtlasActivity.class, bundle);
				}
				// 资讯详情
				else {
					Bundle b = new Bundle();
					b.putString("newsId", newInfo.id);
					b.putInt("position", 0);
					b.putBoolean("isAtlas", newInfo.isAtlas);
					b.putString("categoryid", newInfo.categoryId);
					b.putInt("type", newInfo.type);
					IntentUtil.goToActivity(getContext(), InfoDetailsActivity.class, b);
					// 修改已浏览过的
					BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
						@Override
						public void run() {
							newInfo.pviews++;
							newInfo.isView = true;
							if (boundInfo == newInfo) {
								setData(newInfo);
							}
						}
					}, 500);
				}
			}
		});
		ajustFontSize();
	}

	/**
	 * Maps the global font size setting to text sizes. For settings 1 to 5 the title gets 16, 18,
	 * 24, 30 and 36. The secondary labels get 11, then 12, then 13 for setting 3 and above. Any
	 * other value leaves the current sizes unchanged.
	 */
	private void ajustFontSize() {
		switch (FontSizeManager.getIns().getFontSize()) {
		case 1:
			titleTV.setTextSize(16);
			typeTV.setTextSize(11);
			zanTV.setTextSize(11);
			readnumTV.setTextSize(11);
			break;
		case 2:
			titleTV.setTextSize(18);
			typeTV.setTextSize(12);
			zanTV.setTextSize(12);
			readnumTV.setTextSize(12);
			break;
		case 3:
			titleTV.setTextSize(24);
			typeTV.setTextSize(13);
			zanTV.setTextSize(13);
			readnumTV.setTextSize(13);
			break;
		case 4:
			titleTV.setTextSize(30);
			typeTV.setTextSize(13);
			zanTV.setTextSize(13);
			readnumTV.setTextSize(13);
			break;
		case 5:
			titleTV.setTextSize(36);
			typeTV.setTextSize(13);
			zanTV.setTextSize(13);
			readnumTV.setTextSize(13);
			break;
		default:
			break;
		}
	}
}
