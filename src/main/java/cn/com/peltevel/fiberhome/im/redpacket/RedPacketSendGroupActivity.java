/*
 * Lets the user enter, check and pay for a red packet sent to a group chat, in one of two modes: a
 * lucky-draw packet where the amount field is the total, or a common packet where it is the amount
 * for each packet. The text watchers on the amount and count fields feed the shared fields amount,
 * redpacketCount and type. They then recompute the displayed total and re-check the limits, which
 * enables or disables the send button. Each resume fetches the user's points balance in the
 * background. Pressing send opens the pay dialog once a positive balance is known, and otherwise
 * fetches the balance first. A successful payment returns the blessing text to the caller through
 * setResult.
 */
package cn.com.peltevel.fiberhome.im.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.im.utils.DecimalDigitsInputFilter;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

public class RedPacketSendGroupActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The two mode tags: type holds the active one, and each SwitchClickSpan is built with the
	 * mode its text describes.
	 */
	private static final int TYPE_RANDOW = 1;// 拼手气红包
	private static final int TYPE_COMMON = 2;// 普通红包

	/**
	 * Decides what amount means (the total in TYPE_RANDOW, the amount for each packet in
	 * TYPE_COMMON) and which limit checkCanSendRedPactket applies.
	 */
	private int type = TYPE_RANDOW;
	/**
	 * The limits are in points: the total cap for lucky-draw mode, the cap for each packet in
	 * common mode, and the packet count cap; the error texts repeat these numbers, so change both
	 * together.
	 */
	private int MAX_TOTAL_AMOUNT = 200000;
	private int MAX_SINGLE_AOUNT = 2000;
	private int MAX_COUNT = 100;

	private Button btn_send;
	private TextView text_amount;
	private TextView text_label_jifen0;
	private TextView text_label_jifen1;
	private TextView text_pin;
	private TextView text_group_count;
	private TextView text_redpacket_type;
	private TextView text_tips_error;
	private TextView text_tips_common;
	private EditText edittext_amount;
	private EditText edittext_desc;
	private EditText edittext_count;

	private double amount = 0;// 拼手气:总金额;普通红包:单个金额
	private int redpacketCount;
	private String groupId;
	private String desc = "恭喜发财，大吉大利";		

	/**
	 * Only used for the member-count label; it is filled from the local group cache or, failing
	 * that, from the async server lookup.
	 */
	private int mememberCount;
	private SpannableString redpacket_random;
	private SpannableString redpacket_common;

	/**
	 * Points balance from the last successful fetch; a value of zero is treated as not loaded, so
	 * every send click then fetches it again.
	 */
	private double integral;
	private PayDetailDialog mPayDetailDialog;

	public static void startActForResult(Activity context, int requestCode, String groupId) {
		Intent intent = new Intent(context, RedPacketSendGroupActivity.class);
		intent.putExtra("groupId", groupId);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_redpacket_send_group;
	}

	@Override
	protected void initView() {
		text_amount = (TextView) findViewById(R.id.text_amount);
		text_label_jifen0 = (TextView) findViewById(R.id.text_label_jifen0);
		text_label_jifen1 = (TextView) findViewById(R.id.text_label_jifen1);
		text_pin = (TextView) findViewById(R.id.text_pin);
		text_group_count = (TextView) findViewById(R.id.text_group_count);
		text_redpacket_type = (TextView) findViewById(R.id.text_redpacket_type);
		text_tips_error = (TextView) findViewById(R.id.text_tips_error);
		text_tips_common = (TextView) findViewById(R.id.text_tips_common);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		edittext_amount = (EditText) findViewById(R.id.edittext_amount);
		// The length filter caps the raw text at 8 characters, and DecimalDigitsInputFilter(1)
		// limits it to one decimal place.
		edittext_amount
		.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8), new DecimalDigitsInputFilter(1) });//最多可输入8个字符，保留一位小数
		edittext_amount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					if (s.length() > 0) {
						double s_amount = Double.parseDouble(s.toString());
						//保留一位小数
						amount = Double.parseDouble(new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US)).format(s_amount));
					} else {
						amount = 0;
					}
					changeAmountTextColor();
					calculationTotalAmount();
					checkCanSendRedPactket();
				} catch (Exception e) {
					amount = 0;
					calculationTotalAmount();
					checkCanSendRedPactket();
				}
			}
		});
		edittext_desc = (EditText) findViewById(R.id.edittext_desc);
		edittext_desc.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });//最多可输入25个字符
		edittext_desc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					desc = s.toString();
				} else {
					desc = "恭喜发财，大吉大利";
				}
			}
		});
		edittext_count = (EditText) findViewById(R.id.edittext_count);
		// Called again by every edit, so the total and the send state follow the count just as
		// they follow the amount.
		edittext_count.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					redpacketCount = Integer.parseInt(s.toString());
				} else {
					redpacketCount = 0;
				}
				calculationTotalAmount();
				checkCanSendRedPactket();
			}
		});
	}

	@Override
	protected void initData() {
		groupId = getIntent().getStringExtra("groupId");
		String[] tips = getResources().getStringArray(R.array.redpacket_tips);
		// Picks one of the first three tips, so the redpacket_tips array must hold at least three
		// entries.
		text_tips_common.setText(tips[new Random().nextInt(3)]);

		redpacket_random = new SpannableString("当前为拼手气红包，改为普通红包");
		// The span covers characters 9 to 15, "改为普通红包", so only the switch phrase is clickable;
		// the common-mode text uses 8 to 15 because its switch phrase is one character longer.
		redpacket_random.setSpan(new SwitchClickSpan(TYPE_RANDOW), 9, 15,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// setSpan可以让字符串的一部分采用特定的样式
		redpacket_common = new SpannableString("当前为普通红包，改为拼手气红包");
		redpacket_common.setSpan(new SwitchClickSpan(TYPE_COMMON), 8, 15,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_redpacket_type.setText(redpacket_random);
		text_redpacket_type.setMovementMethod(LinkMovementMethod.getInstance());// 对于有多项可点选内容的消息，若使它们能够成功响应点击，可通过
		// setMovementMethod进行设置

		EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
		if (group != null) {
			mememberCount = group.getMemberCount();
			// %1s has a minimum width of 1, so the count prints unpadded, e.g. "本群共12人".
			text_group_count.setText(String.format("本群共%1s人", mememberCount));
		} else {
			EMClient.getInstance().groupManager()
			.asyncGetGroupFromServer(groupId, new EMValueCallBack<EMGroup>() {

				@Override
				public void onSuccess(final EMGroup value) {
					RedPacketSendGroupActivity.this
					.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (value != null) {

								mememberCount = value.getMemberCount();
								text_group_count.setText(String.format(
										"本群共%1s人", mememberCount));
							}
						}
					});
				}

				@Override
				public void onError(int error, String errorMsg) {

				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 请求余额
		requestRiches(false);
	}

	/**
	 * The error is hidden first, so at most one message shows, and the checks run in order: the
	 * count cap, a count of zero or less, then the amount rules for the current mode. An empty
	 * count keeps the button disabled without a message.
	 */
	private void checkCanSendRedPactket() {
		hideErrorMsg();

		if (redpacketCount > MAX_COUNT) {
			showErrorMsg("一次最多发100个红包");
			btn_send.setEnabled(false);
		} else if (redpacketCount <= 0) {
			btn_send.setEnabled(false);
		} else {
			if (type == TYPE_RANDOW) {
				if (amount == 0) {
					btn_send.setEnabled(false);
				} else if (amount > MAX_TOTAL_AMOUNT) {
					showErrorMsg("单次支付总额不可超过200000积分");
					btn_send.setEnabled(false);
				} else if(amount/redpacketCount  < 0.1){
					showErrorMsg("单个红包金额不可低于0.1积分");
					btn_send.setEnabled(false);
				} else {
					btn_send.setEnabled(true);
				}
			} else {
				if (amount == 0) {
					btn_send.setEnabled(false);
				} else if (amount > MAX_SINGLE_AOUNT) {
					showErrorMsg("单个红包金额不可超过2000积分");
					btn_send.setEnabled(false);
				} else {
					btn_send.setEnabled(true);
				}
			}
		}
	}

	private void changeAmountTextColor() {
		if (type == TYPE_RANDOW) {
			if (amount > MAX_TOTAL_AMOUNT) {
				setAmountTextColor(0xffd22f2f);
			} else if(amount/redpacketCount  < 0.1){
				setAmountTextColor(0xffd22f2f);
			} else {
				setAmountTextColor(0xff333333);
			}
		} else {
			if (amount > MAX_SINGLE_AOUNT) {
				setAmountTextColor(0xffd22f2f);
			} else {
				setAmountTextColor(0xff333333);
			}
		}
	}

	private void setAmountTextColor(int color) {
		text_label_jifen0.setTextColor(color);
		text_label_jifen1.setTextColor(color);
		edittext_amount.setTextColor(color);
	}

	/**
	 * 计算总金额:拼手气:amount;普通红包:amount*count
	 */
	private void calculationTotalAmount() {
		//保留一位小数
		String str_amount;
		if (type == TYPE_RANDOW) {
			str_amount = String.valueOf(amount);
		} else {
			// Lucky-draw mode shows amount as it is. Common mode multiplies and rounds again to
			// one decimal, because products such as 0.1 × 3 come out as 0.30000000000000004 in
			// double arithmetic.
			str_amount = String.valueOf(Double.parseDouble(new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US)).format((amount) * redpacketCount)));
		}
		text_amount.setText(str_amount);
	}

	private void showErrorMsg(String msg) {
		text_tips_error.setText(msg);
		text_tips_error.setVisibility(View.VISIBLE);
	}

	private void hideErrorMsg() {
		text_tips_error.setVisibility(View.GONE);
	}

	//红包类型切换
	class SwitchClickSpan extends ClickableSpan implements View.OnClickListener {

		/**
		 * Holds the mode the span's text describes, not the mode a click switches to.
		 */
		private int mtype;

		public SwitchClickSpan(int type) {
			mtype = type;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#007AFF"));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			if (mtype == TYPE_RANDOW) {
				// type changes before setText below, so the amount watcher that setText triggers
				// already sees the new mode.
				type = TYPE_COMMON;
				text_redpacket_type.setText(redpacket_common);
				// 拼手气切换为普通红包:单个金额调整为总金额/数量
				text_label_jifen0.setText("单个金额");
				text_pin.setVisibility(View.GONE);
				if (amount > 0 && redpacketCount > 0) {
					//保留一位小数
					amount = Double.parseDouble(new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US)).format(amount/redpacketCount));
					// setText fires the amount watcher, which re-parses the value and runs the
					// colour, total and send checks once before the calls at the end of this
					// method.
					edittext_amount.setText(String.valueOf(amount));
				}
			} else if (mtype == TYPE_COMMON) {
				type = TYPE_RANDOW;
				text_label_jifen0.setText("总金额");
				text_pin.setVisibility(View.VISIBLE);
				text_redpacket_type.setText(redpacket_random);
				// 普通切换为拼手气红包:总金额调整为单个金额*数量
				if (amount > 0 && redpacketCount > 0) {
					//保留一位小数
					amount = Double.parseDouble(new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US)).format(amount * redpacketCount));
					edittext_amount.setText(String.valueOf(amount));
				}
			}

			// The movement method is set again after the text changes, so the new span stays
			// clickable.
			text_redpacket_type.setMovementMethod(LinkMovementMethod
					.getInstance());
			//总金额调整
			calculationTotalAmount();
			//校验状态切换
			checkCanSendRedPactket();
		}
	}

	/**
	 * Every click on this listener, which is only set on the send button, goes to the pay dialog
	 * or to a balance fetch that opens the dialog when it succeeds.
	 */
	@Override
	public void onClick(View v) {
		//判断余额是否已获取
		if(integral>0){
			//进入支付详情
			showPayDetailDialog();
		}else{
			//请求余额
			requestRiches(true);
		}
	}

	/**
	 * 获取积分信息
	 */
	private void requestRiches(final boolean isShow) {

		if(isShow){
			//拉起余额加载进度条
			showLoadingDialog();
		}
		Request008 request008 = new Request008();
		request008.msgId = "APP063";//积分信息
		request008.userId = MyApplication.getApplication().getUserId_2();
		String requestString = gson.toJson(request008);
		// Only a success callback is given, so the loading dialog shown above is dismissed only in
		// that path.
		MyHttpUtils.post(false, true, this, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
			/**
			 * isShow
			 * true;显示进入支付详情
			 * false;不进入支付详情
			 */
			@Override
			public void success(String result) {
				//关闭积分加载进度条
				dismissLoadingDialog();

				if (result != null) {
					ResponseCommon common = GsonUtils.fromJson(result, ResponseCommon.class);
					if (common != null) {
						if (common.code == 0) {
							//获取余额成功
							integral = Double.parseDouble(common.resultMap.treasure);
							if(isShow){
								showPayDetailDialog();
							}
						} else if(5 == common.code){
							ToastUtil.showShort(common.message);
						}
					}
				}
			}
		});
	}

	private void showPayDetailDialog() {
		// The dialog and its listener are built once and then reused; each show call passes the
		// current amount and balance.
		if(mPayDetailDialog == null){
			mPayDetailDialog = new PayDetailDialog(this, new PayDetailDialog.OnPayListener() {
				@Override
				public void onPaySuccess() {
					//发送成功
					//-- 将返回数据返回给聊天页面
					Intent intent = new Intent();
					intent.putExtra("id", "123");
					intent.putExtra("content", desc);
					setResult(RESULT_OK, intent);
					finish();
				}
				@Override
				public void onPayFailure() {
				}
			});
		}
		// Passes amount as it stands: the total in lucky-draw mode and the amount for each packet
		// in common mode.
		mPayDetailDialog.show(amount, integral);
	}
}
