/*
 * Searches party members by the text typed into the search box and shows the hits in a list. It
 * runs in one of two modes. In browse mode (mIsQryAll true), tapping a hit opens that member's
 * detail screen. In pick mode, tapping a hit returns it to the caller as a task receiver. Each
 * non-empty text change posts a name query to the party server. A reply replaces mMemberList,
 * which both the adapter and the click handler index by list position. mSearchStr holds the
 * current text; it is used to drop out-of-date replies and to highlight matches. mSelectedList
 * holds the caller's existing picks and only decides which rows show the selected mark.
 */
package cn.com.peltevel.fiberhome.moudle.party.taskreceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestParty;
import cn.com.peltevel.fiberhome.http.response.PartyMemberInfoResponse;
import cn.com.peltevel.fiberhome.http.response.PartyRecandStrucResponse;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.moudle.quanzi.ContactSearchActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PartyMemberSearchActivity extends BaseActivity {

	/**
	 * Keys for the intent extras that the launchers write and initData reads back; the chosen
	 * receiver is returned to the caller under RESULT_EXTRA_SELECTED_RECEIVER.
	 */
	public static final String EXTRAL_IS_QUERY_ALL = "queryAll";
	public static final String EXTRAL_PARTY_ID = "partyId";
	public static final String RESULT_EXTRA_SELECTED_RECEIVER = "choosedRec";

	private ListView mListView;
	private SearchEditText mSearchEdit;
	private View mEmptyView;
	private View mEmptyResultView;

	/**
	 * True selects browse mode: rows open a detail screen and show no selection mark. False
	 * selects pick mode: a tapped row is returned as the result.
	 */
	private boolean mIsQryAll;
	private SearchMemberAdapter mAdapter;
	/**
	 * Holds the last accepted search result; adapter positions map one to one onto this list.
	 */
	private List<PartyMemberInfoResponse.PartyMemberBean> mMemberList = new ArrayList<PartyMemberInfoResponse.PartyMemberBean>();
	/**
	 * Receivers the caller had already chosen; it is filled only in pick mode.
	 */
	private List<PartyRecandStrucResponse.PartyReceiverBean> mSelectedList = new ArrayList<PartyRecandStrucResponse.PartyReceiverBean>();
	private String mPartyId;
	/**
	 * The text currently in the search box, or null before the first edit.
	 */
	private String mSearchStr;
	/**
	 * Stays -1 when the launching intent carries no "type" extra; it is sent to the server as
	 * req.type.
	 */
	private int taskType = -1;

	/**
	 * 启动搜索党员界面
	 * 
	 * @param partyid
	 *            党组织id
	 * @param isQryAll
	 *            是否查询所有的党员
	 */
	public static void startActivity(Activity context, String partyid, boolean isQryAll) {

		// The party id extra is left out when it is empty, so initData then reads mPartyId as
		// null.
		Intent intent = new Intent(context, PartyMemberSearchActivity.class);

		if (!TextUtils.isEmpty(partyid)) {
			intent.putExtra(EXTRAL_PARTY_ID, partyid);
		}
		intent.putExtra(EXTRAL_IS_QUERY_ALL, isQryAll);
		context.startActivity(intent);
	}

	/**
	 * Always starts pick mode and passes the current picks under "selectReceivers", which initData
	 * copies into mSelectedList.
	 */
	public static void startActivityForResult(Activity context, int requestCode, String partyid, int taskType,
			ArrayList<PartyRecandStrucResponse.PartyReceiverBean> selectedList) {
		Intent intent = new Intent(context, PartyMemberSearchActivity.class);
		if (!TextUtils.isEmpty(partyid)) {
			intent.putExtra(EXTRAL_PARTY_ID, partyid);
		}

		intent.putExtra("type", taskType);

		intent.putExtra(EXTRAL_IS_QUERY_ALL, false);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectReceivers", selectedList);
		intent.putExtras(bundle);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_search_receiver;
	}

	@Override
	protected void initView() {
		mEmptyView = findViewById(R.id.empty_view);
		mEmptyResultView = findViewById(R.id.emptyview);
		mSearchEdit = (SearchEditText) findViewById(R.id.search_edit);
		mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
			@Override
			public void doTextChange(Editable s) {
				// Every edit first hides the no-result view. Clearing the box shows the
				// placeholder and sends no request; any other text starts a new search.
				mSearchStr = s.toString();
				mEmptyResultView.setVisibility(View.GONE);
				if (TextUtils.isEmpty(s.toString())) {
					mEmptyView.setVisibility(View.VISIBLE);
				} else {
					mEmptyView.setVisibility(View.GONE);
					searchPartyMembers(mSearchStr);
				}
			}
		});
		mSearchEdit.setHint("搜索姓名或者党内职务");
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before finishing, so it does not stay up over the
				// previous screen.
				KeyBoardUtils.hideKeyboard(PartyMemberSearchActivity.this);
				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.member_list_view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In browse mode the member's userid is passed as "id" to the detail screen. In
				// pick mode, only members that TaskReceiverActivity.isReceiverCanChecked accepts
				// are wrapped into a PartyReceiverBean and returned with RESULT_OK. A tap on any
				// other row does nothing, and the screen stays open.
				PartyMemberInfoResponse.PartyMemberBean bean = mMemberList.get(position);
				if (mIsQryAll) {
					Bundle bundle = new Bundle();
					String userId = bean.userid;
					bundle.putString("id", userId);
					IntentUtil.goToActivity(context, QuanZiInfoDetailActivity.class, bundle);
				} else {
					if (TaskReceiverActivity.isReceiverCanChecked(bean.userid)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						PartyRecandStrucResponse.PartyReceiverBean recBean = new PartyRecandStrucResponse.PartyReceiverBean(
								bean);
						bundle.putSerializable(RESULT_EXTRA_SELECTED_RECEIVER, recBean);
						intent.putExtras(bundle);
						PartyMemberSearchActivity.this.setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
		mListView.setAdapter(mAdapter = new SearchMemberAdapter());
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		mIsQryAll = intent.getBooleanExtra(EXTRAL_IS_QUERY_ALL, false);
		mPartyId = intent.getStringExtra(EXTRAL_PARTY_ID);
		taskType = intent.getIntExtra("type", -1);
		// Only pick mode reads the caller's existing picks, because only that mode draws selection
		// marks.
		if (!mIsQryAll){
			List<PartyRecandStrucResponse.PartyReceiverBean> selected = (List<PartyRecandStrucResponse.PartyReceiverBean>) intent
					.getSerializableExtra("selectReceivers");
			mSelectedList.addAll(selected);
		}

	}

	/**
	 * Both name and userid must match a stored pick. Example: a pick with the same userid but a
	 * different name does not count. An empty userid always gives false.
	 */
	private boolean isMemberSelected(String name, String userid) {
		boolean isSelected = false;
		if (!TextUtils.isEmpty(userid)) {
			for (PartyRecandStrucResponse.PartyReceiverBean bean : mSelectedList) {
				if (name.equals(bean.name) && userid.equals(bean.userid)) {
					isSelected = true;
					break;
				}
			}
		}

		return isSelected;
	}

	/**
	 * Builds a QRY_MEM_BY_NAME request that carries the search text, the mode and the task type.
	 * The party id is added only in pick mode. The request goes to the party server as JSON.
	 * searchStr is final so the callback can compare it with the text typed by the time the reply
	 * arrives.
	 */
	private void searchPartyMembers(final String searchStr) {
		RequestParty req = new RequestParty();
		req.msgId = "QRY_MEM_BY_NAME";
		req.name = searchStr;
		req.isQryAll = mIsQryAll;
		req.type = taskType;
		if (!mIsQryAll) {
			req.id = mPartyId;
		}
		String reqStr = GsonUtils.toJson(req);
		MyHttpUtils.post(true, true, context, Servers.server_network_party, reqStr, new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				// Replies for a term other than the one currently typed are ignored.
				if (result != null && searchStr.equals(mSearchStr)) {
					PartyMemberInfoResponse resp = GsonUtils.fromJson(result, PartyMemberInfoResponse.class);
					// Only a reply with code 0 and a resultMap replaces the list; any other reply
					// leaves the previous hits on screen. An empty hit list shows the no-result
					// view, which the next text change hides again.
					if (resp.code == 0 && resp.resultMap != null) {
						mMemberList.clear();
						mMemberList.addAll(resp.resultMap.obj);
						if (mMemberList.size() == 0) {
							mEmptyResultView.setVisibility(View.VISIBLE);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});

	}

	/**
	 * Binds mMemberList rows and highlights mSearchStr in the member and post names.
	 */
	private class SearchMemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMemberList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMemberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row reuses the holder stored in its tag, so findViewById runs once per
			// inflated row.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_search_party_member, parent,
						false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PartyMemberInfoResponse.PartyMemberBean bean = mMemberList.get(position);
			// Checkable members get a visible mark, selected when they are already in
			// mSelectedList, and an enabled, highlighted name. Other members get an invisible mark
			// that still keeps its space and a disabled plain name; the name gets a suffix when
			// userid is empty.
			if (TaskReceiverActivity.isReceiverCanChecked(bean.userid)) {
				viewHolder.img_selected.setVisibility(View.VISIBLE);
				if (isMemberSelected(bean.name, bean.userid)) {
					viewHolder.img_selected.setSelected(true);
				} else {
					viewHolder.img_selected.setSelected(false);
				}
				viewHolder.tx_mem_name.setEnabled(true);
				viewHolder.tx_mem_name.setText(ContactSearchActivity.getSpannableString(bean.name, mSearchStr));
			} else {
				viewHolder.img_selected.setVisibility(View.INVISIBLE);
				viewHolder.tx_mem_name.setEnabled(false);
				if (TextUtils.isEmpty(bean.userid)) {
					viewHolder.tx_mem_name.setText(bean.name + "(未注册)");
				} else {
					viewHolder.tx_mem_name.setText(bean.name);
				}
			}
			// Browse mode removes the mark entirely, overriding whichever visibility was set
			// above.
			if(mIsQryAll){
				viewHolder.img_selected.setVisibility(View.GONE);
			}
			// The post name is highlighted in every row; the full name is shown as is.
			viewHolder.tx_post_name.setText(ContactSearchActivity.getSpannableString(bean.postname, mSearchStr));
			viewHolder.tx_full_name.setText(bean.fullname);

			return convertView;
		}

		private class ViewHolder {

			public TextView tx_mem_name;
			public TextView tx_full_name;
			public TextView tx_post_name;
			public ImageView img_selected;

			public ViewHolder(View convertView) {
				tx_mem_name = (TextView) convertView.findViewById(R.id.tx_member_name);
				tx_full_name = (TextView) convertView.findViewById(R.id.tx_party_full_name);
				tx_post_name = (TextView) convertView.findViewById(R.id.tx_party_post_name);
				img_selected = (ImageView) convertView.findViewById(R.id.img_state);
			}
		}

	}

}
