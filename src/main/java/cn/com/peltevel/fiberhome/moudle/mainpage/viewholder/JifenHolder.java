/*
 * Binds a shop item (ResponseShop.ObjList) to a list row with its name, remaining stock, price and
 * first image, and opens its detail page in a web view when tapped. initView wires the click
 * listener once. setData stores the item in data, which onItemClick reads, so a tap always acts on
 * the item bound last.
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
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.ResponseShop;
import cn.com.peltevel.fiberhome.moudle.WebViewActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.util.List;

public class JifenHolder extends BaseInfoViewHolder<ResponseShop.ObjList> {

	private ImageView item_icon;
	private TextView item_name;
	private TextView item_num;
	private TextView item_value;

	/**
	 * Item last bound by setData; onItemClick reads it.
	 */
	private ResponseShop.ObjList data;

	public JifenHolder(Context ctx, ViewGroup parent) {
		super(ctx, parent, R.layout.list_item_jifen);
	}

	@Override
	protected void initView() {
		findViewById(R.id.separator_line).setBackgroundColor(Color.parseColor("#cccccc"));
		item_icon = (ImageView) findViewById(R.id.item_icon);
		item_name = (TextView) findViewById(R.id.item_name);
		item_num = (TextView) findViewById(R.id.item_num);
		item_value = (TextView) findViewById(R.id.item_value);
		findViewById(R.id.info_root_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick();
			}
		});
	}

	@Override
	protected void setData(ResponseShop.ObjList data) {
		this.data = data;
		item_name.setText(data.name);
		// For example, stock 3 gives 剩余3件.
		item_num.setText("剩余" + data.stock + "件");
		item_value.setText(data.price);
		// imgurl holds a JSON array of image paths; only the first entry is shown. A null or empty
		// list shows the placeholder.
		List<String> list = new Gson().fromJson(data.imgurl, List.class);
		if (list != null && list.size() > 0) {
			Glide.with(getContext()).load(ResServer.getAbsResUrl(list.get(0)) + Servers.newsRight).centerCrop()
					.placeholder(R.drawable.default_banner).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade()
					.into(item_icon);
		} else {
			// Clearing first cancels any pending load into this recycled view before the
			// placeholder is set. Without it, an earlier item's image could arrive afterwards and
			// replace the placeholder.
			Glide.clear(item_icon);
			item_icon.setImageResource(R.drawable.default_banner);
		}

	}

	@Override
	public void onItemClick() {
		// Only items with a non-empty detailurl open. The whole item is passed to the web view,
		// not just its URL.
		if (!TextUtils.isEmpty(data.detailurl)) {
			WebViewActivity.startActivity(getContext(), data, true, true, true);
		}
	}
}
