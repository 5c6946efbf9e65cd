/*
 * Edits a text of at most `LEN` characters and saves it to the server as `intro` through an APP025
 * request. A watcher shows how many characters are left and cuts longer input back to `LEN`. If
 * the trimmed text is empty, the "保存" button just closes the screen; otherwise it sends the
 * request. A response with code 0 updates the cached user info, stores it under "userinfo", posts
 * `PersonEvent` 5, hides the keyboard and finishes. Any other code only shows the server message.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request025;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class EditSignActivity  extends BaseActivity{
	private EditText edit;
	private TextView tv;
	
	/**
	 * One limit, shared by the save check and by the truncation in the watcher.
	 */
	private final int LEN = 30;
	
	@Override
	protected int setContentViewResId() {
		return R.layout.activity_edit_sign;
	}

	@Override
	protected void initView() {
		edit = (EditText) findViewById(R.id.edit);
		tv = (TextView) findViewById(R.id.tv);
		addLeftReturnMenu();
		titleView.addRightText(this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Trimming is used only for these checks, so whitespace-only input closes the
				// screen without saving.
				String str = edit.getText().toString().trim();
				if(TextUtils.isEmpty(str)){
					finish();
				}else if(str.length() > LEN){
					ToastUtil.showShort(context, "长度不能大于"+LEN);
				}else{
					request025();
				}
			}
		}, "保存");
		
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable edit) {
				
				// Example: pasting 32 characters gives left = -2, so the text is cut to its first
				// 30. That `setText` fires this watcher again with left = 0, which shows the
				// counter at 0.
				int left = LEN - edit.length();
				if(left >= 0){
					tv.setText("还可输入"+ (LEN - edit.length()) +"字");
				}else{
					ToastUtil.showShort(context, "请限制在"+LEN+"字内");
					EditSignActivity.this.edit.setText(edit.subSequence(0, LEN));
					// Puts the cursor at the end, after the cut-back text.
					EditSignActivity.this.edit.setSelection(EditSignActivity.this.edit.length());
				}
			}
		});
		
	}

	@Override
	protected void initData() {
		
		// The cursor goes to the end so that typing continues after the existing text.
		edit.setText(getIntent().getStringExtra("sign"));
		edit.setSelection(edit.length());

	}
	
	/** 个人中心  编辑简介 接口号：APP025 */
	private void request025(){
		Request025 quest = new Request025();
		quest.msgId = "APP025";
		// Final so the callback can use it; the untrimmed text is sent, so "  ab " keeps its
		// spaces.
		final String str = edit.getText().toString();
		quest.intro = str;
		quest.userId = userId;
		
		String requestString = gson.toJson(quest);
		// Logs the full request JSON, including the user id.
		LogUtil.i(context, requestString);
		MyHttpUtils.post(context, CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback() {
			
			@Override
			public void success(String result) {
				
				if(result != null){
					LogUtil.i(context, result);
					ResponseCommon rc = GsonUtils.fromJson(result, ResponseCommon.class);
					if(rc != null){
						if(rc.code == 0){
							ToastUtil.showShort(context, "保存成功");
							MyApplication.getApplication().getUserInfo().intro = str;
							SerializableUtil.SerializableToLocal("userinfo", context, MyApplication.getApplication().getUserInfo());
							// Subscribers get tag 5 with the same text that was sent.
							EventBus.getDefault().post(new Event.PersonEvent(5, str));
							// The keyboard is closed before `finish`, while the field is still
							// attached.
							KeyBoardUtils.closeKeybordByEditText(edit, context);
							EditSignActivity.this.finish();
						}else{
							ToastUtil.showShort(context, rc.message);
						}
					}
				}
			}
		});
	}

	
}
