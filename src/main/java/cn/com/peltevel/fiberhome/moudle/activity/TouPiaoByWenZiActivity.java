/*
 * Shows a text vote for one topic, the first in the serialized list from the intent, with its
 * options listed in a ListView through MyAdapter. Tapping a row toggles Option.isSelect, as a
 * single choice when selectcount is "1" and otherwise capped at selectcount. Options with isBlank
 * set show an EditText whose text is written into the option's inputString. On submit, the
 * selected options become type-2 Answers carrying any typed text, the minimum count is checked,
 * the button is disabled and an APP018 request is posted. The reply re-enables the button, and
 * code 0 opens TouPiaoResultActivity and closes this screen. The adapter's option list is both
 * what is drawn and the record of the selections.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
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

import java.util.ArrayList;
import java.util.List;

public class TouPiaoByWenZiActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title;
	private TitleView titleView;
	private ListView mListView;
	private List<Topic> topicList;
	private MyAdapter myAdapter;
	/**
	 * Only topicList.get(0) is shown and submitted.
	 */
	private Topic topic;

	private String activityId, name;
	/**
	 * Kept as a String: it is compared with "1" for the title, parsed on every tap, and forwarded
	 * unchanged to the result screen.
	 */
	private String selectcount;
	private String digest;
	private ScrollView mScrollView;

	private TextView activity_outdoor_commit;
	/** 当前活动最少选择多少项才能提交 */
	private int selectMinCount;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_activity_toupiao_wenzi;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_outdoor_commit:
			List<Topic.Answer> answerList = new ArrayList<Topic.Answer>();
			// At the last index, if no answer has been collected, a toast is shown and the method
			// returns without posting.
			for (int i = 0; i < myAdapter.list.size(); i++) {
				Topic.Option option = myAdapter.list.get(i);
				if (option.isSelect) {
					Topic.Answer answer = new Topic.Answer(topic.id + "", option.id + "", 2);
					// Only blank-type options carry the typed text as the answer content.
					if(option.isBlank){
						answer.setContent(option.inputString);
					}
					answerList.add(answer);
				} 
				if (i + 1 == myAdapter.list.size() && answerList.size() == 0) {
					ToastUtil.showShort(context, "请投票后提交");
					return;
				}
			}
			// No maximum check is made here because the tap handler already refuses selections
			// beyond selectcount.
			if (selectMinCount > answerList.size()) {
				ToastUtil.showShort(context, "最少选择" + selectMinCount + "项");
			} else {
				activity_outdoor_commit.setEnabled(false);
				commitData(answerList);
			}
			break;

		default:
			break;
		}
	}

	private void commitData(List<Topic.Answer> answerList) {
		Request008 request = new Request008();
		request.msgId = "APP018";
		request.userId = userId;
		request.activityId = activityId + "";
		request.answerList = answerList;
		String json = gson.toJson(request);
		LogUtil.i(context, json);
		MyHttpUtils.post(context, Servers.server_network, json,
				new MyHttpUtils.RequestCallback() {

					@Override
					public void success(String response) {
						// Re-enabled first, on any reply, so a failed vote can be sent again.
						activity_outdoor_commit.setEnabled(true);
						if (response == null) {
							ToastUtil.showShort(context, R.string.net_error);
						} else {
							LogUtil.i(context, response);
							ResponseCommon reponse = GsonUtils.fromJson(
									response, ResponseCommon.class);
							if (reponse != null) {
								if (reponse.code == 0) {
									ToastUtil.showShort(context, "投票成功");
									Bundle bundle = new Bundle();
									bundle.putString("activityId", activityId);
									bundle.putString("name", name);
									bundle.putString("digest", digest);
									bundle.putString("selectcount", selectcount);
									IntentUtil.goToActivity(context,
											TouPiaoResultActivity.class, bundle);
									finish();
								} else {
									ToastUtil.showShort(context, reponse.message);
								}
							}
						}
					}
				});
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.activity_toupiao_title);
		activity_outdoor_commit = (TextView) findViewById(R.id.activity_outdoor_commit);
		mListView = (ListView) findViewById(R.id.activity_toupiao_mlistView);
		titleView = (TitleView) findViewById(R.id.titleView);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		activity_outdoor_commit.setOnClickListener(this);
		topicList = (List<Topic>) getIntent().getSerializableExtra("list");
		digest = getIntent().getExtras().getString("digest");
		if (topicList == null) {// 数据异常
			// Disables submit so that nothing can be posted while there is no topic to vote on.
			activity_outdoor_commit.setEnabled(false);
			ToastUtil.showShort(context, "数据异常");
		} else {
			selectcount = getIntent().getExtras().getString("selectcount");
			activityId = getIntent().getExtras().getString("activityId");
			selectMinCount = getIntent().getExtras().getInt("selectMinCount", 0);
			name = getIntent().getExtras().getString("name");
			mScrollView.smoothScrollTo(0, 10);
			addLeftReturnMenu();
			List<Topic.Option> list = new ArrayList<Topic.Option>();
			if (topicList != null && topicList.size() != 0) {
				topic = topicList.get(0);
				if (TextUtils.isEmpty(digest) || "null".equals(digest)) {
					digest = name;
				}

				if (selectcount.equals("1")) {
					title.setText(Html.fromHtml(digest
							+ "<font color = #0079FE>(单选)</font>"));
				} else {
					title.setText(Html.fromHtml(digest
							+ "<font color = #0079FE>(最多选" + selectcount
							+ "项)</font>"));
				}
				myAdapter = new MyAdapter(context, topic.optionList);
				mListView.setAdapter(myAdapter);

				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Single choice: the tapped option's state is remembered, every option is
						// cleared, and the tapped one is flipped. Tapping the selected option
						// therefore leaves nothing selected, and tapping another option moves the
						// selection.
						if (Integer.parseInt(selectcount) == 1) {
							boolean isSelect = myAdapter.list.get(position).isSelect;
							for (Topic.Option option : myAdapter.list) {
								option.isSelect = false;
							}
							myAdapter.list.get(position).isSelect = isSelect ? false
									: true;
							myAdapter.notifyDataSetChanged();
						} else {
							// Multiple choice: when deselecting, count stays 0, so deselecting is
							// always allowed. When selecting, count is the number already selected
							// plus 1. For example, with a maximum of 3 and 3 selected, count
							// becomes 4 and the tap is refused with a toast.
							int count = 0;
							boolean isSelect = myAdapter.list.get(position).isSelect;
							if (!isSelect) {
								for (Topic.Option option : myAdapter.list) {
									if (option.isSelect) {
										count++;
									}
								}
								count++;
							}
							if (count > Integer.parseInt(selectcount)) {
								ToastUtil.showShort(context, "最多选择"
										+ selectcount + "项");
							} else {
								myAdapter.list.get(position).isSelect = isSelect ? false
										: true;
								myAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			} else {
				activity_outdoor_commit.setEnabled(false);
				ToastUtil.showShort(context, "数据异常");
			}
		}
	}

	@Override
	protected void initData() {
	}

	class MyAdapter extends MyBaseAdapter<Topic.Option> {

		public MyAdapter(Context context, List<Topic.Option> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated only when convertView is null, and
			// otherwise the views stored in its tag are reused.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.activity_activity_toupiao_wenzi_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.toupiao_wenzi_item_icon);
				holder.question = (TextView) convertView.findViewById(R.id.toupiao_wenzi_item_name);
				holder.edittext = (EditText) convertView.findViewById(R.id.edittext);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The two touch listeners flip descendant focusability: touching the EditText lets its
			// parent pass focus to descendants, and touching the row blocks it. Both return false,
			// so normal touch handling continues after them.
			holder.edittext.setOnTouchListener(new View.OnTouchListener() {  
                public boolean onTouch(View v, MotionEvent event) {  
                    ((ViewGroup) v.getParent()).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    return false;  
                }  
            });  
			convertView.setOnTouchListener(new View.OnTouchListener() {  
                public boolean onTouch(View v, MotionEvent event) {  
                	((ViewGroup) v).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                	return false;  
                }  
            }); 
			final ViewHolder holderRef = holder;
			// The tag holds the option this row shows now, so text-change callbacks write to the
			// current option even after the row is recycled for another position.
			holder.edittext.setTag(list.get(position));
			holder.edittext.setText(list.get(position).inputString);
			holder.question.setText(list.get(position).content);
			if (list.get(position).isSelect) {
				holder.icon.setImageResource(R.drawable.ic_select_01);
			} else {
				holder.icon.setImageResource(R.drawable.ic_unselect_01);
			}
			if (list.get(position).isBlank) {
				holder.edittext.setVisibility(View.VISIBLE);
				// Each watcher looks up the option from the EditText's tag when the text changes,
				// not the option that was bound when the watcher was added.
				holder.edittext.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start, int before, int count) {
						Topic.Option bean = (Topic.Option) holderRef.edittext.getTag();
						bean.inputString = s.toString();
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void afterTextChanged(Editable s) {
					}

				});
			} else {
				// Options that are not blank-type hide the input field.
				holder.edittext.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Caches the three views of a row so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			private EditText edittext;
			private ImageView icon;
			private TextView question;
		}

	}

}
