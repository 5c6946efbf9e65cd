/*
 * Displays the current user's political status and party details from a serialized MemberUserInfo
 * passed under "info". A state of 3 shows "群众", hides the join-date and fee rows and sets the post
 * text to "无". State 1 shows the full-member text and any other state the probationary text; those
 * cases also fill the join date, a paid yes/no label and the post list. Tapping the party row
 * opens GroupedMembersActivity, except in state 3.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.NoScrollListView;
import cn.com.peltevel.fiberhome.http.response.PartyMemUserInfoResponse;

import java.util.List;

/**
 * 功能  我的党组织详情
 */
public class MyPartyDetailsInfoActivity extends BaseActivity {
    private View view_party_info, view_party_join_info, view_party_fee_info, view_divider;
    private TextView tx_party, tvPartyJoinTime, tvPartyFeePaid, tx_party_post, tvPoliticalStatus;
    private NoScrollListView lv_party_post;

    private PartyMemUserInfoResponse.MemberUserInfo memInfo;
    private String mPartyId;
    private boolean isLeader;
    private boolean isPartyMember = false;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_my_party_details_info;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        tvPoliticalStatus = (TextView) findViewById(R.id.tx_political_status);

        view_party_info = findViewById(R.id.view_party_info);
        tx_party = (TextView) findViewById(R.id.tx_party);

        view_party_join_info = findViewById(R.id.view_party_join_info);
        tvPartyJoinTime = (TextView) findViewById(R.id.tx_party_join_time);

        view_party_fee_info = findViewById(R.id.view_party_fee_info);
        tvPartyFeePaid = (TextView) findViewById(R.id.tx_party_fee);
        tx_party_post = (TextView) findViewById(R.id.tx_party_post);
        view_divider = findViewById(R.id.view_divider);

        lv_party_post = (NoScrollListView) findViewById(R.id.lv_party_post);
        // A zero divider height makes the post rows sit flush with each other.
        lv_party_post.setDividerHeight(0);
    }

    @Override
    protected void initData() {

        memInfo = (PartyMemUserInfoResponse.MemberUserInfo) getIntent().getSerializableExtra("info");
        isLeader = getIntent().getBooleanExtra("isLeader", false);

        if (memInfo != null) {
            // status is assigned in every branch below, so the label always gets one of the three
            // texts when memInfo exists.
            String status = null;
            if (3 == memInfo.state) {
                isPartyMember = false;
                status = "群众";
                view_party_join_info.setVisibility(View.GONE);
                view_party_fee_info.setVisibility(View.GONE);
                tx_party_post.setText("无");
            } else {
                isPartyMember = true;
                if (1 == memInfo.state) {
                    status = "中共党员";
                } else {
                    status = "中共预备党员";
                }
                tvPartyJoinTime.setText(memInfo.joindate);

                if (memInfo.ispay) {
                    tvPartyFeePaid.setText("是");
                } else {
                    tvPartyFeePaid.setText("否");
                }

                List<PartyMemUserInfoResponse.Post> postList = memInfo.postlist;
                // Whenever the post list is shown, the separate divider view is hidden.
                view_divider.setVisibility(View.GONE);
                // A null post list leaves the list without an adapter, so nothing is drawn.
                if (postList != null) {
                    lv_party_post.setAdapter(new PostAdapter(this, postList));
                }
            }

            tx_party.setText(memInfo.fullname);
            // The party id is kept for the click handler, which runs after initData.
            mPartyId = memInfo.partyid;
            tvPoliticalStatus.setText(status);
        }

        // The listener is attached even without memInfo. The click handler checks memInfo itself
        // before navigating.
        initListener();
    }

    private void initListener() {
        view_party_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memInfo != null && 3 != memInfo.state) {
                    // memInfo.leader becomes GroupedMembersActivity's leader flag, which chooses
                    // between the leader query and the member-info query.
                    GroupedMembersActivity.startActivity(context, mPartyId, memInfo.leader);
                }
            }
        });
    }
}
