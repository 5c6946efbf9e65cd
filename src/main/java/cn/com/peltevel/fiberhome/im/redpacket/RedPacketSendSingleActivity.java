/*
 * Lets the user enter and pay for a red packet sent to one person. The amount watcher rounds the
 * input to one decimal, mirrors it into the total label and runs checkCanSendRedPactket, which
 * enforces a maximum of 2000 and a non-zero amount. Each resume fetches the points balance
 * silently. The send button opens the pay dialog once a positive balance is known, and otherwise
 * fetches the balance and then opens it. A successful payment returns the blessing text through
 * setResult.
 */
package cn.com.peltevel.fiberhome.im.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

public class RedPacketSendSingleActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_send;
	private TextView text_amount;
	private TextView text_label_jifen0;
	private TextView text_label_jifen1;
	private TextView text_tips_error;
	private TextView text_tips_common;
	private EditText edittext_amount;
	private EditText edittext_desc;

	/**
	 * The amount for the single packet, rounded to one decimal; it is passed to the pay dialog as
	 * is.
	 */
	private double amount = 0;
	private String desc = "恭喜发财，大吉大利";
	/**
	 * Upper limit in points, checked in checkCanSendRedPactket.
	 */
	private double MAX_AMOUNT = 2000;	

	private double integral;
	PayDetailDialog mPayDetailDialog;


	public static void startActForResult(Activity context, int requestCode) {
		Intent intent = new Intent(context, RedPacketSendSingleActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_redpacket_send_sginle;
	}

	@Override
	protected void initView() {
		text_amount = (TextView) findViewById(R.id.text_amount);
		text_label_jifen0 = (TextView) findViewById(R.id.text_label_jifen0);
		text_label_jifen1 = (TextView) findViewById(R.id.text_label_jifen1);
		text_tips_error = (TextView) findViewById(R.id.text_tips_error);
		text_tips_common = (TextView) findViewById(R.id.text_tips_common);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		edittext_amount = (EditText) findViewById(R.id.edittext_amount);
		// Allows at most seven characters and one decimal place in the amount text.
		edittext_amount
		.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7), new DecimalDigitsInputFilter(1) });//最多可输入7个字符，保留一位小数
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
					
					text_amount.setText(String.valueOf(amount));
					checkCanSendRedPactket();
				} catch (Exception e) {
					amount = 0;
					text_amount.setText(String.valueOf(amount));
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
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	@Override
	protected void initData() {
		String[] tips = getResources().getStringArray(R.array.redpacket_tips);
		// Picks one of the first three tips, so the redpacket_tips array needs at least three
		// entries.
		text_tips_common.setText(tips[new Random().nextInt(3)]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 请求余额
		requestRiches(false);
	}

	private void checkCanSendRedPactket() {
		// Both an amount over the limit and a zero amount disable sending, but only the over-limit
		// case shows the error tip and turns the labels red. Any other value restores the normal
		// colour and enables the button.
		if(amount > MAX_AMOUNT || amount == 0){
			btn_send.setEnabled(false);
			if(amount > MAX_AMOUNT){
				text_tips_error.setVisibility(View.VISIBLE);

				text_label_jifen0.setTextColor(0xffd22f2f);
				text_label_jifen1.setTextColor(0xffd22f2f);
				edittext_amount.setTextColor(0xffd22f2f);
			}
		}else{
			text_tips_error.setVisibility(View.GONE);

			text_label_jifen0.setTextColor(0xff333333);
			text_label_jifen1.setTextColor(0xff333333);
			edittext_amount.setTextColor(0xff333333);
			btn_send.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Reacts only to the send button; a zero balance is treated as not loaded and triggers a
		// fetch.
		if (v == btn_send) {
			if(integral>0){
				//进入支付详情
				showPayDetailDialog();
			}else{
				//请求余额
				requestRiches(true);
			}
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
		// Dismisses the loading dialog only in the success callback, the one callback given here.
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
		if(mPayDetailDialog == null){
			// Built once and reused. On a successful payment it returns the entered text, or the
			// default blessing, as "content" and closes the screen; on failure it shows a short
			// toast.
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
					ToastUtil.showShort("支付失败啦");
				}
			});
		}
		mPayDetailDialog.show(amount, integral);
	}
}
