/*
 * Lists the members of one party organization. startActivity packs a party id and a leader flag
 * into the intent, and initData reads them back and posts one request to the party server. The
 * message id sent depends on the flag. A success reply with code 0 and a result map replaces the
 * member list, refills the adapter and sets the title from the organization's full name. Tapping
 * the search bar opens PartyMemberSearchActivity, and tapping a row opens QuanZiInfoDetailActivity
 * with that member's user id.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestParty;
import cn.com.peltevel.fiberhome.http.response.PartyMemberInfoResponse;
import cn.com.peltevel.fiberhome.moudle.party.task.ReceiversAdapter;
import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.PartyMemberSearchActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupedMembersActivity extends BaseActivity {

    private static final String EXTRA_PARTY_ID = "partyid";
    private static final String EXTRA_PARTY_QRY_LEADER = "isleader";

    private ListView listView;

    private List<PartyMemberInfoResponse.PartyMemberBean> mMemberList = new ArrayList<PartyMemberInfoResponse.PartyMemberBean>();
    private List<PartyMemberInfoResponse.PartyMemberBean> mSearchedResList = new ArrayList<PartyMemberInfoResponse.PartyMemberBean>();
    private PartyMemberAdapter mMemberAdapter;
    private String mPartyId;
    private String mPartyName;
    private TextView tx_party_full_name;
    private TextView mNoResultText;
    private boolean mQryLeader;
    private View mSearchView;

    /**
     * Entry point for other screens. The leader flag becomes the boolean extra that later selects
     * the query type.
     */
    public static void startActivity(Context context, String partyid, boolean qryLeader) {
        Intent intent = new Intent(context, GroupedMembersActivity.class);
        intent.putExtra(EXTRA_PARTY_ID, partyid);
        intent.putExtra(EXTRA_PARTY_QRY_LEADER, qryLeader);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_party_member_search;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        tx_party_full_name = (TextView) findViewById(R.id.tx_party_full_name);
        mNoResultText = (TextView) findViewById(R.id.no_result_text);
        mSearchView = getViewById(R.id.edit_search_layout);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyMemberSearchActivity.startActivity(GroupedMembersActivity.this, mPartyId, true);
            }
        });
        listView = (ListView) findViewById(R.id.party_member_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mMemberList, which is the list handed to the adapter by
                // updateMemberList. The member's userid is passed under the "id" key.
                PartyMemberInfoResponse.PartyMemberBean info = mMemberList.get(position);
                Bundle bundle = new Bundle();
                String userId = info.userid;
                bundle.putString("id", userId);
                IntentUtil.goToActivity(context, QuanZiInfoDetailActivity.class, bundle);
            }
        });
        // The adapter starts empty because data arrives asynchronously. updateMemberList fills it
        // later through resetData.
        listView.setAdapter(mMemberAdapter = new PartyMemberAdapter(context));
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mPartyId = intent.getStringExtra(EXTRA_PARTY_ID);
        // A missing flag defaults to false, which makes requestPartyMembers send the member-info
        // query.
        mQryLeader = intent.getBooleanExtra(EXTRA_PARTY_QRY_LEADER, false);
        requestPartyMembers(mPartyId, mQryLeader);
    }

    /**
     * The title shows at most 10 characters plus "...", while the full-name label keeps the whole
     * text. A 12-character name becomes its first 10 characters followed by "...". A null or empty
     * name leaves both views unchanged.
     */
    private void updateTitle(String localpartyname) {
        String mPartyName = localpartyname;
        if (!TextUtils.isEmpty(mPartyName)) {
            if (mPartyName.length() > 10) {
                mPartyName = mPartyName.substring(0, 10) + "...";
            }
            titleView.setTitle(mPartyName);
            tx_party_full_name.setText(localpartyname);
        }
    }

    private void queryMemberInfoByPosOrName(String searchStr) {

        mSearchedResList.clear();

        for (PartyMemberInfoResponse.PartyMemberBean bean : mMemberList) {
            if (bean.name.indexOf(searchStr) != -1) {
                mSearchedResList.add(bean);
            } else if (!TextUtils.isEmpty(bean.postname) && bean.postname.indexOf(searchStr) != -1) {
                mSearchedResList.add(bean);

            }
        }
    }


    private void requestRryPartyMembers(String searchStr) {

        mSearchedResList.clear();

        RequestParty req = new RequestParty();
        req.msgId = "QRY_MEM_BY_NAME";
        req.name = searchStr;
        req.isQryAll = true;

        String reqStr = GsonUtils.toJson(req);

        MyHttpUtils.post(true, true, context, Servers.server_network_party, reqStr, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (null != result) {
                    PartyMemberInfoResponse resp = GsonUtils.fromJson(result, PartyMemberInfoResponse.class);
                    if (0 == resp.code && null != resp.resultMap) {

                        mSearchedResList.addAll(resp.resultMap.obj);

                        if (mSearchedResList.size() == 0) {
                            mNoResultText.setVisibility(View.VISIBLE);
                        } else {
                            mMemberAdapter.resetData(mSearchedResList);
                        }
                    }
                }
            }
        });
    }

    /**
     * A true leader flag sends QRY_PARTY_LEADER and false sends QRY_PARTY_MEM_INFO. Both carry the
     * party id in the id field.
     */
    private void requestPartyMembers(String partyid, boolean leader) {
        RequestParty request = new RequestParty();
        if (leader) {
            request.msgId = "QRY_PARTY_LEADER";
        } else {
            request.msgId = "QRY_PARTY_MEM_INFO";
        }
        request.id = partyid;

        String reqStr = GsonUtils.toJson(request);
        MyHttpUtils.post(true, true, context, Servers.server_network_party, reqStr, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // A null body, a non-zero code or a missing result map leaves the list and title
                // untouched, so the screen stays empty.
                if (null != result) {
                    PartyMemberInfoResponse resp = GsonUtils.fromJson(result, PartyMemberInfoResponse.class);
                    if (0 == resp.code && null != resp.resultMap) {

                        updateMemberList(resp);
                    }
                }
            }
        });
    }

    /**
     * The list is cleared before adding, so each reply replaces the members rather than appending
     * to them. The same list object stays bound to the adapter and to the row click handler.
     */
    private void updateMemberList(PartyMemberInfoResponse resp) {
        mMemberList.clear();
        mMemberList.addAll(resp.resultMap.obj);
        mMemberAdapter.resetData(mMemberList);
        mPartyName = resp.resultMap.fullname;
        updateTitle(mPartyName);
    }

    /**
     * Static nested adapter, so it holds no reference to the activity. It inflates rows with the
     * mContext inherited from ReceiversAdapter.
     */
    private static class PartyMemberAdapter extends ReceiversAdapter<PartyMemberInfoResponse.PartyMemberBean> {

        public PartyMemberAdapter(Context context) {
            super(context);
        }

        @Override
        public View getConvertView(PartyMemberInfoResponse.PartyMemberBean node, int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row layout is inflated only when there is no recycled view. Otherwise the holder
            // stored in the tag is reused, and name and post title are overwritten on every bind.
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grouped_party_member, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tx_name.setText(node.name);
            viewHolder.tx_title.setText(node.postname);

            return convertView;
        }

    }
}
