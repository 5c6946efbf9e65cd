/*
 * Shows a paged, pull-to-refresh list of party members for the selected post, and each row's
 * button opens PartyDuesActivity for a member who has not paid. The posts come from the launching
 * intent: the first one sets the initial partyid, and a popup lets the user switch when there are
 * at least two. Every load goes through getMemembers, which sends index, PAGESIZE and selectorId.
 * A refresh, a post switch or a pay-success event resets index to 0 so the reply replaces the
 * list, while load-more appends to it. requestSeq lets only the reply to the newest request change
 * the list, the spinner and isLoadMoreNow.
 */
package cn.com.peltevel.fiberhome.moudle.party.partymembershipdues;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseAdapter;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.MyRecycleView;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.PartyMememberRequest;
import cn.com.peltevel.fiberhome.http.response.PartyMemembersResponse;
import cn.com.peltevel.fiberhome.http.response.TaskRateResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.party.PartyStatisticsPopuWindow;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import java.util.List;

public class MyPartyMemembersActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyRecycleView recyclerView;
    private MyAdapter myAdapter;
    /**
     * Offset of the next page, equal to the number of members loaded so far; 0 means the next
     * reply replaces the list instead of extending it.
     */
    private int index;
    private static final int PAGESIZE = 20;
    private List<TaskRateResponse.TaskPost> taskPostList;
    private PartyStatisticsPopuWindow popuWindow;
    private LinearLayout ll_post;
    private TextView tv_post;
    private ImageView iv_arrow;
    /**
     * partyid of the selected post, sent as the request id; it stays -1 when the intent brings no
     * posts.
     */
    private int selectorId = -1;
    /**
     * True while a load-more request is in flight, so repeated scroll callbacks send only one
     * request; a refresh clears it, and so does the newest request's onFinish.
     */
    private boolean isLoadMoreNow;
    /**
     * Number of the latest request. Replies from earlier requests are ignored.
     */
    private int requestSeq;

    @Override
    protected int setContentViewResId() {
        setRegisterEvent(true);
        return R.layout.activity_myparty_memembers;
    }

    /**
     * After a successful payment, reloads from the first page so the member's new paid state
     * appears; load-more is re-enabled because the earlier list may have reached its end.
     */
    public void onEventMainThread(Event.PayStatusEvent info) {
        if (info.isPaySuccess) {
            recyclerView.setCanLoadMore(true);
            index = 0;
            getMemembers();
        }
    }

    @Override
    protected void initView() {
        ll_post = ((LinearLayout) findViewById(R.id.ll_post));
        tv_post = ((TextView) findViewById(R.id.tv_post));
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        recyclerView = (MyRecycleView) findViewById(R.id.mlistview);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                1, R.drawable.recycleview_line_member));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter(MyPartyMemembersActivity.this);
        recyclerView.setAdapter(myAdapter);
        View v1 = LayoutInflater.from(MyPartyMemembersActivity.this).inflate(R.layout.footer_view, recyclerView,
                false);
        // The footer is added once here and stays below the rows, which are replaced or appended
        // as pages arrive.
        myAdapter.addFooterView(v1);
        recyclerView.SetOnLoadMoreLister(new MyRecycleView.OnLoadMoreListener() {
            @Override
            public void OnLoad() {
                //防止连续调用
                if (!isLoadMoreNow) {
                    isLoadMoreNow = true;
                    getMemembers();
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Re-enables load-more, which an end-of-list reply may have turned off. It also
                // clears the flag, because once requestSeq moves on, an older load-more's onFinish
                // no longer clears it.
                recyclerView.setCanLoadMore(true);
                isLoadMoreNow = false;
                index = 0;
                getMemembers();
            }
        });
        ll_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only when there are two or more posts; with a single post there
                // is nothing to switch to and the arrow is hidden.
                if (taskPostList != null && taskPostList.size() >= 2) {
                    initPopu();
                }
            }
        });
        // The extra "list" is cast to a list of posts without a check; if it is null or empty,
        // selectorId stays -1 and the post label is left as it is.
        taskPostList = (List<TaskRateResponse.TaskPost>) getIntent().getSerializableExtra(
                "list");
        if (taskPostList != null && taskPostList.size() != 0) {
            tv_post.setText(taskPostList.get(0).postname);
            selectorId = taskPostList.get(0).partyid;
            if (taskPostList.size() == 1) {
                iv_arrow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initData() {
        // Posting runs the first load after the layout pass, so the refresh spinner appears while
        // page one loads.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getMemembers();
            }
        });
    }

    /**
     * Reuses one popup, hands it the post list and the current selection, shows it below ll_post
     * and rotates the arrow; the popup is also given the arrow so it can handle it on dismissal.
     */
    private void initPopu() {
        if (popuWindow == null) {
            popuWindow = new PartyStatisticsPopuWindow(context);
        }
        popuWindow.setData(taskPostList, selectorId);
        popuWindow.showAsDropDown(ll_post);
        popuWindow.setDismissImagView(iv_arrow);
        rotateAnim(iv_arrow);
        popuWindow
                .setOnPopuSelectedListener(new PartyStatisticsPopuWindow.OnPopuSelectedListener() {

                    @Override
                    public void getFilterInfo(int position) {
                        tv_post.setText(taskPostList.get(position).postname);
                        // Picking the post that is already selected only closes the popup; a
                        // different partyid clears the rows and loads page one for that post.
                        if (selectorId != taskPostList.get(position).partyid) {
                            index = 0;
                            selectorId = taskPostList.get(position).partyid;
                            myAdapter.clearAll();
                            swipeRefreshLayout.setRefreshing(true);
                            getMemembers();
                        }
                        popuWindow.dismiss();
                    }
                });
    }

    /**
     * Turns the image 180 degrees about its centre over 300 ms, speeding up as it goes, and keeps
     * the final angle because setFillAfter is true.
     */
    public void rotateAnim(ImageView iv) {
        Animation anim = new RotateAnimation(0.f, 180.f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(true);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateInterpolator());
        iv.startAnimation(anim);
    }

    /**
     * 请求全部人信息
     */
    private void getMemembers() {
        PartyMememberRequest partyMemenberRequest = new PartyMememberRequest();
        partyMemenberRequest.index = index;
        partyMemenberRequest.pagesize = PAGESIZE;
        partyMemenberRequest.id = selectorId;
        // Each call takes a new number, and the callbacks compare it with requestSeq, so a late
        // reply to an older request is dropped; for example, seq 3 arriving after seq 4 was sent
        // is ignored.
        final int seq = ++requestSeq;
        YQNetWork YQNetWork = new YQNetWork(this, Servers.server_network_party, false);
        YQNetWork.postRequest(true, true, partyMemenberRequest,
                new YQNetCallBack<PartyMemembersResponse>() {
                    @Override
                    public void onSuccess(PartyMemembersResponse response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // index still 0 means this reply is page one, so the spinner stops and the
                        // old rows are cleared before the new ones are appended.
                        if (index == 0) {//下拉刷新
                            swipeRefreshLayout.setRefreshing(false);
                            myAdapter.clearAll();
                        }
                        List<PartyMemembersResponse.Memember> partyPersons = response.resultMap.personList;
                        if (partyPersons != null && partyPersons.size() > 0) {
                            // index grows by the number of rows actually received; after two full
                            // pages of 20 it is 40, the offset of the third page.
                            index += partyPersons.size();
                            myAdapter.appendList(partyPersons);
                            // A page of PAGESIZE or more rows passes true, meaning another page
                            // may exist; a shorter or empty page passes false, which marks the end
                            // of the list.
                            recyclerView.setloadComplete(partyPersons.size() >= PAGESIZE);
                        } else {
                            recyclerView.setloadComplete(false);
                        }
                    }

                    @Override
                    public PartyMemembersResponse parse(String jsonStr) {
                        return GsonUtils.fromJson(jsonStr, PartyMemembersResponse.class);
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        // Only the newest request stops the spinner, and only on a first-page
                        // load, because load-more does not start the spinner.
                        if (seq == requestSeq && index == 0)
                            swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or failure alike, so the newest request always
                        // releases the load-more guard; finishes from older requests leave it
                        // alone.
                        if (seq == requestSeq) {
                            isLoadMoreNow = false;
                        }
                    }
                });
    }

    /**
     * Uses a single view type, so every row is a MememberItemHolder.
     */
    public class MyAdapter extends BaseAdapter<PartyMemembersResponse.Memember> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCustomViewType(int position) {
            return 0;
        }

        @Override
        public BaseHolder createCustomViewHolder(ViewGroup parent, int viewType) {
            return new MememberItemHolder(parent);
        }

    }

    /**
     * Row for one member, showing the name, mobile number, avatar and a pay button.
     */
    public class MememberItemHolder extends BaseHolder<PartyMemembersResponse.Memember> {
        public AvatarTextImageView icon;
        public TextView name;
        public TextView tel;
        public Button pay_btn;
        public MememberItemHolder(ViewGroup itemView) {
            super(itemView, R.layout.mymember_item);
            icon = (AvatarTextImageView) $(R.id.icon);
            name = (TextView) $(R.id.name);
            tel = (TextView) $(R.id.tel);
            pay_btn = (Button) $(R.id.pay_btn);
        }

        @Override
        public void setData(final PartyMemembersResponse.Memember data) {
            name.setText(data.name);
            tel.setText(data.mobile);
            icon.setImage(getContext(), ResServer.getUserHeadThumbnail(data.txPic), R.drawable.ic_default_avatar, 6,
                    data.name, 16);
            // isPay 0 means unpaid: the button reads 缴纳党费 and is enabled. Any other value shows
            // 已缴纳 and disables the button, so only unpaid members can reach the pay screen.
            pay_btn.setText(data.isPay == 0 ? "缴纳党费" : "已缴纳");
            pay_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("uid",data.userId);
                    // Passes the member's userId under the key "userId" to PartyDuesActivity.
                    Bundle b = new Bundle();
                    b.putString("userId", data.userId);
                    IntentUtil.goToActivity(getContext(), PartyDuesActivity.class, b);
                }
            });
            pay_btn.setEnabled(data.isPay == 0);
        }
    }
}
