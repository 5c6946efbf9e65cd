/*
 * Shows a picture vote: it reads a serialized topic list and the activity settings from the
 * launching intent, then adds one row per topic, each with a GridView whose ImageAdapter holds
 * that topic's options. Tapping a grid item opens PhotoActivity3 for a result. The option list it
 * returns replaces that row's adapter list, so the adapters hold the current selections. On
 * submit, the selected options from every grid become Answers, are checked against the minimum and
 * maximum counts, and are posted as an APP018 request. A reply with code 0 opens
 * TouPiaoResultActivity and closes this screen. initData depends on topicList, selectcount and
 * urlType, which initView fills in.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Topic;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片投票
 * 
 */
public class TouPiaoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds one row per topic. Row i contains the GridView tagged with Integer i, which
	 * getSelectCount, onClick and onActivityResult find by that tag.
	 */
	private LinearLayout viewHolder;
	private TextView title;
	private TitleView titleView;
	private List<Topic> topicList;
	
	/**
	 * Set to each loop index in initData, so after the loop it holds topicList.size() - 1. Item
	 * clicks read it at click time as the request code.
	 */
	private int index = -1;

	private String activityId, name;
	/**
	 * A value of 0 gives two grid columns and any other value gives one; it is -1 when the extra
	 * is absent. It is also passed to each ImageAdapter.
	 */
	private int urlType;
	/**
	 * The maximum number of selections. A value of 1 switches the title to the single-choice
	 * suffix.
	 */
	private int selectcount;
	private String digest;
	private ScrollView mScrollView;
	private View vSubmit;
	/** 当前活动最少选择多少项才能提交 */
	private int selectMinCount;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_activity_toupiao;
	}

	/**
	 * Returns false and shows a toast once the current total has reached selectcount. For example,
	 * with selectcount 3 and 3 options already selected, it returns false.
	 */
	public boolean isCanSelect() {
		boolean b = true;
		int getSelectCount = getSelectCount();
		if (getSelectCount >= selectcount) {
			b = false;
			ToastUtil.showShort(context, "最多只能选择" + selectcount + "张");
		} else {
			b = true;
		}
		return b;
	}

	/**
	 * Totals the selected options across all topics. A topic with exactly one option is read from
	 * topicList itself, while larger topics are read from the adapter list in their grid, which
	 * onActivityResult may have replaced.
	 */
	public int getSelectCount() {
		int count = 0;
		for (int i = 0; i < topicList.size(); i++) {
			if (topicList.get(i).optionList.size() == 1) {// 只有一个时
				for (int j = 0; j < topicList.get(i).optionList.size(); j++) {
					if (topicList.get(i).optionList.get(j).isSelect) {
						count++;
					}
				}
			} else {
				// Depends on row i holding a GridView tagged with Integer i, as set in initData.
				LinearLayout linearlayoutView = (LinearLayout) viewHolder
						.getChildAt(i);
				GridView grid = (GridView) linearlayoutView
						.findViewWithTag(i);
				ImageAdapter adapter = (ImageAdapter) grid.getAdapter();
				List<Topic.Option> list = adapter.getList();
				for (int j = 0; j < list.size(); j++) {
					Topic.Option option = list.get(j);
					boolean isSelect = option.isSelect;
					if (isSelect) {
						count++;
					}
				}
			}
		}
		return count;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_outdoor_commit:
			List<Topic.Answer> answerList = new ArrayList<Topic.Answer>();
			int count = 0;
			// Walks the view rows, so row i lines up with topicList.get(i). Each selected option
			// becomes an Answer carrying the topic id, the option id and type 1.
			for (int i = 0; i < viewHolder.getChildCount(); i++) {
				LinearLayout linearlayoutView = (LinearLayout) viewHolder
						.getChildAt(i);
				GridView grid = (GridView) linearlayoutView
						.findViewWithTag(i);
				ImageAdapter adapter = (ImageAdapter) grid.getAdapter();
				List<Topic.Option> list = adapter.getList();
				for (int j = 0; j < list.size(); j++) {
					Topic.Option option = list.get(j);
					boolean isSelect = option.isSelect;
					if (isSelect) {
						count++;
						answerList.add(new Topic.Answer(topicList.get(i).id + "",
								option.id + "", 1));
					}
				}
			}
			// The checks run in order: nothing selected, then below the minimum, then above the
			// maximum, and only input that passes all three is posted. For example, with a minimum
			// of 2, a maximum of 3 and 1 selected, the minimum toast shows and no request is sent.
			if (count == 0) {
				ToastUtil.showShort(context, "请投票后提交");
				return;
			} else if (selectMinCount > count) {
				ToastUtil.showShort(context, "最少选择" + selectMinCount + "项");
			} else if (count > selectcount) {
				ToastUtil.showShort(context, "最多选择" + selectcount + "项");
			} else {
				requestData(answerList);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 提交至服务器
	 */
	public void requestData(List<Topic.Answer> answerList) {
		// The button stays disabled until a reply arrives. It is re-enabled on a null or
		// unparsable response or a non-zero code, so a failed vote can be retried.
		vSubmit.setEnabled(false);
		Request008 request = new Request008();
		request.msgId = "APP018";
		request.userId = userId;
		request.activityId = activityId;
		request.answerList = answerList;
		String json = gson.toJson(request);
		LogUtil.i(context, json);
		MyHttpUtils.post(context, Servers.server_network, json,
				new MyHttpUtils.RequestCallback() {

					@Override
					public void success(String response) {
						if (response == null) {
							if (vSubmit != null) {
								vSubmit.setEnabled(true);
							}
						} else {
							LogUtil.i(context, response);
							ResponseCommon reponse = GsonUtils.fromJson(
									response, ResponseCommon.class);
							if (reponse != null) {
								// Code 0 means the vote was accepted. The activity id, name,
								// digest and selectcount are forwarded as strings to the result
								// screen, and this screen closes.
								if (reponse.code == 0) {
									ToastUtil.showShort(context, "投票成功");
									Bundle bundle = new Bundle();
									bundle.putString("activityId", activityId);
									bundle.putString("name", name);
									bundle.putString("digest", digest);
									bundle.putString("selectcount", selectcount + "");
									IntentUtil.goToActivity(context,
											TouPiaoResultActivity.class, bundle);
									finish();
								} else {
									if (vSubmit != null) {
										vSubmit.setEnabled(true);
									}
									ToastUtil.showShort(context, reponse.message);
								}
							} else {
								vSubmit.setEnabled(true);
								ToastUtil.showShort(context, "数据异常");
							}
						}
					}
				});
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.activity_toupiao_title);
		titleView = (TitleView) findViewById(R.id.titleView);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		viewHolder = (LinearLayout) findViewById(R.id.toupiao_tupian_view);
		vSubmit = findViewById(R.id.activity_outdoor_commit);
		vSubmit.setOnClickListener(this);
		
		// A null list only shows a toast, which leaves the other fields at their defaults;
		// initData then returns early.
		topicList = (List<Topic>) getIntent().getSerializableExtra("list");
		if (topicList == null) {// 数据异常
			ToastUtil.showShort(context, "数据异常");
		} else {
			// Integer.parseInt requires the "selectcount" extra to be a decimal string.
			selectcount = Integer.parseInt(getIntent().getExtras().getString("selectcount"));
			activityId = getIntent().getExtras().getString("activityId");
			digest = getIntent().getExtras().getString("digest");
			name = getIntent().getExtras().getString("name");
			selectMinCount = getIntent().getExtras().getInt("selectMinCount", 0);
			urlType = getIntent().getIntExtra("urlType", -1);
			// Falls back to the activity name when the digest is empty or is the literal text
			// "null".
			if (TextUtils.isEmpty(digest) || "null".equals(digest)) {
				digest = name;
			}

			// Appends a blue suffix to the title: "(单选)" when selectcount is 1, otherwise
			// "(最多选N项)". For example, a selectcount of 3 gives "(最多选3项)".
			if (selectcount == 1) {
				title.setText(Html.fromHtml(digest
						+ "<font color = #0079FE>(单选)</font>"));
			} else {
				title.setText(Html.fromHtml(digest
						+ "<font color = #0079FE>(最多选" + selectcount
						+ "项)</font>"));
			}
			mScrollView.smoothScrollTo(0, 10);
			addLeftReturnMenu();
		}
	}

	@Override
	protected void initData() {
		if (topicList == null) {
			return;
		}
		for (int i = 0; i < topicList.size(); i++) {// 总体循环
			index = i;
			View infalteView = View.inflate(context,
					R.layout.activity_activity_toupiao_item, null);
			final GridView gridView = (GridView) infalteView
					.findViewById(R.id.toupiao_item_noScrollgridview);
			if (urlType == 0) {
				gridView.setNumColumns(2);
			} else {
				gridView.setNumColumns(1);
			}
			TextView name = (TextView) infalteView
					.findViewById(R.id.toupiao_item_name);
			name.setText(topicList.get(i).title);
			
			final ImageAdapter adapter = new ImageAdapter(gridView,
					this, topicList.get(i).optionList, selectcount, urlType);
			// The tag lets findViewWithTag(i) find this grid later. The click handler also reads
			// it back as "myPosition".
			gridView.setTag(i);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putInt("myPosition", (Integer) gridView.getTag());
					bundle.putInt("selectcount", selectcount);
					// Sends the current total across all topics, so the opened screen receives it
					// together with selectcount.
					bundle.putInt("getSelectCount", getSelectCount());
					bundle.putSerializable("list",
							(Serializable) adapter.getList());
					IntentUtil.gotoActivityForResult(TouPiaoActivity.this,
							PhotoActivity3.class, index, bundle);
				}
			});
			viewHolder.addView(infalteView);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i(context, requestCode + "");
		// The returned "position" extra names the topic row. Its grid's adapter takes the returned
		// list and redraws, so getSelectCount and onClick then see the updated selections.
		int position = data.getExtras().getInt("position");
		LinearLayout linearlayoutView = (LinearLayout) viewHolder
				.getChildAt(position);
		GridView grid = (GridView) linearlayoutView.findViewWithTag(position);
		ImageAdapter adapter = (ImageAdapter) grid.getAdapter();
		List<Topic.Option> list = (List<Topic.Option>) data.getExtras().getSerializable(
				"list");
		adapter.setList(list);

		adapter.notifyDataSetChanged();

		super.onActivityResult(requestCode, resultCode, data);
	}

}
