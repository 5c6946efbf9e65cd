/*
 * Lists private-letter messages in a paged RecyclerView with pull-to-refresh and load-more,
 * deletes a message after a long-press and confirmation, and on tap marks a message read and opens
 * its comment thread. getList sends index as the offset of messages already loaded, appends each
 * page it receives and advances index by that page's size. A refresh bumps loadGeneration and
 * resets index to 0, and callbacks check the generation they captured, so responses from earlier
 * requests are ignored. A successful delete lowers index by one so the next page's offset still
 * matches the server's list.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.AbsAdapter;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseAdapter;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.MyRecycleView;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request066;
import cn.com.peltevel.fiberhome.http.request.Request067;
import cn.com.peltevel.fiberhome.http.request.Request140;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.Response066;
import cn.com.peltevel.fiberhome.moudle.activity.CommentListActivity;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.List;

/**
 * 消息-私信
 */

public class PrivateletterFragment extends BaseFragment implements NoticeFragment {
    private MyRecycleView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * A page holding at least this many messages leaves load-more open; a shorter page ends it.
     */
    public final static int PAGESIZE = 20;
    /**
     * The number of messages loaded so far and the offset for the next request; 0 means the next
     * successful response replaces the list.
     */
    private int index;
    /**
     * Incremented on every pull-to-refresh so that getList callbacks can tell whether they are
     * stale.
     */
    private int loadGeneration;
    private MyAdapter myAdapter;

    @Override
    protected int setContentViewResId() {
        return R.layout.fragment_knowledge_news;
    }

    public static PrivateletterFragment getInstance() {
        return new PrivateletterFragment();
    }

    @Override
    public void initView() {
        recyclerView = (MyRecycleView) rootView.findViewById(R.id.mlistview);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.recycleview_line_1));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter(getActivity());
        recyclerView.setAdapter(myAdapter);
        myAdapter.setOnItemLongClickListener(new AbsAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemClick(int position) {
                Response066.Message m = myAdapter.getItem(position);
                if (getActivity() == null) {
                    return false;
                }
                showDeleteDialog(Integer.valueOf(m.id), 1, position);
                return true;
            }
        });

        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, recyclerView, false);
        myAdapter.addFooterView(footerView);
        // Load-more calls getList with the current index, so it fetches the page after the
        // messages already shown.
        recyclerView.SetOnLoadMoreLister(new MyRecycleView.OnLoadMoreListener() {
            @Override
            public void OnLoad() {
                getList();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        //设置刷新状态的颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        //刷新的监听事件
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新
                recyclerView.setCanLoadMore(true);
                // The generation is bumped before index is reset, so any in-flight request is
                // dropped and cannot append to the cleared list.
                loadGeneration++;
                index = 0;
                getList();
            }
        });
    }

    @Override
    public void initData() {
        // Posted to the view's queue so that the spinner is switched on after the layout pass and
        // then the first page is fetched.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getList();
            }
        });
    }

    //删除时显示dialog
    public void showDeleteDialog(final int messageId, final int messgeType, final int position) {
        // The cast requires the host activity to be a MyMessage2Activity. Confirm dismisses the
        // dialog and then sends the delete request, while cancel only dismisses it.
        final Dialog dialog = DialogUtil.getMenuDialog(((MyMessage2Activity) getActivity()), LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
        TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btn_confirm);
        btnConfirm.setText("删除");
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        titleView.setText("提示");
        msgView.setText("确认删除该消息吗?");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestDel(messageId, messgeType, position);
            }
        });
        dialog.show();
    }

    /**
     * Reports a message as read to the server. The response is parsed but not used, and the caller
     * updates the local read state itself.
     */
    private void readMsg(int type, String id) {
        Request140 request = new Request140();
        request.messageID = id;
        request.messageType = type;
        YQNetWork yqNetWork = new YQNetWork(PrivateletterFragment.this, Servers.server_network_user, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<Response066>() {
            @Override
            public void onSuccess(Response066 response) {
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public Response066 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response066.class);
            }
        });
    }

    //删除请求
    private void requestDel(final int messageID, int MessageType, final int position) {
        Request067 req = new Request067();
        req.msgId = "APP068";
        req.messageID = messageID;
        req.messageType = MessageType;
        req.userID = MyApplication.getApplication().getUserId_2();
        YQNetWork yqNetWork = new YQNetWork(PrivateletterFragment.this, Servers.server_network, false);
        yqNetWork.postRequest(true, true, req, new YQNetCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                myAdapter.removeItem(position);
                if (index > 0) {
                    index--;
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public BaseResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, BaseResponse.class);
            }
        });
    }

    //请求网络
    private void getList() {
        Request066 request = new Request066();
        request.index = index;
        request.msgId = "APP141";
        // Captured at send time and compared in the callbacks; a refresh in between makes the
        // callbacks return early.
        final int generation = loadGeneration;
        YQNetWork yqNetWork = new YQNetWork(PrivateletterFragment.this, Servers.server_network_user, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<Response066>() {
            @Override
            public void onSuccess(Response066 response) {
                if (generation != loadGeneration) {
                    return;
                }
                // Index 0 means this is the initial load or a refresh, so the spinner is stopped
                // and old rows are cleared before the new ones are appended.
                if (index == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    myAdapter.clearAll();
                }
                List<Response066.Message> list = response.resultMap.messageList;
                if (list != null && list.size() > 0) {
                    index += list.size();
                    myAdapter.appendList(list);
                    // A full page of 20 keeps load-more possible; a page of 7, for example, passes
                    // false and ends it. An empty or missing list also ends it.
                    recyclerView.setloadComplete(list.size() >= PAGESIZE);
                } else {
                    recyclerView.setloadComplete(false);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                if (generation != loadGeneration) {
                    return;
                }
                // A failed first page only stops the spinner, and rows already shown are kept.
                if (index == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public Response066 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response066.class);
            }
        });
    }

    /**
     * 适配器
     */
    public class MyAdapter extends BaseAdapter<Response066.Message> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCustomViewType(int position) {
            // Every row uses a single view type, backed by CommonHolder.
            return 0;
        }

        @Override
        public BaseHolder createCustomViewHolder(ViewGroup parent, int viewType) {
            return new CommonHolder(parent);
        }
    }

    public class CommonHolder extends BaseHolder<Response066.Message> {
        View item_left;
        TextView txTitle;
        TextView txContent;
        TextView txTime;
        TextView txDetail;
        View view_comment;
        TextView tv_notice_detail;

        public CommonHolder(ViewGroup parent) {
            super(parent, R.layout.layout_mymsg_notice_letter);
            item_left = $(R.id.item_left);
            txTitle = (TextView) $(R.id.tx_title);
            txContent = (TextView) $(R.id.tx_content);
            txTime = (TextView) $(R.id.tx_time);
            txDetail = (TextView) $(R.id.tx_detail);
            view_comment = $(R.id.view_comment);
            tv_notice_detail = (TextView) $(R.id.tv_notice_detail);
        }

        @Override
        public void setData(final Response066.Message m) {
            // The title is built from the sender, and the text turns grey once the message is read
            // and dark while it is unread. The time is reformatted from "yyyy-MM-dd HH:mm:ss" to
            // "MM-dd HH:mm", and the raw string is shown if conversion throws.
            tv_notice_detail.setVisibility(View.GONE);
            txContent.setVisibility(View.VISIBLE);
            txTitle.setText(m.sender + "回复了您的评论");
            txDetail.setVisibility(View.VISIBLE);
            txContent.setText(m.content);
            if (m.isread) {
                txContent.setTextColor(Color.parseColor("#999999"));
                tv_notice_detail.setTextColor(Color.parseColor("#999999"));
            } else {
                txContent.setTextColor(Color.parseColor("#3d3d3d"));
                tv_notice_detail.setTextColor(Color.parseColor("#3d3d3d"));
            }
            try {
                String time = DateUtil.convert(m.createdate, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm");
                txTime.setText(time);
            } catch (Exception e) {
                txTime.setText(m.createdate);
            }
            txDetail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the first tap of an unread message it sends the read request, then sets
                    // the flag and greys the text at once without waiting for the server.
                    if (!m.isread) {
                        readMsg(1, m.id);
                        m.isread = true;
                        txContent.setTextColor(Color.parseColor("#999999"));
                        tv_notice_detail.setTextColor(Color.parseColor("#999999"));
                    }
                    // The item is fetched again by current adapter position instead of using the
                    // bound m. The target and comment ids are then sent to CommentListActivity
                    // with the comment area hidden and the private enter type.
                    Response066.Message m = myAdapter.getItem(getAdapterPosition());
                    Bundle bundle = new Bundle();
                    bundle.putString("targetId", m.targetid);
                    bundle.putString("targetType", m.commenttypeid);
                    bundle.putString("userId", myApplication.getUserId_2());
                    bundle.putString("commentId", m.commentid);
                    bundle.putBoolean("showCommentArea", false);
                    bundle.putInt("enterType", CommentListActivity.PRIVATE_ENTER_TYPE);
                    Intent intent = new Intent(getActivity(), CommentListActivity.class);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            });
        }
    }
}
