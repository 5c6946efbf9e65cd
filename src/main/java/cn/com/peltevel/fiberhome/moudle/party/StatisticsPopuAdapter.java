/*
 * Fills the post picker with one row per task post, showing post name and full name and marking
 * the row whose partyid equals the selected id. addData swaps in the list and the selected id
 * together and redraws, so the highlight follows the latest selection.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.TaskRateResponse;

import java.util.ArrayList;
import java.util.List;

public class StatisticsPopuAdapter extends BaseAdapter {

	private Context context;
	private List<TaskRateResponse.TaskPost> taskPostList = new ArrayList<>();
	private int selectorId;
	public StatisticsPopuAdapter(Context context){
		this.context = context;
	}

	public void addData(List<TaskRateResponse.TaskPost> taskPost,int id){
		// Replaces the current list rather than appending to it.
		this.taskPostList = taskPost;
		this.selectorId = id;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return taskPostList.size();
	}

	@Override
	public Object getItem(int position) {
		return taskPostList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StatisticsViewHolder vh;
		if (convertView == null){
			convertView = View.inflate(context, R.layout.item_statistic_popu,null);
			vh = new StatisticsViewHolder();
			vh.tv_post = (TextView) convertView.findViewById(R.id.tv_post);
			vh.tv_part = (TextView) convertView.findViewById(R.id.tv_part);
			convertView.setTag(vh);
		}else{
			vh = (StatisticsViewHolder) convertView.getTag();
		}
		TaskRateResponse.TaskPost taskPost = taskPostList.get(position);
		vh.tv_post.setText(taskPost.postname);
		vh.tv_part.setText(taskPost.fullname);
		// Both branches set colours because a recycled row would otherwise keep the highlight of
		// the row it last showed.
		if (selectorId == taskPost.partyid){
			vh.tv_post.setTextColor(context.getResources().getColor(R.color.text_color_009cff));
			vh.tv_part.setTextColor(context.getResources().getColor(R.color.text_color_009cff));
		}else{
			// Unselected rows use two different colour resources, one for the post name and one
			// for the full name.
			vh.tv_post.setTextColor(context.getResources().getColor(R.color.text_color_666666));
			vh.tv_part.setTextColor(context.getResources().getColor(R.color.text_color_999999));
		}
		return convertView;
	}

	public class StatisticsViewHolder {
		public TextView tv_post;
		public TextView tv_part;
	}
}
