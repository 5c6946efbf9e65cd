package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.response.UserInfo;
import cn.com.peltevel.fiberhome.util.MyTextUtils;

public class QuanZiPersonInfoActivity extends BaseActivity {

	private  TextView quan_rich;
	private  TextView quan_birth;
	private  TextView quan_sign;


	@Override
	protected int setContentViewResId() {
		return R.layout.activity_quan_personinfo;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();

		quan_rich = (TextView) findViewById(R.id.quan_rich);
		quan_birth = (TextView) findViewById(R.id.quan_birth);
		quan_sign = (TextView) findViewById(R.id.quan_sign);

		// The fields are filled only when the "userInfo" extra is present. Otherwise the layout's
		// own text stays.
		UserInfo mUser = (UserInfo) getIntent().getSerializableExtra("userInfo");

		if(mUser != null) {

			quan_rich.setText(mUser.treasure);
			// Only the first 10 characters are shown, e.g. the date part of a longer timestamp. A
			// non-empty birth value shorter than 10 characters is shown
			// whole.
			quan_birth.setText(MyTextUtils.isEmpty(mUser.birth) ? "" : mUser.birth.substring(0, Math.min(10, mUser.birth.length())));
			quan_sign.setText(mUser.intro);

		}


	}

	@Override
	protected void initData() {

	}

}
