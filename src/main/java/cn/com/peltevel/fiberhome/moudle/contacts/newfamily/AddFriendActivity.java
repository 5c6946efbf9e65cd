/*
 * Shows the current user's saved friends as an alphabetical list with letter dividers and a side
 * index bar, and lets the user send a family request to each one. initData reads the friends from
 * the local database, sorts them, builds a flat list of ContactItem dividers and contacts, and
 * hands it to the main adapter. familydataList, loaded at the same time, decides whether a row
 * shows as already added. Focusing the search box opens FriendSearchActivity with both lists,
 * tapping a contact opens its detail page, and a RefreshContactEvent can toggle one contact's
 * entry in familydataList.
 */
package cn.com.peltevel.fiberhome.moudle.contacts.newfamily;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanziUser;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.Response190;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.moudle.contacts.SideBar;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddFriendActivity extends BaseActivity {
	/**
	 * Friends as Response190.Contact, rebuilt by initData and sent to the search screen.
	 */
	private ArrayList<Response190.Contact> frienddataList = new ArrayList<Response190.Contact>();
	private View emptyView;
	private SearchEditText mSearchEdit;
	private TextView mNoResultText;
	private SideBar indexView;
	private ListView mListView;
	private PhoneContactListAdapter mAdapter;
	/**
	 * Phone numbers counted as already added; rows whose number is here show "已添加" instead of the
	 * request button. It stays unset when initData returns early on an empty result.
	 */
	private ArrayList<String> familydataList;
	private ListView mSearchResultListView;
	private PhoneContactListAdapter mSearchResultAdapter;

	protected int setContentViewResId() {
		setRegisterEvent(true);
		return R.layout.activity_phone_contact;
	}

	protected void initView() {
		addLeftReturnMenu();
		emptyView = findViewById(R.id.view_emptyview);
		titleView.setTitle("好友");
		mSearchEdit = (SearchEditText) findViewById(R.id.edit_search_layout);
		mSearchEdit.setHint("搜索好友");
		mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus moves to the title view so the search box loses it again and the next
				// focus opens the search screen anew. Both lists travel as Serializable bundle
				// extras, and the transition animation is turned off.
				if (hasFocus) {
					titleView.requestFocus();
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", frienddataList);
					bundle.putSerializable("familydataList", familydataList);
					IntentUtil.goToActivity(AddFriendActivity.this,
							FriendSearchActivity.class, bundle);
					overridePendingTransition(0, 0);
				}
			}
		});
		mNoResultText = (TextView) findViewById(R.id.no_result_text);
		indexView = (SideBar) findViewById(R.id.contact_index);
		indexView.setOnTouchingLetterChangedListener(indexTouchListener);
		mListView = (ListView) findViewById(R.id.contact_list);
		mListView.setAdapter(mAdapter = new PhoneContactListAdapter());
		mSearchResultListView = (ListView) findViewById(R.id.search_list);
		mSearchResultListView
				.setAdapter(mSearchResultAdapter = new PhoneContactListAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Divider rows do nothing; a contact row opens the detail page with the contact's
				// id as a string.
				ContactItem contactItem = mAdapter.getItem(position);
				if (contactItem.type != ContactItem.ITEM_TYPE_DIVIDE) {
					Bundle bundle = new Bundle();
					bundle.putString("id", contactItem.id);
					IntentUtil.goToActivity(AddFriendActivity.this,
							QuanZiInfoDetailActivity.class, bundle);
				}

			}
		});
	}

	/**
	 * True only when the first character is an ASCII letter. str must be non-null and non-empty,
	 * since charAt(0) throws otherwise. Letters outside ASCII, such as "é", count as non-letters
	 * and land in the "#" group.
	 */
	public static boolean test(String str) {
		char x = str.charAt(0); // 得到一个字符
		if (x >= 'A' && x <= 'Z' || x >= 'a' && x <= 'z') {
			return true;
		}
		return false;
	}

	protected void initData() {
		frienddataList = new ArrayList<Response190.Contact>();
		ArrayList<ContactItem> searchList = new ArrayList<ContactItem>();
		// Loads the local QuanziUser rows owned by the current user whose state is 0 or 1; the
		// user id is joined straight into the where clause.
		List<QuanziUser> clists = DataSupport.where(
				"(state = 0 or state = 1 ) and ownerId = "
						+ MyApplication.getApplication().getUserId_2()).find(
				QuanziUser.class);
		// With no friends, only the empty view is shown and the adapter stays empty.
		if (clists == null || clists.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		for (QuanziUser user : clists) {
			frienddataList.add(new Response190.Contact(user.getIndexChar(), user
					.getUserId(), user.getDesc(), user.getName(),
					2, user.getRelation(), user
							.getImgUrl(), user.getDept(), user.getMobile()));
		}
		familydataList = SearchUtil.getFamilyList();
		String lastIndex = "";
		// Sorts with every non-letter initial counted as "#", so they form one group. This keeps
		// each group's contacts together when the dividers are inserted below.
		Collections.sort(frienddataList, new Comparator<Response190.Contact>() {
			@Override
			public int compare(Response190.Contact contact, Response190.Contact contact2) {
				String c1 = test(contact.firstchar) ? contact.firstchar : "#";
				String c2 = test(contact2.firstchar) ? contact2.firstchar : "#";
				return c1.toLowerCase().compareTo(c2.toLowerCase());
			}
		});
		// Rewrites non-letter initials to "#" and adds a divider row each time the initial differs
		// from the previous contact's. A divider has no id, an empty phone, and the lowercased
		// initial as both its name and its index. Contact rows carry the same lowercased index,
		// which the later sort and scrollToPosition rely on.
		for (Response190.Contact temp : frienddataList) {
			if (!test(temp.firstchar)) {
				temp.firstchar = "#";
			}
			if (!lastIndex.equals(temp.firstchar)) {
				lastIndex = temp.firstchar;
				searchList.add(new ContactItem("", temp.firstchar
						.toLowerCase(), "", ContactItem.ITEM_TYPE_DIVIDE,
						temp.firstchar.toLowerCase()));
			}
			searchList
					.add(new ContactItem("" + temp.id, temp.txpic, temp.name,
							temp.mobile, ContactItem.ITEM_TYPE_CONTACT,
							temp.firstchar.toLowerCase()));
		}
		// "#" group goes after the letter groups
		Collections.sort(searchList, new Comparator<ContactItem>() {
			@Override
			public int compare(ContactItem o1, ContactItem o2) {
				// When either side is "#" the comparison is reversed, and because "#" sorts before
				// letters in plain string order, this puts the "#" group last. Collections.sort is
				// stable, so each divider stays ahead of the contacts that share its index.
				// Example: initials B, a, 3 give [#-divider, 3, a-divider, a, b-divider, B] after
				// the first sort and end as [a-divider, a, b-divider, B, #-divider, 3].
				if (o2.index.equalsIgnoreCase("#")
						|| o1.index.equalsIgnoreCase("#")) {
					return o2.index.compareTo(o1.index);
				} else {
					return o1.index.compareTo(o2.index);
				}
			}
		});
		if (searchList == null || searchList.size() == 0) {
			return;
		}
		mAdapter.addList(searchList);
	}

	/**
	 * Adapter over a flat list of ContactItem rows in which dividers and contacts are mixed; each
	 * row's type chooses its layout and holder.
	 */
	class PhoneContactListAdapter extends BaseAdapter {

		List<ContactItem> dataList = new ArrayList<ContactItem>();

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public ContactItem getItem(int i) {
			return dataList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * A new row inflates the layout for its type and stores its holder as the tag. A recycled
		 * row reuses its tagged holder, which matches because ListView only recycles views of the
		 * same item type. Horizontal padding of 12 dp is applied again on every bind.
		 */
		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			BaseHolder holder;
			final int type = getItemViewType(i);
			if (view == null) {
				if (type == ContactItem.ITEM_TYPE_DIVIDE) {
					view = LayoutInflater.from(AddFriendActivity.this)
							.inflate(R.layout.contact_index_item, viewGroup,
									false);
					holder = new DivideHolder(view);
				} else {
					view = LayoutInflater.from(AddFriendActivity.this)
							.inflate(R.layout.list_phone_contact_item,
									viewGroup, false);
					holder = new ContactHolder(view);
				}
				view.setTag(holder);
			} else {
				holder = (BaseHolder) view.getTag();
			}
			holder.bindView(dataList.get(i), i);
			view.setPadding(BaseUtils.dip(12), 0, BaseUtils.dip(12), 0);
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			return dataList.get(position).type;
		}

		/**
		 * ListView needs every item type to be below this count; the types in use are 1 and 2, so
		 * 3 covers them.
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		/**
		 * Only CONTACT_USER_STATE_TO_INVITE (3) changes anything. The first contact row with this
		 * id has its phone number removed from familydataList if present, or added otherwise, and
		 * the list redraws. Other states and an unknown id leave everything as is.
		 */
		public void updateContacterRegisterState(String userId, int state) {
			// 更新用户的注册状态
			switch (state) {
			case ContactItem.CONTACT_USER_STATE_ADDED:
				break;
			case ContactItem.CONTACT_USER_STATE_TO_ADD:
				break;
			case ContactItem.CONTACT_USER_STATE_TO_VERIFY:
				break;
			case ContactItem.CONTACT_USER_STATE_TO_INVITE:
				for (ContactItem item : dataList) {
					if (item.type == ContactItem.ITEM_TYPE_CONTACT
							&& item.id.equals(userId)) {
						if (familydataList.contains(item.phonenumber)) {
							familydataList.remove(item.phonenumber);
						} else {
							familydataList.add(item.phonenumber);
						}
						this.notifyDataSetChanged();
						break;
					}
				}
				break;
			}
		}

		/**
		 * Scrolls the list to the first item of the given index.
		 * 
		 * @param index
		 */
		public void scrollToPosition(String index) {
			// Finds the first row whose index equals the letter, ignoring case; that row is the
			// group's divider because it comes before its contacts. When nothing matches, position
			// ends at the list size and the list does not move.
			int position = 0;
			for (ContactItem item : dataList) {
				if (!TextUtils.isEmpty(item.index)
						&& item.index.equalsIgnoreCase(index)) {
					break;
				}
				position++;
			}
			if (position < dataList.size()) {
				mListView.setSelection(position);
			}
		}

		public void addList(List<ContactItem> data) {
			dataList.addAll(data);
			notifyDataSetChanged();
		}

		public void clear() {
			dataList.clear();
			this.notifyDataSetChanged();
		}

		public void resetList(List<ContactItem> data) {
			this.dataList.clear();
			this.dataList.addAll(data);
			this.notifyDataSetChanged();
		}

		public List<ContactItem> getList() {
			return dataList;
		}

		class ContactHolder extends BaseHolder {
			ImageView avatarView;
			TextView nameView;
			TextView attriView;
			TextView stateSend;
			ImageView stateReceive;
			ImageView divideLine;
			View itemView;
			int pos;
			ContactItem item;

			public ContactHolder(View view) {
				avatarView = (ImageView) view.findViewById(R.id.contact_avatar);
				nameView = (TextView) view.findViewById(R.id.contact_name);
				attriView = (TextView) view.findViewById(R.id.contact_attri);
				stateSend = (TextView) view.findViewById(R.id.state_send);
				stateReceive = (ImageView) view
						.findViewById(R.id.state_receive);
				divideLine = (ImageView) view.findViewById(R.id.divide_line);
				this.itemView = view;
			}

			/**
			 * The divider line is hidden when the next row is a divider. The status area then
			 * shows "自己" for the user's own number, "已添加" when the number is in familydataList,
			 * and the request button otherwise.
			 */
			public void bindView(ContactItem contactItem, int pos) {
				this.item = contactItem;
				nameView.setText(contactItem.name);
				attriView.setText(contactItem.phonenumber);
				this.pos = pos;
				// The pos < size - 1 check keeps pos + 1 in range, so the last row always shows
				// the line.
				if (pos < dataList.size() - 1
						&& dataList.get(pos + 1).type == ContactItem.ITEM_TYPE_DIVIDE) {
					divideLine.setVisibility(View.GONE);
				} else {
					divideLine.setVisibility(View.VISIBLE);
				}
				if (contactItem.phonenumber.equals(MyApplication
						.getApplication().getMobile())) {
					stateSend.setText("自己");
					stateSend.setVisibility(View.VISIBLE);
					stateReceive.setVisibility(View.GONE);
				} else {
					if (familydataList.contains(contactItem.phonenumber)) {
						stateSend.setText("已添加");
						stateSend.setVisibility(View.VISIBLE);
						stateReceive.setVisibility(View.GONE);
					} else {
						stateReceive.setVisibility(View.VISIBLE);
						stateSend.setVisibility(View.GONE);
						// The listener reads the holder's current item, so a recycled row sends
						// the request for the contact it now shows. On success the row switches to
						// "已邀请" if it still shows that contact, and a FamilyEvent is posted.
						stateReceive.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								final ContactItem requested = item;
								SearchUtil.addFamilyRequest("" + requested.id,
										new SearchUtil.FamilyCallback() {
											@Override
											public void success() {
												ToastUtil.showShort("邀请已发送");
												if (item == requested) {
													stateSend.setText("已邀请");
													stateSend
															.setVisibility(View.VISIBLE);
													stateReceive
															.setVisibility(View.GONE);
												}
												EventBus.getDefault().post(new Event.FamilyEvent(4,""));
											}

											@Override
											public void error(String err) {
												ToastUtil.showShort(err);
											}
										});
							}
						});
					}
				}
				// Glide loads into avatarView, so a recycled row's earlier pending load is
				// replaced by this one, with a circle crop and a placeholder until it arrives.
				Glide.with(AddFriendActivity.this)
						.load(ResServer.getAbsCommResUrl(contactItem.avatarUrl))
						.placeholder(R.drawable.default_touxiang)
						.bitmapTransform(
								new GlideCircleTransform(AddFriendActivity.this))
						.into(avatarView);
			}
		}

		/**
		 * Divider rows show the index in upper case, so "a" shows as "A" and "#" stays "#".
		 */
		class DivideHolder extends BaseHolder {
			TextView divideView;
			int pos;
			ContactItem item;

			public DivideHolder(View view) {
				divideView = (TextView) view.findViewById(R.id.index_name);
			}

			public void bindView(ContactItem contactItem, int pos) {
				this.item = contactItem;
				divideView.setText(contactItem.index.toUpperCase());
				this.pos = pos;
			}
		}

		/**
		 * Common type so getView can bind either holder through one call; both subclasses override
		 * the empty bindView.
		 */
		class BaseHolder {

			public void bindView(ContactItem contactItem, int pos) {
			}
		}
	}

	/**
	 * One list row, either a contact or a divider by its type; index is the lowercased initial or
	 * "#". The five-argument constructor leaves id null and is used here only for dividers.
	 */
	public static class ContactItem implements Serializable {
		static final int ITEM_TYPE_CONTACT = 1;
		static final int ITEM_TYPE_DIVIDE = 2;

		/**
		 * 通讯录用户状态：已注册
		 */
		static final int CONTACT_USER_STATE_ADDED = 0;
		/**
		 * 通讯录用户状态：已注册 + alias需要校验
		 */
		static final int CONTACT_USER_STATE_TO_VERIFY = 1;
		/**
		 * 本地通讯录用户状态：未注册
		 */
		static final int CONTACT_USER_STATE_TO_ADD = 2;
		/**
		 * 本地通讯录用户状态：未注册 邀请联系人
		 */
		static final int CONTACT_USER_STATE_TO_INVITE = 3;

		String name;
		String id;
		String avatarUrl;
		int type;
		String index;
		String phonenumber;

		ContactItem(String id, String avatarUrl, String name, String phone,
				int type, String index) {
			this.name = name;
			this.id = id;
			this.type = type;
			this.phonenumber = phone;
			this.index = index;
			this.avatarUrl = avatarUrl;
		}

		ContactItem(String avatarUrl, String name, String phone, int type,
				String index) {
			this.name = name;
			this.type = type;
			this.phonenumber = phone;
			this.index = index;
			this.avatarUrl = avatarUrl;
		}
	}

	/**
	 * EventBus handler run on the main thread; it passes the event's userId and eventType to
	 * updateContacterRegisterState and is skipped until the adapter exists.
	 */
	public void onEventMainThread(Event.RefreshContactEvent refreshContactEvent) {
		if (mAdapter != null) {
			mAdapter.updateContacterRegisterState(refreshContactEvent.userId,
					refreshContactEvent.eventType);
		}
	}
	/**
	 * Side bar letters scroll the main list to that letter's group; a null letter is ignored.
	 */
	private SideBar.OnTouchingLetterChangedListener indexTouchListener = new SideBar.OnTouchingLetterChangedListener() {
		public void onTouchingLetterChanged(String s) {
			if (s != null) {
				mAdapter.scrollToPosition(s);
			}
		}
	};

}
