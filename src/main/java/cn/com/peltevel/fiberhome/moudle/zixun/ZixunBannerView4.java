/*
 * Shows a video news row inflated from activity_zixun_video, with a title, a divider line, and
 * like and share icons. initView wires both icons to short toasts. setData sets the title colour,
 * shows or hides the divider by position and passes islive and attachList on to initVideo.
 */
package cn.com.peltevel.fiberhome.moudle.zixun;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.List;

public class ZixunBannerView4 extends LinearLayout {
	private TextView item_title, item_time, item_count;
	private ImageView iv_share, zixun_item_iv, iv_zan;
	private Context context;
	private ViewGroup rootView;
	private View line;

	public ZixunBannerView4(Context context) {
		// Chains to the two-argument constructor with null attributes, so initView runs once
		// whichever constructor is used.
		this(context, null);
	}

	public ZixunBannerView4(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// inflate with a root attaches the layout's children to this view and returns that root,
		// so rootView is this view itself.
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.activity_zixun_video, this);
		item_title = (TextView) rootView.findViewById(R.id.tv_title);
		item_time = (TextView) rootView.findViewById(R.id.iv_time);
		item_count = (TextView) rootView.findViewById(R.id.iv_count);
		iv_zan = (ImageView) rootView.findViewById(R.id.iv_zan);
		iv_share = (ImageView) rootView.findViewById(R.id.iv_share);
		zixun_item_iv = (ImageView) rootView.findViewById(R.id.iv_iamge);
		line = rootView.findViewById(R.id.line);
		// Each icon only shows a short toast with fixed text.
		iv_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showShort("ZAN");
			}
		});
		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showShort("SHARE");
			}
		});
	}

	public void setData(NewInfo newInfo, Activity activity, boolean isBottom) {
		if (newInfo.isView) {
			item_title.setText(newInfo.title);
			item_title.setTextColor(Color.parseColor("#bbbbbb"));
		} else {
			item_title.setText(newInfo.title);
			item_title.setTextColor(Color.parseColor("#3d3d3d"));
		}
		// isBottom true removes the divider with GONE and false shows it again. Both cases are
		// set, so a rebound view does not keep the old setting.
		if (isBottom) {
			line.setVisibility(GONE);
		} else {
			line.setVisibility(VISIBLE);
		}
		initVideo(newInfo.islive, newInfo.attachList);
	}

	private void initVideo(boolean islive, List<String> attachList) {
	}

}
