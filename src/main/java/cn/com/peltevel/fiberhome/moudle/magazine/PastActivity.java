/*
 * Shows a column's past magazine issues as a list of pinned section headers, each followed by a
 * three-column grid of issue covers. The screen is opened through startActivity, which passes the
 * column id as an intent extra that initView reads before it requests data. The server reply is a
 * list of maps from header text to magazines. init flattens it into one section per map entry, and
 * SimpleAdapter turns each section into a header row plus one grid row. MyAdapter binds each grid
 * cell, and tapping a cell opens that issue's detail screen.
 */
package cn.com.peltevel.fiberhome.moudle.magazine;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.common.view.NoScrollGridView;
import cn.com.peltevel.fiberhome.common.view.PinnedSectionListView;
import cn.com.peltevel.fiberhome.common.view.PinnedSectionListView.PinnedSectionListAdapter;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_HISTORY_MAGAZINE;
import cn.com.peltevel.fiberhome.http.response.HistoryMagazineResponse;
import cn.com.peltevel.fiberhome.http.response.HistoryMagazineResponse.Magazine;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PastActivity extends BaseActivity {

	/**
	 * The extra key "columnId" must match the key initView reads back with getStringExtra.
	 */
	public static void startActivity(Context context, String columnId) {
		Intent intent = new Intent(context, PastActivity.class);
		intent.putExtra("columnId", columnId);
		context.startActivity(intent);
	}

	private String columnId;
	private PinnedSectionListView listview;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_magazine_past;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();

		columnId = getIntent().getStringExtra("columnId");
		listview = (PinnedSectionListView) findViewById(R.id.listview);
		getData();
	}

	private void getData() {
		showLoadingDialog();
		GET_HISTORY_MAGAZINE request = new GET_HISTORY_MAGAZINE();
		request.columnId = columnId;
		String requestString = gson.toJson(request);
		// The body is the request object serialized to JSON by the inherited gson, so columnId
		// travels as a JSON field.
		MyHttpUtils.post(false, true, context, Servers.server_network_magazine, requestString, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				dismissLoadingDialog();
				// If the result is null or unparsable, the screen stays empty with no message; a
				// non-zero code shows the server's message as a toast instead.
				if (result != null) {
					HistoryMagazineResponse response = GsonUtils.fromJson(result, HistoryMagazineResponse.class);
					if (response != null) {
						if (response.code == 0) {
							init(response.resultMap.magazineList);
						} else {
							ToastUtil.showShort(context, response.message);
						}
					}
				}
			}
		});
	}

	/**
	 * A null or empty list returns before any adapter is set, so the list stays blank.
	 */
	private void init(List<Map<String, List<Magazine>>> resultList) {

		if (resultList == null || resultList.size() == 0) {
			return;
		}

		List<MagazineResult> list = new ArrayList<MagazineResult>();
		for (int i = 0; i < resultList.size(); i++) {
			Map<String, List<Magazine>> map = resultList.get(i);
			// Every entry of every map becomes one section, in that map's own iteration order, so
			// a map holding two keys yields two sections.
			for (Map.Entry<String, List<Magazine>> entry : map.entrySet()) {
				list.add(new MagazineResult(entry.getKey(), entry.getValue()));
			}
		}

		// getView is overridden below, so the row layout and text id passed here are not used to
		// draw rows.
		listview.setAdapter(new SimpleAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, list));

	}

	static class Item {
		public static final int ITEM = 0;
		public static final int SECTION = 1;

		/**
		 * type doubles as the adapter view type, so it must stay 0 or 1 to fit the count of 2
		 * returned by getViewTypeCount.
		 */
		public final int type;
		public String text;
		public int sectionPosition;
		public int listPosition;
		public List<Magazine> list;

		public Item(int type, String text) {
			this.type = type;
			this.text = text;
		}

		public Item(int type, List<Magazine> list) {
			this.type = type;
			this.list = list;
		}

		/**
		 * Header rows return their text; grid rows never set text and so return null.
		 */
		@Override
		public String toString() {
			return text;
		}
	}

	class SimpleAdapter extends ArrayAdapter<Item> implements PinnedSectionListAdapter {
		public SimpleAdapter(Context context, int group, int id, List<MagazineResult> list) {
			super(context, group, id);
			generateDataset(list, false);
		}

		/**
		 * For two results the rows become: position 0 is the header of section 0, position 1 is
		 * its grid, 2 is the header of section 1, and 3 is its grid. listPosition therefore equals
		 * the adapter position.
		 */
		public void generateDataset(List<MagazineResult> list, boolean clear) {
			if (clear)
				clear();

			final int sectionsNumber = list.size();
			prepareSections(sectionsNumber);

			int sectionPosition = 0, listPosition = 0;
			for (char i = 0; i < sectionsNumber; i++) {
				Item section = new Item(Item.SECTION, list.get(i).num);
				section.sectionPosition = sectionPosition;
				section.listPosition = listPosition++;
				onSectionAdded(section, sectionPosition);
				add(section);

				// Runs exactly once, so each section gets a single grid row that carries the whole
				// magazine list rather than one row per magazine.
				for (int j = 0; j < 1; j++) {
					Item item = new Item(Item.ITEM, list.get(i).list);
					item.sectionPosition = sectionPosition;
					item.listPosition = listPosition++;
					add(item);
				}

				sectionPosition++;
			}
		}

		/**
		 * These are empty hooks called before and during the build; a subclass may override them
		 * to index sections.
		 */
		protected void prepareSections(int sectionsNumber) {
		}

		protected void onSectionAdded(Item section, int sectionPosition) {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Item item = getItem(position);

			if (item.type == Item.SECTION) {
				TextView textView = new TextView(parent.getContext());
				view = textView;
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setHeight(BaseUtils.dip(35));
				textView.setPadding(BaseUtils.dip(12), 0, BaseUtils.dip(12), 0);
				textView.setTextColor(0xFF444444);
				textView.setTag("" + position);
				textView.setText(item.text);
				textView.setBackgroundColor(0xFFEEEEEE);
			} else {
				NoScrollGridView gridView = new NoScrollGridView(parent.getContext());
				view = gridView;
				gridView.setPadding(0, 0, 0, BaseUtils.dip(35));

				// The two gaps between three columns share whatever width remains after dip(353).
				// For example, a width of 1080 and a dip(353) of 1059 give (1080-1059)/2 = 10, and
				// integer division drops any odd remainder.
				gridView.setHorizontalSpacing((BaseUtils.getScreenWidth(PastActivity.this) - BaseUtils.dip(353)) / 2);
				gridView.setNumColumns(3);
				gridView.setVerticalSpacing(BaseUtils.dip(23));

				gridView.setGravity(Gravity.CENTER);
				gridView.setAdapter(new MyAdapter(parent.getContext(), item.list));
			}

			return view;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only header rows stick to the top of the list while it scrolls.
			return viewType == Item.SECTION;
		}

	}

	class MyAdapter extends MyBaseAdapter<Magazine> {

		public MyAdapter(Context context) {
			super(context);
		}

		public MyAdapter(Context context, List<Magazine> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PastActivity.this).inflate(R.layout.layout_magazine_past, null);
				convertView.setTag(holder);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Magazine magazine = getItem(position);
			// The cover URL is made absolute first; SOURCE caches the downloaded original, and the
			// placeholder shows until the load finishes.
			Glide.with(PastActivity.this)
					.load(ResServer.getAbsResUrl(magazine.coverimage))
					.placeholder(R.drawable.default_zixun)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.crossFade()
					.into(holder.iv_image);

			// For periods 12 the label reads 第12期.
			holder.tv_name.setText("第" + magazine.periods + "期");
			// The listener is set on every bind, so a recycled cell opens the magazine it shows
			// now, not the one it first held.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NewMagazineDetailActivity.startActivity(PastActivity.this, magazine.id);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			public TextView tv_name;
			public ImageView iv_image;
		}

	}

	@Override
	protected void initData() {
		listview.setShadowVisible(false);
	}

}
