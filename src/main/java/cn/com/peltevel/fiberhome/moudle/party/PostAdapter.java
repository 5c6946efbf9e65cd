/*
 * Binds a list of posts to rows that show each post's name and full name, reusing inflated rows
 * through a view holder kept in the row's tag.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.PartyMemUserInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends BaseAdapter {

	private Context context;
	private List<PartyMemUserInfoResponse.Post> postList = new ArrayList<>();

	public PostAdapter(Context context,List<PartyMemUserInfoResponse.Post> postList){
		this.context = context;
		// The given list replaces the empty default and is used directly rather than copied.
		this.postList = postList;
	}
	@Override
	public int getCount() {
		return postList.size();
	}

	@Override
	public Object getItem(int position) {
		return postList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable when the list changes.
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PostViewHolder vh;
		// A row is inflated and given a holder only when there is no recycled view; otherwise the
		// holder stored in its tag is reused.
		if (convertView == null){
			convertView = View.inflate(context, R.layout.item_post,null);
			vh = new PostViewHolder();
			vh.tv_postname = (TextView) convertView.findViewById(R.id.tv_postname);
			vh.tv_fullname = (TextView) convertView.findViewById(R.id.tv_fullname);
			convertView.setTag(vh);
		}else{
			vh = (PostViewHolder) convertView.getTag();
		}
		PartyMemUserInfoResponse.Post post = postList.get(position);
		vh.tv_postname.setText(post.postname);
		vh.tv_fullname.setText(post.fullname);
		return convertView;
	}

	public class PostViewHolder {
		public TextView tv_postname;
		public TextView tv_fullname;
	}
}
