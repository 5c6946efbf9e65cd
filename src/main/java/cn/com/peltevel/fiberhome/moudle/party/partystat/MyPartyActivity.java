/*
 * Shows the signed-in user's party profile screen. initData reads an optional UserLevel from the
 * launch extras, then requestMemberPartyInfo posts a QRY_MEM_PARTY_INFO request whose response
 * fills memInfo, mIsLeader and isPartyMember. That response decides which sections and buttons are
 * visible, adds the dues menu to the title bar for members, and calls refreshBaseInfoUi, which
 * reads memInfo and so cannot run earlier. For members, requestRemindCount then toggles the red
 * dots on dues, study and exam, and onResume repeats it each time the screen returns. Clicks on
 * the info rows go through onClick, which dispatches by comparing the clicked view with the stored
 * fields.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_PARTY_REMIND;
import cn.com.peltevel.fiberhome.http.request.RequestParty;
import cn.com.peltevel.fiberhome.http.response.GetPartyRemindResponse;
import cn.com.peltevel.fiberhome.http.response.PartyMemUserInfoResponse;
import cn.com.peltevel.fiberhome.moudle.party.MaterialSubmissionHistoryActivity;
import cn.com.peltevel.fiberhome.moudle.party.MyPartyDetailsInfoActivity;
import cn.com.peltevel.fiberhome.moudle.party.MyRulesActivity;
import cn.com.peltevel.fiberhome.moudle.party.PartyMemberWorldActivity;
import cn.com.peltevel.fiberhome.moudle.party.PartyStructureActivity;
import cn.com.peltevel.fiberhome.moudle.party.joinparty.SubmitMaterialActivity;
import cn.com.peltevel.fiberhome.moudle.party.partymembershipdues.PartyDuesActivity;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.bean.UserLevel;
import cn.com.peltevel.fiberhome.moudle.party.studyexam.MyStudyActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

public class MyPartyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Copied from the member info response and forwarded to the details screen. It stays false
     * until that response arrives.
     */
    private boolean mIsLeader;
    /**
     * False until the member info response reports a state other than 3. onResume and the response
     * handler check it before asking for reminder counts.
     */
    private boolean isPartyMember = false;
    private View baseInfo;
    private View layout_basic_top;
    private View lay_jifen;
    private View layout_basic_center;
    private AvatarTextImageView headImg;
    private TextView name;
    private TextView postName;
    private TextView fullname;
    private TextView score;
    private ImageView score_rules;
    private View layout_basic_bottom;
    private View lay_study;
    private View lay_exam;
    /**
     * Null until requestMemberPartyInfo succeeds. refreshBaseInfoUi, the details click and
     * enterSubmit all read it.
     */
    private PartyMemUserInfoResponse.MemberUserInfo memInfo;
    private TextView tx_party_record;
    private FrameLayout pay_party_fee;
    private View tx_party_mystat;
    private Button btn_submit_data;
    private View tip_dot;
    private View tip_dot_study;
    private View tip_dot_exam;
    private View viewPartyStructure;
    private View tx_party_info;
    private RelativeLayout rl_guide_submit;
    private ImageView iv_guide_submit;
    /**
     * Taken from the "post" launch extra. When it is present, it overrides memInfo for the post
     * and organisation labels, and it is required to open the statistics screen.
     */
    public UserLevel userLevel;
    private Button bt_task_rate;
    private ScrollView scrollView;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_my_party_info;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The record link starts hidden and is otherwise only shown for non-members with an
        // application record. When the activity receives a new intent, it is shown and the
        // one-time guide is offered.
        if (tx_party_record.getVisibility() == View.GONE) {
            tx_party_record.setVisibility(View.VISIBLE);
            isShowGuide();
        }
        // Returns the reused screen to its top instead of keeping the previous scroll position.
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        viewPartyStructure = findViewById(R.id.view_structure);
        tx_party_record = (TextView) findViewById(R.id.tx_party_record);
        btn_submit_data = (Button) findViewById(R.id.btn_submit_data);
        viewPartyStructure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.goToActivity(context, PartyStructureActivity.class);
            }
        });
        tx_party_info = findViewById(R.id.tx_party_info);
        tx_party_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes memInfo and mIsLeader as they are at click time, so before the response
                // arrives the details screen gets null and false.
                startActivity(new Intent(context, MyPartyDetailsInfoActivity.class)
                        .putExtra("info", memInfo).putExtra("isLeader",mIsLeader));
            }
        });
        rl_guide_submit = (RelativeLayout) findViewById(R.id.rl_guide_submit);
        iv_guide_submit = (ImageView) findViewById(R.id.iv_guide_submit);
        tx_party_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialSubmissionHistoryActivity.toActivity(context, MyApplication.getApplication().getUserId_2());
            }
        });
        initBaseInfoView();
    }

    private void initBaseInfoView() {
        baseInfo = findViewById(R.id.baseInfo);
        layout_basic_top = findViewById(R.id.layout_basic_top);
        lay_jifen = findViewById(R.id.lay_jifen);
        headImg = (AvatarTextImageView) findViewById(R.id.headImg);
        name = (TextView) findViewById(R.id.name);
        postName = (TextView) findViewById(R.id.postName);
        fullname = (TextView) findViewById(R.id.fullname);
        score = (TextView) findViewById(R.id.score);
        score_rules = (ImageView) findViewById(R.id.score_rules);
        layout_basic_center = findViewById(R.id.layout_basic_center);
        layout_basic_bottom = findViewById(R.id.layout_basic_bottom);
        lay_study = findViewById(R.id.lay_study);
        lay_exam = findViewById(R.id.lay_exam);
        tx_party_mystat = findViewById(R.id.tx_party_mystat);
        // Inflated on its own rather than found in the page layout, because it is only placed in
        // the title bar once the response shows the user is a member.
        pay_party_fee = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.right_menu_payfee, null);
        pay_party_fee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PartyDuesActivity.start(MyPartyActivity.this);
            }
        });
        // The dues red dot lives inside the inflated menu view, so it is looked up there and not
        // in the activity layout.
        tip_dot = pay_party_fee.findViewById(R.id.tip_dot);
        tip_dot_study = findViewById(R.id.tip_dot_study);
        tip_dot_exam = findViewById(R.id.tip_dot_exam);

        score_rules.setOnClickListener(this);
        lay_study.setOnClickListener(this);
        lay_exam.setOnClickListener(this);
        tx_party_mystat.setOnClickListener(this);
    }

    private void refreshBaseInfoUi() {
        // Non-members see only the centre block. Members also get the top block, the points row
        // and the bottom block.
        if (!isPartyMember) {
            layout_basic_top.setVisibility(View.GONE);
            lay_jifen.setVisibility(View.GONE);
            layout_basic_bottom.setVisibility(View.GONE);
            layout_basic_center.setVisibility(View.VISIBLE);
        } else {
            lay_jifen.setVisibility(View.VISIBLE);
            layout_basic_top.setVisibility(View.VISIBLE);
            layout_basic_bottom.setVisibility(View.VISIBLE);
            layout_basic_center.setVisibility(View.VISIBLE);
        }

        // The avatar and name come from the application's cached user info, not from the response.
        headImg.setImage(context, ResServer.getUserHeadThumbnail(MyApplication.getApplication().getUserInfo().txpic), R.drawable.ic_default_avatar, 6,MyApplication.getApplication().getUserInfo().getName(),20);
        name.setText(MyApplication.getApplication().getUserInfo().getName());
        // A UserLevel of level 3 shows the default member label instead of its post name. Without
        // a UserLevel, an empty memInfo post name also falls back to that label.
        if (userLevel != null) {
            // 设置职务集合
            postName.setText(userLevel.levelConvert() == 3 ? "中共党员" : userLevel.getPostName());
            fullname.setText(userLevel.getTotalName());
        } else {
            // 获取个人职务
            postName.setText(TextUtils.isEmpty(memInfo.postname) ? "中共党员" : memInfo.postname);
            fullname.setText(memInfo.fullname);
        }
        // Partypoint is shown with a points suffix, so a value of 12 displays as "12积分".
        score.setText(memInfo.partypoint + "积分");
    }

    @Override
    protected void initData() {
        // The "post" extra is optional. Without extras, userLevel stays null and the labels fall
        // back to memInfo.
        if (getIntent().getExtras() != null) {
            userLevel = (UserLevel) getIntent().getExtras().getSerializable("post");
        }
        // An empty party id from PartyMemberWorldActivity hides the submit button here. The button
        // can become visible again for non-members when the response arrives.
        if(TextUtils.isEmpty(PartyMemberWorldActivity.mPartyId)){
            btn_submit_data.setVisibility(View.GONE);
        }
        requestMemberPartyInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first response, isPartyMember is false, so the first resume sends nothing.
        // After that, every resume of a member's screen refreshes the red dots.
        if (isPartyMember) requestRemindCount();
    }

    /**
     * 加载党员信息
     */
    private void requestMemberPartyInfo() {
        RequestParty req = new RequestParty();
        req.msgId = "QRY_MEM_PARTY_INFO";
        req.userId = MyApplication.getApplication().getUserId_2();
        String reqStr = GsonUtils.toJson(req);
        // Dismissed in the success callback. requestRemindCount also calls dismiss, although it
        // shows no dialog itself.
        showLoadingDialog();
        MyHttpUtils.post(true, true, context, Servers.server_network_party, reqStr, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Log.i("TAG", "result=" + result);
                    PartyMemUserInfoResponse resp = GsonUtils.fromJson(result, PartyMemUserInfoResponse.class);
                    // A non-zero code or a missing resultMap leaves the page as it was and only
                    // shows a toast. A null result does nothing at all.
                    if (resp.code == 0 && resp.resultMap != null) {
                        baseInfo.setVisibility(View.VISIBLE);
                        mIsLeader = resp.resultMap.obj.leader;
                        memInfo = resp.resultMap.obj;
                        // State 3 is treated as a non-member. Every other state counts as a
                        // member.
                        if (memInfo.state == 3) {// 3非中共党员
                            isPartyMember = false;
                            btn_submit_data.setVisibility(View.VISIBLE);
                            // The record link and the one-time guide appear only when the
                            // non-member already has an application record.
                            if(memInfo.applyrecord){
                                tx_party_record.setVisibility(View.VISIBLE);
                                isShowGuide();
                            }
                        } else {
                            isPartyMember = true;
                            btn_submit_data.setVisibility(View.GONE);
                            // The dues menu is added to the title bar each time a member response
                            // succeeds. This request is only sent from initData.
                            titleView.addRightMenu(pay_party_fee);
                        }
                        refreshBaseInfoUi();
                        if (isPartyMember)
                            requestRemindCount();
                    } else {
                        ToastUtil.showShort("数据异常");
                    }
                }
            }
        });
    }

    /**
     * 获取红点提示
     */
    private void requestRemindCount() {
        // The request carries no fields of its own, and the counts it returns switch the three red
        // dots on and off.
        GET_PARTY_REMIND request = new GET_PARTY_REMIND();
        String reqStr = GsonUtils.toJson(request);
        MyHttpUtils.post(true, true, context, Servers.server_network_new_activity, reqStr, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Log.i("TAG", "result=" + result);
                    GetPartyRemindResponse resp = GsonUtils.fromJson(result, GetPartyRemindResponse.class);
                    if (resp.code == 0 && resp.resultMap != null) {
                        // Each dot is visible only when its count is positive. Zero or a negative
                        // count hides it but keeps its space, because INVISIBLE is used rather
                        // than GONE.
                        if (resp.resultMap.unpayNum > 0) {
                            tip_dot.setVisibility(View.VISIBLE);
                        } else {
                            tip_dot.setVisibility(View.INVISIBLE);
                        }
                        if (resp.resultMap.unlearnedNum > 0) {
                            tip_dot_study.setVisibility(View.VISIBLE);
                        } else {
                            tip_dot_study.setVisibility(View.INVISIBLE);
                        }
                        if (resp.resultMap.unexamedNum > 0) {
                            tip_dot_exam.setVisibility(View.VISIBLE);
                        } else {
                            tip_dot_exam.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Submits with memInfo as loaded by requestMemberPartyInfo. Before that response arrives,
     * memInfo is still null.
     */
    public void enterSubmit(View v) {
        SubmitMaterialActivity.startActivity(this, memInfo,true);
    }

    private void isShowGuide() {
        // The preference defaults to true and is written as false the first time the guide is
        // shown, so the overlay appears once until the preferences are cleared.
        boolean isShow = PreferenceUtils.getPrefBoolean(context, "isShowSubmit", true);
        if (isShow) {
            // The record label is blanked while the guide overlay is visible, and restored when
            // the guide is closed.
            tx_party_record.setText("");
            rl_guide_submit.setVisibility(View.VISIBLE);
            PreferenceUtils.setPrefBoolean(context, "isShowSubmit", false);
        }
        // The empty listener makes the overlay consume taps, so views behind it cannot be clicked
        // while it is shown.
        rl_guide_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // These listeners are attached on every call, even when the guide is not shown this time.
        iv_guide_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_guide_submit.setVisibility(View.GONE);
                tx_party_record.setText("材料提交记录");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatch compares the clicked view with the stored fields by reference, so only the four
        // views registered in initBaseInfoView are handled here.
        if (view == score_rules) {
            IntentUtil.goToActivity(this, MyRulesActivity.class);
        } else if (view == lay_study) {
            Bundle bundle = new Bundle();
            // MyStudyActivity receives type 1 for the study entry and type 2 for the exam entry.
            bundle.putInt("type", 1);
            IntentUtil.goToActivity(this, MyStudyActivity.class, bundle);
        } else if (view == lay_exam) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            IntentUtil.goToActivity(this, MyStudyActivity.class, bundle);
        } else if (view == tx_party_mystat) {
            // Statistics need a selected post. Without the "post" extra, only a toast is shown.
            if (userLevel == null) {
                ToastUtil.showShort("请选择职位");
            } else {
                // 进入我的统计
                Bundle b = new Bundle();
                b.putSerializable("post", userLevel);
                IntentUtil.goToActivity(this, SeasonActivity.class, b);
            }
        }
    }
}
