/*
 * Shows the user's party posts and, for the selected post, five badges counting pending work, each
 * badge bobbing and fading. Loading is chained: the post request fills a dropdown and selects the
 * first post, which then triggers the count request. Picking another post or receiving a
 * TaskRefreshEvent repeats only the count request. The selected post, mCurUserLevel, is shared by
 * the count request, the host activity and every navigation tap; while it is null, taps show a
 * toast instead. Each badge and its tap target use the same module constant, so a badge counts the
 * list it opens.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_USER_UNDOING;
import cn.com.peltevel.fiberhome.http.request.RequestGetUserLevel;
import cn.com.peltevel.fiberhome.http.response.GetUserLevelResp;
import cn.com.peltevel.fiberhome.http.response.GetUserUndoResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.party.PartyMemberWorldActivity;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.bean.UserLevel;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.popu.PopuCallBack;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.popu.TaskPopuWindow;
import cn.com.peltevel.fiberhome.moudle.party.partystat.PartyRankingActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class PartyRoomFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTvShow;
    private TextView qipao_dh;
    private TextView qipao_dzb;
    private TextView qipao_dxz;
    private TextView qipao_dk;
    private TextView qipao_gzbu;
    /**
     * Built only after the posts load; until then it is null.
     */
    private TaskPopuWindow<UserLevel> popuWindow;
    /**
     * Null until the first post list arrives, which is why the tap handlers and the refresh event
     * check it before use.
     */
    private UserLevel mCurUserLevel;
    private View iv_gzbs_click;
    /**
     * Holds every running badge animation so that a later count refresh or onDestroy can cancel
     * them.
     */
    private final List<AnimatorSet> mAnimSets = new ArrayList<>();

    @Override
    protected int setContentViewResId() {
        // Asks the base class to register this fragment for events before the layout is returned.
        setRegisterEvent(true);
        return R.layout.frag_party_room;
    }

    @Override
    protected void initView() {
        mTvShow = (TextView) findViewById(R.id.tv_show);
        mTvShow.setOnClickListener(this);
        qipao_dk = (TextView) findViewById(R.id.qipao_dk);
        qipao_gzbu = (TextView) findViewById(R.id.qipao_gzbu);
        qipao_dzb = (TextView) findViewById(R.id.qipao_dzb);
        qipao_dxz = (TextView) findViewById(R.id.qipao_dxz);
        qipao_dh = (TextView) findViewById(R.id.qipao_dh);
        findViewById(R.id.iv_dk).setOnClickListener(this);
        findViewById(R.id.iv_zb).setOnClickListener(this);
        findViewById(R.id.iv_gzbs_click).setOnClickListener(this);
        findViewById(R.id.iv_dzb).setOnClickListener(this);
        findViewById(R.id.iv_dxz).setOnClickListener(this);
        findViewById(R.id.iv_dh).setOnClickListener(this);
        findViewById(R.id.iv_dxz_click).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        requestData();
    }

    /**
     * Runs two infinite, reversing animators together at 800 ms per pass: the view moves 0 to 20
     * px down and back while fading from full to 30% opacity and back.
     */
    private void startAnim(View v) {
        ObjectAnimator object1 = ObjectAnimator.ofFloat(v, "translationY", 0, 20);
        object1.setRepeatMode(ObjectAnimator.REVERSE);
        object1.setRepeatCount(ObjectAnimator.INFINITE);


        ObjectAnimator object2 = ObjectAnimator.ofFloat(v, "alpha", 1, 0.3f);
        object2.setRepeatMode(ObjectAnimator.REVERSE);
        object2.setRepeatCount(ObjectAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(object1).with(object2);
        animatorSet.setDuration(800);
        animatorSet.start();
        // Infinite animators never end by themselves, so each set is kept here to be cancelled.
        mAnimSets.add(animatorSet);
    }

    private void cancelAnims() {
        for (AnimatorSet set : mAnimSets) {
            set.cancel();
        }
        mAnimSets.clear();
    }

    // The view tree is cached and reused when the view is recreated, and the counts are not
    // fetched again then, so the animators run until the fragment itself is destroyed.
    @Override
    public void onDestroy() {
        cancelAnims();
        super.onDestroy();
    }

    private void startAnims() {
        // Cancelling first keeps one set per badge; otherwise each refresh would add another pair
        // of animators on the same views.
        cancelAnims();
        startAnim(qipao_dk);
        startAnim(qipao_gzbu);
        startAnim(qipao_dzb);
        startAnim(qipao_dxz);
        startAnim(qipao_dh);
    }

    private void requestData() {
        showLoadingDialog();
        RequestGetUserLevel request = new RequestGetUserLevel();
        String reqStr = GsonUtils.toJson(request);
        showLoadingDialog();
        MyHttpUtils.post(true, true, context, Servers.server_network_taskTX, reqStr, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Log.i("TAG", "response=" + result);
                    GetUserLevelResp resp = GsonUtils.fromJson(result, GetUserLevelResp.class);
                    if (resp != null && resp.code == 0 && resp.resultMap != null) {
                        List<GetUserLevelResp.ResultMapBean.PostInfoBean> list = resp.resultMap.postInfo;
                        // With no posts, the selector stays hidden and no count request is made.
                        if (list == null || list.isEmpty()) return;
                        mTvShow.setVisibility(View.VISIBLE);
                        GetUserLevelResp.ResultMapBean.PostInfoBean bean;
                        List<UserLevel> uList = new ArrayList<>(list.size());
                        for (int i = 0; i < list.size(); i++) {
                            bean = list.get(i);
                            UserLevel t = new UserLevel();
                            // Ids are 1-based positions, and only the first post starts checked,
                            // matching the default selection below.
                            t.setId(i + 1);
                            t.checked = i == 0 ? true : false;
                            // The display name joins the full name and the post name with no
                            // separator.
                            t.setName(bean.fullname + bean.postname);
                            t.setPostName(bean.postname);
                            t.setFullname(bean.fullname);
                            t.setLevel(bean.level);
                            t.setPartyid(bean.partyid);
                            t.setTotalName(bean.totalName);
                            t.setTwoLevelName(bean.twoLevelName + bean.postname);
                            uList.add(t);
                        }
                        mTvShow.setText(uList.get(0).getName());
                        // The first post becomes the selection and is pushed to the host by a
                        // cast, so the host must be a PartyMemberWorldActivity.
                        mCurUserLevel = uList.get(0);
                        ((PartyMemberWorldActivity) getActivity()).setPost(mCurUserLevel);
                        initPopu(uList);
                        // A single post whose level parses to 3 hides the selector; with two or
                        // more posts, or any other level, it stays visible.
                        if (uList.size() == 1 && Integer.parseInt(mCurUserLevel.getLevel()) == 3) {
                            mTvShow.setVisibility(View.GONE);
                        }
                        // Counts are requested only after mCurUserLevel is set, because the
                        // request reads its party id and level.
                        requestUndoCount();
                    }
                }

            }
        });
    }

    /**
     * Sends the selected post's party id and level; the loading dialog opened by requestData is
     * closed in onFinish.
     */
    private void requestUndoCount() {
        GET_USER_UNDOING request = new GET_USER_UNDOING();
        request.partyId = mCurUserLevel.getPartyid();
        request.level = mCurUserLevel.getLevel();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_taskTX, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<GetUserUndoResponse>() {
            @Override
            public void onSuccess(GetUserUndoResponse result) {

                // Counts above 99 are capped in text: 150 shows as 99+, and 7 shows as 7.
                qipao_gzbu.setText(result.resultMap.MODULE_0_COUNT > 99 ? "99+" : ("" + result.resultMap.MODULE_0_COUNT));
                qipao_dk.setText(result.resultMap.MODULE_1_COUNT > 99 ? "99+" : ("" + result.resultMap.MODULE_1_COUNT));
                qipao_dzb.setText(result.resultMap.MODULE_3_COUNT > 99 ? "99+" : ("" + result.resultMap.MODULE_3_COUNT));
                qipao_dxz.setText(result.resultMap.MODULE_4_COUNT > 99 ? "99+" : ("" + result.resultMap.MODULE_4_COUNT));
                qipao_dh.setText(result.resultMap.MODULE_2_COUNT > 99 ? "99+" : ("" + result.resultMap.MODULE_2_COUNT));

                // A zero count hides its badge, though all five badges are still animated.
                if (result.resultMap.MODULE_0_COUNT > 0) {
                    qipao_gzbu.setVisibility(View.VISIBLE);
                } else {
                    qipao_gzbu.setVisibility(View.GONE);
                }
                if (result.resultMap.MODULE_1_COUNT > 0) {
                    qipao_dk.setVisibility(View.VISIBLE);
                } else {
                    qipao_dk.setVisibility(View.GONE);
                }
                if (result.resultMap.MODULE_3_COUNT > 0) {
                    qipao_dzb.setVisibility(View.VISIBLE);
                } else {
                    qipao_dzb.setVisibility(View.GONE);
                }
                if (result.resultMap.MODULE_4_COUNT > 0) {
                    qipao_dxz.setVisibility(View.VISIBLE);
                } else {
                    qipao_dxz.setVisibility(View.GONE);
                }
                if (result.resultMap.MODULE_2_COUNT > 0) {
                    qipao_dh.setVisibility(View.VISIBLE);
                } else {
                    qipao_dh.setVisibility(View.GONE);
                }
                // Restarts the animations after every count update; startAnims cancels the
                // previous sets first.
                startAnims();
            }

            // Turns the raw JSON into the typed response that onSuccess receives.
            @Override
            public GetUserUndoResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, GetUserUndoResponse.class);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    private void initPopu(List<UserLevel> uList) {
        // The dropdown spans the full screen width.
        int width = ScreenUtil.screenWidth;
        popuWindow = new TaskPopuWindow<>(getActivity(), width, new PopuCallBack<UserLevel>() {
            // Picking a post updates the label, the shared selection and the host activity, then
            // reloads only the counts; the post list is not fetched again.
            @Override
            public void OnItemClick(UserLevel item) {
                mTvShow.setText(item.getName());
                mCurUserLevel = item;
                ((PartyMemberWorldActivity) getActivity()).setPost(mCurUserLevel);
                requestUndoCount();
            }
        });
        popuWindow.setList(uList);
    }

    public void onEventMainThread(Event.TaskRefreshEvent event) {
        // Refresh events that arrive before any post is loaded are ignored.
        if (mCurUserLevel == null) return;
        requestUndoCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_show:
                // Toggles the dropdown open or closed.
                if (!popuWindow.isShowing()) {
                    popuWindow.showAsDropDown(mTvShow);
                } else {
                    popuWindow.dismiss();
                }
                break;
            case R.id.iv_dk:
                toTaskList(PartyRoomHelper.MODULE_1);
                break;
            case R.id.iv_zb:
                // The ranking screen needs no post data here, but it is still blocked until a post
                // is known.
                if (mCurUserLevel == null) {
                    ToastUtil.showShort("未获取到职位信息");
                    return;
                }
                IntentUtil.goToActivity(context, PartyRankingActivity.class);
                break;
            case R.id.iv_dzb:
                toTaskList(PartyRoomHelper.MODULE_3);
                break;
            case R.id.iv_dxz:
                toTaskList(PartyRoomHelper.MODULE_4);
                break;
            case R.id.iv_dh:
                toTaskList(PartyRoomHelper.MODULE_2);
                break;
            case R.id.iv_gzbs_click:
                toTaskList(PartyRoomHelper.MODULE_0);
                break;
            // This target and iv_dxz open the same module list.
            case R.id.iv_dxz_click:
                toTaskList(PartyRoomHelper.MODULE_4);
                break;
            default:
                break;
        }
    }

    private void toTaskList(int taskid) {
        if (mCurUserLevel == null) {
            ToastUtil.showShort("未获取到职位信息");
        } else {
            // Passes the post level as levelConvert returns it, the module constant as the task
            // id, and the post's party id.
            PartyTaskListActivity.startAct(context, mCurUserLevel.levelConvert(), taskid, mCurUserLevel.getPartyid());
        }

    }
}
