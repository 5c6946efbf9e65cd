/*
 * Shows the user's received messages as a paged list with pull-to-refresh and load-more. Both
 * paths call getList(), which asks for the page that starts at offset index, clears the adapter
 * when index is 0, and advances index by the number of rows received. Each row's holder is chosen
 * by the message's type. A long press offers deletion through requestDel. Tapping a plain notice
 * marks it read on the server and greys it at once, and tapping a knowledge or forum notice opens
 * the question detail.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import cn.com.peltevel.fiberhome.http.response.KnowledgeContent;
import cn.com.peltevel.fiberhome.http.response.Response066;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.QuestionDetailActivity;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.text.ParseException;
import java.util.List;

/**
 * 收到的消息
 * 
 */
public class InformFragment extends BaseFragment implements ItemFragment, NoticeFragment {

	public static final int PAGESIZE = 20;

	private MyRecycleView recyclerView;

	private MyAdapter myAdapter;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Offset of the next page, equal to the number of messages loaded since the last reset to 0.
	 */
	private int index;

	@Override
	protected int setContentViewResId() {
		return R.layout.fragment_knowledge_news;
	}

	public static InformFragment getInstance() {
		return new InformFragment();
	}

	@Override
	public void initView() {
		recyclerView = (MyRecycleView) rootView.findViewById(R.id.mlistview);
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.recycleview_line_1));
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(myAdapter = new MyAdapter(getActivity()));
		myAdapter.setOnItemLongClickListener(new AbsAdapter.OnItemLongClickListener() {
			@Override
			public boolean onItemClick(int position) {
				// The string id is parsed to an int, so a non-numeric id throws
				// NumberFormatException; the delete is always sent with message type 0.
				Response066.Message m = myAdapter.getItem(position);
				if (getActivity() != null) {
					showDeleteDialog(Integer.valueOf(m.id), 0, position);
				}

				return false;
			}
		});
		View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, recyclerView, false);
		myAdapter.addFooterView(footerView);
		// Load-more requests the next page from the current index without resetting it.
		recyclerView.SetOnLoadMoreLister(new MyRecycleView.OnLoadMoreListener() {
			@Override
			public void OnLoad() {
				getList();
			}
		});

		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Re-enables load-more, since an earlier short page may have turned it off, then
				// restarts from offset 0.
				recyclerView.setCanLoadMore(true);
				index = 0;
				getList();
			}
		});
	}

	@Override
	public void initData() {
		// Posted to the layout's queue so the spinner is set after the view is attached, then the
		// first page is loaded.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				getList();
			}
		});
	}

	/**
	 * Reloads the list from the first page, as a pull to refresh does.
	 */
	@Override
	public void refresh() {
		// Before initView has run there are no views, so the call does nothing.
		if (swipeRefreshLayout == null) {
			return;
		}
		recyclerView.setCanLoadMore(true);
		index = 0;
		swipeRefreshLayout.setRefreshing(true);
		getList();
	}

	/**
	 * 确认删除提示框
	 */
	public void showDeleteDialog(final int messageId, final int messgeType, final int position) {
		// The hosting activity must be a MyMessage2Activity, or this cast throws
		// ClassCastException.
		final Dialog dialog = DialogUtil.getMenuDialog(((MyMessage2Activity) getActivity()),
				LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
		final TextView title = (TextView) dialog.findViewById(R.id.tx_title);
		final TextView msg = (TextView) dialog.findViewById(R.id.tx_msg);
		final Button confirm = (Button) dialog.findViewById(R.id.btn_confirm);
		confirm.setText("删除");
		final Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		title.setText("提示");
		msg.setText("确认删除该消息吗?");

		cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// The dialog is closed before the request starts; the row is removed only once the
				// server reports success.
				requestDel(messageId, messgeType, position);
			}
		});
		dialog.show();
	}

	private void requestDel(int messageID, int MessageType, final int position) {
		Request067 req = new Request067();
		req.msgId = "APP068";
		req.messageID = messageID;
		req.messageType = MessageType;
		req.userID = MyApplication.getApplication().getUserId_2();

		YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network, false);
		yqNetWork.postRequest(true, true, req, new YQNetCallBack<BaseResponse>() {

			@Override
			public void onSuccess(BaseResponse t) {
				// Removes by the position captured when the dialog opened, not by message id.
				myAdapter.removeItem(position);
			}

			@Override
			public BaseResponse parse(String jsonStr) {
				return GsonUtils.fromJson(jsonStr, BaseResponse.class);
			}

			@Override
			public void onError(int code, String message) {
				super.onError(code, message);
			}

			@Override
			public void onFinish() {
			}
		});
	}

	private void getList() {

		final Request066 request = new Request066();
		request.index = index;
		request.msgId = "APP066";

		YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_user, false);
		yqNetWork.postRequest(true, true, request, new YQNetCallBack<Response066>() {

			@Override
			public void onSuccess(Response066 response) {
				// Index 0 means a fresh load, so the spinner stops and old rows are dropped before
				// the new page is appended.
				if (index == 0) {
					swipeRefreshLayout.setRefreshing(false);
					myAdapter.clearAll();
				}
				List<Response066.Message> list = response.resultMap.messageList;
				if (list != null && list.size() > 0) {
					// E.g. a first page of 20 moves index to 20 and passes true, and a next page
					// of 7 moves it to 27 and passes false; an empty or null list also passes
					// false.
					index += list.size();
					myAdapter.appendList(list);
					recyclerView.setloadComplete(list.size() >= PAGESIZE ? true : false);
				} else {
					recyclerView.setloadComplete(false);
				}
			}

			@Override
			public Response066 parse(String jsonStr) {
				return GsonUtils.fromJson(jsonStr, Response066.class);
			}

			@Override
			public void onError(int code, String message) {
				super.onError(code, message);
				// Only a fresh load shows the spinner, so only then is it stopped on error.
				if (index == 0) {
					swipeRefreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void onFinish() {

			}
		});
	}

	public class MyAdapter extends BaseAdapter<Response066.Message> {

		/**
		 * The server's type value is used directly as the view type; only 0, 2 and 4 get a holder.
		 */
		public static final int VIEW_COMMON = 0;
		public static final int VIEW_KNOWLEDGE = 2;
		public static final int VIEW_BBS = 4;

		public MyAdapter(Context context) {
			super(context);
		}

		/**
		 * 设置某项的类型
		 */
		@Override
		public int getCustomViewType(int position) {
			Response066.Message m = getItem(position);
			return m.type;
		}

		@Override
		public BaseHolder createCustomViewHolder(ViewGroup parent, int viewType) {
			BaseHolder holder = null;
			switch (viewType) {
			case VIEW_COMMON:
				holder = new CommonHolder(parent);
				break;
			case VIEW_KNOWLEDGE:
				holder = new KnowledgeHolder(parent, false);
				break;
			case VIEW_BBS:
				// Type 4 reuses the knowledge layout, with isMyHelp set to true.
				holder = new KnowledgeHolder(parent, true);
				break;
			}
			return holder;
		}

	}

	public class CommonHolder extends BaseHolder<Response066.Message> {
		TextView tx_time;
		TextView tv_notice_detail;

		public CommonHolder(ViewGroup parent) {
			super(parent, R.layout.layout_mymsg_notice_common);
			tx_time = (TextView) $(R.id.tx_time);
			tv_notice_detail = (TextView) $(R.id.tv_notice_detail);
		}

		@Override
		public void setData(final Response066.Message message) {
			// Read notices are grey (#999999) and unread ones dark (#3d3d3d).
			if (message.isread) {
				tv_notice_detail.setTextColor(Color.parseColor("#999999"));
			} else {
				tv_notice_detail.setTextColor(Color.parseColor("#3d3d3d"));
			}
			try {
				// The time is shown as month-day hour:minute, dropping the year and seconds; if
				// parsing fails the raw string is shown instead.
				tx_time.setText(DateUtil.convert(message.createdate, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));

			} catch (ParseException e) {
				tx_time.setText(message.createdate);
			}

			tv_notice_detail.setText(message.content);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the first tap on an unread notice sends the read request, and the text
					// greys at once without waiting for the reply.
					if (!message.isread) {
						readMsg(0, message.id);
						message.isread = true;
						tv_notice_detail.setTextColor(Color.parseColor("#999999"));
					}
				}
			});

		}
	}

	/**
	 * Sends the read mark and ignores the reply; the result is parsed as Response066 only to
	 * satisfy the callback.
	 */
	private void readMsg(int type, String id) {
		Request140 request = new Request140();
		request.messageID = id;
		request.messageType = type;
		YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_user, false);
		yqNetWork.postRequest(true, true, request, new YQNetCallBack<Response066>() {

			@Override
			public void onSuccess(Response066 response) {

			}

			@Override
			public Response066 parse(String jsonStr) {
				return GsonUtils.fromJson(jsonStr, Response066.class);
			}

			@Override
			public void onError(int code, String message) {
				super.onError(code, message);
			}

			@Override
			public void onFinish() {

			}
		});
	}

	public class KnowledgeHolder extends BaseHolder<Response066.Message> {
		ImageView iv_img;
		TextView tv_notifytitle;
		TextView tv_content;
		TextView tv_tag;
		private boolean isMyHelp;

		public KnowledgeHolder(ViewGroup parent, boolean isMyHelp) {
			super(parent, R.layout.layout_mymsg_notice_knowledge);
			this.isMyHelp = isMyHelp;
			iv_img = (ImageView) $(R.id.iv_img);
			tv_notifytitle = (TextView) $(R.id.tv_notifytitle);
			tv_content = (TextView) $(R.id.tv_content);
			tv_tag = (TextView) $(R.id.tv_tag);
		}

		@Override
		public void setData(Response066.Message t) {
			// The message content is itself JSON, parsed into a KnowledgeContent that supplies the
			// texts and the question id.
			final KnowledgeContent k = GsonUtils.fromJson(t.content, KnowledgeContent.class);
			tv_notifytitle.setText(k.notifytitle);
			tv_tag.setText(k.content);
			tv_content.setText(k.title);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the question by its id, passing true and whether this row came from
					// type 4.
					QuestionDetailActivity.toActivity(getContext(), k.id, true, isMyHelp);
				}
			});
		}
	}

}
