/*
 * Shows the sign-up members passed in by the launching screen as a stack of rows, one per member,
 * each row listing every field as "name：value". Rows can be removed after a confirm dialog. A
 * member can be added through SignUpAddActivity, which returns the whole new list. Tapping a row
 * returns the list and that row's index to the caller. The OK button posts the list to the server,
 * and the screen then jumps back to ActivityDetailInfoActivity. The field `list` is the single
 * source of truth, and every change to it is followed by addView() to rebuild all rows.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.http.response.ResultMap;
import cn.com.peltevel.fiberhome.model.ActivityInfo;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 报名列表
 * 
 */
public class SignUpListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for SignUpAddActivity; onActivityResult only accepts a result carrying this
	 * same value.
	 */
	private static final int request_code = 2;
	private Button btnOk;
	private ActivityInfo activityInfo;
	private TitleView titleView;

	private List<View> childViews;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_sign_list;
	}

	/**
	 * The launching intent must carry the extras "fieldList", "activityInfo" and "info", because
	 * all three are read here without null checks.
	 */
	@Override
	protected void initView() {

		findViewById(R.id.loadingView).setVisibility(View.GONE);
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20,
				onBackClickListener);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		fieldList = (List<ResultMap.MyField>) getIntent().getExtras().getSerializable(
				"fieldList");
		activityInfo = (ActivityInfo) getIntent().getExtras().getSerializable(
				"activityInfo");
		// The add menu is shown only when the activity allows at least one extra person besides
		// the user.
		if (activityInfo.maxother >= 1) {
			titleView.addRightDrawableMenu(this, R.drawable.ic_add, 20, 20,
					onMenuClickListener);
		}

		list = (List<Map<String, String>>) getIntent().getSerializableExtra(
				"info");
		layoutList = (ViewGroup) findViewById(R.id.layout_list);
		addView();

	}

	@Override
	protected void initData() {

	}

	private List<Map<String, String>> list;
	private List<ResultMap.MyField> fieldList;
	private ViewGroup layoutList;

	/**
	 * Rebuilds every row from scratch, so each row's tag is always its current index in list. Each
	 * row's height is fixed up after layout.
	 */
	private void addView() {

		layoutList.removeAllViews();

		childViews = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < list.size(); i++) {
			final int position = i;
			View view = inflater.inflate(R.layout.item_sign_up, null);
			final View contentView = view.findViewById(R.id.mymultiViewGroup);
			// The same index tag is set on the content view, on the delete button and on the data
			// view. The click, long-click and delete handlers read it back as the position to act
			// on.
			contentView.setTag(Integer.valueOf(position));
			final Button btnDelete = (Button) view.findViewById(R.id.btn_delete);
			btnDelete.setOnClickListener(onDeleteClickListener);
			btnDelete.setTag(Integer.valueOf(position));

			final ViewGroup dataView = (ViewGroup) view.findViewById(R.id.data_view);

			TextView textView;
			Map<String, String> map = list.get(i);
			for (int j = 0; j < fieldList.size(); j++) {
				textView = (TextView) inflater.inflate(R.layout.layout_text,
						null);
				ResultMap.MyField field = fieldList.get(j);
				// Two-character names get four spaces between their characters; for example, "AB"
				// with value "x" shows as "A    B：x". Longer or shorter names are shown unchanged.
				// A field missing from the map shows "null".
				if (field.name.length() == 2) {
					textView.setText(field.name.substring(0, 1) + "    "
							+ field.name.substring(1, 2) + "："
							+ map.get(field.name));
				} else {
					textView.setText(field.name + "："
							+ map.get(field.name));
				}
				dataView.addView(textView);

			}
			dataView.setTag(Integer.valueOf(i));
			dataView.setOnClickListener(onItemClickListener);

			childViews.add(view);
			layoutList.addView(view);

			// Posted so that it runs after layout, once child heights are known; before layout,
			// getHeight() returns 0.
			view.post(new Runnable() {

				@Override
				public void run() {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView
							.getLayoutParams();
					int count = dataView.getChildCount();
					// A single-line row gets a fixed 50dp height for both the content view and the
					// delete button, plus a 10dp top margin on its text. Multi-line rows take the
					// sum of their line heights plus 6dp; for example, three 40px lines give 120px
					// plus 6dp.
					if (count == 1) {
						TextView textView = (TextView) dataView.getChildAt(0);
						LinearLayout.LayoutParams tvLp = (LinearLayout.LayoutParams) textView
								.getLayoutParams();
						tvLp.setMargins(tvLp.leftMargin,
								DensityUtils.dip2px(context, 10),
								tvLp.rightMargin, tvLp.bottomMargin);
						textView.setLayoutParams(tvLp);
						
						lp.height = DensityUtils.dip2px(context, 50);
						
						LinearLayout.LayoutParams btnLp = (LinearLayout.LayoutParams) btnDelete
								.getLayoutParams();
						btnLp.height = DensityUtils.dip2px(context, 50);
						btnDelete.setLayoutParams(btnLp);
					} else if (count > 1){

						lp.height = 0;
						for (int j = 0; j < count; j++) {

							lp.height += dataView.getChildAt(j).getHeight();
						}
						
						lp.height += DensityUtils.dip2px(context, 6);
					}
					contentView.setLayoutParams(lp);
				}
			});
			dataView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					final Dialog dialog = DialogUtil.getMenuDialog(
							(SignUpListActivity) context, LayoutInflater
									.from(context).inflate(
											R.layout.dialog_confirm_style_blue_update, null),
							Gravity.CENTER);
					TextView titleView = (TextView) dialog
							.findViewById(R.id.tx_title);
					TextView msgView = (TextView) dialog
							.findViewById(R.id.tx_msg);
					Button deleteBtn = (Button) dialog
							.findViewById(R.id.btn_confirm);
					deleteBtn.setText("确定");
					Button cancelBtn = (Button) dialog
							.findViewById(R.id.btn_cancel);
					titleView.setText("提示");
					msgView.setText("您要删除此项吗？");
					cancelBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();

						}
					});
					deleteBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							// The Integer tag is unboxed to an int, so list.remove(int) removes by
							// index rather than by object.
							int poistion = (Integer) dataView.getTag();
							list.remove(poistion);
							addView();
							dialog.dismiss();
						}

					});
					dialog.show();
					return true;
				}
			});
		}

	}

	/**
	 * Reuses the launching intent as the result and puts in the current list and the tapped index
	 * under the key "poistion". It then finishes with RESULT_OK.
	 */
	public View.OnClickListener onItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int poistion = (Integer) v.getTag();
			Intent intent = getIntent();
			intent.putExtra("list", (Serializable) list);
			intent.putExtra("poistion", poistion);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	public View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
		public void onClick(final View v) {

			final Dialog dialog = DialogUtil.getMenuDialog(
					(SignUpListActivity) context,
					LayoutInflater
							.from(context)
							.inflate(R.layout.dialog_confirm_style_blue_update, null),
					Gravity.CENTER);
			TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
			TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
			Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
			deleteBtn.setText("确定");
			Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
			titleView.setText("提示");
			msgView.setText("您要删除此项吗？");
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();

				}
			});
			deleteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					// Reads the index tag from the pressed delete button only when the deletion is
					// confirmed. The value is an int, so the entry is removed by position.
					int poistion = (Integer) v.getTag();
					list.remove(poistion);
					addView();
					dialog.dismiss();
				}

			});
			dialog.show();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// An empty list is never uploaded; the user is shown a toast instead.
			if (list.size() > 0) {
				uploadData(list);
			} else {
				ToastUtil.showShort(context, "请添加报名成员");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sends one request with message id "APP018", the activity id as a string, the current user id
	 * and all member maps. The loading dialog is dismissed on every success callback. A null or
	 * unparsable result then gives no further feedback.
	 */
	public void uploadData(final List<Map<String, String>> list) {
		showLoadingDialog("报名中");
		Gson gson = new Gson();
		Request008 request = new Request008();
		request.msgId = "APP018";
		request.activityId = activityInfo.id + "";
		request.userId = MyApplication.getApplication().getUserId_2();
		request.userInfoList = list;
		final String requestString = gson.toJson(request);
		LogUtil.i(this, requestString);
		MyHttpUtils.post(this, Servers.server_network, requestString,
				new MyHttpUtils.RequestCallback() {

					@Override
					public void success(String result) {
						dismissLoadingDialog();
						if (result != null) {
							ResponseCommon response = GsonUtils.fromJson(result,
									ResponseCommon.class);
							if (response != null) {
								// Code 0 means success. CLEAR_TOP with SINGLE_TOP brings an
								// existing ActivityDetailInfoActivity to the front and closes the
								// screens above it, passing it the success flag and the member
								// count. Any other code shows the server's message.
								if (response.code == 0) {
									ToastUtil.showShort(SignUpListActivity.this,
											" 报名成功");
									Intent i = new Intent(context, ActivityDetailInfoActivity.class);
									i.putExtra("success", true);
									i.putExtra("num", list.size());
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(i);
									finish();
								} else {
									ToastUtil.showShort(SignUpListActivity.this,
											response.message);
								}
							}
						}
					}
				});

	};

	public View.OnClickListener onBackClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
		}
	};

	public View.OnClickListener onMenuClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The limit is maxother plus the user. For example, if maxother is 2, adding is
			// allowed while fewer than 3 rows exist, and with 3 rows the toast names 3 people.
			if (activityInfo.maxother + 1 > layoutList.getChildCount()) {
				Intent intent = new Intent(SignUpListActivity.this,
						SignUpAddActivity.class);
				intent.putExtra("info", (Serializable) list);
				intent.putExtra("fieldList", (Serializable) fieldList);
				intent.putExtra("activityInfo", activityInfo);
				startActivityForResult(intent, request_code);
			} else {
				ToastUtil.showShort(SignUpListActivity.this,
						"参加人数不能超过" + (activityInfo.maxother + 1) + "个人");
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The add screen returns the full updated list under "info", which replaces the current
		// list before the rows are rebuilt.
		if(request_code == requestCode && resultCode == RESULT_OK){
			list = (List<Map<String, String>>) data.getSerializableExtra(
					"info");
			addView();
		}
	}

}
