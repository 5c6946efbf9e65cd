/*
 * Shows the signed-in user's party membership screen: base info, reminder dots, and either a
 * personal task statistic or, for branch leaders, a per-branch task completion list. initView
 * binds the views and initBaseInfoView, then initData sets up the task list and sends
 * requestMemberPartyInfo. Its callback fills memInfo, isPartyMember and mIsLeader, which
 * refreshBaseInfoUi and requestTaskStatisticData read in that order. Leaders can switch branch
 * through a popup, which calls filterTaskInfo with the chosen selectorId. onResume refreshes the
 * reminder dots for members once the first response has set isPartyMember.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_PARTY_REMIND;
import cn.com.peltevel.fiberhome.http.request.RequestParty;
import cn.com.peltevel.fiberhome.http.request.RequestTaskRate;
import cn.com.peltevel.fiberhome.http.response.GetPartyRemindResponse;
import cn.com.peltevel.fiberhome.http.response.PartyMemUserInfoResponse;
import cn.com.peltevel.fiberhome.http.response.TaskRateResponse;
import cn.com.peltevel.fiberhome.moudle.party.joinparty.SubmitMaterialActivity;
import cn.com.peltevel.fiberhome.moudle.party.partymembershipdues.PartyDuesActivity;
import cn.com.peltevel.fiberhome.moudle.party.studyexam.MyStudyActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.datedialog.CalendarUtil;


import java.util.Calendar;
import java.util.List;

/**
 * Serves as the shared click handler for the score-rules icon, the study and exam entries and the
 * statistics entry, all registered in initBaseInfoView.
 */
public class MyPartyInfoActivity extends BaseActivity implements View.OnClickListener {

    private View tx_party_info, viewPartyStructure, tx_party_mystat;
    private Button bt_task_rate;
    private TextView tx_party_record;
    // 学习测试
    private View lay_study, lay_exam, lay_stat;
    private Button btn_submit_data;

    private ScrollView scrollView;

    /**
     * Filled from the membership response. mIsLeader chooses between the leader task list and the
     * personal statistic view.
     */
    private String mPartyId;
    private boolean mIsLeader;
    /**
     * Stays false until a response arrives with a state other than 3, so onResume skips the
     * reminder request on the first start.
     */
    private boolean isPartyMember = false;
    /**
     * Null until requestMemberPartyInfo succeeds. refreshBaseInfoUi, the detail screen and
     * enterSubmit all read it.
     */
    private PartyMemUserInfoResponse.MemberUserInfo memInfo;
    private TaskDataStatisticViewGroup taskStatisticView;
    /**
     * tip_dot sits inside the inflated pay-fee menu, while the study and exam dots are in the
     * activity layout; all three are toggled by requestRemindCount.
     */
    private View tip_dot, tip_dot_study, tip_dot_exam;
    private RelativeLayout rl_guide_submit;
    private ImageView iv_guide_submit;
    /**
     * Read from the launching intent's "isCansend" extra, false when the extra is absent.
     */
    private boolean isCansend;


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_my_party_info;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (tx_party_record.getVisibility() == View.GONE) {
            tx_party_record.setVisibility(View.VISIBLE);
            isShowGuide();
        }
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void initView() {

        super.addLeftReturnMenu();
        isCansend = getIntent().getBooleanExtra("isCansend", false);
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
                // Sends memInfo and mIsLeader as they are at click time: null and false if the
                // membership response has not arrived yet.
                startActivity(new Intent(context, MyPartyDetailsInfoActivity.class).putExtra("info", memInfo).putExtra("isLeader", mIsLeader));
            }
        });

        bt_task_rate = (Button) findViewById(R.id.bt_task_rate);
        bt_task_rate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Forwards whatever taskStatisticView.getData() returns under the key "date".
                bundle.putString("date", taskStatisticView.getData());
                IntentUtil.goToActivity(context, TaskCompletionRateActivity.class, bundle);
            }
        });
        taskStatisticView = (TaskDataStatisticViewGroup) findViewById(R.id.view_task_statistic);
        rl_guide_submit = (RelativeLayout) findViewById(R.id.rl_guide_submit);
        iv_guide_submit = (ImageView) findViewById(R.id.iv_guide_submit);

        tx_party_record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MaterialSubmissionHistoryActivity.toActivity(context, MyApplication.getApplication().getUserId_2());
            }
        });
        // Must run during initView so that every base-info field exists before initData's request
        // callback touches them.
        initBaseInfoView();
    }

    // 初始化基本信息
    private View baseInfo;// 基本信息框
    private View layout_basic_top, layout_basic_center, layout_basic_bottom;
    private AvatarTextImageView headImg;
    private TextView name, postName, fullname;
    private TextView score;
    private ImageView score_rules;
    private FrameLayout pay_party_fee;

    private void initBaseInfoView() {
        baseInfo = findViewById(R.id.baseInfo);
        layout_basic_top = findViewById(R.id.layout_basic_top);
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
        lay_stat = findViewById(R.id.lay_stat);
        tx_party_mystat = findViewById(R.id.tx_party_mystat);

        // Inflated without a parent. It appears only after a member response passes it to
        // titleView.addRightMenu, and tip_dot is looked up inside it.
        pay_party_fee = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.right_menu_payfee, null);
        pay_party_fee.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PartyDuesActivity.start(MyPartyInfoActivity.this);

            }
        });
        tip_dot = pay_party_fee.findViewById(R.id.tip_dot);
        tip_dot_study = findViewById(R.id.tip_dot_study);
        tip_dot_exam = findViewById(R.id.tip_dot_exam);
        // These four views share the activity-level onClick, which tells them apart by reference.
        score_rules.setOnClickListener(this);
        lay_study.setOnClickListener(this);
        lay_exam.setOnClickListener(this);
        tx_party_mystat.setOnClickListener(this);
    }

    // 刷新基本信息
    private void refreshBaseInfoUi() {
        // 非党员隐藏顶部和底部信息
        if (!isPartyMember) {
            layout_basic_top.setVisibility(View.GONE);
            layout_basic_bottom.setVisibility(View.GONE);
            layout_basic_center.setVisibility(View.VISIBLE);
        } else {
            layout_basic_top.setVisibility(View.VISIBLE);
            layout_basic_bottom.setVisibility(View.VISIBLE);
            layout_basic_center.setVisibility(View.VISIBLE);
        }

        headImg.setImage(this, ResServer.getUserHeadThumbnail(MyApplication.getApplication().getUserInfo().txpic), R.drawable.default_touxiang, 100);
        name.setText(MyApplication.getApplication().getUserInfo().getName());
        // An empty or null postname falls back to the label "中共党员".
        postName.setText(TextUtils.isEmpty(memInfo.postname) ? "中共党员" : memInfo.postname);
        fullname.setText(memInfo.fullname);
        // The points are shown with a suffix, e.g. a partypoint of 85 displays "85积分".
        score.setText(memInfo.partypoint + "积分");

    }

    // ===================================任务统计模块信息===========================================
    private RecyclerView recyclerview;
    private TextView tv_post, tv_part;
    private ImageView iv_arrow;
    private TaskRateAdapter adapter;
    private LinearLayout layout_taskCompletion_rate;
    private List<TaskRateResponse.TaskPost> taskPostList;
    private List<TaskRateResponse.TaskInfo> detailList;
    private PartyStatisticsPopuWindow popuWindow;
    private LinearLayout ll_post;
    /**
     * The partyid of the branch whose tasks are shown. It starts as the first post's id and is
     * compared against the popup choice to avoid a redundant request.
     */
    private int selectorId;
    private FullyLinearLayoutManager linearLayoutManager;


    @Override
    protected void initData() {
        // A null or empty static party id hides the submit button. A later state-3 response shows
        // it again.
        if (TextUtils.isEmpty(PartyMemberWorldActivity.mPartyId)) {
            btn_submit_data.setVisibility(View.GONE);
        }
        layout_taskCompletion_rate = (LinearLayout) findViewById(R.id.layout_taskCompletion_rate);
        ll_post = (LinearLayout) findViewById(R.id.ll_post);
        ll_post.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup opens only when there are at least two branches to choose between;
                // with one branch the arrow is hidden as well.
                if (taskPostList == null || taskPostList.size() < 2) return;
                initPopu();
            }
        });
        tv_post = (TextView) findViewById(R.id.tv_post);
        tv_part = (TextView) findViewById(R.id.tv_part);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        linearLayoutManager = new FullyLinearLayoutManager(context);
        recyclerview.setLayoutManager(linearLayoutManager);
        // With nested scrolling off, the list moves with the enclosing ScrollView instead of
        // scrolling on its own.
        recyclerview.setNestedScrollingEnabled(false);
        adapter = new TaskRateAdapter(context);
        adapter.setOnItemClickLinstener(new TaskRateAdapter.OnItemClickLinstener() {

            @Override
            public void OnItemClick(View v, TaskRateResponse.TaskInfo taskInfo) {
                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);

                Intent intent = new Intent(MyPartyInfoActivity.this, TaskGroupActivity.class);
                intent.putExtra("id", taskInfo.id);
                // The keyword is year, quarter and "a" joined by dashes, e.g. quarter 3 of year Y
                // gives "Y-3-a", matching the keyword used by the task requests.
                intent.putExtra("keyword", year + "-" + CalendarUtil.getSeasonNumFromCalendar(now) + "-a");
                startActivity(intent);

            }
        });
        recyclerview.setAdapter(adapter);
        // Sent last, after the adapter and list views exist, because the callback chain may fill
        // them.
        requestMemberPartyInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first start this is false, so the reminder is fetched only via
        // requestTaskStatisticData. Later resumes, e.g. after returning from the dues screen,
        // refresh the dots.
        if (isPartyMember) {

            requestRemindCount();
        }
    }

    // 获取个人基本信息
    private void requestMemberPartyInfo() {
        RequestParty req = new RequestParty();
        req.msgId = "QRY_MEM_PARTY_INFO";
        req.userId = MyApplication.getApplication().getUserId_2();
        String reqStr = GsonUtils.toJson(req);
        // Only a success callback is supplied. It dismisses the dialog first, and a null result is
        // then ignored silently.
        showLoadingDialog();
        MyHttpUtils.post(true, true, context, Servers.server_network_party, reqStr, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Log.i("TAG", "result=" + result);

                    PartyMemUserInfoResponse resp = GsonUtils.fromJson(result, PartyMemUserInfoResponse.class);
                    if (resp.code == 0 && resp.resultMap != null) {
                        baseInfo.setVisibility(View.VISIBLE);// 正常显示用户信息
                        mPartyId = resp.resultMap.obj.partyid;
                        mIsLeader = resp.resultMap.obj.leader;
                        // 数据赋值
                        memInfo = resp.resultMap.obj;
                        // State 3 counts as non-member. It shows the submit button, and it reveals
                        // the submission record and the guide only when applyrecord is true.
                        if (memInfo.state == 3) {
                            isPartyMember = false;

                            btn_submit_data.setVisibility(View.VISIBLE);
                            if(memInfo.applyrecord){
                            	 tx_party_record.setVisibility(View.VISIBLE);
                                 isShowGuide();
                            }
                            
                        } else {
                            isPartyMember = true;
                            btn_submit_data.setVisibility(View.GONE);
                            // Only members get the pay-fee menu, and with it the tip_dot that
                            // requestRemindCount toggles.
                            titleView.addRightMenu(pay_party_fee);
                        }
                        // These two calls run in this order after isPartyMember, mIsLeader and
                        // memInfo are set, because both read those fields.
                        refreshBaseInfoUi();
                        requestTaskStatisticData();
                    } else {
                        ToastUtil.showShort("数据异常");
                    }
                }
            }
        });
    }

    private void requestTaskStatisticData() {

        // Non-members get neither reminders nor statistics.
        if (!isPartyMember) {// 非党员
            taskStatisticView.setVisibility(View.GONE);
        } else {// 党员,按是否为支部负责人区分显示内容
            requestRemindCount();// 获取提醒信息
            // Leaders see the statistics entry and the branch task list. Other members get the
            // personal statistic view for the current quarter instead.
            if (mIsLeader) {
                lay_stat.setVisibility(View.VISIBLE);
                requestTaskInfo();
            } else {
                layout_taskCompletion_rate.setVisibility(View.GONE);
                lay_stat.setVisibility(View.GONE);
                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int quarter = CalendarUtil.getSeasonNumFromCalendar(now);
                taskStatisticView.setVisibility(View.VISIBLE);
                taskStatisticView.requestTaskStatisticData(year + "-" + quarter + "-a", true, false);
            }
        }
    }

    /*
     * 请求任务列表
     */
    private void requestTaskInfo() {

        // The request carries no branch id. The first entry of the returned postInfo becomes the
        // selected branch.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        RequestTaskRate req = new RequestTaskRate();
        req.userId = MyApplication.getApplication().getUserId_2();
        req.keyword = year + "-" + CalendarUtil.getSeasonNumFromCalendar(now) + "-a";
        String reqStr = GsonUtils.toJson(req);
        showLoadingDialog();
        MyHttpUtils.post(true, true, context, Servers.server_network_task, reqStr, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Log.i("TAG", "result=" + result);
                    TaskRateResponse resp = GsonUtils.fromJson(result, TaskRateResponse.class);
                    if (resp.code == 0 && resp.resultMap != null) {
                        layout_taskCompletion_rate.setVisibility(View.VISIBLE);
                        taskPostList = resp.resultMap.postInfo;
                        if (taskPostList != null && taskPostList.size() != 0) {
                            tv_post.setText(taskPostList.get(0).postname);
                            tv_part.setText(taskPostList.get(0).fullname);
                            selectorId = taskPostList.get(0).partyid;
                            // A single branch leaves nothing to switch to, so the dropdown arrow
                            // is hidden, matching the size guard on ll_post.
                            if (taskPostList.size() == 1) {
                                iv_arrow.setVisibility(View.GONE);
                            }
                        }
                        detailList = resp.resultMap.detailList;
                        if (detailList != null && detailList.size() != 0) {
                            adapter.addData(detailList);
                        }
                    }
                }
            }
        });
    }

    // 获取任务提醒
    private void requestRemindCount() {
        // The request carries no user fields of its own. Each count above zero shows its dot; zero
        // or less sets it INVISIBLE, which keeps its layout space.
        GET_PARTY_REMIND request = new GET_PARTY_REMIND();
        String reqStr = GsonUtils.toJson(request);
        MyHttpUtils.post(true, true, context, Servers.server_network_new_activity, reqStr,
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        // Dismissing here also closes any loading dialog still shown by another
                        // request when this response arrives first.
                        dismissLoadingDialog();
                        if (result != null) {
                            Log.i("TAG", "result=" + result);
                            GetPartyRemindResponse resp = GsonUtils.fromJson(result, GetPartyRemindResponse.class);
                            if (resp.code == 0 && resp.resultMap != null) {
                                /*
                                 * unpayNum 未交党费次数, unlearnedNum 未学习条数, unexamedNum 未考试条数
                                 */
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

    /*
     * 显示支部筛选弹窗
     */
    private void initPopu() {
        // The popup is built once and reused. The data, current selection and listener are set
        // again on every open, so it reflects the latest taskPostList and selectorId.
        if (popuWindow == null) {
            popuWindow = new PartyStatisticsPopuWindow(context);
        }
        popuWindow.setData(taskPostList, selectorId);
        popuWindow.showAsDropDown(ll_post);
        // The arrow is handed to the popup through setDismissImagView and flipped by rotateAnim as
        // the popup opens.
        popuWindow.setDismissImagView(iv_arrow);
        rotateAnim(iv_arrow);
        popuWindow.setOnPopuSelectedListener(new PartyStatisticsPopuWindow.OnPopuSelectedListener() {

            @Override
            public void getFilterInfo(int position) {
                tv_post.setText(taskPostList.get(position).postname);
                tv_part.setText(taskPostList.get(position).fullname);
                // The labels always follow the choice, but a new request goes out only when a
                // different branch is picked, e.g. choosing the already-selected partyid just
                // closes the popup.
                if (selectorId != taskPostList.get(position).partyid) {
                    selectorId = taskPostList.get(position).partyid;
                    filterTaskInfo();
                }
                popuWindow.dismiss();

            }
        });
    }

    /**
     * 切换支部查看数据
     */
    private void filterTaskInfo() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        RequestTaskRate req = new RequestTaskRate();
        req.userId = MyApplication.getApplication().getUserId_2();
        req.keyword = year + "-" + CalendarUtil.getSeasonNumFromCalendar(now) + "-a";
        // The selected branch id is sent as text, e.g. partyid 12 becomes "12".
        req.id = "" + selectorId;
        String reqStr = GsonUtils.toJson(req);
        showLoadingDialog();
        MyHttpUtils.post(true, true, context, Servers.server_network_task, reqStr, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Log.i("TAG", "result=" + result);
                    TaskRateResponse resp = GsonUtils.fromJson(result, TaskRateResponse.class);
                    if (resp.code == 0 && resp.resultMap != null) {
                        detailList = resp.resultMap.detailList;
                        // An empty or missing list clears the adapter, so rows from the previously
                        // selected branch do not linger.
                        if (detailList == null || detailList.size() == 0) {
                            adapter.clearData();
                        } else {
                            adapter.addData(detailList);
                        }
                    }
                }
            }
        });
    }

    public void rotateAnim(ImageView iv) {
        // Rotates 0 to 180 degrees around the view's centre over 300 ms. fillAfter keeps the arrow
        // flipped after the animation ends.
        Animation anim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        anim.setFillAfter(true);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateInterpolator());
        iv.startAnimation(anim);
    }

    // 进入材料提交界面
    public void enterSubmit(View v) {
        // Passes memInfo as it stands, null if the membership response has not arrived.
        SubmitMaterialActivity.startActivity(this, memInfo);
    }

    // 是否显示材料提交引导
    private void isShowGuide() {
        // The "isShowSubmit" preference defaults to true, so the guide appears the first time this
        // runs. It then stores false, and later calls skip the overlay but still set the
        // listeners.
        boolean isShow = PreferenceUtils.getPrefBoolean(context, "isShowSubmit", true);
        if (isShow) {
            tx_party_record.setText("");
            rl_guide_submit.setVisibility(View.VISIBLE);
            PreferenceUtils.setPrefBoolean(context, "isShowSubmit", false);
        }
        // The empty listener consumes taps on the overlay so they do not reach the views beneath
        // it.
        rl_guide_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        iv_guide_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing the guide hides the overlay and restores the record label that was
                // blanked while the guide was visible.
                rl_guide_submit.setVisibility(View.GONE);
                tx_party_record.setText("材料提交记录");
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Compares view references. Study and exam open the same screen, told apart by the "type"
        // extra: 1 for study, 2 for exam.
        if (view == score_rules) {
            // 积分规则
            IntentUtil.goToActivity(this, MyRulesActivity.class);
        } else if (view == lay_study) {
            //学习
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            IntentUtil.goToActivity(this, MyStudyActivity.class, bundle);
        } else if (view == lay_exam) {
            //测试
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            IntentUtil.goToActivity(this, MyStudyActivity.class, bundle);
        } else if (view == tx_party_mystat) {
        	IntentUtil.goToActivity(this, TaskStatActivity.class);
        }
    }
}
