/*
 * Shows a pull-to-refresh, swipeable list of messages whose kind comes from the "type" extra,
 * "system" or "reply". A refresh clears the adapter and requests the list from offset 0. The
 * footer button requests more from the current item count. Each successful response either builds
 * a new MessageSwipeAdapter or appends to the existing one. A touch listener records whether a
 * vertical drag has passed the touch slop, and pull-to-refresh is allowed only after that.
 * Deleting goes through a confirm dialog and a server request, and on success the row is removed.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.app.Dialog;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.adapter.MessageSwipeAdapter;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request066;
import cn.com.peltevel.fiberhome.http.request.Request067;
import cn.com.peltevel.fiberhome.http.response.Response066;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.ultra.PtrClassicDefaultHeader;
import cn.com.peltevel.opensource.view.ultra.PtrDefaultHandler;
import cn.com.peltevel.opensource.view.ultra.PtrFrameLayout;
import cn.com.peltevel.opensource.view.ultra.PtrHandler;

import java.util.Date;
import java.util.List;

public class MyMessageActivity extends BaseActivity {

	private SwipeListView mListView;
	private PtrFrameLayout mPtrFrameLayout;
	private MessageSwipeAdapter adapter;
	private final int pageSize = 20;
	/**
	 * Offset sent with the next request: 0 on refresh, and the adapter's item count on load-more.
	 */
	private int currIndex;
	private TextView txLoadMore;
	/**
	 * Only the first successful response stores the last-viewed timestamp in preferences.
	 */
	private boolean first = true;
	private String type;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_my_message;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		mListView = (SwipeListView) findViewById(R.id.listView);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		// The paging slop is scaled for screen density and is the threshold for yTouchToRefresh.
		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			// Zero means no start point yet; the first MOVE after a reset records it.
			private float downY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						break;
					case MotionEvent.ACTION_UP:
						// Both values are reset on UP, so the next gesture measures from its own
						// start.
						downY = 0;
						yTouchToRefresh = false;
						break;
					case MotionEvent.ACTION_MOVE:
						if(downY==0){
							downY = event.getRawY();
						}
						// For example, with slop 16, downY 300 and rawY 320, the difference is 20,
						// which is more than 16, so the flag is set. Because of abs, movement in
						// either direction counts.
						if(!yTouchToRefresh && Math.abs(downY - event.getRawY()) > mTouchSlop){
							yTouchToRefresh = true;
						}
						LogUtil.e("yTouchToRefresh:"+ yTouchToRefresh +",downY:"+downY+",currY:"+event.getRawY()+",mTouchSlop:"+mTouchSlop);
						break;
				}
				// Returning false leaves the events to the list for normal scrolling and swiping.
				return false;
			}
		});
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.material_style_ptr_frame);
		final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(context);
		header.setPadding(0, BaseUtils.dip(this,15), 0, 0);
		mPtrFrameLayout.setDurationToCloseHeader(1500);
		mPtrFrameLayout.setHeaderView(header);
		mPtrFrameLayout.addPtrUIHandler(header);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh needs both the list to be scrolled to the top and the drag to have
				// passed the slop.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header) && yTouchToRefresh;
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// A null adapter makes the next successful response create a fresh adapter, which
				// replaces the old rows.
				adapter = null;
				currIndex = 0;
				//根据类型，刷新相应的数据源
				if("system".equals(type)){
					requestData(currIndex,"APP066",0,mPtrFrameLayout);
				}else if("reply".equals(type)){
					requestData(currIndex,"APP067",1,mPtrFrameLayout);
				}else {
					// An unknown type sends no request; the header is just closed after 400 ms.
					frame.postDelayed(new Runnable() {
						@Override
						public void run() {
							frame.refreshComplete();
						}
					}, 400);
				}
			}
		});

		txLoadMore = new TextView(context);
		txLoadMore.setText("点击加载更多");
		txLoadMore.setBackgroundResource(R.drawable.selector_normal);
		txLoadMore.setGravity(Gravity.CENTER);
		txLoadMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, BaseUtils.dip(MyApplication.getApplication(),50)));
		txLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled and greyed out to block repeat clicks until a successful response
				// re-enables it.
				txLoadMore.setEnabled(false);
				txLoadMore.setTextColor(0xff787878);
				// Needs an adapter from an earlier load; for example, with 20 rows shown the next
				// request asks from offset 20.
				currIndex = adapter.getCount();
				//根据类型，刷新相应的数据源
				if("system".equals(type)){
					requestData(currIndex,"APP066",0,mPtrFrameLayout);
				}else if("reply".equals(type)){
					requestData(currIndex,"APP067",1,mPtrFrameLayout);
				}
			}
		});
		mListView.addFooterView(txLoadMore);
	}

	@Override
	protected void initData() {
		// getExtras() must not be null here; MyMessageChooseActivity always supplies a Bundle.
		type = getIntent().getExtras().getString("type");
		//自动刷新
		mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh(false);
			}
		},100);
	}

	private boolean yTouchToRefresh = false;
	private int mTouchSlop;
	/**
	 * Both message kinds use Request066 and only the msgId differs. msgType picks the preference
	 * key, and frame is the header to close.
	 */
	private void requestData(int index,String msgId,final int msgType,final PtrFrameLayout frame) {
		Request066 req = new Request066();
		req.index = index;
		req.msgId = msgId;
		String requestString = gson.toJson(req);
		txLoadMore.setText("正在加载");
		MyHttpUtils.post(false,true,context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(final String result) {
				// The button is re-enabled and the header closed before parsing, so an error code
				// or a null result also ends the loading state.
				txLoadMore.setEnabled(true);
				txLoadMore.setTextColor(0xff3d3d3d);
				frame.refreshComplete();
				if (result != null) {
					Response066 response = GsonUtils.fromJson(result, Response066.class);
					if (response != null) {
						if (response.code == 0) {
							if(first) {
								// msgType 0 writes "sysLastClickDate" and any other value writes
								// "comLastClickDate", both in yyyy-MM-dd HH:mm:ss.
								if (msgType == 0)
									PreferenceUtils.setPrefString(context, "sysLastClickDate", DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
								else
									PreferenceUtils.setPrefString(context, "comLastClickDate", DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
							}
							first = false;

							mListView.setCanSwipe(true);
							List<Response066.Message> list = response.resultMap.messageList;
							// An empty page disables the footer and shows the finished text; a
							// non-empty page restores the clickable label.
							if (list.size() != 0) {
								txLoadMore.setText("点击加载更多");
							} else {
								txLoadMore.setEnabled(false);
								txLoadMore.setTextColor(0xff787878);
								txLoadMore.setText("数据加载完毕");
							}
							if (adapter == null) {
								// This is true for every type except "reply", so only "reply" gets
								// adapter mode 1.
								if("system".equals(type) || !"reply".equals(type)) {
									adapter = new MessageSwipeAdapter(0, context, mListView.getRightViewWidth(), null, list);
								} else {
									adapter = new MessageSwipeAdapter(1, context, mListView.getRightViewWidth(), null, list);
								}
								mListView.setAdapter(adapter);
							} else {
								adapter.addNewData(list);
							}
						} else {
							ToastUtil.showShort(context, response.message);
						}
					}
				}
			}
		});
	}

	/**
	 * Sends msgId "APP068" with the message id and the current userId. On code 0 it closes the
	 * open swipe row and removes the row at position.
	 */
	private void requestDel(final int messageID,String MessageType,final int position){
		showLoadingDialog("删除中");
		Request067 req = new Request067();
		req.msgId = "APP068";
		req.messageID = messageID;
		req.userID = userId;
		String requestString = gson.toJson(req);
		LogUtil.i(context,"消息 请求：\n" + requestString);
		MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(final String result) {
				// The loading dialog is closed before the result is checked; a null result shows a
				// network-error toast.
				dismissLoadingDialog();
				if (result == null) {
					showToast("网络异常");
				} else {
					LogUtil.i(context, "消息 响应：\n" + result);
					Response066 response = GsonUtils.fromJson(result, Response066.class);
					if (response != null) {
						if (response.code == 0) {
							mListView.hiddenLastOpenedItem();
							adapter.removeItem(position);
						} else {
							ToastUtil.showShort(context, response.message);
						}
					}
				}
			}
		});
	}

	/**
	 * Casts context to MyMessageActivity, so context must be this activity. The delete button
	 * closes the dialog and then calls requestDel with the same arguments.
	 */
	public void showDeleteDialog(final int  messageId,final String messgeType,final int position){
		View lay = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null);
		final Dialog dialog = DialogUtil.getMenuDialog((MyMessageActivity) context,lay,Gravity.CENTER);
		TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
		TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
		Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
		deleteBtn.setText("删除");
		Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
		titleView.setText("提示");
		msgView.setText("确认删除该消息吗?");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				requestDel(messageId,messgeType,position);
			}
		});
		dialog.show();
	}
}
