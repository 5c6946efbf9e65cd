/*
 * Binds image options to a grid: each cell shows the option's picture through Glide, an optional
 * description, and a select icon that toggles the option's isSelect flag. The urlType given at
 * construction picks two-column sizing with small thumbnails (0) or full-width sizing with large
 * thumbnails (any other value). After binding, the holder's update evens the heights of the two
 * cells in a row, using the position and root view stored in the tags.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.model.Topic;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ImageAdapter extends MyBaseAdapter<Topic.Option> {
	private int selectcount;
	private GridView gridView;
	private int type;
	public ImageAdapter(GridView gridView,Context context, List<Topic.Option> list, int selectcount,int urlType) {
		super(context, list);
		this.selectcount = selectcount;
		this.type=urlType;
		this.gridView=gridView;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.kuaixun_image_grid_item, null);
			convertView.setTag(holder);
			holder.image_item = (ImageView) convertView.findViewById(R.id.image_item);
			holder.isselected=(ImageView)convertView.findViewById(R.id.isselected);
			holder.tv_desc=(TextView)convertView.findViewById(R.id.tv_desc);
		} else {
			holder = (Holder) convertView.getTag();
			// A recycled cell may carry a fixed height from an earlier update, so it is reset to
			// wrap its content before rebinding.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		final Topic.Option option = list.get(position);

		int width;
		int height;
		if(type==0){
			 // Two columns: e.g. a 1080 px screen at density 3 loses 99 px to margins, giving
			 // width 490 and height 490*95/163 = 285 with integer division.
			 width=(ScreenUtils.getScreenWidth(context)-DensityUtils.dip2px(context,33))/2;
			height=width*95/163;

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)holder.isselected.getLayoutParams();
			lp.setMargins(0,DensityUtils.dip2px(context,2),DensityUtils.dip2px(context,3),0);
			Glide.with(context).load(getThumbnailUrl(ResServer.getAbsResUrl(option.url),false)).placeholder(R.drawable.default_zixun)
					.diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(holder.image_item);
		}else{
			 // One column: on the same screen the width is 1080-72 = 1008 and the height
			 // 1008*196/336 = 588; this ratio matches the large thumbnail size.
			 width=ScreenUtils.getScreenWidth(context)-DensityUtils.dip2px(context,24);
			 height=width*196/336;

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)holder.isselected.getLayoutParams();
			lp.setMargins(0,DensityUtils.dip2px(context,5),DensityUtils.dip2px(context,6),0);
			Glide.with(context).load(getThumbnailUrl(ResServer.getAbsResUrl(option.url),true)).placeholder(R.drawable.default_zixun)
					.diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(holder.image_item);
		}


		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		holder.image_item.setLayoutParams(params);

		if(type==0)
			holder.tv_desc.setMaxLines(2);
		if (!TextUtils.isEmpty(option.content)) {
			holder.tv_desc.setVisibility(View.VISIBLE);
			holder.tv_desc.setText(option.content);
		}else
			holder.tv_desc.setVisibility(View.GONE);


		//判断是否选中了选项
		if (option.isSelect) {
			holder.isselected.setImageResource(R.drawable.ic_select_01);
		} else {
			holder.isselected.setImageResource(R.drawable.ic_unselect_01);
		}

		final Holder holder1 = holder;
		holder.isselected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final boolean flag = option.isSelect;
				// Deselecting is always allowed; selecting needs the hosting TouPiaoActivity to
				// permit it, so the context must be that activity.
				if (flag||((TouPiaoActivity)context).isCanSelect()) {
					option.isSelect = !flag;

					if (flag) {
						holder1.isselected
								.setImageResource(R.drawable.ic_unselect_01);

					} else {
						holder1.isselected
								.setImageResource(R.drawable.ic_select_01);
					}
				}
			}
		});

		// These tags give update the cell's position and its root view.
		holder.tv_desc.setTag(position);
		holder.isselected.setTag(convertView);
		holder.update();
		return convertView;
	}

	private String getThumbnailUrl(String oriUrl, boolean big) {
		// Only URLs starting with http: in any case are rewritten: every "oss" is replaced and a
		// size suffix matching the cell ratio is appended; other URLs, including https ones, and
		// null pass through unchanged.
		if(oriUrl!=null&&oriUrl.toLowerCase().startsWith("http:")){
			StringBuffer result = new StringBuffer();
			result.append(oriUrl.replace("oss","imgservice"));
			if(big){
				result.append("@196h_336w_1e_1c");
			}else{
				result.append("@95h_163w_1e_1c");
			}
			oriUrl = result.toString();
		}
		return oriUrl;
	}

	private class Holder{
		public ImageView image_item;
		public ImageView isselected;
		public TextView tv_desc;
		// Equalizes the height of an odd item with its left neighbour in the grid row
		public void update(){
			int position=(Integer)tv_desc.getTag();
			// Only odd positions, the right cell of each pair, are compared with the left
			// neighbour at position-1, which is looked up among the visible children and skipped
			// if not shown.
			if(position>0&&position%2==1){
				View v=(View) isselected.getTag();
				v.getHeight();
				// Measuring with no limits gives the height the cell wants for its content.
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h2 =View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				v.measure(w, h2);
				int height1 = v.getMeasuredHeight();
				View view2=gridView.getChildAt(position-1-gridView.getFirstVisiblePosition());
				if (view2 == null) {
					return;
				}
				int lastheight=view2.getHeight();
				// The shorter of the two cells is set to the taller one's height.
				if(height1>=lastheight){
					view2.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height1));
				}else if(height1<lastheight){
					v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lastheight));
				}
			}
		}
	}
}
