/*
 * Adapts an InfoLayoutDataSource to a ListView: the count, the items and the row types all come
 * from the source, and each row is drawn by a BaseInfoViewHolder chosen by the item's
 * InfoLayoutType. The row type is that type's value, and the number of row types is the number of
 * InfoLayoutType constants. Android requires every value to lie between 0 and that count minus 1,
 * so that recycled views reach holders of the right kind. Clicks go to the holder stored as the
 * row view's tag.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.com.peltevel.fiberhome.moudle.mainpage.viewholder.BaseInfoViewHolder;
import cn.com.peltevel.fiberhome.util.BaseUtils;

import java.util.List;

public class InfoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
	private Context context;
	private InfoLayoutDataSource dataSource;
	public InfoAdapter(Context context){
		this.context = context;
	}

	public void setDataSource(InfoLayoutDataSource dataSource){
		this.dataSource = dataSource;
	}

	@Override
	public int getCount() {
		// With no source the count is 0, so the list never calls getItem, which would otherwise
		// read a null source.
		return dataSource!=null?dataSource.count():0;
	}
	@Override
	public InfoLayoutData getItem(int i) {
		return dataSource.dataAtPosition(i);
	}

	public List<InfoLayoutData> getDatas(){
		return dataSource.getDatas();
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).layoutType.value;
	}

	@Override
	public boolean isEnabled(int position) {
		// Items marked disable cannot be clicked; infoToLayoutData marks big videos this way.
		return !getItem(position).disable;
	}

	public InfoLayoutType getItemLayoutType(int position){
		return getItem(position).layoutType;
	}

	@Override
	public int getViewTypeCount() {
		return InfoLayoutType.values().length;
	}

	/**
	 * 某个情况需要移除
	 * @param position
	 */
	public void remove(int position){
		// Removes from the source's own list, so this only takes effect if getDatas returns the
		// live list rather than a copy.
		dataSource.getDatas().remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int i, View itemView, ViewGroup viewGroup) {
		InfoLayoutData infoLayoutData = getItem(i);
		InfoLayoutType layoutType = infoLayoutData.layoutType;
		BaseInfoViewHolder viewHolder;
		if (itemView == null){
			viewHolder = BaseInfoViewHolder.newViewHolder(context, layoutType, viewGroup);
			itemView = viewHolder.rootView;
		} else {
			// The reuse path reads the holder back from the view's tag, so newViewHolder must tag
			// rootView with its holder.
			viewHolder = (BaseInfoViewHolder)itemView.getTag();
		}
		viewHolder.setLayoutData(infoLayoutData, i);
		return itemView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		BaseInfoViewHolder viewHolder = (BaseInfoViewHolder)itemView.getTag();
		if (viewHolder != null){
			viewHolder.onItemClick();
		}
	}

	/**
	 * The margins are pixel values worked out from 10 and 14 dp when the class loads.
	 */
	public static final int MARGIN_S =  BaseUtils.dipToPx(10);
	public static final int MARGIN_L =  BaseUtils.dipToPx(14);
	public static final int TITLE_S = 16;
	public static final int TITLE_L = 24;
	public static final int TITLE_M = 18;
	public static final int TITLE_SL = 30;
	public static final int TITLE_HL = 36;
	public static final int SOURCE_S = 11;
	public static final int SOURCE_L = 13;
	public static final int SOURCE_M = 12;
	public static final int SOURCE_SL = 13;
	public static final int SOURCE_HL = 13;

}
