/*
 * Shows one task's details in a list header and pages its receipts into the rows below it. The
 * screen reads taskId, userTaskId and isRemind from the launching intent (initData on creation,
 * onNewIntent on reuse), then getTaskInfo fetches the task, fills the header and restarts receipt
 * loading from index 0 through getReceipts. Scrolling to the last row at rest calls onLoadMore,
 * which requests the next batch at an offset equal to the rows already held. The task-refresh and
 * receipt-result EventBus events rerun the whole chain. The loading dialog opened by getTaskInfo
 * is closed by its own failure paths or when the receipt request finishes.
 */
package cn.com.peltevel.fiberhome.moudle.party.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestReceiptList;
import cn.com.peltevel.fiberhome.http.request.RequestTaskDetail;
import cn.com.peltevel.fiberhome.http.response.ReceiptListResponse;
import cn.com.peltevel.fiberhome.http.response.TaskDetailResponse;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.party.PartyMemberWorldActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.receipt.Receipt;
import cn.com.peltevel.fiberhome.moudle.party.task.receipt.ReceiptView;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: TaskDetailActivity.java
 * @Package cn.com.peltevel.fiberhome.moudle.party.task
 * @Description: 任务详情
 */
public class TaskDetailActivity extends BaseActivity {
	private TaskInfo taskInfo;
	private String taskId;
	private String userTaskId;
	private ListView listView;
	private TaskDetailAdapter detailAdapter;
	private TaskHeadView taskHeadView;
	private boolean canLoadMore;
	private int receiptIndex;
	private boolean isRemind;

	@Override
	protected int setContentViewResId() {
		setRegisterEvent(true);
		return R.layout.activity_taskdetail;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		taskId = intent.getStringExtra("taskId");
		userTaskId = intent.getStringExtra("userTaskId");
		isRemind = intent.getBooleanExtra("isRemind", false);
		getTaskInfo();
		// Posted as soon as the detail request is sent, without waiting for its result.
		EventBus.getDefault().post(new Event.TaskListRefreshEvent(5, ""));
	}

	@Override
	protected void initView() {
		listView = (ListView) findViewById(R.id.listView);
		titleView.setTitle("任务详情");
		addLeftReturnMenu();

		// The header stays hidden until a detail response with a result map arrives.
		taskHeadView = new TaskHeadView(this);
		listView.addHeaderView(taskHeadView);
		taskHeadView.setVisibility(View.GONE);

		detailAdapter = new TaskDetailAdapter(this);
		listView.setAdapter(detailAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// List position of the last visible row, counting the header as position 0.
			int lastItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// With 20 receipts, rows sit at positions 1 to 20, so when the last one is visible
				// lastItem is 20, which equals getCount(). State 0 is the idle scroll state, so
				// loading starts only after scrolling stops.
				if (lastItem == detailAdapter.getCount() && scrollState == 0) {
					onLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;   //减1是因为上面加了个Header  
			}
		});
	}

	@Override
	protected void initData() {
		taskId = getIntent().getStringExtra("taskId");
		userTaskId = getIntent().getStringExtra("userTaskId");
		isRemind = getIntent().getBooleanExtra("isRemind", false);
		getTaskInfo();
	}

	/**
	 * @Description: 获取任务详情
	 */
	private void getTaskInfo() {
		showLoadingDialog();
		RequestTaskDetail requestTaskDetail = new RequestTaskDetail();
		requestTaskDetail.taskId = taskId;
		requestTaskDetail.userTaskId = userTaskId;
		UserInfo userInfo = MyApplication.getApplication().getUserInfo();
		String userPartyId = null;
		if (userInfo != null) {
			userPartyId = userInfo.getPartyid();
		}
		// Falls back to the static party id when there is no user info or its party id is empty.
		if(TextUtils.isEmpty(userPartyId)){
			userPartyId = PartyMemberWorldActivity.mPartyId;
		}
		requestTaskDetail.id = userPartyId;
		requestTaskDetail.userId = MyApplication.getApplication().getUserId_2();
		requestTaskDetail.flag = isRemind;

		YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_task);
		yqNetWork.postRequest(requestTaskDetail, new YQNetCallBack<TaskDetailResponse>() {
			@Override
			public TaskDetailResponse parse(String jsonStr) {
				return GsonUtils.fromJson(jsonStr, TaskDetailResponse.class);
			}

			@Override
			public void onSuccess(TaskDetailResponse result) {
				super.onSuccess(result);

				if (result.resultMap != null) {
					taskHeadView.setVisibility(View.VISIBLE);
					taskInfo = result.resultMap.task;
					// The remind flag is copied onto the task before the header reads it.
					taskInfo.isRemind = isRemind;
					taskHeadView.setTaskInfo(taskInfo);
					taskHeadView.setReceiversO(result.resultMap.receiver);
					taskHeadView.setAttachments(result.resultMap.attachList);

					// Resetting the offset makes the receipt response replace the adapter's rows
					// rather than append to them, so a refresh does not duplicate receipts.
					receiptIndex = 0;
					getReceipts();

					EventBus.getDefault().post(new Event.TaskListRefreshEvent(1, taskId));
				} else {
					// No receipt request follows on this path, so the dialog has to be closed
					// here.
					dismissLoadingDialog();
				}
			}

			@Override
			public void onError(int code, String message) {
				super.onError(code, message);
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * Each of these events reloads the task and, after that, the first receipt batch.
	 */
	public void onEventMainThread(Event.TaskRefreshEvent event) {
		getTaskInfo();
	}

	public void onEventMainThread(Event.ReceiptHandleResultEvent event) {
		getTaskInfo();
	}

	/**
	 * @Description: 获取任务回执列表
	 */
	private void getReceipts() {
		RequestReceiptList requestReceiptList = new RequestReceiptList();
		requestReceiptList.index = receiptIndex;
		requestReceiptList.taskId = taskId;
		// Needs taskInfo to be set. Only a successful detail response, or onLoadMore after a
		// receipt response, reaches this call. The user id is sent only when the user is not the
		// sender.
		if (!taskInfo.issender) {
			requestReceiptList.userId = MyApplication.getApplication().getUserId_2();
		}

		YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_task);
		yqNetWork.postRequest(requestReceiptList, new YQNetCallBack<ReceiptListResponse>() {
			@Override
			public ReceiptListResponse parse(String jsonStr) {
				return GsonUtils.fromJson(jsonStr, ReceiptListResponse.class);
			}

			@Override
			public void onSuccess(ReceiptListResponse result) {
				super.onSuccess(result);
				if (result.resultMap != null) {
					if (result.resultMap.receiptList != null && result.resultMap.receiptList.size() > 0) {
						// A full batch of 20 allows another request; for example, 13 rows ends
						// paging.
						canLoadMore = result.resultMap.receiptList.size() >= 20 ? true : false;
						if (receiptIndex == 0) {
							detailAdapter.setReceipts(result.resultMap.receiptList);
						} else {
							detailAdapter.addReceipts(result.resultMap.receiptList);
						}
					} else {
						canLoadMore = false;
						// An empty first batch clears the list. An empty later batch keeps the
						// rows already shown.
						if (receiptIndex == 0) {
							detailAdapter.setReceipts(new ArrayList<Receipt>());
						}
					}
				}
			}

			@Override
			public void onFinish() {
				// Closes the dialog opened in getTaskInfo, whether or not the receipt request
				// succeeded.
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}

	public void onLoadMore() {
		if (canLoadMore) {
			// The index is a row offset, not a page number: after 20 receipts the next request
			// asks from 20, after 40 from 40.
			receiptIndex = detailAdapter.getCount();
			getReceipts();
		}
	}

	class TaskDetailAdapter extends BaseAdapter {
		private final Context context;
		private List<Receipt> receipts;

		TaskDetailAdapter(Context context) {
			this.context = context;
		}

		void setReceipts(List<Receipt> receipts) {
			this.receipts = receipts;
			notifyDataSetChanged();
		}

		/**
		 * Keeps the rows already loaded and appends the new batch; a missing list is created
		 * first.
		 */
		void addReceipts(List<Receipt> receipts) {
			if (this.receipts == null) {
				this.receipts = new ArrayList<>();
			}
			this.receipts.addAll(receipts);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return receipts == null ? 0 : receipts.size();
		}

		/**
		 * Linear search by reply id. r is reset after each miss, so the method returns null when
		 * nothing matches.
		 */
		public Receipt getItemById(String receiptId) {
			Receipt r = null;
			for (int i = 0; i < getCount(); i++) {
				r = getItem(i);
				if (r.replyid.equals(receiptId)) {
					break;
				}
				r = null;
			}
			return r;
		}

		@Override
		public Receipt getItem(int position) {
			return receipts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// Receipt rows never respond to taps; any interaction belongs to ReceiptView itself.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled ReceiptView gets status, detail flag and sender flag applied again on
			// every bind, so no state from its previous receipt remains.
			Receipt receipt = getItem(position);
			if (convertView == null) {
				convertView = new ReceiptView(context);
			}
			ReceiptView receiptView = (ReceiptView) convertView;
			receiptView.setTaskStatus(taskInfo.status);
			receiptView.setToDetail(taskInfo.isneedreceipt);
			receiptView.setReceipt(receipt, taskInfo.issender);
			return convertView;
		}
	}

	/**
	 * A null context starts nothing. Without the isRemind extra, the screen reads false.
	 */
	public static void toActivity(Context context, String taskId, String userTaskId) {
		if (context != null) {
			Intent intent = new Intent(context, TaskDetailActivity.class);
			intent.putExtra("taskId", taskId);
			intent.putExtra("userTaskId", userTaskId);
			context.startActivity(intent);
		}
	}

	public static void toActivity(Context context, String taskId, String userTaskId, boolean isRemind) {
		if (context != null) {
			Intent intent = new Intent(context, TaskDetailActivity.class);
			intent.putExtra("taskId", taskId);
			intent.putExtra("userTaskId", userTaskId);
			intent.putExtra("isRemind", isRemind);
			context.startActivity(intent);
		}
	}
}
