/*
 * Holds the inflated row view for a box group entry in a list, and callers get that view back
 * through getView.
 */
package cn.com.peltevel.fiberhome.moudle.contacts.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.peltevel.R;

public class BoxGroupHolder implements IHolder<String>{
	
	private View view;
	
	/**
	 * Inflates boxgroup_listitem without attaching it to parent, and stores the holder as the
	 * view's tag so a recycled row can return it.
	 */
	public static BoxGroupHolder createBoxGroupHolder(Context context,ViewGroup parent){
		View view = LayoutInflater.from(context).inflate(R.layout.boxgroup_listitem, parent, false);
		BoxGroupHolder holder = new BoxGroupHolder(view);
		view.setTag(holder);
		return holder;
	}

	public BoxGroupHolder(View view){
		this.view = view;
	}

	@Override
	public void setData(String boxId, boolean isEditable) {
		
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public String getData() {
		return null;
	}
}
