/*
 * Binds an order (ResponseOrder.ObjList) to a list row with the goods name, a status text coloured
 * by its value and an image. On tap it opens the order's detail URL in a web view and then asks
 * ActivityCollector to finish InfoActivity. As in the other holders, setData keeps the bound item
 * for onItemClick.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.ResponseOrder;
import cn.com.peltevel.fiberhome.moudle.WebViewActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.List;

public class OrderHolder extends BaseInfoViewHolder<ResponseOrder.ObjList> {

	private ImageView item_icon;
	private TextView item_name;
	private TextView item_value;

	private ResponseOrder.ObjList data;

	public OrderHolder(Context ctx, ViewGroup parent) {
		super(ctx, parent, R.layout.list_item_order);
	}

	@Override
	protected void initView() {
		findViewById(R.id.separator_line).setBackgroundColor(Color.parseColor("#cccccc"));
		item_icon = (ImageView) findViewById(R.id.item_icon);
		item_name = (TextView) findViewById(R.id.item_name);
		item_value = (TextView) findViewById(R.id.item_value);
		findViewById(R.id.info_root_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick();
			}
		});
	}

	@Override
	protected void setData(ResponseOrder.ObjList data) {
		this.data = data;
		item_name.setText(data.goodname);
		item_value.setText(data.statedesc);
		// Status colours: exactly 待领取 is red, 已结束 is light grey and any other text is dark grey.
		// Every branch sets a colour, so a recycled row never keeps the previous item's colour.
		if (data.statedesc.equals("待领取")) {
			item_value.setTextColor(Color.parseColor("#ff3e3e"));
		}else if(data.statedesc.equals("已结束")){
			item_value.setTextColor(Color.parseColor("#aaaaaa"));
		}else {
			item_value.setTextColor(Color.parseColor("#3d3d3d"));
		}
		try {
			// imgurl is first parsed as a JSON list and its first entry loaded, with no suffix and
			// no disk cache strategy. The catch takes any Exception, including one from the Glide
			// calls inside this block, and then tries the raw string once more.
			List<String> list = new Gson().fromJson(data.imgurl, List.class);
			if (list != null && list.size() > 0) {
				Glide.with(getContext()).load(ResServer.getAbsResUrl(list.get(0))).centerCrop().placeholder(R.drawable.default_banner)
						.crossFade().into(item_icon);
			} else {
				// Clearing before setting the placeholder stops a pending load for an earlier item
				// from overwriting it.
				Glide.clear(item_icon);
				item_icon.setImageResource(R.drawable.default_banner);
			}
		} catch (Exception e) {
			// imgurl 不是 JSON 数组时按单个地址加载
			Glide.with(getContext()).load(ResServer.getAbsResUrl(data.imgurl)).centerCrop().placeholder(R.drawable.default_banner)
					.crossFade().into(item_icon);
		}
	}

	@Override
	public void onItemClick() {
		// Nothing happens without a detailurl. Otherwise the web view is started first, and
		// ActivityCollector is then asked to finish InfoActivity.
		if (!TextUtils.isEmpty(data.detailurl)) {
			WebViewActivity.startActivity(getContext(), data.detailurl, true, true);
			ActivityCollector.finishActivity(InfoActivity.class);
		}
	}
}
