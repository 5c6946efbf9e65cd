/*
 * Shows the members of one group as a list grouped under letter dividers, with a side index that
 * jumps to a letter and a search box that filters by name. One activity serves four modes chosen
 * by intent extras: deleting several members, looking up a member's chat records, handing the
 * owner role to another member, or opening a member's detail page. initData reads the extras,
 * checks that the group exists locally and then calls requestData, which fills mMemberList and the
 * adapter. The delete and owner-transfer requests then save a notice message locally, update the
 * stored group and send a local broadcast so other screens refresh.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request007;
import cn.com.peltevel.fiberhome.http.request.Request079;
import cn.com.peltevel.fiberhome.http.request.RequestSetGroupHost;
import cn.com.peltevel.fiberhome.http.response.Response079;
import cn.com.peltevel.fiberhome.http.response.Response079.QuanInfo;
import cn.com.peltevel.fiberhome.http.response.ResponseSetGroupHost;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.moudle.contacts.SideBar;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.searchChats.ChatsListByMemberActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 按成员搜索圈子信息
 * 
 */
public class MemberSearchActivity extends BaseActivity {

	/**
	 * Parsed with Long.parseLong for local lookups and broadcasts, so it must hold a numeric id.
	 */
	private String mGroupId;// 圈子Id
	private boolean mIsCompany;// 是否企业圈
	/**
	 * Read from the intent; when true, each row shows a selection icon and the title bar gets a
	 * delete button.
	 */
	private boolean mIsDeleteMember;// 是否删除成员,默认不是
	/**
	 * When true, tapping a row opens that member's chat records instead of the detail page.
	 */
	private boolean mSearchChats;// 是否是按圈成员查找聊天记录
	private QuanZiGroup quanZiGroup;

	/**
	 * Kept in step with the selected flags of the rows: each icon tap adds or subtracts one, and
	 * updateRightMenu shows the total.
	 */
	private int mSelectedCount = 0;// 删除成员时 选择的人数

	private ListView mListView;
	private Button rightMenu;
	private MemberSearchAdapter mAdapter;
	/**
	 * Letters shown on the side index, in the order their dividers appear in mMemberList.
	 */
	private List<String> mMemberIndexList = new ArrayList<String>();
	/**
	 * Rebuilt on each non-empty query and holds the same item objects as mMemberList, so a
	 * selection made in a filtered view stays on the full list.
	 */
	private List<QuanziMemberItem> mSearchResultList = new ArrayList<QuanziMemberItem>();
	/**
	 * Full list in server order, with a divider row before each new initial; member rows only, no
	 * dividers, when filled by requestDataByMemJoinTime.
	 */
	private List<QuanziMemberItem> mMemberList = new ArrayList<QuanziMemberItem>();

	private ContactSideBar indexView;
	private SearchEditText mSearchEdit;
	private TextView mNoResultText;

	// 是否是转让圈主
	private boolean mIsAssign = true;

	/**
	 * getScrollToPosition returns the list size when no row matches, so the bounds check skips
	 * scrolling for a letter with no rows; for example, with 5 rows and no match, pos is 5 and
	 * nothing happens.
	 */
	private SideBar.OnTouchingLetterChangedListener indexTouchListener = new SideBar.OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(String s) {
			//该字母首次出现的位置
			if(s != null) {
				int pos = mAdapter.getScrollToPosition(s);
				if(pos < mAdapter.getCount()) {
					mListView.setSelection(pos);
				}
			}
			
		}
	};

	/**
	 * The extra keys set here are the ones initData reads back; isAssign is left unset, so it
	 * reads as false there.
	 */
	public static void startActivity(Context context, String groupid, boolean isCompany, boolean isDelete) {
		Intent intent = new Intent(context, MemberSearchActivity.class);
		intent.putExtra("groupId", groupid);
		intent.putExtra("isCompany", isCompany);
		intent.putExtra("isDelete", isDelete);
		context.startActivity(intent);
	}

	/**
	 * Forces delete mode off so that a row tap opens the chat records.
	 */
	public static void startActivityForSearchChats(Context context, String groupid, boolean isCompany) {
		Intent intent = new Intent(context, MemberSearchActivity.class);
		intent.putExtra("groupId", groupid);
		intent.putExtra("isCompany", isCompany);
		intent.putExtra("isDelete", false);
		intent.putExtra("searchChats", true);
		context.startActivity(intent);
	}

	/**
	 * Sets isAssign, which both changes the title and makes requestData leave the current user out
	 * of the list.
	 */
	public static void startActivityForOwnerAssign(Context context, String groupid, boolean isCompany) {
		Intent intent = new Intent(context, MemberSearchActivity.class);
		intent.putExtra("groupId", groupid);
		intent.putExtra("isCompany", isCompany);
		intent.putExtra("isDelete", false);
		intent.putExtra("isAssign", true);
		context.startActivity(intent);
	}

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_member_search;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		mSearchEdit = (SearchEditText) findViewById(R.id.edit_search_layout);
		mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
			@Override
			public void doTextChange(Editable s) {
				// An empty query restores the full list with its dividers and shows the index;
				// otherwise only matching member rows are shown and the index is hidden, since
				// filtered results carry no dividers.
				String searching = s.toString();
				mNoResultText.setVisibility(View.GONE);
				if(TextUtils.isEmpty(searching)) {
					mAdapter.resetDataList(mMemberList);
					indexView.setVisibility(View.VISIBLE);
				} else {
					mSearchResultList.clear();
					for (QuanziMemberItem item : mMemberList) {
						// The type check comes first because divider rows have no member; the
						// match is a case-sensitive substring of the name.
						if(item.type == QuanziMemberItem.TYPE_ITEM && item.member.name.contains(s.toString())) {
							mSearchResultList.add(item);
						}
					}
					
					// With no matches only the no-result text is made visible; the adapter is not
					// reset in that case.
					if(mSearchResultList.size() == 0){
						mNoResultText.setVisibility(View.VISIBLE);
					} else {
						// resetDataList copies the rows into the adapter's own list, so clearing
						// mSearchResultList on the next keystroke does not change what is shown.
						mAdapter.resetDataList(mSearchResultList);
						indexView.setVisibility(View.GONE);
					}
				}
			}
		});

		mNoResultText = (TextView) findViewById(R.id.no_result_text);
		indexView = (ContactSideBar) findViewById(R.id.member_index);
		indexView.setOnTouchingLetterChangedListener(indexTouchListener);
		mListView = (ListView) findViewById(R.id.member_list);
		mListView.setAdapter(mAdapter = new MemberSearchAdapter(context));
	}

	@Override
	protected void initData() {
		mGroupId = getIntent().getStringExtra("groupId");
		mIsCompany = getIntent().getBooleanExtra("isCompany", false);
		mIsDeleteMember = getIntent().getBooleanExtra("isDelete", false);
		mSearchChats = getIntent().getBooleanExtra("searchChats", false);
		// The activity closes when the group id is missing or no local group record exists for it,
		// so later code can rely on quanZiGroup being set.
		if (TextUtils.isEmpty(mGroupId)) {
			finish();
		} else {
			quanZiGroup = QuanZiController.getQuanZiGoup(Long.parseLong(mGroupId));
			if (quanZiGroup == null) {
				finish();
			} else {
				if (mIsDeleteMember) {
					titleView.setTitle("删除圈成员");
					// The delete button asks for confirmation and then sends every selected
					// member, including any hidden by the current search, to requestData2.
					rightMenu = titleView.createTextMenu(this, R.string.delete, 10, new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							final CommonDialog hint =  new CommonDialog(context);
							hint.setContentText("确认删除？")
								.setComfirmText("确定")
								.setComfirmClick(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										requestData2(mAdapter.getSelectedMembers());
										hint.dismiss();
									}
								})
								.setCancelText("取消")
								.show();
						}
					});
					titleView.addRightMenu(rightMenu);
					// With a count of zero the button starts disabled and gray until a member is
					// selected.
					updateRightMenu(mSelectedCount);
				}

				if (mSearchChats) {
					titleView.setTitle("按圈成员查找");
				}

				// This must be read before requestData, because requestData uses mIsAssign to
				// decide whether to leave out the current user; when several titles apply, the
				// last one set wins.
				mIsAssign = getIntent().getBooleanExtra("isAssign", false);
				if (mIsAssign) {
					titleView.setTitle("选择新圈主");
				}
				requestData();
			}
		}
	}

	/**
	 * 请求数据
	 */
	private void requestDataByMemJoinTime() {
		// Sends only the current user's id in ids, picks the server from the stored group's
		// company flag, and appends every returned member except the current user to mMemberList
		// without dividers, then hides the side index.
		Request079 request = new Request079();
		request.id = mGroupId;
		List<String> temp = new ArrayList<String>();
		temp.add(userId);
		request.ids = temp;
		String requestString = GsonUtils.toJson(request);
		String url;
		if (quanZiGroup.isCompany()) {
			url = Servers.server_network_group;
		} else {
			url = CommonServer.server_network_group;
		}
		MyHttpUtils.post(true, true, this, url, requestString, new MyHttpUtils.RequestCallback() {

			@SuppressLint("NewApi")
			@Override
			public void success(String result) {
				dismissLoadingView();
				if (result != null) {
					Response079 response = GsonUtils.fromJson(result, Response079.class);
					if (response != null) {
						if (response.code == 0) {
							if(!isActDestroyed && response.resultMap != null && response.resultMap.objList != null) {
								List<QuanInfo> objList = response.resultMap.objList;
								for (QuanInfo info : objList) {
									// 排除自己
									if (info.id.equals(userId)) {
										continue;
									}

									QuanziMemberItem item = new QuanziMemberItem(info);
									mMemberList.add(item);
								}
								mAdapter.resetDataList(mMemberList);
								indexView.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 请求数据
	 */
	void requestData() {
		// This message id asks the server for members sorted by first spelling; the divider logic
		// below relies on that order.
		Request079 request = new Request079();
		request.msgId = "GET_GROUP_USER_BY_FIRST_SPELL_SORT";
		request.id = mGroupId;
		String url;
		if (mIsCompany) {
			url = Servers.server_network_group;
		} else {
			url = CommonServer.server_network_group;
		}

		showLoadingDialog();
		MyHttpUtils.post(false, context, url, request, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				dismissLoadingDialog();
				// Once the activity is destroyed the response is dropped, so no views are touched
				// after teardown.
				if (TextUtils.isEmpty(result) || isActDestroyed) {
					return;
				}

				LogUtil.i(result);
				Response079 response = GsonUtils.fromJson(result, Response079.class);
				if (response != null) {
					if (response.code == 0) {
						mMemberList.clear();

						// lastIndex starts empty so the first member always gets a divider. Each
						// member's index must be non-empty for substring(0, 1). For example,
						// indexes "ma", "Mo", "li" and "3x" give the rows M, ma, Mo, L, li, #, 3x,
						// and the side index M, L, #.
						String lastIndex = "";
						QuanziMemberItem item;
						List<QuanInfo> list = response.resultMap.objList;
						// A letter that shows up again after another letter gets a second divider
						// and a second index entry, since only the previous initial is compared.
						for (QuanInfo info : list) {
							// 删除成员或转让圈主时，排除自己
							if ((mIsDeleteMember || mIsAssign) && info.id.equals(userId)) {
								continue;
							}

							item = new QuanziMemberItem(info);
							String index = item.index.substring(0, 1);
							index = index.toUpperCase();
							if (Character.isDigit(index.charAt(0))) {
								index = "#";
							}
							if (!lastIndex.equals(index)) {
								lastIndex = index;
								mMemberIndexList.add(index);
								mMemberList.add(new QuanziMemberItem(index));
							}
							mMemberList.add(item);
						}
						mAdapter.resetDataList(mMemberList);
						indexView.setData(mMemberIndexList);
					} else {
						ToastUtil.showShort(getApplicationContext(), response.message);
					}
				}
			}
		});
	}

	/**
	 * Removes the given members. An empty or null selection returns before any request or loading
	 * dialog; the ids go to the server and the names are kept so they can be removed from the
	 * stored group's member names.
	 */
	private void requestData2(List<Response079.QuanInfo> deleteInfos) {
		if(deleteInfos==null || deleteInfos.size()==0){
			return;
		}
		Request007 request007 = new Request007();
		request007.msgId = "APP080";
		request007.id = mGroupId;
		request007.userId = userId;
		showLoadingDialog("移除中");
		final ArrayList<String> temp = new ArrayList<String>();
		final ArrayList<String> removeName = new ArrayList<String>();
		for(QuanInfo info:deleteInfos){
			removeName.add(info.name);
			temp.add(info.id);
		}
		request007.ids = temp;
		String url;
		if (mIsCompany) {
			url = Servers.server_network;
		} else {
			url = CommonServer.server_network;
		}
		MyHttpUtils.post(false, url, request007, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (result == null | isActDestroyed) {
					return;
				}
				Response079 resp = GsonUtils.fromJson(result, Response079.class);
				if (resp != null) {
					if (resp.code == 0) {
						// Builds a notice chat from the server's notice text, date and chat id and
						// stores it as a local message, so the removal appears in the group's chat
						// history.
						Chat chat = new Chat();
						chat.sendState = 6;
						chat.content = resp.resultMap.noticemsg;
						chat.createdate = resp.resultMap.createdate;
						chat.chatid = resp.resultMap.chatid;
						chat.contenttype = 7;
						QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, Long.parseLong(mGroupId));
						m.save();
						quanZiGroup.setCreateName(resp.resultMap.groupname);
						quanZiGroup.setJoinDate(resp.resultMap.createdate);
						quanZiGroup.setGroupCount(resp.resultMap.groupcount);
						// The image URLs are joined with a leading "#" and the first "#" is then
						// cut off; for example, ["a", "b"] becomes "#a#b" and is stored as "a#b".
						StringBuffer s = new StringBuffer();
						for (String url : resp.resultMap.groupimg) {
							s.append("#" + url);
						}
						quanZiGroup.setUsersPic(s.substring("#".length()));
						quanZiGroup.deleteQuanziGroupMemberNames(removeName);
						quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
						// The broadcast carries the removed ids and the saved message's database
						// id so listeners can update without reloading; the activity then closes.
						Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
						intent.putExtra("noticeType", 5);
						intent.putStringArrayListExtra("deletedIds", temp);
						intent.putExtra("groupId", Long.parseLong(mGroupId));
						intent.putExtra("dbChatId", m.getId());
						MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
						finish();
					} else {
						ToastUtil.showShort(resp.message);
					}
				}
			}
		});
	}

	/**
	 * 设置圈主
	 */
	private void requestAssignOwner(String ownerId, final String ownerName) {
		// Sends the chosen member as the new owner, using the same company-or-common server choice
		// as the member request.
		RequestSetGroupHost request = new RequestSetGroupHost();
		request.createId = ownerId;
		request.createName = ownerName;
		request.id = mGroupId;
		request.userId = userId;

		String url;
		if (mIsCompany) {
			url = Servers.server_network_group;
		} else {
			url = CommonServer.server_network_group;
		}
		MyHttpUtils.post(false, url, request, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				if (result == null | isActDestroyed) {
					return;
				}

				ResponseSetGroupHost resp = GsonUtils.fromJson(result, ResponseSetGroupHost.class);
				if (resp != null && resp.code == 0) {
					// 发送EventBus消息
					ToastUtil.showShort("圈主转让成功");
					// Other screens are told about the transfer through EventBus and through the
					// local broadcast below, which names the saved notice message by its database
					// id.
					EventBus.getDefault().post(
							new Event.QuanEvent(Event.QuanEvent.TYPE_QUAN_EVENT_TRANSFER_OWNER, ""));

					Chat chat = ChatHelper.makeNoticeChat(resp.resultMap.noticemsg, resp.resultMap.createdate, mGroupId);
					chat.username = ownerName;
					QuanZiChatMessage m = Chat.convertToQuanZiChatMessage(chat, Long.parseLong(mGroupId));
					m.save();
					quanZiGroup.saveOrUpdateLastChatMessageInfo(chat);
					Intent intent = new Intent("cn.com.peltevel.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_NOTICE");
					intent.putExtra("noticeType", 10);
					intent.putExtra("groupId", Long.parseLong(mGroupId));
					intent.putExtra("dbChatId", m.getId());
					MyApplication.getApplication().getLocalBroadcastManager().sendBroadcast(intent);
					Intent quanZiInfoIntent = new Intent(MemberSearchActivity.this, QuanZiInfoActivity.class);
					// CLEAR_TOP returns to an existing group info screen and removes the
					// activities above it, this one included.
					quanZiInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(quanZiInfoIntent);
				} else {
					ToastUtil.showShort(context, "网络不给力，请稍后再试");
				}
			}
		});
	}

	/**
	 * Uses two row layouts, dividers and members, keyed by QuanziMemberItem.type, so recycled
	 * views always match their row's type.
	 */
	private class MemberSearchAdapter extends MyBaseAdapter<QuanziMemberItem> {
		public MemberSearchAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemViewType(int position) {
			return list.get(position).type;
		}

		@Override
		public int getViewTypeCount() {
			// This must be greater than every type value used (0 and 1) for ListView recycling.
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			BaseHolder holder;
			// A new view gets a holder matching its type and stores it as the tag; a recycled view
			// reuses its tag, which is safe because ListView recycles views only within one view
			// type.
			if (convertView == null) {
				if (type == QuanziMemberItem.TYPE_DIVIDER) {
					convertView = LayoutInflater.from(context).inflate(R.layout.contact_index_item, parent, false);
					holder = new DividerHolder(convertView);
				} else {
					convertView = LayoutInflater.from(context).inflate(R.layout.list_quanzi_member_item, parent, false);
					holder = new MemberItemHodler(convertView);
				}
				convertView.setTag(holder);
			} else {
				holder = (BaseHolder) convertView.getTag();
			}

			holder.bindView(list.get(position), position);
			return convertView;
		}

		/**
		 * Replaces the contents instead of keeping the caller's list, so the caller can change its
		 * own list later without affecting the display.
		 */
		public void resetDataList(List<QuanziMemberItem> list) {
			this.list.clear();
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}

		/**
		 * Finds the first row whose index equals the letter, ignoring case, which is normally the
		 * divider for that letter; it returns the list size when none match.
		 */
		public int getScrollToPosition(String index) {
			int i = 0;
			for (QuanziMemberItem item : list) {
				if(!TextUtils.isEmpty(item.index) && item.index.equalsIgnoreCase(index)) {
					break;
				}
				i++;
			}
			return i;
		}

		/**
		 * Reads the full member list, so selections hidden by an active search are returned too.
		 */
		public List<QuanInfo> getSelectedMembers() {
			// Divider rows are skipped, and the members come back in list order.
			List<QuanInfo> infoList = new ArrayList<QuanInfo>();
			for (QuanziMemberItem item : mMemberList) {
				if (item.type != QuanziMemberItem.TYPE_DIVIDER && item.selected) {
					infoList.add(item.member);
				}
			}

			return infoList;
		}

		/**
		 * Lets getView bind either row type through one call.
		 */
		abstract class BaseHolder {
			public abstract void bindView(final QuanziMemberItem item, int pos);
		}

		class DividerHolder extends BaseHolder {

			TextView divideView;
			QuanziMemberItem item;
			int pos;

			public DividerHolder(View view) {
				divideView = (TextView) view.findViewById(R.id.index_name);
			}

			@Override
			public void bindView(final QuanziMemberItem item, int pos) {
				this.item = item;
				// The divider shows its letter in upper case; the stored item and position are not
				// read elsewhere in this adapter.
				divideView.setText(item.index.toUpperCase());
				this.pos = pos;
			}

		}

		class MemberItemHodler extends BaseHolder {
			ImageView txpicView;
			TextView nameView;
			TextView subNameView;
			ImageView divideLine;
			ImageView typeView;
			ImageView selectedView;
			View itemView;

			public MemberItemHodler(View view) {
				txpicView = (ImageView) view.findViewById(R.id.contact_avatar).findViewById(R.id.item_avatar);
				nameView = (TextView) view.findViewById(R.id.contact_name);
				divideLine = (ImageView) view.findViewById(R.id.divide_line);
				subNameView = (TextView) view.findViewById(R.id.contact_attri);
				typeView = (ImageView) view.findViewById(R.id.info_type);
				selectedView = (ImageView) view.findViewById(R.id.selected_state);
				itemView = view;
			}

			@Override
			public void bindView(final QuanziMemberItem item, int pos) {
				nameView.setText(item.member.name);
				subNameView.setVisibility(View.GONE);
				// The separator line is hidden when the next row is a divider, so a section ends
				// without a line; the last row keeps its line.
				if (pos < list.size() - 1 && list.get(pos + 1).type == QuanziMemberItem.TYPE_DIVIDER) {
					divideLine.setVisibility(View.GONE);
				} else {
					divideLine.setVisibility(View.VISIBLE);
				}

				// 删除成员
				if (mIsDeleteMember) {
					// Selection state lives on the item rather than the view, so a recycled view
					// shows the right state when it is bound again.
					selectedView.setVisibility(View.VISIBLE);
					selectedView.setSelected(item.selected);

					selectedView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 选择计数
							item.selected = !item.selected;
							// The count changes by one per tap and feeds the delete button label.
							if (item.selected) {
								mSelectedCount++;
							} else {
								mSelectedCount--;
							}

							selectedView.setSelected(item.selected);
							updateRightMenu(mSelectedCount);
						}
					});
				}

				// The vacation badge takes precedence over the sign badge; INVISIBLE keeps the
				// badge's space in the layout.
				if (item.member.jobstatus == 3) {
					typeView.setVisibility(View.VISIBLE);
					typeView.setBackgroundResource(R.drawable.tip_vacation);
				} else if (item.member.sign) {
					typeView.setVisibility(View.VISIBLE);
					typeView.setBackgroundResource(R.drawable.sign);
				} else {
					typeView.setVisibility(View.INVISIBLE);
				}

				// Loads the avatar thumbnail URL as a circle, showing the default head image until
				// it arrives.
				Glide.with(context).load(ResServer.getUserHeadThumbnail(item.member.txpic))
						.placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(context))
						.into(txpicView);

				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 查找聊天记录
						if (mSearchChats) {
							// Modes are checked in order, so chat lookup wins over owner transfer.
							// In delete mode a row tap still opens the detail page; only the icon
							// toggles selection.
							ChatsListByMemberActivity.toActivity(context, String.valueOf(item.member.id), mGroupId);
							// 转让圈主
						} else if (mIsAssign) {
							StringBuffer buffer = new StringBuffer("确定选择 ");
							buffer.append(item.member.name);
							buffer.append(" 为圈主，您将自动放弃圈主身份。");
							final String hintStr = buffer.toString();
							final CommonDialog hint =  new CommonDialog(MemberSearchActivity.this);
							hint.setContentText(hintStr)
								.setComfirmText(R.string.confirm2)
								.setComfirmClick(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The dialog is closed before the request is sent, and the
										// request shows no loading dialog.
										hint.dismiss();
										requestAssignOwner(item.member.id,
												item.member.name);
									}
								})
								.setCancelText(R.string.cancel)
								.show();
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("id", String.valueOf(item.member.id));
							IntentUtil.goToActivity(context, QuanZiInfoDetailActivity.class, bundle);
						}
					}
				});
			}
		}

	}

	/**
	 * One row of the list, either a letter divider or a member; the type tells which fields are
	 * set.
	 */
	private static class QuanziMemberItem {
		private static int TYPE_DIVIDER = 0;
		private static int TYPE_ITEM = 1;
		int type;
		boolean selected = false;
		QuanInfo member;
		String index;

		/**
		 * A member row takes its index from the server data, so its index is the member's sort
		 * spelling.
		 */
		public QuanziMemberItem(QuanInfo info) {
			member = info;
			index = info.index;
			type = TYPE_ITEM;
		}

		/**
		 * A divider row has no member, so any code reading member must check the type first.
		 */
		public QuanziMemberItem(String index) {
			this.index = index;
			type = TYPE_DIVIDER;
		}
	}

	/**
	 * 
	 * 根据选择的人数更新标题右侧删除按钮状态
	 */
	private void updateRightMenu(int selectCount) {
		// rightMenu exists only in delete mode, so this does nothing in the other modes. A count
		// of 2 gives an enabled black button labeled "删除(2)"; 0 gives a disabled gray button with
		// the plain delete text.
		if (rightMenu != null) {
			rightMenu.setEnabled(selectCount != 0);
			rightMenu.setTextColor(selectCount != 0 ? Color.BLACK : Color.LTGRAY);
			if (selectCount != 0) {
				StringBuffer deleteStr = new StringBuffer("删除");
				deleteStr.append("(").append(selectCount).append(")");
				rightMenu.setText(deleteStr);
			} else {
				rightMenu.setText(R.string.delete);
			}
		}
	}

}
