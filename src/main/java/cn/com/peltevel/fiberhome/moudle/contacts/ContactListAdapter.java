/*
 * Feeds a list view with a flat list of ContactItem rows of four kinds: divider rows, contact
 * rows, add-contact rows and family rows. getView builds a holder for each new row and reuses it
 * through the view tag. Holders look at the rows next to their own position in dataList to decide
 * whether to draw a bottom line, so how a row is drawn depends on the list's current order. Text
 * sizes follow the level from FontSizeManager, and the last level read is kept in currentTextSize
 * so that changeFontSize can redraw only when the level has changed. A click listener asks
 * WorkPhoneUtils for the remaining free call time, then offers a business call or a system dial in
 * a dialog.
 */
package cn.com.peltevel.fiberhome.moudle.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.workphone.PhoneOutPageActivity;
import cn.com.peltevel.fiberhome.moudle.workphone.WorkPhoneUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {
	/**
	 * getItemViewType returns ContactItem.type directly, so every item must carry one of these
	 * values; they run up to 4, which stays below the count of 5 reported by getViewTypeCount.
	 */
	public static final int ITEM_TYPE_CONTACT = 1;
	public static final int ITEM_TYPE_FAMILY = 2;
	public static final int ITEM_TYPE_DIVIDE = 3;
	public static final int ITEM_TYPE_ADD_CONTACT = 4;
	private Context context;
	/**
	 * Holds the dialog last shown by clickListener; both of its menu entries dismiss it through
	 * this field.
	 */
	private Dialog menuDialog;
	List<ContactItem> dataList = new ArrayList<ContactItem>();
	/**
	 * Font level last read by getNameSize, getSubNameSize or FamilyHolder's sizing; it is 0 until
	 * the first bind, and changeFontSize compares against it.
	 */
	private int currentTextSize;
	/**
	 * When true, ContactHolder shows the red dot on a resource-backed row whose index is "@".
	 */
	private boolean hasNewContact = false;

	public ContactListAdapter(Context c) {
		context = c;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int i) {
		// Returns null on an empty list, which the click callback checks for; with items present,
		// an out-of-range index still throws.
		return dataList.size()==0?null:dataList.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getItemViewType(int position) {
		return dataList.get(position).type;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}
	
	/**
	 * Counts rows whose user is non-null, so any row without a user is left out, whatever its
	 * type.
	 */
	public int getContactCount(){
		int i = 0;
		for(ContactItem item:dataList){
			if(item.user != null)
				i++;
		}
		return i;
	}

	/**
	 * Returns the live list, not a copy, so callers who change it must call notifyDataSetChanged
	 * themselves.
	 */
	public List<ContactItem> getDataList() {
		return dataList;
	}

	public View getView(int i, View view, ViewGroup viewGroup) {
		BaseHolder holder;
		int type = getItemViewType(i);
		// A recycled view only comes back for the same view type, so the cast tag matches its
		// layout; contact and add-contact rows share contact_item and ContactHolder, and any other
		// type uses the family layout.
		if(view == null){
			if(type == ITEM_TYPE_DIVIDE){
				view = LayoutInflater.from(context).inflate(R.layout.contact_index_item, viewGroup,false);
				holder = new DivideHolder(view);
			}else if(type == ITEM_TYPE_CONTACT){
				view = LayoutInflater.from(context).inflate(R.layout.contact_item, viewGroup,false);
				holder = new ContactHolder(view);
			}else if(type == ITEM_TYPE_ADD_CONTACT){
				view = LayoutInflater.from(context).inflate(R.layout.contact_item, viewGroup,false);
				holder = new ContactHolder(view);
			}else{
				view = LayoutInflater.from(context).inflate(R.layout.contact_family_item, viewGroup,false);
				holder = new FamilyHolder(view);
			}
			view.setTag(holder);
		}else{
			holder = (BaseHolder)view.getTag();
		}
		holder.bindView(dataList.get(i),i);
		return view;
	}

	/**
	 * Appends in the given order without sorting or removing duplicates, so callers must pass
	 * items already grouped under their divider rows.
	 */
	public void addList(List<ContactItem> list) {
		for (ContactItem item : list) {
			dataList.add(item);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * familyId is compared with String.valueOf of the user id, so user id 42 matches "42"; every
	 * matching family row is removed, not only the first, and every family row needs a non-null
	 * user.
	 */
	public void deleteFamily(String familyId) {
		
		boolean hasFamily = false;
		Iterator<ContactItem> it = dataList.iterator();
		ContactItem item;
		while(it.hasNext()){
			item = it.next();
			if(item.type == ITEM_TYPE_FAMILY){
				String userId = String.valueOf(item.user.getUserId());
			    if(userId.equals(familyId)){
			    	it.remove();
			    }else{
			    	hasFamily = true;
			    }
			}
		}
		//删除最后一个亲情好友时，将字母为$的分隔线删除
		if(!hasFamily){
			it = dataList.iterator();
			while(it.hasNext()){
				item = it.next();
				if(item.type == ITEM_TYPE_DIVIDE && item.index.equals("$")){
					it.remove();
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Binding rereads the level into currentTextSize, so after this redraw the next call finds the
	 * two equal and does nothing.
	 */
	public void changeFontSize() {
		if (currentTextSize != FontSizeManager.getIns().getFontSize()) {
				notifyDataSetChanged();
		}

	}

	class BaseHolder {
		/**
		 * Does nothing here; each subclass overrides it to fill its own views.
		 */
		public void bindView(ContactItem item,int pos) {
			
		}
	}

	class DivideHolder extends BaseHolder {
		TextView divideView;
		ImageView divideImage;
		ContactItem item;
		int pos;
		public DivideHolder(View itemView) {
			divideView = (TextView) itemView.findViewById(R.id.index_name);
			divideImage = (ImageView) itemView.findViewById(R.id.index_image);
		}

		@Override
		public void bindView(ContactItem item,int pos) {
			this.item = item;
			if(!TextUtils.isEmpty(item.name)){
				String name;
				// A "$" divider shows its full name; any other divider shows its first character
				// in upper case, so "bob" gives "B". The index must be non-null whenever the name
				// is non-empty.
				if(item.index.equals("$")){
					name = item.name;
				}else{
					name = item.name.substring(0, 1).toUpperCase();
				}
				divideView.setText(name);
			}
			divideImage.setVisibility(View.GONE);
			this.pos = pos;
		}
	}

	class ContactHolder extends BaseHolder {
		AvatarTextImageView avatarView;
		TextView nameView,remarkView;
		ImageView divideLine;
		ImageView callEnter;
		ContactItem item;
		View itemView;
		View redDotView;
		int pos;

		public ContactHolder(View itemView) {
			avatarView = (AvatarTextImageView) itemView.findViewById(R.id.contact_avatar);
			nameView = (TextView) itemView.findViewById(R.id.contact_name);
			divideLine = (ImageView) itemView.findViewById(R.id.divide_line);
			redDotView = itemView.findViewById(R.id.red_dot);
			remarkView = (TextView) itemView.findViewById(R.id.contact_remark);
			this.itemView = itemView;
		}

		@Override
		public void bindView(ContactItem item,int pos) {
			this.item = item;
			// Views are recycled, so the dot is hidden first and shown again below only for the
			// matching row.
			if(redDotView.getVisibility() == View.VISIBLE){
				redDotView.setVisibility(View.GONE);
			}
			// A nonzero resId marks a fixed entry drawn from a local resource and item.name;
			// otherwise the row is built from item.user, which must be non-null.
			if(item.resId != 0){
				nameView.setText(item.name);
				avatarView.setImage(context, item.resId);
				if(!TextUtils.isEmpty(item.index) && item.index.equals("@") && hasNewContact){
					redDotView.setVisibility(View.VISIBLE);
				}
				remarkView.setVisibility(View.GONE);
			}else{
				nameView.setText(item.user.getName());
				// With no image URL the avatar draws the name as text at size 14; otherwise it
				// loads the thumbnail, also passing the default avatar, the name and the same
				// size.
				if(TextUtils.isEmpty(item.user.getImgUrl())){
					avatarView.setImageText(item.user.getName(), 14);
				}else{
					avatarView.setImage(context, ResServer.getUserHeadThumbnail(item.user.getImgUrl()), R.drawable.ic_default_avatar,4, item.user.getName(), 14);
				}
				//附加信息
				if(!TextUtils.isEmpty(item.user.getDesc())){
					remarkView.setText(item.user.getDesc());
					remarkView.setVisibility(View.VISIBLE);
				}else{
					remarkView.setVisibility(View.GONE);
				}
				
			}
			this.pos = pos;
			// The line shows unless the row is last or the next row is a divider: with 5 rows, pos
			// 4 hides it, pos 2 followed by a divider at 3 hides it, and pos 1 followed by a
			// contact shows it.
			if(!(pos == dataList.size()-1) && !((pos<dataList.size()-1) && (dataList.get(pos+1).type == ITEM_TYPE_DIVIDE))){
				divideLine.setVisibility(View.VISIBLE);
			}else{
				divideLine.setVisibility(View.GONE);
			}
			ajustContactSize();
		}
		
		private void ajustContactSize(){
			nameView.setTextSize(getNameSize());
		}
	}
	
	// name text size for the current font size level
	private int getNameSize(){
		// Levels 2 to 5 map to 18 to 21, and any other level, including 1, gives 17; the read also
		// refreshes the cached level.
		currentTextSize = FontSizeManager.getIns().getFontSize();
		switch (currentTextSize) {
		case 2: 
			return 18;
		case 3: 
			return 19;
		case 4: 
			return 20;
		case 5: 
			return 21;
		}
		return 17;
	}
	
	private int getSubNameSize(){
		// Also refreshes the cached level; levels 2 to 4 give 14, level 5 gives 16, and any other
		// level gives 12.
		currentTextSize = FontSizeManager.getIns().getFontSize();
		switch (currentTextSize) {
		case 2: 
			return 14;
		case 3: 
			return 14;
		case 4: 
			return 14;
		case 5: 
			return 16;
		}
		return 12;
	}

	class FamilyHolder extends BaseHolder {
		AvatarTextImageView avatarView;
		TextView nameView,attriView;
		ImageView divideLine;
		View itemView;
		ContactItem item;
		int pos;

		public FamilyHolder(View itemView) {
			avatarView = (AvatarTextImageView) itemView.findViewById(R.id.contact_avatar);
			nameView = (TextView) itemView.findViewById(R.id.contact_name);
			attriView = (TextView) itemView.findViewById(R.id.contact_attri);
			divideLine = (ImageView) itemView.findViewById(R.id.divide_line);
			this.itemView = itemView;

		}

		@Override
		public void bindView(ContactItem item,int pos) {
			this.item = item;
			// Family rows always take the image-loading path, even when the URL is empty.
			avatarView.setImage(context, ResServer.getUserHeadThumbnail(item.user.getImgUrl()), R.drawable.ic_default_avatar,4, item.user.getName(), 14);
			nameView.setText(item.user.getName());
			
			
			// Desc wins over relation; when both are empty the text is cleared, so a recycled view
			// does not keep an older row's text.
			if(!TextUtils.isEmpty(item.user.getDesc())){
				attriView.setText(item.user.getDesc());
			}else if(!TextUtils.isEmpty(item.user.getRelation())){
				attriView.setText(item.user.getRelation());
			}else{
				attriView.setText("");
			}
			this.pos = pos;
			
			// Unlike contact rows, the last family row keeps its line; only a divider as the next
			// row hides it.
			if(pos<dataList.size()-1 && dataList.get(pos+1).type == ITEM_TYPE_DIVIDE){
				divideLine.setVisibility(View.GONE);
			}else{
				divideLine.setVisibility(View.VISIBLE);
			}
			ajustFamilySize();
		}
		
		private void ajustFamilySize(){
			currentTextSize = FontSizeManager.getIns().getFontSize();
			ViewGroup.LayoutParams vl = avatarView.getLayoutParams();
			// Levels 1 to 5 set sizes 16 to 20; any other level leaves the size the view already
			// has.
			switch (currentTextSize) {
			case 1: 
				nameView.setTextSize(16);
				break;
			case 2: 
				nameView.setTextSize(17);
				break;
			case 3: 
				nameView.setTextSize(18);
				break;
			case 4: 
				nameView.setTextSize(19);
				break;
			case 5: 
				nameView.setTextSize(20);
				break;
			}
		}

	}
	
	class AddFamilyHolder extends BaseHolder {
		ImageView avatarView;
		TextView nameView,attriView,contact_name_desc;
		ImageView divideLine;
		ContactItem item;

		public AddFamilyHolder(View itemView) {
			avatarView = (ImageView) itemView.findViewById(R.id.contact_avatar);
			nameView = (TextView) itemView.findViewById(R.id.contact_name);
			attriView = (TextView) itemView.findViewById(R.id.contact_attri);
			divideLine = (ImageView) itemView.findViewById(R.id.divide_line);
			contact_name_desc = (TextView) itemView.findViewById(R.id.contact_name_desc);
		}

		@Override
		public void bindView(ContactItem item,int pos) {
			this.item = item;
			// Loads the resource through Glide, cropped to a circle, with a default placeholder
			// while loading.
			Glide.with(context).load(item.resId).placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(context)).into(avatarView);
			nameView.setText(item.name);
			attriView.setText(item.subName);
			contact_name_desc.setVisibility(View.VISIBLE);
			// The line shows only when the next row is a family row.
			if(pos<dataList.size()-1 && dataList.get(pos+1).type == ITEM_TYPE_FAMILY){
				divideLine.setVisibility(View.VISIBLE);
			}else{
				divideLine.setVisibility(View.GONE);
			}
			ajustAddFamilySize();
		}

		private void ajustAddFamilySize(){
			nameView.setTextSize(getNameSize());
		}
	}
	
	

	// shows a menu offering a free business call or a system call for the tagged item
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View view) {
			WorkPhoneUtils.getLeftTime(context, new WorkPhoneUtils.LeftTimeCallback() {
				
				@Override
				public void callback(final long leftTime) {
					// For example, leftTime 125 gives 2 min 5 s, and the label then shows only the
					// minutes; a value of 45 gives 0 min, so the label shows 45 seconds.
					int mins = (int) (leftTime / 60);
					int secs = (int) (leftTime % 60);
					// The clicked view's tag must be its Integer list position; a null item, which
					// happens on an empty list, means no dialog is shown.
					Integer pos = (Integer) view.getTag();
					final ContactItem item = (ContactItem) getItem(pos);
					int waringTextColor = 0;
					if (item != null) {
						String menuStr;
						// No time left greys the entry with 0xffc0c0c0; the entry stays in the
						// menu, but its click does nothing.
						if (leftTime <= 0L) {
							waringTextColor = 0xffc0c0c0;
							menuStr = "本月免费时长已用完";
						} else {
							menuStr ="免费商务电话（剩余" + (mins == 0 ? (secs+"秒") : (mins + "分钟")) + ")";
						}
						List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<DialogUtil.CenterMenuBuidler.Menu>();
						menuList.add(new DialogUtil.CenterMenuBuidler.Menu(menuStr, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (leftTime > 0) {
								// menuDialog is set when the dialog is shown below, before any
								// entry can be clicked.
								if (menuDialog.isShowing()) {
									menuDialog.dismiss();
								}
								PhoneOutPageActivity.callOut(context, String.valueOf(item.user.getUserId()), item.user.getImgUrl(), item.user.getName(), item.user.getMobile());
								}
							}
						}, waringTextColor));
						
						menuList.add(new DialogUtil.CenterMenuBuidler.Menu("系统拨号" + item.user.getMobile(), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (menuDialog.isShowing()) {
									menuDialog.dismiss();
								}
								// ACTION_CALL dials at once and needs the CALL_PHONE permission;
								// any exception from startActivity is caught and ignored, so the
								// menu simply closes.
								Intent intentCall = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + item.user.getMobile()));
								try {
									context.startActivity(intentCall);
								} catch (Exception e) {
								}
							}
						}));
								
						menuDialog = DialogUtil.CenterMenuBuidler.init(context).create(menuList, true, true).show();
					}
						
				}
			});
			
		}
	};

	/**
	 * Only read when a row is bound, so visible rows change only after notifyDataSetChanged.
	 */
	public void setHasNewContact(boolean hasNewContact) {
		this.hasNewContact = hasNewContact;
	}

}
