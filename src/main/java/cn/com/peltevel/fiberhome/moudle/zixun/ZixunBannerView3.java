/*
 * Binds one news item into a row inflated from activity_zixun_image, with a large picture above
 * the text. setData loads the first title image with the Servers.newsUp suffix. It then sets the
 * title colour, read count, source, comment count and the hot, new or topic badge by the same
 * rules as the other news rows. There is no font-size adjustment or click handling in this row.
 */
package cn.com.peltevel.fiberhome.moudle.zixun;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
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

public class ZixunBannerView3 extends LinearLayout {
	private TextView item_title, iv_type, item_read, item_zan;
	private ImageView iv_zhuanti, iv_hot, zixun_item_iv;
	private Context context;

	public ZixunBannerView3(Context context, AttributeSet arrs) {
		super(context, arrs);
		initView(context);
	}

	public ZixunBannerView3(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * The lookups use this layout's ids, tv_title and iv_iamge, but store the views in the same
	 * field names as the other rows, so setData reads the same as theirs.
	 */
	private void initView(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.activity_zixun_image, this);
		item_title = (TextView) view.findViewById(R.id.tv_title);
		iv_type = (TextView) view.findViewById(R.id.iv_type);
		item_read = (TextView) view.findViewById(R.id.item_read);
		item_zan = (TextView) view.findViewById(R.id.item_zan);
		iv_zhuanti = (ImageView) view.findViewById(R.id.iv_zhuanti);
		iv_hot = (ImageView) view.findViewById(R.id.iv_hot);
		zixun_item_iv = (ImageView) view.findViewById(R.id.iv_iamge);

	}

	/**
	 * newInfo must be non-null and its titleImage must hold at least one entry, because the load
	 * below reads element 0.
	 */
	public void setData(NewInfo newInfo) {
		if (newInfo.titleImage != null && newInfo.titleImage.size() > 0) {
			BitmapUtil.getBitmapUrl(newInfo.titleImage.get(0));
		} else {
			 BitmapUtil.getBitmapUrl(null);
		}
		// The URL is the absolute resource URL with Servers.newsUp appended. The image is
		// center-cropped, with the default_zixun placeholder, a crossfade and disk caching of the
		// source data.
		Glide.with(context).load(ResServer.getAbsResUrl(newInfo.titleImage.get(0)) + Servers.newsUp).centerCrop()
				.placeholder(R.drawable.default_zixun).crossFade()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(zixun_item_iv);
		// Viewed items get a grey title and unread items a dark one.
		if (newInfo.isView) {
			item_title.setText( newInfo.title);
			item_title.setTextColor(Color.parseColor("#bbbbbb"));
		} else {
			item_title.setText( newInfo.title);
			item_title.setTextColor(Color.parseColor("#3d3d3d"));
		}

		item_read.setText(String.valueOf(newInfo.pviews));
		/***************** 咨询类型显示*************/
		if (!MyTextUtils.isEmpty(newInfo.source)) {
			iv_type.setVisibility(View.VISIBLE);
			// Only the part before the first em dash is shown.
			iv_type.setText(newInfo.source.split("—")[0]);
		} else {
			iv_type.setVisibility(GONE);
		}
		/**********评论数*************/
		if (newInfo.isComment) {
			item_zan.setVisibility(View.VISIBLE);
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

		// 100 or more views gives tip_hot. Otherwise the first 19 characters of createDate are
		// parsed: today gives tip_new, and any other day or a parse failure gives a transparent
		// background. A null createDate leaves the background unchanged.
		if (newInfo.pviews >= 100) {
			iv_hot.setBackgroundResource(R.drawable.tip_hot);
		} else {
			if(newInfo.createDate!=null){
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date date = dateFormat.parse(newInfo.createDate.substring(0,"yyyy-MM-dd HH:mm:ss".length()));
					long ts = date.getTime();
					if(DateUtils.isToday(ts)){
						iv_hot.setBackgroundResource(R.drawable.tip_new);
					}else{
						iv_hot.setBackgroundResource(android.R.color.transparent);
					}
				} catch (ParseException e) {
					iv_hot.setBackgroundResource(android.R.color.transparent);
				}

			}

		}

	}
}
