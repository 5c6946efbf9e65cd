/*
 * Shows one section header row in the contact list: setData stores the header text and puts it on
 * the label, ignoring the flag argument, and showFlag toggles an image beside it. getData returns
 * the last header text bound.
 */
package cn.com.peltevel.fiberhome.moudle.contacts.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;

/**
 * 标题显示及IndexBar显示
 */
public class GroupHolder implements IHolder<String>{
	private View view;
	private TextView nameTV;
	private ImageView flagIV;
	
	private String group;
	
	/**
	 * Inflates without attaching to parent and tags the view with the holder so a recycling list
	 * can reuse it.
	 */
	public static GroupHolder createGroupHolder(Context context,ViewGroup parent){
		View view = LayoutInflater.from(context).inflate(R.layout.contact_index_item, parent, false);
		GroupHolder holder = new GroupHolder(view);
		view.setTag(holder);
		return holder;
	}

	public GroupHolder(View view){
		this.view = view;
		nameTV = (TextView) view.findViewById(R.id.index_name);
		flagIV = (ImageView) view.findViewById(R.id.index_image);
	}

	@Override
	public void setData(String data, boolean isEditable) {
		group = data;
		nameTV.setText(data);
	}

	public void showFlag(boolean ishow){
		if(ishow){
			flagIV.setVisibility(View.VISIBLE);
		}else{
			flagIV.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View getView() {
		return view;
	}

	@Override
	public String getData() {
		return group;
	}
}
