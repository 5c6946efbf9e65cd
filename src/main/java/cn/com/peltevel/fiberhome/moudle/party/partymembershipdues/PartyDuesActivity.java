/*
 * Shows the user's party-dues bills as a list grouped under header rows, and opens detail or
 * payment screens from it. initData calls getData, which posts a fee-info request. On success it
 * keeps the response in feeInfoResponse, sets the amount-due bar and rebuilds the adapter list.
 * The click handlers pass that stored response to the next screen, so they rely on a completed
 * request. onNewIntent marks every row paid, posts a pay-status event and fetches again.
 */
package cn.com.peltevel.fiberhome.moudle.party.partymembershipdues;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.AbsAdapter;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseAdapter;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_PARTY_FEE_INFO;
import cn.com.peltevel.fiberhome.http.response.GetPartyFeeInfoResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class PartyDuesActivity extends BaseActivity {
    /**
     * Hidden in initView and shown only once getData receives a non-empty fee list; the scroll
     * listener updates its text.
     */
    private TextView tv_month_selected;//当前滚到了哪个月份
    private TextView tv_shoulepay;//应缴党费
    private TextView tv_month_count;//总共多少个月
    private ImageView iv_tip;//帮助提示
    private View view_empty;//没有数据显示

    private View view_top;//上方视图
    private RecyclerView recyclerview;

    private MyAdapter myAdapter;

    private View rl_pay;//付费栏
    private TextView tv_pay;//付费按钮

    private Dialog dialog;//帮助提示弹框
    /**
     * Last successful fee-info response; the row clicks and the pay button read it, so it stays
     * null until the first request succeeds.
     */
    private GetPartyFeeInfoResponse feeInfoResponse;

    public static void start(Context context) {
        Intent starter = new Intent(context, PartyDuesActivity.class);
        context.startActivity(starter);
    }

    /**
     * Optional id read from the launching intent. When it is empty, the request goes out without a
     * userId and the "党费代缴" title action may be added.
     */
    private String userId;

    /**
     * Runs when the activity is reused by a new intent. It marks the rows paid and hides the
     * amount-due area before the refresh, so the list shows paid at once instead of waiting for
     * the network.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        view_top.setVisibility(View.GONE);
        for (int i = 0; i < myAdapter.getItemCount(); i++) {
            if (!myAdapter.getItem(i).ispay)
                myAdapter.getItem(i).ispay = true;
        }
        myAdapter.notifyDataSetChanged();
        // Tells other subscribers on the default EventBus that payment status changed to paid.
        EventBus.getDefault().post(new Event.PayStatusEvent(true));
        //刷新数据
        getData();
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_party_dues;
    }

    @Override
    protected void initView() {
        userId = getIntent().getStringExtra("userId");
        addLeftReturnMenu();
        iv_tip = getViewById(R.id.iv_tip);
        tv_shoulepay = getViewById(R.id.tv_shoulepay);
        tv_month_count = getViewById(R.id.tv_month_count);
        view_empty = getViewById(R.id.view_empty);

        tv_month_selected = getViewById(R.id.tv_month_selected);
        tv_month_selected.setVisibility(View.GONE);

        view_top = getViewById(R.id.view_top);

        recyclerview = getViewById(R.id.recyclerview);
        recyclerview.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.recycleview_line_1));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(myAdapter = new MyAdapter(this));

        // Keeps the floating label in step with the first visible row as the list scrolls.
        recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearManager;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    linearManager = (LinearLayoutManager) layoutManager;
                    //有效的第一个条目
                    int firstItemPosition = linearManager.findFirstVisibleItemPosition();
                    // The row's month field is compared with the current calendar year. If they
                    // are equal, the fixed list title is shown. Otherwise the number itself is
                    // shown, so a value of 7 shows as "7".
                    tv_month_selected.setText(myAdapter.getItem(firstItemPosition).month == Calendar.getInstance().get(Calendar.YEAR) ? "党费账单列表" : myAdapter.getItem(firstItemPosition).month + "");
                }
            }
        });

        myAdapter.setOnItemClickListener(new AbsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Header rows (VIEW_MONTH) do nothing when tapped. A paid row opens its payment
                // detail, with the receiving side taken from the stored response. An unpaid row
                // opens that month's bill, using the whole stored response.
                if (myAdapter.getItem(position).type != MyAdapter.VIEW_MONTH) {
                    if (myAdapter.getItem(position).ispay) {//查看付款详情
                        PartyPayDetailActivity.start(PartyDuesActivity.this, myAdapter.getItem(position), feeInfoResponse.resultMap.receiveSide);
                    } else {//查看该月份账单详情
                        PartyPayMonthActivity.start(PartyDuesActivity.this, feeInfoResponse, myAdapter.getItem(position));
                    }
                }
            }
        });

        rl_pay = getViewById(R.id.rl_pay);
        tv_pay = getViewById(R.id.tv_pay);
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyPayInfoActivity.start(PartyDuesActivity.this, feeInfoResponse);
            }
        });

        iv_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is kept in a field so the confirm listener can dismiss this same
                // instance. The cancel button is made invisible, so confirm is the only way out.
                dialog = DialogUtil.NewDialogBuidler.init().create((PartyDuesActivity) context, false)
                        .setConfirmTeet("知道了").setCancelBtnVisible(View.INVISIBLE)
                        .setContent("系统暂不支持分次缴纳，请一次性缴纳全部党费！").setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).show();

            }
        });
    }

    @Override
    protected void initData() {
        getData();
    }

    /**
     * Shows the loading dialog, which onFinish dismisses whether the request succeeds or fails.
     */
    private void getData() {
        showLoadingDialog();

        GET_PARTY_FEE_INFO request = new GET_PARTY_FEE_INFO();
        if (!TextUtils.isEmpty(userId))
            request.userId = userId;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_party, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<GetPartyFeeInfoResponse>() {
            @Override
            public void onSuccess(final GetPartyFeeInfoResponse response) {
                feeInfoResponse = response;

                // The delegated-payment title action is added only when the response lists post
                // info and no userId was passed in, that is, when viewing one's own dues.
                if (response.resultMap.postInfo != null && response.resultMap.postInfo.size() > 0 && TextUtils.isEmpty(userId)) {
                    titleView.addRightText(PartyDuesActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            // The post-info list is cast to ArrayList so it can go into the Bundle
                            // as a Serializable.
                            b.putSerializable("list", (ArrayList) response.resultMap.postInfo);
                            IntentUtil.goToActivity(PartyDuesActivity.this, MyPartyMemembersActivity.class,b);
                        }
                    }, "党费代缴");
                }

                // A due amount of exactly 0 hides both the summary and the pay bar. Any other
                // value shows them, with the month count taken from the size of shouldPayList.
                if (response.resultMap.shouldPayMoney == 0) {
                    view_top.setVisibility(View.GONE);
                    rl_pay.setVisibility(View.GONE);
                } else {
                    view_top.setVisibility(View.VISIBLE);
                    rl_pay.setVisibility(View.VISIBLE);
                    tv_shoulepay.setText("¥" + response.resultMap.shouldPayMoney);
                    tv_month_count.setText("共" + response.resultMap.shouldPayList.size() + "个月");
                }

                final List<Map<Integer, List<GetPartyFeeInfoResponse.Fee>>> list = response.resultMap.feeList;

                if (list != null && list.size() > 0) {
                    tv_month_selected.setVisibility(View.VISIBLE);
                    view_empty.setVisibility(View.GONE);
                    // Flattens the fee list into adapter rows. For each map entry with a non-empty
                    // fee list, one header row built from the key alone is added, then one row per
                    // fee. Example: a single map {K: [f1, f2]} gives three rows: header K, f1, f2.
                    // An entry with an empty or null list adds no header.
                    List<Dues> dataList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        Map<Integer, List<GetPartyFeeInfoResponse.Fee>> map = list.get(i);
                        for (Map.Entry<Integer, List<GetPartyFeeInfoResponse.Fee>> entry : map.entrySet()) {
                            List<GetPartyFeeInfoResponse.Fee> valueList = entry.getValue();
                            if (valueList != null && valueList.size() > 0) {
                                dataList.add(new Dues(entry.getKey()));
                                for (GetPartyFeeInfoResponse.Fee temp : valueList) {
                                    dataList.add(new Dues(entry.getKey(), temp.payway, temp.paydate, temp.id, temp.shouldpaydate, temp.money, temp.ispay));
                                }
                            }
                        }
                    }
                    myAdapter.fillList(dataList);
                } else {
                    // An empty or null fee list shows the empty view and leaves the adapter's
                    // previous rows in place.
                    view_empty.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public GetPartyFeeInfoResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, GetPartyFeeInfoResponse.class);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // On failure the empty view is shown on top of whatever the list held before.
                view_empty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Chooses a row layout from each item's own type field, so headers and fee rows share one
     * list.
     */
    public class MyAdapter extends BaseAdapter<Dues> {

        public static final int VIEW_MONTH = 1;//月份
        public static final int VIEW_STATE = 2;//缴纳状态

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCustomViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public BaseHolder createCustomViewHolder(ViewGroup parent, int viewType) {
            // Any type other than VIEW_MONTH or VIEW_STATE leaves the holder null.
            BaseHolder<Dues> holder = null;
            switch (viewType) {
                case VIEW_MONTH:
                    holder = new DuesMonthHolder(parent);
                    break;
                case VIEW_STATE:
                    holder = new DuesStateHolder(parent);
                    break;
                default:
                    break;
            }
            return holder;
        }
    }


}
