/*
 * Binds one Response190.Contact to a contact list row: an avatar from the contact's picture url
 * with the name passed as fallback text, the name itself, and the relation line when allowed.
 * Callers create it with createContactViewHolder, set editability, then call setData. After that
 * they may adjust the check mark with setState or mark a search match with highLightText. The
 * check mark's selected state stands for checked, and its enabled state for whether it can be
 * changed.
 */
package cn.com.peltevel.fiberhome.moudle.contacts.add;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.Response190;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

public class ContactViewHolder implements IHolder<Response190.Contact> {

	private View view;
	private AvatarTextImageView headeIconIV;
	private TextView nameTV;
	private TextView relationTV;
	private ImageView checkBox;
	private View bottomLine;

	private Response190.Contact contact;

	private boolean isEditable;

	public static ContactViewHolder createContactViewHolder(Context context, ViewGroup viewGroup) {
		View view = LayoutInflater.from(context).inflate(R.layout.contact_listitem, viewGroup, false);
		ContactViewHolder holder = new ContactViewHolder(view);
		view.setTag(holder);
		return holder;
	}

	public ContactViewHolder(View view) {
		this.view = view;
		initView();
	}

	private void initView() {
		if (view == null) {
			throw new RuntimeException("A non null view to a contact view holder is not allowed!");
		}
		headeIconIV = (AvatarTextImageView) view.findViewById(R.id.contact_avatar);
		nameTV = (TextView) view.findViewById(R.id.contact_name);
		relationTV = (TextView) view.findViewById(R.id.contact_relation);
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
	public void setData(Response190.Contact contact, boolean isChecked) {
		this.contact = contact;
		if(isEditable){
			checkBox.setSelected(isChecked);
		}

		headeIconIV.setImage(MyApplication.getApplication(), ResServer.getAbsCommResUrl(contact.txpic),
				R.drawable.ic_default_avatar, 4, contact.name, 14);
		
		nameTV.setText(contact.name);

		// relation text is only shown for relation type 1
		if (contact.relationtype == 1 && !TextUtils.isEmpty(contact.relation)) {
			relationTV.setVisibility(View.VISIBLE);
			relationTV.setText(contact.relation);
		} else {
			relationTV.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets enabled and selected directly, whatever the editable flag is.
	 */
	public void setState(boolean isEnable, boolean isChecked) {
		checkBox.setEnabled(isEnable);
		checkBox.setSelected(isChecked);
	}
	
	/**
	 * Uses the IHolder state codes and does nothing unless editable. ITEM_STATE_FORBIDDEN (1)
	 * disables both the check mark and the whole row and keeps the selected state. Any other value
	 * enables both and selects only for ITEM_STATE_CHECKED (3), so 2 unselects.
	 */
	public void setState(int state) {
		boolean isChecked = state == ITEM_STATE_CHECKED;
		if (isEditable) {
			if(state == ITEM_STATE_FORBIDDEN){
				checkBox.setEnabled(false);
				this.getView().setEnabled(false);
			}else{
				checkBox.setEnabled(true);
				this.getView().setEnabled(true);
				checkBox.setSelected(isChecked);
			}
		}
	}

	@Override
	public Response190.Contact getData() {
		return contact;
	}

	public void showDividerLine(boolean isShow) {
		if (isShow) {
			bottomLine.setVisibility(View.VISIBLE);
		} else {
			bottomLine.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView() {
		return view;
	}
	
	/**
	 * Colours the first case-sensitive match of keyword inside contact.name on top of the current
	 * name text, so setData must come first. Example: name "abcb" with keyword "b" gives start 1
	 * and colours only the range 1 to 2. An empty keyword or no match leaves the text unchanged.
	 */
	public void highLightText(String keyword) {
		if (!TextUtils.isEmpty(keyword)) {
			String sname = contact.name;
			int start = sname.indexOf(keyword);
			if (start >= 0) {
				SpannableStringBuilder builder = new SpannableStringBuilder(nameTV.getText());
				ForegroundColorSpan redSpan = new ForegroundColorSpan(nameTV.getContext().getResources()
						.getColor(R.color.searchHighLight));
				builder.setSpan(redSpan, start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				nameTV.setText(builder);
			}
		}
	}
}
