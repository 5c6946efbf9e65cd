package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.HelpGroupInfoActivity;

/**
 * Info screen of the file helper (group type 7): the helper-group screen with the file helper's
 * icon.
 */
public class HelpQuanInfoActivity extends HelpGroupInfoActivity {

	public static void toActivity(Context context, String groupId) {
		Intent intent = new Intent(context, HelpQuanInfoActivity.class);
		intent.putExtra("groupid", groupId);
		context.startActivity(intent);
	}

	@Override
	protected void initView() {
		super.initView();
		((ImageView) findViewById(R.id.img_helper)).setImageResource(R.drawable.ic_file_helper);
	}
}
