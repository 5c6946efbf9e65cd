/*
 * Binds one Response191.Box to a row built from the contact list item layout, with the avatar
 * hidden, the box nick in the name field and the box name in the relation field. An adapter
 * creates it with createHeziViewHolder, calls setEditable to show or hide the check mark, then
 * calls setData for each row and reads the bound box back with getData.
 */
package cn.com.peltevel.fiberhome.moudle.contacts.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.Response191;

public class BoxViewHolder implements IHolder<Response191.Box> {

	private View view;
	private View headeIconIV;
	private TextView nameTV;
	private TextView ownerTV;
	private ImageView checkBox;
	private View bottomLine;
	
	private boolean isEditable;
	private Response191.Box box;
	
	/**
	 * The holder is stored as the view's tag so a recycled row view can hand back its holder
	 * without looking up the child views again.
	 */
	public static BoxViewHolder createHeziViewHolder(Context context, ViewGroup viewGroup) {
		View view = LayoutInflater.from(context).inflate(R.layout.contact_listitem, viewGroup, false);
		BoxViewHolder holder = new BoxViewHolder(view);
		view.setTag(holder);
		return holder;
	}

	public BoxViewHolder(View view) {
		this.view = view;
		initView();
	}

	private void initView() {
		if (view == null) {
			throw new RuntimeException("A non null view to a contact view holder is not allowed!");
		}
		headeIconIV = view.findViewById(R.id.contact_avatar);
		headeIconIV.setVisibility(View.GONE);
		nameTV = (TextView) view.findViewById(R.id.contact_name);
		ownerTV = (TextView) view.findViewById(R.id.contact_relation);
		checkBox = (ImageView) view.findViewById(R.id.contact_check);
		bottomLine = view.findViewById(R.id.divide_line);
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
		if(isEditable){
			checkBox.setVisibility(View.VISIBLE);
		}else{
			checkBox.setVisibility(View.GONE);
		}
	}

	@Override
	public void setData(Response191.Box box, boolean isChecked) {
		this.box = box;
		if(isEditable){
			checkBox.setSelected(isChecked);
		}
		nameTV.setText(box.nick);
		ownerTV.setText(box.name);
	}

	@Override
	public Response191.Box getData() {
		return box;
	}

	public void showDividerLine(boolean isShow){
		if(isShow){
			bottomLine.setVisibility(View.VISIBLE);
		}else{
			bottomLine.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View getView() {
		return view;
	}
}
