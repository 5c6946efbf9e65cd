/*
 * Shows task completion details for the date passed in the intent, filtered by a post the user can
 * pick from a drop-down. Start-up shows the refresh spinner, waits a second, then requests the
 * post list and details; the first post becomes the selection and its partyid is stored in
 * selectorId. Picking another post in the popup or swiping to refresh sends the request again with
 * that id, and tapping a detail row opens TaskGroupActivity with the row's id and the same date.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestTaskRate;
import cn.com.peltevel.fiberhome.http.response.TaskRateResponse;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;

import java.util.List;

public class TaskCompletionRateActivity extends BaseActivity {

	private LinearLayout ll_post;
	private TextView tv_post;
	private TextView tv_part;
	private ImageView iv_arrow;
	private SwipeRefreshLayout swiperl;
	private RecyclerView recyclerview;
	private TaskRateAdapter adapter;
	private FullyLinearLayoutManager linearLayoutManager;
	private List<TaskRateResponse.TaskPost> taskPostList;
	private int selectorId;
	private PartyStatisticsPopuWindow popuWindow;
	private String date;
	private List<TaskRateResponse.TaskInfo> detailList;
	@Override
	protected int setContentViewResId() {
		return R.layout.activite_task_completion_rate;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		ll_post = (LinearLayout) findViewById(R.id.ll_post);
		tv_post = (TextView) findViewById(R.id.tv_post);
		tv_part = (TextView) findViewById(R.id.tv_part);
		iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
		swiperl = (SwipeRefreshLayout) findViewById(R.id.swiperl);
		recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
		linearLayoutManager = new FullyLinearLayoutManager(context);
		recyclerview.setLayoutManager(linearLayoutManager);
		// Nested scrolling is turned off so the list does not pass its scroll events on to its
		// parents.
		recyclerview.setNestedScrollingEnabled(false);
		swiperl.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW);
	}

	@Override
	protected void initData() {
		date = getIntent().getStringExtra("date");
		// Posting defers the spinner until the layout is attached; the inner runnable fires 1000
		// ms later, starts the request and hides the spinner at once, while the loading dialog
		// covers the wait.
		swiperl.post(new Runnable() {
			@Override
			public void run() {
				swiperl.setRefreshing(true);
				swiperl.postDelayed(new Runnable() {
					@Override
					public void run() {
						requestTaskInfo();
						swiperl.setRefreshing(false);
						adapter = new TaskRateAdapter(context);
						adapter.setOnItemClickLinstener(new TaskRateAdapter.OnItemClickLinstener() {
							@Override
							public void OnItemClick(View v, TaskRateResponse.TaskInfo taskInfo) {
								Intent intent = new Intent(TaskCompletionRateActivity.this,TaskGroupActivity.class);
								intent.putExtra("id",taskInfo.id);
								intent.putExtra("keyword",date);
								startActivity(intent);
							}
						});
						recyclerview.setAdapter(adapter);
					}
				},1000);
			}
		});
		initListener();
	}

	private void initListener() {
		ll_post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drop-down opens only with two or more posts; with one, requestTaskInfo hides
				// the arrow and there is nothing to switch to.
				if (taskPostList != null && taskPostList.size() >= 2){
					initPopu();
				}
			}
		});
		swiperl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swiperl.postDelayed(new Runnable() {
					@Override
					public void run() {
						swiperl.setRefreshing(false);
						// selectorId stays 0 until the first response picks a post, so a refresh
						// before that only hides the spinner.
						if (selectorId != 0){
							filterTaskInfo();
						}
					}
				},1000);
			}
		});
	}

	/**
	 * Sends the user id and the date as keyword with no post id, then fills the header, the
	 * selection and the detail rows from the response.
	 */
	private void requestTaskInfo() {
		RequestTaskRate req = new RequestTaskRate();
		req.userId = MyApplication.getApplication().getUserId_2();
		req.keyword = date;
		String reqStr = GsonUtils.toJson(req);
		showLoadingDialog();
		MyHttpUtils.post(true, true, context, Servers.server_network_task, reqStr,

				new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						dismissLoadingDialog();
						if (result != null) {
							Log.i("TAG", "result=" + result);
							TaskRateResponse resp = GsonUtils.fromJson(result, TaskRateResponse.class);
							// Only code 0 with a resultMap is used; any other response changes
							// nothing apart from dismissing the dialog.
							if (resp.code == 0){
								if (resp.resultMap != null){
									taskPostList = resp.resultMap.postInfo;
									if (taskPostList != null && taskPostList.size() != 0){
										tv_post.setText(taskPostList.get(0).postname);
										tv_part.setText(taskPostList.get(0).fullname);
										// The first post becomes the default selection, e.g. posts
										// with partyids 7 and 9 give selectorId 7 and show the
										// first post's names.
										selectorId = taskPostList.get(0).partyid;
										if (taskPostList.size() == 1){
											iv_arrow.setVisibility(View.GONE);
										}
									}
									detailList = resp.resultMap.detailList;
									// An empty or missing detail list leaves the adapter
									// untouched.
									if (detailList != null && detailList.size() != 0){
										adapter.addData(detailList);
									}
								}
							}
						}
					}
				});
	}

	/**
	 * The popup is created once and reused; each opening refreshes it with the current list and
	 * selection and flips the arrow.
	 */
	private void initPopu() {
		if (popuWindow == null){
			popuWindow = new PartyStatisticsPopuWindow(context);
		}
		popuWindow.setData(taskPostList,selectorId);
		popuWindow.showAsDropDown(ll_post);
		popuWindow.setDismissImagView(iv_arrow);
		rotateAnim(iv_arrow);
		popuWindow.setOnPopuSelectedListener(new PartyStatisticsPopuWindow.OnPopuSelectedListener() {
			@Override
			public void getFilterInfo(int position) {
				tv_post.setText(taskPostList.get(position).postname);
				tv_part.setText(taskPostList.get(position).fullname);
				// Picking the post already selected only updates the labels and closes the popup;
				// a different one clears the rows before the filtered request refills them.
				if (selectorId != taskPostList.get(position).partyid){
					selectorId = taskPostList.get(position).partyid;
					adapter.clearData();
					filterTaskInfo();
				}
				popuWindow.dismiss();

			}
		});
	}

	/**
	 * Same request as requestTaskInfo plus the selected partyid as a string, e.g. 12 becomes "12";
	 * only the detail rows are updated, not the post list.
	 */
	private void filterTaskInfo() {
		RequestTaskRate req = new RequestTaskRate();
		req.userId = MyApplication.getApplication().getUserId_2();
		req.keyword = date;
		req.id = selectorId+"";
		String reqStr = GsonUtils.toJson(req);
		showLoadingDialog();
		MyHttpUtils.post(true, true, context, Servers.server_network_task, reqStr,

				new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						dismissLoadingDialog();
						if (result != null) {
							Log.i("TAG", "result=" + result);
							TaskRateResponse resp = GsonUtils.fromJson(result, TaskRateResponse.class);
							if (resp.code == 0){
								if (resp.resultMap != null){
									detailList = resp.resultMap.detailList;
									if (detailList != null && detailList.size() != 0){
										adapter.addData(detailList);
									}
								}
							}
						}
					}
				});
	}

	public void rotateAnim(ImageView iv) {
		// Rotates from 0 to 180 degrees around the image's centre, and fill-after keeps the arrow
		// flipped once the 300 ms animation ends.
		RotateAnimation anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setFillAfter(true);// 设置保持动画最后的状态
		anim.setDuration(300);// 设置动画时间
		anim.setInterpolator(new AccelerateInterpolator());// 加速
		iv.startAnimation(anim);
	}
}
