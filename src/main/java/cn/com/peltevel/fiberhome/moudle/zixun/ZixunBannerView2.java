/*
 * Binds one news item into a row inflated from activity_zixun_main_item with a single side
 * thumbnail, then sizes its text to the app-wide font setting. setData fills the image, title,
 * read count, source, comment count and badge in that order and ends with ajustFontSize.
 * ajustFontSize reads the current level from FontSizeManager, so every rebind picks up a changed
 * setting. Unlike the three-image row, the statistics and badge are set whether or not the item
 * has an image.
 */
package cn.com.peltevel.fiberhome.moudle.zixun;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.MyTextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZixunBannerView2 extends LinearLayout {
	private TextView item_title, iv_type, item_read, item_zan;
	private ImageView iv_zhuanti, iv_hot, zixun_item_iv,imgVideoFlag;
	private Context context;

	/**
	 * Three constructors cover creation from code and from XML, and each one calls initView once.
	 */
	public ZixunBannerView2(Context context, AttributeSet arrs, int defStyle) {
		super(context, arrs, defStyle);
		initView(context);
	}

	public ZixunBannerView2(Context context, AttributeSet arrs) {
		super(context, arrs);
		initView(context);
	}

	public ZixunBannerView2(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// Inflating with this as root attaches the layout's children directly to this view.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_zixun_main_item, this);
		item_title = (TextView) view.findViewById(R.id.item_title);
		iv_type = (TextView) view.findViewById(R.id.iv_type);
		item_read = (TextView) view.findViewById(R.id.item_read);
		item_zan = (TextView) view.findViewById(R.id.item_zan);
		iv_zhuanti = (ImageView) view.findViewById(R.id.iv_zhuanti);
		iv_hot = (ImageView) view.findViewById(R.id.iv_hot);
		zixun_item_iv = (ImageView) view.findViewById(R.id.zixun_item_iv);
		imgVideoFlag = (ImageView) view.findViewById(R.id.img_video_flag);
	}

	/**
	 * newInfo must be non-null; the thumbnail is set first and the font adjustment comes last.
	 */
	public void setData(NewInfo newInfo) {
		// An empty string means no image, so the Glide load below runs only when
		// BitmapUtil.getBitmapUrl returns non-empty text for the first title image.
		String bitmapUrl = "";
		if (newInfo.titleImage != null && newInfo.titleImage.size() > 0) {
			bitmapUrl = BitmapUtil.getBitmapUrl(newInfo.titleImage.get(0));
		}
		if (!TextUtils.isEmpty(bitmapUrl)) {
			// The URL that is loaded is the absolute resource URL of the first image with
			// Servers.newsRight appended, not bitmapUrl. When the load is skipped, the view keeps
			// its earlier image.
			Glide.with(context).load(ResServer.getAbsResUrl(newInfo.titleImage.get(0)) + Servers.newsRight).centerCrop().placeholder(R.drawable.default_zixun).crossFade()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(zixun_item_iv);
		}

		if (newInfo.isView) {
			item_title.setText(newInfo.title);
			item_title.setTextColor(Color.parseColor("#bbbbbb"));
		} else {
			item_title.setText(newInfo.title);
			item_title.setTextColor(Color.parseColor("#3d3d3d"));
		}
		/***************** 阅读数显示*************/
		item_read.setText(String.valueOf(newInfo.pviews));
		/***************** 咨询类型显示*************/
		if (!MyTextUtils.isEmpty(newInfo.source)) {
			iv_type.setVisibility(View.VISIBLE);
			// Shows the text before the first em dash, e.g. "A—B" gives "A".
			iv_type.setText(newInfo.source.split("—")[0]);
		} else {
			iv_type.setVisibility(GONE);
		}
		/**********评论数*************/
		if (newInfo.isComment) {
			item_zan.setVisibility(View.VISIBLE);
			// This row reads commentCount; the view is set to GONE when isComment is false.
			item_zan.setText(String.valueOf(newInfo.commentCount));
		} else {
			item_zan.setVisibility(GONE);
		}

		if (newInfo.type == 4) {
			iv_zhuanti.setVisibility(VISIBLE);
			iv_hot.setVisibility(GONE);
		} else {
			iv_hot.setVisibility(VISIBLE);
			iv_zhuanti.setVisibility(GONE);
		}
		// 100 or more views gives tip_hot; fewer views gives tip_new for items created today, else
		// a transparent background. A null createDate leaves the background as it was.
		if (newInfo.pviews >= 100) {
			iv_hot.setBackgroundResource(R.drawable.tip_hot);
		} else {
			if (newInfo.createDate != null) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					// Parses only the first 19 characters, the pattern's length; a ParseException
					// clears the badge.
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
		/*****根据字体调整布局*********/
		ajustFontSize();
	}

	/**
	 * Maps font levels 1 to 5 to title sizes 16, 18, 24, 30 and 36 sp and source sizes 11, 12, 13,
	 * 13 and 13 sp. Levels 4 and 5 hide the thumbnail and leave the row as text only. Any other
	 * level changes nothing, so the earlier sizes and visibility stay.
	 */
	private void ajustFontSize() {
		int fontSize = FontSizeManager.getIns().getFontSize();
		switch (fontSize) {
			case 1:
				item_title.setTextSize(16);
				iv_type.setTextSize(11);
				zixun_item_iv.setVisibility(VISIBLE);
				break;
			case 2:
				item_title.setTextSize(18);
				iv_type.setTextSize(12);
				zixun_item_iv.setVisibility(VISIBLE);
				break;
			case 3:
				item_title.setTextSize(24);
				iv_type.setTextSize(13);
				zixun_item_iv.setVisibility(VISIBLE);
				break;
			case 4:
				item_title.setTextSize(30);
				iv_type.setTextSize(13);
				zixun_item_iv.setVisibility(GONE);
				break;
			case 5:
				item_title.setTextSize(36);
				iv_type.setTextSize(13);
				zixun_item_iv.setVisibility(GONE);
				break;

		}
	}
}
