/*
 * Shows a menu with two entries, and each one opens MyMessageActivity with a Bundle whose "type"
 * is "system" or "reply". The message list reads that value to choose which messages to request
 * and which adapter mode to use, so these strings must match the ones compared there.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;

public class MyMessageChooseActivity extends BaseActivity {

	private View icon_system_msg,icon_reply_msg;
	@Override
	protected int setContentViewResId() {
		return R.layout.activity_my_message_choose;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		icon_system_msg = findViewById(R.id.icon_system_msg);
		icon_reply_msg = findViewById(R.id.icon_reply_msg);
		addLeftReturnMenu();
		findViewById(R.id.lay_system).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMessageChooseActivity.this,MyMessageActivity.class);
				Bundle b = new Bundle();
				// This value must equal the "system" string that MyMessageActivity compares
				// against.
				b.putString("type","system");
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		findViewById(R.id.lay_reply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMessageChooseActivity.this,MyMessageActivity.class);
				Bundle b = new Bundle();
				b.putString("type","reply");
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
	}
}
